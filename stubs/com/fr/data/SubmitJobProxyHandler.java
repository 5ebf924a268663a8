// Stand-in for the maker's proxy that lets any submit job be used as a submit task.
package com.fr.data;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Each SubmitTask call goes to the job's public method of the same name and parameters; a job
 * without that method ignores the call (and answers null).
 */
public class SubmitJobProxyHandler implements InvocationHandler {

    private final Object job;

    private SubmitJobProxyHandler(Object job) {
        this.job = job;
    }

    public static SubmitTask proxy(SubmitJob job) {
        if (job == null) {
            return null;
        }
        if (job instanceof SubmitTask) {
            return (SubmitTask) job;
        }
        return (SubmitTask) Proxy.newProxyInstance(SubmitTask.class.getClassLoader(),
                new Class[]{SubmitTask.class}, new SubmitJobProxyHandler(job));
    }

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        if (method.getDeclaringClass() == Object.class) {
            return method.invoke(job, args);
        }
        Method target;
        try {
            target = job.getClass().getMethod(method.getName(), method.getParameterTypes());
        } catch (NoSuchMethodException e) {
            return null;
        }
        try {
            return target.invoke(job, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
