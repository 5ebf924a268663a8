// Stand-in for the maker's stable library (com.fr.stable.script.TinyHunter): written from this project's callers.
package com.fr.stable.script;

/** Visits the nodes of a parsed formula. */
public interface TinyHunter {

    void hunt(Node node);
}
