// Stand-in for the maker's stable library (com.fr.stable.script.Node): written from this project's callers.
package com.fr.stable.script;

import java.util.List;

/** A node of a parsed formula (the parser is com.fr.parser). */
public interface Node extends java.io.Serializable {

    /** Lets the hunter visit this node and every node below it. */
    void traversal4Tiny(TinyHunter hunter);

    /** Adds the sheet-qualified ranges (com.fr.parser.SheetIntervalLiteral) found below this node. */
    void trav4HuntSIL(List list);

    /** Adds the block-qualified ranges (com.fr.parser.BlockIntervalLiteral) found below this node. */
    void trav4HuntBIL(List list);
}
