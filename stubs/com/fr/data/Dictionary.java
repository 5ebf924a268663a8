// Stand-in for the maker's dictionary: the (actual value, shown value) pairs of a widget or a
// cell's dictionary presentation.
package com.fr.data;

import com.fr.general.data.Condition;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLable;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Objects;

public interface Dictionary extends XMLable {

    /**
     * All entries, computed with the calculator.
     */
    Iterator<MV> entrys(Calculator calculator);

    /**
     * The shown value of an actual value, or the value itself when it has no entry.
     */
    Object get(Object key, Calculator calculator);

    /**
     * Forgets what was computed, so that the next call computes again.
     */
    void reset();

    /**
     * Names (parameters, cells) the entries depend on.
     */
    String[] dependence(CalculatorProvider calculator);

    /**
     * The condition that entries must meet to be shown; none by default.
     */
    default Condition getCondition() {
        return null;
    }

    Object clone() throws CloneNotSupportedException;

    /**
     * One entry: model is the actual value, view the shown one.
     */
    class MV implements Serializable {

        private final Object model;
        private final Object view;

        public MV(Object model, Object view) {
            this.model = model;
            this.view = view;
        }

        public Object getModel() {
            return model;
        }

        public Object getView() {
            return view;
        }

        public boolean equals(Object o) {
            return o instanceof MV && Objects.equals(model, ((MV) o).model) && Objects.equals(view, ((MV) o).view);
        }

        public int hashCode() {
            return Objects.hash(model, view);
        }

        public String toString() {
            return model + "=" + view;
        }
    }
}
