/*
 * Registers the write_plus preview. On start the module adds an actor under OP. Its service
 * handles requests whose op is OP by passing them to four request receivers. The same OP string
 * ties the actor and the service together.
 */
package com.fr.report.enhancement.engine.write.module;

import com.fr.general.Inter;
import com.fr.module.BaseModule;
import com.fr.report.enhancement.engine.write.service.action.GetWidgetCellAction;
import com.fr.report.enhancement.engine.write.service.action.RefreshReportAction;
import com.fr.report.enhancement.engine.write.service.action.SheetInfoAction;
import com.fr.report.enhancement.engine.write.service.action.VerifyAction;
import com.fr.report.enhancement.engine.write.stable.WriteEnhanceActor;
import com.fr.stable.ActorFactory;
import com.fr.stable.ArrayUtils;
import com.fr.stable.fun.Service;
import com.fr.stable.web.RequestCMDReceiver;
import com.fr.web.core.WebActionsDispatcher;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 新填报(write_plus): 登记填报预览方式, 以及前端取sheet信息, 格子, 校验和刷新的请求.
 */
public class WriteEnhanceModule extends BaseModule {

    public static final String OP = "write_plus";

    @Override
    public Service[] service4Register() {
        // Appends to the superclass's services instead of replacing them, keeping whatever the
        // base module registers.
        return ArrayUtils.addAll(super.service4Register(), new Service[]{new WriteEnhanceService()});
    }

    @Override
    public void start() {
        super.start();
        ActorFactory.registerActor(OP, new WriteEnhanceActor());
    }

    public String getInterNationalName() {
        return Inter.getLocText("Fine-Engine_Report_Write_Enhance_Preview");
    }

    /**
     * op=write_plus, 按cmd分给各个请求
     */
    private static class WriteEnhanceService implements Service {

        /**
         * The receivers are created once per service instance and reused for every request.
         */
        private final RequestCMDReceiver[] receivers = new RequestCMDReceiver[]{
                new SheetInfoAction(),
                new GetWidgetCellAction(),
                new VerifyAction(),
                new RefreshReportAction()
        };

        @Override
        public String actionOP() {
            return OP;
        }

        @Override
        public void process(HttpServletRequest req, HttpServletResponse res, String op, String sessionID) throws Exception {
            // The op argument is not passed on because actionOP has already fixed it; the session
            // ID goes to the dispatcher together with the request and response.
            WebActionsDispatcher.dealForActionCMD(req, res, sessionID, receivers);
        }
    }
}
