// Stand-in for the maker's stable library (com.fr.stable.Nameable): written from this project's callers.
package com.fr.stable;

public interface Nameable {

    String getName();

    void setName(String name);
}
