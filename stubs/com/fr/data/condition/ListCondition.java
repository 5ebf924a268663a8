// Stand-in for the maker's list condition: conditions joined by AND / OR from left to right.
package com.fr.data.condition;

import com.fr.base.chart.cross.FormulaProcessor;
import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * With no condition every value passes. Otherwise the conditions are combined in order:
 * "a AND b OR c" is ((a AND b) OR c).
 */
public class ListCondition extends AbstractCondition {

    private List<JoinCondition> joinConditions = new ArrayList<JoinCondition>();

    public void addJoinCondition(JoinCondition joinCondition) {
        joinConditions.add(joinCondition);
    }

    public void addJoinCondition(int join, Condition condition) {
        addJoinCondition(new JoinCondition(join, condition));
    }

    public int getJoinConditionCount() {
        return joinConditions.size();
    }

    public JoinCondition getJoinCondition(int i) {
        return joinConditions.get(i);
    }

    public void removeJoinCondition(int i) {
        joinConditions.remove(i);
    }

    public void clearJoinConditions() {
        joinConditions.clear();
    }

    public boolean eval(Object value, CalculatorProvider calculator) {
        boolean result = true;
        for (int i = 0; i < joinConditions.size(); i++) {
            JoinCondition jc = joinConditions.get(i);
            Condition c = jc.getCondition();
            boolean r = c == null || c.eval(value, calculator);
            result = i == 0 ? r : (jc.getJoin() == JoinCondition.OR ? result || r : result && r);
        }
        return result;
    }

    protected boolean evalRow(DataModel model, int row, int columnIndex, CalculatorProvider calculator) {
        boolean result = true;
        for (int i = 0; i < joinConditions.size(); i++) {
            JoinCondition jc = joinConditions.get(i);
            Condition c = jc.getCondition();
            boolean r = c == null || c.evalTableData(model, new int[]{row}, columnIndex, calculator).length == 1;
            result = i == 0 ? r : (jc.getJoin() == JoinCondition.OR ? result || r : result && r);
        }
        return result;
    }

    public void dealFormula(FormulaProcessor processor) {
        for (JoinCondition jc : joinConditions) {
            if (jc.getCondition() instanceof AbstractCondition) {
                ((AbstractCondition) jc.getCondition()).dealFormula(processor);
            }
        }
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            joinConditions.clear();
        } else if (reader.isChildNode() && "JoinCondition".equals(reader.getTagName())) {
            JoinCondition jc = new JoinCondition();
            reader.readXMLObject(jc);
            joinConditions.add(jc);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (JoinCondition jc : joinConditions) {
            jc.writeXML(writer);
        }
    }

    public Object clone() throws CloneNotSupportedException {
        ListCondition c = (ListCondition) super.clone();
        c.joinConditions = new ArrayList<JoinCondition>();
        for (JoinCondition jc : joinConditions) {
            c.joinConditions.add((JoinCondition) jc.clone());
        }
        return c;
    }

    public boolean equals(Object o) {
        return o instanceof ListCondition && ((ListCondition) o).joinConditions.equals(joinConditions);
    }

    public int hashCode() {
        return joinConditions.hashCode();
    }
}
