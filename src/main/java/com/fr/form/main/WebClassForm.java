/*
 * A form built by a class, which copies another form's content and keeps classPath.
 */
package com.fr.form.main;

import com.fr.log.FineLoggerFactory;

/**
 * 由程序(Formlet类)生成的表单, 记下生成它的类.
 */
public class WebClassForm extends Form {

    private String classPath;

    public WebClassForm(Form form, String classPath) {
        this.classPath = classPath;
        // A null form leaves everything but classPath at the Form defaults.
        if (form != null) {
            try {
                // Container, parameters, fit-in-browser flag and each table data are taken from a
                // clone of form, not from form itself.
                Form copy = (Form) form.clone();
                setContainer(copy.getContainer());
                setParameters(copy.getParameters());
                setFitInBrowser(copy.isFitInBrowser());
                java.util.Iterator names = copy.getTableDataNameIterator();
                while (names.hasNext()) {
                    String name = (String) names.next();
                    putTableData(name, copy.getTableData(name));
                }
            } catch (CloneNotSupportedException e) {
                // If cloning fails the error is logged and the form keeps only classPath.
                FineLoggerFactory.getLogger().error(e.getMessage(), e);
            }
        }
    }

    public String getClassPath() {
        return classPath;
    }
}
