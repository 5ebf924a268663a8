/*
 * Provides a base FineBook implementation that answers JavaScript and CSS imports from the report
 * web attribute and stubs the mobile-attribute and attribute-mark members: the getters return null
 * or an empty iterator, and the setters discard their input.
 */
package com.fr.main;

import com.fr.report.mobile.ElementCaseMobileAttr;
import com.fr.stable.ArrayUtils;
import com.fr.stable.fun.IOFileAttrMark;
import com.fr.web.attr.ReportWebAttr;

import java.util.Collections;
import java.util.Iterator;

public abstract class AbstractImportJsCssProvider implements FineBook {
    public String[] getJSImport() {
        final ReportWebAttr wattr = getReportWebAttr();
        // A missing web attribute yields an empty array rather than null.
        return wattr != null ? wattr.getJSImport() : ArrayUtils.EMPTY_STRING_ARRAY;
    }

    public String[] getCSSImport() {
        final ReportWebAttr wattr = getReportWebAttr();
        return wattr != null ? wattr.getCSSImport() : ArrayUtils.EMPTY_STRING_ARRAY;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to Object.clone for a field-by-field copy.
        return super.clone();
    }

    @Override
    public ElementCaseMobileAttr getReportMobileAttr() {
        return null;
    }

    @Override
    public void setReportMobileAttr(ElementCaseMobileAttr elementCaseMobileAttr) {
    }

    @Override
    public <T extends IOFileAttrMark> T getAttrMark(String markKey) {
        return null;
    }

    @Override
    public void addAttrMark(IOFileAttrMark attrMark) {
    }

    @Override
    public Iterator<String> getAllMarkName() {
        return Collections.<String>emptySet().iterator();
    }
}
