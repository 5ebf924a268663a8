/*
 * Checks that a highlight group applies the action of each highlight whose condition holds for a
 * cell. The test uses Above, a condition that holds for numbers over a limit, and checks one cell
 * that matches and one that does not.
 */
package com.fr.report.cell.cellattr.highlight;

import com.fr.general.data.Condition;
import com.fr.general.data.DataModel;
import com.fr.report.cell.DefaultTemplateCellElement;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class HighlightGroupTest {

    /**
     * Holds for numbers above the limit.
     */
    public static class Above implements Condition {
        /**
         * Left at 0 when the public no-argument constructor is used.
         */
        private int limit;

        public Above() {
        }

        Above(int limit) {
            this.limit = limit;
        }

        public boolean eval(Object value, CalculatorProvider calculator) {
            return value instanceof Number && ((Number) value).intValue() > limit;
        }

        /**
         * Returns the rows unfiltered; only eval is used by these tests.
         */
        public int[] evalTableData(DataModel model, int[] rows, int columnIndex, CalculatorProvider calculator) {
            return rows;
        }

        public void readXML(XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
        }

        /**
         * Copies the limit into a new instance.
         */
        public Object clone() {
            return new Above(limit);
        }
    }

    @Test
    public void matchingHighlightsActInOrder() {
        // The first highlight holds above 10, the second above 100, and the third has a null
        // condition and a row height action.
        HighlightGroup group = new HighlightGroup(new Highlight[]{
                new DefaultHighlight("big", new Above(10), new ValueHighlightAction("big")),
                new DefaultHighlight("huge", new Above(100), new ValueHighlightAction("huge")),
                new DefaultHighlight("any", null, new RowHeightHighlightAction())
        });
        // 50 is above 10 but not above 100, so only the "big" value action changes the cell's
        // value.
        DefaultTemplateCellElement cell = new DefaultTemplateCellElement(0, 0, 50);
        group.execute(cell, Calculator.createCalculator());
        assertEquals("big", cell.getValue());

        // 5 is above neither limit, so its value is expected to stay 5.
        DefaultTemplateCellElement small = new DefaultTemplateCellElement(0, 1, 5);
        group.execute(small, Calculator.createCalculator());
        assertEquals(5, small.getValue());
    }
}
