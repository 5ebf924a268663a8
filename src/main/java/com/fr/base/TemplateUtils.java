/*
 * Replaces each ${...} in a text with a value: the map's entry when the map has that exact name,
 * else the formula's value from a Calculator, and with no calculator the placeholder is kept. The
 * public methods differ only in where the text comes from (a string, a class path resource read as
 * UTF-8, or a Reader) and in which map and calculator they pass to fill. The writer variants write
 * the whole result, then flush. Braces inside a placeholder are matched, so a formula may contain
 * them.
 */
package com.fr.base;

import com.fr.script.Calculator;
import com.fr.stable.script.NameSpace;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

/**
 * Fills "${...}" placeholders in text and in template resources: with the values of a map, or
 * with the value of the formula inside the braces.
 */
public class TemplateUtils {

    private TemplateUtils() {
    }

    /**
     * Fills the placeholders with formula values of a new calculator.
     */
    public static String render(String text) throws Exception {
        return render(text, Collections.emptyMap());
    }

    /**
     * Fills the placeholders: a name the map holds gives its value, anything else is evaluated
     * as a formula.
     */
    public static String render(String text, Map map) throws Exception {
        return fill(text, map, Calculator.createCalculator());
    }

    /**
     * Fills the placeholders with formula values of the given calculator.
     */
    public static String render(String text, Calculator calculator) throws Exception {
        return fill(text, Collections.emptyMap(), calculator);
    }

    public static String renderTemplate(String resource, Map map) throws IOException {
        return fill(readResource(resource), map, Calculator.createCalculator());
    }

    public static void dealWithTemplate(String resource, PrintWriter writer, Map map) throws IOException {
        writer.write(renderTemplate(resource, map));
        writer.flush();
    }

    public static void dealWithTemplate(Reader reader, PrintWriter writer) throws IOException {
        // Reads the whole input first, because a placeholder may span two buffer reads.
        StringWriter sw = new StringWriter();
        char[] buf = new char[4096];
        int n;
        while ((n = reader.read(buf)) != -1) {
            sw.write(buf, 0, n);
        }
        writer.write(fill(sw.toString(), Collections.emptyMap(), Calculator.createCalculator()));
        writer.flush();
    }

    /**
     * Fills the placeholders with formula values of the calculator.
     */
    public static String renderTpl(Calculator calculator, String text) {
        return fill(text, Collections.emptyMap(), calculator);
    }

    public static String renderTpl(Calculator calculator, String text, NameSpace nameSpace) {
        // The name space is pushed only for this render and removed in finally, whatever happens
        // while filling.
        calculator.pushNameSpace(nameSpace);
        try {
            return renderTpl(calculator, text);
        } finally {
            calculator.removeNameSpace(nameSpace);
        }
    }

    public static String renderExtendTpl(Calculator calculator, String text) {
        return renderTpl(calculator, text);
    }

    /**
     * Fills the placeholders with the map's values only; unknown names stay as they are.
     */
    public static String renderParameter4Tpl(String text, Map map) {
        return fill(text, map, null);
    }

    /**
     * Scans left to right, takes each placeholder's end from closing, and copies the text between
     * placeholders as is. For example, "a${x}b" with x mapped to 1 gives "a1b". An unclosed "${"
     * is copied verbatim along with everything after it. Text with no "${" is returned as the same
     * string.
     */
    private static String fill(String text, Map map, Calculator calculator) {
        if (text == null || text.indexOf("${") < 0) {
            return text;
        }
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            int start = text.indexOf("${", i);
            if (start < 0) {
                sb.append(text, i, text.length());
                break;
            }
            int end = closing(text, start + 2);
            if (end < 0) {
                sb.append(text, i, text.length());
                break;
            }
            sb.append(text, i, start);
            String name = text.substring(start + 2, end);
            // A name the map holds wins over formula evaluation, whatever value it maps to.
            if (map != null && map.containsKey(name)) {
                sb.append(Utils.objectToString(map.get(name)));
            } else if (calculator != null) {
                sb.append(evaluate(calculator, name));
            } else {
                // With no calculator, an unknown name keeps its whole "${...}" text.
                sb.append(text, start, end + 1);
            }
            i = end + 1;
        }
        return sb.toString();
    }

    /**
     * Counts nested braces from just after "${" and returns the first '}' at depth 0, or -1 if
     * there is none. For example, in "${f({1})}" the inner pair raises and then lowers the depth,
     * so the last brace closes the placeholder.
     */
    private static int closing(String text, int from) {
        int depth = 0;
        for (int i = from; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '{') {
                depth++;
            } else if (c == '}') {
                if (depth == 0) {
                    return i;
                }
                depth--;
            }
        }
        return -1;
    }

    /**
     * Any evaluation failure gives an empty string, so one bad formula does not stop the rest of
     * the text.
     */
    private static String evaluate(Calculator calculator, String formula) {
        try {
            return Utils.objectToString(calculator.evalValue(formula));
        } catch (Exception e) {
            return "";
        }
    }

    private static String readResource(String resource) throws IOException {
        // Class loader resource names take no leading slash, so "/a/t.html" and "a/t.html" name
        // the same resource.
        String path = resource.startsWith("/") ? resource.substring(1) : resource;
        InputStream in = TemplateUtils.class.getClassLoader().getResourceAsStream(path);
        if (in == null) {
            throw new IOException("template not found: " + resource);
        }
        return new String(Utils.inputStream2Bytes(in), StandardCharsets.UTF_8);
    }
}
