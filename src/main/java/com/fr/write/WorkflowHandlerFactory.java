/*
 * Static holder for a single WorkflowHandler; registering a handler replaces any earlier one, and
 * null is returned until one is registered.
 */
package com.fr.write;

/**
 * 持有流程插件注册的处理器. 没有流程插件时为null, 报表按普通填报处理.
 */
public class WorkflowHandlerFactory {

    /**
     * Volatile, so a handler registered on one thread is seen by readers on other threads.
     */
    private static volatile WorkflowHandler handler = null;

    private WorkflowHandlerFactory() {
    }

    public static WorkflowHandler getHandler() {
        return handler;
    }

    public static void registerHandler(WorkflowHandler workflowHandler) {
        handler = workflowHandler;
    }
}
