// Stand-in for the maker's stable library (com.fr.stable.xml.XMLObject): written from this project's callers.
package com.fr.stable.xml;

/** An XMLReadable around an object that the reading fills or replaces. */
public abstract class XMLObject implements XMLReadable {

    protected Object obj;

    public XMLObject(Object obj) {
        this.obj = obj;
    }

    public Object getObject() {
        return obj;
    }

    public void setObject(Object obj) {
        this.obj = obj;
    }
}
