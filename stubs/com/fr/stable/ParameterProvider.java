// Stand-in for the maker's stable library (com.fr.stable.ParameterProvider): written from this project's callers.
package com.fr.stable;

/** A named parameter value. */
public interface ParameterProvider {

    String getName();

    void setName(String name);

    Object getValue();

    void setValue(Object value);
}
