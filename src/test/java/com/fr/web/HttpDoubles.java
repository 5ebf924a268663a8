package com.fr.web;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Test doubles: a GET request with the given parameters and a response that records what the
 * servlet answers.
 */
final class HttpDoubles {

    private HttpDoubles() {
    }

    /** A GET request of the given name/value pairs. */
    static HttpServletRequest get(String... pairs) {
        final Map<String, String> params = new HashMap<String, String>();
        // With an odd count, the last name has no value and is dropped. A repeated name keeps its
        // last value.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        return (HttpServletRequest) Proxy.newProxyInstance(HttpDoubles.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getParameter":
                            return params.get(args[0]);
                        case "getParameterValues":
                            // Each name holds one value, so this gives a one-element array, or
                            // null for an absent name.
                            return params.containsKey(args[0]) ? new String[]{params.get(args[0])} : null;
                        case "getParameterNames":
                            return Collections.enumeration(params.keySet());
                        case "getMethod":
                            return "GET";
                        default:
                            // Only methods returning boolean or an object are covered. A method
                            // with another primitive return type throws NullPointerException,
                            // since a proxy cannot return null for it.
                            return defaultValue(method.getReturnType());
                    }
                });
    }

    /** Records the status (set or sent as an error) and the body a servlet answers with. */
    static final class Response {
        int status = 200;
        final StringWriter body = new StringWriter();
        final HttpServletResponse proxy = (HttpServletResponse) Proxy.newProxyInstance(HttpDoubles.class.getClassLoader(),
                new Class[]{HttpServletResponse.class}, (p, method, args) -> {
                    switch (method.getName()) {
                        case "setStatus":
                        case "sendError":
                            // Both setStatus and sendError carry the code in args[0]. The message
                            // sendError may carry is not kept.
                            status = (Integer) args[0];
                            return null;
                        case "getWriter":
                            // Each call gives a new writer on the same StringWriter, so text()
                            // sees everything written through any of them.
                            return new PrintWriter(body, true);
                        default:
                            return defaultValue(method.getReturnType());
                    }
                });

        String text() {
            return body.toString();
        }
    }

    /**
     * Asserts that the failure is the licence refusal: the first touch of a guarded class fails
     * with it, a later touch with NoClassDefFoundError whose cause names it.
     */
    static void assertRefused(Throwable failure) {
        StringBuilder chain = new StringBuilder();
        // The whole cause chain is searched, because the refusal can be the cause of a
        // NoClassDefFoundError or be wrapped deeper.
        for (Throwable t = failure; t != null; t = t.getCause()) {
            chain.append(t).append(" <- ");
            // String.valueOf turns a null message into "null", so a throwable without a message is
            // passed over instead of throwing.
            if (String.valueOf(t.getMessage()).contains("Error to load fine assist")) {
                return;
            }
        }
        throw new AssertionError("not the licence refusal: " + chain);
    }

    private static Object defaultValue(Class<?> type) {
        return type == boolean.class ? false : null;
    }
}
