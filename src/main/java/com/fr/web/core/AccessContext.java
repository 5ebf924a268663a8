/*
 * One process-wide count of report executions in progress, held in an AtomicInteger so threads
 * update it without locks; each inc needs a matching dec, or get stays off by one.
 */
package com.fr.web.core;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts the report executions running at this moment.
 */
public class AccessContext {

    private static final Counter EXECUTION_REQUEST = new Counter();

    private AccessContext() {
    }

    public static Counter getExecutionRequest() {
        return EXECUTION_REQUEST;
    }

    public static class Counter {

        private final AtomicInteger count = new AtomicInteger();

        public void inc() {
            count.incrementAndGet();
        }

        public void dec() {
            count.decrementAndGet();
        }

        public int get() {
            return count.get();
        }
    }
}
