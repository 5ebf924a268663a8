// Stand-in for the maker's stable library (com.fr.stable.fun.AutoChangeLineAndDrawProcess): written from this project's callers.
package com.fr.stable.fun;

import com.fr.stable.bridge.ObjectHolder;
import com.fr.stable.unit.UNIT;

/** A plug-in's own line wrapping of cell text. */
public interface AutoChangeLineAndDrawProcess {

    int getAutoChangeLineCount(String text, ObjectHolder style, UNIT width);

    UNIT getLinedTextHeight(int lineCount, ObjectHolder style);
}
