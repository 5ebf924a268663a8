// Stand-in for the maker's join condition: a condition and how it joins the ones before it.
package com.fr.data.condition;

import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.data.Condition;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Objects;

public class JoinCondition implements XMLable {

    public static final int AND = 0;
    public static final int OR = 1;

    private int join = AND;
    private Condition condition;

    public JoinCondition() {
    }

    public JoinCondition(int join, Condition condition) {
        this.join = join;
        this.condition = condition;
    }

    public int getJoin() {
        return join;
    }

    public void setJoin(int join) {
        this.join = join;
    }

    public Condition getCondition() {
        return condition;
    }

    public void setCondition(Condition condition) {
        this.condition = condition;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            this.join = reader.getAttrAsInt("join", AND);
        } else if (reader.isChildNode() && "Condition".equals(reader.getTagName())) {
            this.condition = DataCoreXmlUtils.readXMLCondition(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("JoinCondition").attr("join", join);
        DataCoreXmlUtils.writeXMLCondition(writer, condition);
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        JoinCondition j = (JoinCondition) super.clone();
        if (condition != null) {
            j.condition = (Condition) condition.clone();
        }
        return j;
    }

    public boolean equals(Object o) {
        return o instanceof JoinCondition && ((JoinCondition) o).join == join
                && Objects.equals(((JoinCondition) o).condition, condition);
    }

    public int hashCode() {
        return Objects.hash(join, condition);
    }
}
