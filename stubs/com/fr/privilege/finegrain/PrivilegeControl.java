// Stand-in for the maker's fine-grained privilege control: the roles from which a part of a
// report (a sheet, a row, a column, a cell, a float element) is hidden.
package com.fr.privilege.finegrain;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The part is hidden from a visitor when one of the visitor's roles is among its invisible roles.
 * Written as &lt;PrivilegeControl&gt;&lt;Role name="..."/&gt;...&lt;/PrivilegeControl&gt;.
 */
public abstract class PrivilegeControl implements XMLable {

    public static final String XML_TAG = "PrivilegeControl";

    private Set<String> invisibleRoles = new LinkedHashSet<String>();

    public void addInvisibleRole(String role) {
        if (role != null) {
            invisibleRoles.add(role);
        }
    }

    public void removeInvisibleRole(String role) {
        invisibleRoles.remove(role);
    }

    public Set<String> getInvisibleRoles() {
        return invisibleRoles;
    }

    public boolean isEmpty() {
        return invisibleRoles.isEmpty();
    }

    public boolean checkInvisible(String[] roles) {
        if (roles == null || invisibleRoles.isEmpty()) {
            return false;
        }
        for (String role : roles) {
            if (invisibleRoles.contains(role)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Attributes of the PrivilegeControl element, written by subclasses that have some.
     */
    protected void writeAttributes(XMLPrintWriter writer) {
    }

    protected void readAttributes(XMLableReader reader) {
    }

    protected void readChild(XMLableReader reader) {
    }

    protected void writeChildren(XMLPrintWriter writer) {
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            invisibleRoles.clear();
            readAttributes(reader);
        } else if (reader.isChildNode()) {
            if ("Role".equals(reader.getTagName())) {
                addInvisibleRole(reader.getAttrAsString("name", null));
            } else {
                readChild(reader);
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        writeAttributes(writer);
        for (String role : invisibleRoles) {
            writer.startTAG("Role").attr("name", role).end();
        }
        writeChildren(writer);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        PrivilegeControl c = (PrivilegeControl) super.clone();
        c.invisibleRoles = new LinkedHashSet<String>(invisibleRoles);
        return c;
    }

    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((PrivilegeControl) o).invisibleRoles.equals(invisibleRoles);
    }

    public int hashCode() {
        return invisibleRoles.hashCode();
    }
}
