// Stand-in for the maker's stable library (com.fr.stable.fun.FontProcessor): written from this project's callers.
package com.fr.stable.fun;

import java.awt.Font;

/** Replaces fonts (e.g. with ones a plug-in ships). */
public interface FontProcessor {

    Font readExtraFont(Font font);
}
