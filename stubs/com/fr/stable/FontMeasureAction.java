// Stand-in for the maker's stable library (com.fr.stable.FontMeasureAction): written from this project's callers.
package com.fr.stable;

import java.awt.Font;

/** Measures text in a font for a painter (PDF or screen). */
public interface FontMeasureAction {

    float stringWidth(Font font, String string);

    float charWidth(Font font, char ch);
}
