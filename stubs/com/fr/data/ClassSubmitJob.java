// Stand-in for the maker's class submit job: runs a user class, named in the template, as a
// submit job.
package com.fr.data;

import com.fr.script.Calculator;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Objects;

/**
 * The named class is loaded and created for every run; it is either a SubmitJob or has a public
 * doJob(Calculator) method.
 */
public class ClassSubmitJob implements SubmitJob {

    public static final String XML_TAG = "ClassAttr";

    private String className;

    public ClassSubmitJob() {
    }

    public ClassSubmitJob(String className) {
        this.className = className;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void doJob(Calculator calculator) throws Exception {
        if (className == null || className.trim().length() == 0) {
            return;
        }
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        Class<?> cls = Class.forName(className.trim(), false, loader == null ? ClassSubmitJob.class.getClassLoader() : loader);
        Method m = SubmitJob.class.isAssignableFrom(cls) ? null : cls.getMethod("doJob", Calculator.class);
        Object job = cls.getDeclaredConstructor().newInstance();
        if (m == null) {
            ((SubmitJob) job).doJob(calculator);
            return;
        }
        try {
            m.invoke(job, calculator);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof Exception ? (Exception) cause : e;
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            String name = reader.getAttrAsString("className", null);
            if (name != null) {
                this.className = name;
            }
        } else if (reader.isChildNode() && XML_TAG.equals(reader.getTagName())) {
            this.className = reader.getAttrAsString("className", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (className != null) {
            writer.attr("className", className);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof ClassSubmitJob && Objects.equals(className, ((ClassSubmitJob) o).className);
    }

    public int hashCode() {
        return Objects.hashCode(className);
    }
}
