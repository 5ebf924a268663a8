// Stand-in for the maker's stable library (com.fr.stable.ClassNameParser): written from this project's callers.
package com.fr.stable;

/** Turns a class name read from XML into the name to load (old names to new ones). */
public interface ClassNameParser {

    String parse(String className);
}
