// Stand-in for the maker's stable library (com.fr.stable.pinyin.ChineseHelper): written from this project's callers.
package com.fr.stable.pinyin;

/** Chinese characters. */
public class ChineseHelper {

    private ChineseHelper() {
    }

    /** A CJK ideograph (Unicode han script). */
    public static boolean isChinese(char c) {
        return Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
    }
}
