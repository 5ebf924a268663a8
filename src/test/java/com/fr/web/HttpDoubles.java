package com.fr.web;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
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
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        final Map<String, Object> attributes = new HashMap<String, Object>();
        return (HttpServletRequest) Proxy.newProxyInstance(HttpDoubles.class.getClassLoader(),
                new Class[]{HttpServletRequest.class}, (proxy, method, args) -> {
                    switch (method.getName()) {
                        case "getParameter":
                            return params.get(args[0]);
                        case "getParameterValues":
                            return params.containsKey(args[0]) ? new String[]{params.get(args[0])} : null;
                        case "getParameterNames":
                            return Collections.enumeration(params.keySet());
                        case "getAttribute":
                            return attributes.get(args[0]);
                        case "setAttribute":
                            return attributes.put((String) args[0], args[1]);
                        case "getMethod":
                            return "GET";
                        case "getProtocol":
                            return "HTTP/1.1";
                        case "getLocale":
                            return Locale.ENGLISH;
                        case "getRequestURI":
                            return "/webroot/decision/view/report";
                        case "getRemoteAddr":
                            return "127.0.0.1";
                        case "hashCode":
                            return System.identityHashCode(proxy);
                        case "equals":
                            return proxy == args[0];
                        default:
                            return defaultValue(method.getReturnType());
                    }
                });
    }

    /** Records the status and body a servlet answers with. */
    static final class Response {
        int status = 200;
        final StringWriter body = new StringWriter();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final HttpServletResponse proxy = (HttpServletResponse) Proxy.newProxyInstance(HttpDoubles.class.getClassLoader(),
                new Class[]{HttpServletResponse.class}, (p, method, args) -> {
                    switch (method.getName()) {
                        case "setStatus":
                            status = (Integer) args[0];
                            return null;
                        case "getStatus":
                            return status;
                        case "getWriter":
                            return new PrintWriter(body, true);
                        case "getOutputStream":
                            return new ServletOutputStream() {
                                public void write(int b) {
                                    bytes.write(b);
                                }

                                public boolean isReady() {
                                    return true;
                                }

                                public void setWriteListener(WriteListener listener) {
                                }
                            };
                        case "getCharacterEncoding":
                            return "UTF-8";
                        case "hashCode":
                            return System.identityHashCode(p);
                        case "equals":
                            return p == args[0];
                        default:
                            return defaultValue(method.getReturnType());
                    }
                });

        String text() {
            return body.toString() + bytes.toString();
        }
    }

    /**
     * Asserts that the failure is the licence refusal: the first touch of a guarded class fails
     * with it, a later touch with NoClassDefFoundError whose cause names it.
     */
    static void assertRefused(Throwable failure) {
        StringBuilder chain = new StringBuilder();
        for (Throwable t = failure; t != null; t = t.getCause()) {
            chain.append(t).append(" <- ");
            if (String.valueOf(t.getMessage()).contains("Error to load fine assist")) {
                return;
            }
        }
        throw new AssertionError("not the licence refusal: " + chain);
    }

    private static Object defaultValue(Class<?> type) {
        if (type == boolean.class) {
            return false;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        return null;
    }
}
