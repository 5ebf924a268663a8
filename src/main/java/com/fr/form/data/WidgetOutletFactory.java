/*
 * Picks the object that writes one widget's data for a request. createWidgetDataOutlet returns one
 * shared, stateless outlet for any request and producer. That outlet passes the session,
 * calculator and request on to the producer's own createJSONData.
 */
package com.fr.form.data;

import com.fr.data.act.Producer;
import com.fr.script.Calculator;
import com.fr.stable.web.SessionProvider;

import javax.servlet.http.HttpServletRequest;

/**
 * 按请求选择输出控件数据的方式.
 */
public class WidgetOutletFactory {

    private WidgetOutletFactory() {
    }

    /**
     * 输出一个控件的数据
     */
    public interface WidgetDataOutlet {
        Object createJSONData(SessionProvider session, Calculator calculator, HttpServletRequest req, Producer producer) throws Exception;
    }

    /**
     * 控件自己按请求参数(过滤, 分页, 树节点)产生数据
     */
    private static final WidgetDataOutlet PRODUCER_OUTLET = new WidgetDataOutlet() {
        @Override
        public Object createJSONData(SessionProvider session, Calculator calculator, HttpServletRequest req, Producer producer) throws Exception {
            // Returns whatever the producer builds and lets its exceptions through unchanged.
            return producer.createJSONData(session, calculator, req);
        }
    };

    /**
     * Neither req nor producer affects the choice; every call returns the same instance.
     */
    public static WidgetDataOutlet createWidgetDataOutlet(HttpServletRequest req, Producer producer) {
        return PRODUCER_OUTLET;
    }
}
