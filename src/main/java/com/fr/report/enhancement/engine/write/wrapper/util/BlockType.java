/*
 * Names the four blocks of a frozen sheet; toString gives each name in lower case, such as
 * "corner".
 */
package com.fr.report.enhancement.engine.write.wrapper.util;

import java.util.Locale;

/**
 * 冻结后sheet分成的块: 左上角, 上方, 左侧和主体.
 */
public enum BlockType {
    CORNER,
    NORTH,
    WEST,
    CENTER;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ENGLISH);
    }
}
