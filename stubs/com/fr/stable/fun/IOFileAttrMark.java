// Stand-in for the maker's stable library (com.fr.stable.fun.IOFileAttrMark): written from this project's callers.
package com.fr.stable.fun;

import com.fr.stable.xml.XMLable;

/** An extra attribute stored with a template file, known by its XML tag. */
public interface IOFileAttrMark extends XMLable {

    String xmlTag();

    /** A copy of the mark (marks always clone). */
    IOFileAttrMark clone();
}
