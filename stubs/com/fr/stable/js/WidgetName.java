// Stand-in for the maker's stable library (com.fr.stable.js.WidgetName): written from this project's callers.
package com.fr.stable.js;

/** A value that stands for the value of a widget, by the widget's name. */
public class WidgetName implements java.io.Serializable, Cloneable {

    private final String name;

    public WidgetName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The script expression that reads the widget's value in the page. */
    public String toFormula() {
        return "getWidgetByName('" + (name == null ? "" : name.replace("\\", "\\\\").replace("'", "\\'")) + "').getValue()";
    }

    public boolean equals(Object o) {
        return o instanceof WidgetName && java.util.Objects.equals(((WidgetName) o).name, name);
    }

    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }

    public String toString() {
        return "$" + name;
    }
}
