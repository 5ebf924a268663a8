package com.fr.base.frpx.document.base;

import com.fr.base.frpx.pack.AbstractPackagePart;

/**
 * The common part of document parts: the package part they live in and the workbook they belong
 * to. Subclasses read and write their content; loadDelay does nothing unless they need a second
 * reading phase.
 */
public abstract class AbstractDocumentPart implements DocumentPart, Cloneable {

    private AbstractPackagePart packagePart;
    private Object parent;

    protected AbstractDocumentPart(AbstractPackagePart packagePart) {
        this.packagePart = packagePart;
    }

    protected AbstractDocumentPart(Object parent, AbstractPackagePart packagePart) {
        this.parent = parent;
        this.packagePart = packagePart;
    }

    public AbstractPackagePart getPackagePart() {
        return packagePart;
    }

    public Object getParent() {
        return parent;
    }

    public void setParent(Object parent) {
        this.parent = parent;
    }

    public void loadDelay() throws Exception {
        // most parts are read completely by load()
    }

    public int getOrder() {
        return 0;
    }

    /**
     * Orders by getOrder, then by part name, so parts of equal order save in a fixed order: order
     * 0 "/a.xml" comes before order 0 "/b.xml".
     */
    public int compareTo(DocumentPart o) {
        int c = Integer.compare(getOrder(), o.getOrder());
        return c != 0 ? c : getPackagePart().getPartName().compareTo(o.getPackagePart().getPartName());
    }

    /**
     * A copy with a copy of the package part (to be registered with the new package).
     */
    public AbstractDocumentPart clone() {
        try {
            AbstractDocumentPart c = (AbstractDocumentPart) super.clone();
            // The parent is shared with the copy, not copied.
            c.packagePart = packagePart.clone();
            return c;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, as the class implements Cloneable.
            throw new IllegalStateException(e);
        }
    }
}
