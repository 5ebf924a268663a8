package com.fr.xml;

import com.fr.base.BaseXMLUtils;
import com.fr.base.Style;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLReadable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.List;

/**
 * The styles of the template this thread is reading or writing. Cells keep the index of their
 * style in this list; the list itself is written once, as a StyleList element.
 */
public class SynchronizedStyleList {

    /**
     * Each thread gets its own list on first use. The list is never removed, only emptied by
     * clear.
     */
    private static final ThreadLocal<SynchronizedStyleList> CURRENT = new ThreadLocal<SynchronizedStyleList>() {
        @Override
        protected SynchronizedStyleList initialValue() {
            return new SynchronizedStyleList();
        }
    };

    private final List<Style> styles = new ArrayList<Style>();

    private SynchronizedStyleList() {
    }

    public static SynchronizedStyleList getSynchronizedStyleList() {
        return CURRENT.get();
    }

    /**
     * The index of the style in the list; a style not yet in it is added at the end.
     */
    public int indexOfStyle(Style style) {
        // The lookup uses Style.equals, so equal styles share one index. Adding A, B, A gives 0,
        // 1, 0.
        int index = styles.indexOf(style);
        if (index < 0) {
            styles.add(style);
            index = styles.size() - 1;
        }
        return index;
    }

    /**
     * The style at the index, or the default style when there is none there.
     */
    public Style getStyle(int index) {
        // Indexes out of range, negative ones included, read as the default style instead of
        // failing.
        return index >= 0 && index < styles.size() ? styles.get(index) : Style.DEFAULT_STYLE;
    }

    /**
     * Writes the styles, in index order, as a StyleList element.
     */
    public void xmlizeStyleList(XMLPrintWriter writer) {
        writer.startTAG("StyleList");
        for (Style style : styles) {
            BaseXMLUtils.writeStyle(writer, style);
        }
        writer.end();
    }

    /**
     * Reads the StyleList element the reader stands on; its styles replace the list.
     */
    public void deXmlizeStyleList(XMLableReader reader) {
        // Old entries are dropped first, so the indexes match the positions in the element just
        // read.
        styles.clear();
        reader.readXMLObject(new XMLReadable() {
            public void readXML(XMLableReader r) {
                if (r.isChildNode() && "Style".equals(r.getTagName())) {
                    styles.add(BaseXMLUtils.readFullStyle(r));
                }
            }
        });
    }

    /**
     * Empties the list, before another template is read or written on this thread.
     */
    public void clear() {
        styles.clear();
    }
}
