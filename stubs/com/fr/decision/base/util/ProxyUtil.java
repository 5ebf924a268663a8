// Stand-in for the decision platform's proxy helper: a dynamic proxy of an interface whose calls
// go to the target with the hooks run around them.
package com.fr.decision.base.util;

import com.fr.decision.base.db.transaction.DataOperatorMethodHooks;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ProxyUtil {

    private ProxyUtil() {
    }

    public static Object createProxy(final Object target, Class<?> type, final DataOperatorMethodHooks hooks) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class[]{type}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                if (hooks != null) {
                    hooks.before(method, args);
                }
                try {
                    Object result = method.invoke(target, args);
                    if (hooks != null) {
                        hooks.after(method, args, result);
                    }
                    return result;
                } catch (InvocationTargetException e) {
                    if (hooks != null) {
                        hooks.onError(method, args, e.getCause());
                    }
                    throw e.getCause();
                }
            }
        });
    }
}
