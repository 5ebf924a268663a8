// Stand-in for the maker's cell privilege control: the roles from which a cell is hidden, and
// the value some roles see instead of the cell's own.
package com.fr.privilege.finegrain;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.LinkedHashMap;
import java.util.Map;

public class CellPrivilegeControl extends PrivilegeControl {

    private Map<String, Object> roleValues = new LinkedHashMap<String, Object>();

    public void putRoleValue(String role, Object value) {
        roleValues.put(role, value);
    }

    public void removeRoleValue(String role) {
        roleValues.remove(role);
    }

    public boolean isEmpty() {
        return super.isEmpty() && roleValues.isEmpty();
    }

    /**
     * The value for the first of the roles that has one; null when none has.
     */
    public Object getNewValueFromRole(String[] roles) {
        if (roles == null) {
            return null;
        }
        for (String role : roles) {
            if (roleValues.containsKey(role)) {
                return roleValues.get(role);
            }
        }
        return null;
    }

    protected void readChild(XMLableReader reader) {
        if ("RoleValue".equals(reader.getTagName())) {
            final String role = reader.getAttrAsString("role", null);
            reader.readXMLObject(new XMLReadable() {
                public void readXML(XMLableReader r) {
                    if (r.isChildNode() && "O".equals(r.getTagName()) && role != null) {
                        roleValues.put(role, GeneralXMLTools.readObject(r));
                    }
                }
            });
        }
    }

    protected void writeChildren(XMLPrintWriter writer) {
        for (Map.Entry<String, Object> e : roleValues.entrySet()) {
            writer.startTAG("RoleValue").attr("role", e.getKey());
            GeneralXMLTools.writeObject(writer, e.getValue());
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        CellPrivilegeControl c = (CellPrivilegeControl) super.clone();
        c.roleValues = new LinkedHashMap<String, Object>(roleValues);
        return c;
    }
}
