// Stand-in for the maker's general library: the array value formulas work with (a list of
// elements, printed as "[a, b]"), readable from and writable to XML.
package com.fr.general;

import com.fr.general.xml.GeneralXMLTools;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FArray<T> extends ArrayList<T> implements XMLable {

    public static final String XML_TAG = "FARRAY";

    public FArray() {
    }

    public FArray(T[] values) {
        if (values != null) {
            addAll(Arrays.asList(values));
        }
    }

    public FArray(Collection<? extends T> values) {
        if (values != null) {
            addAll(values);
        }
    }

    public int length() {
        return size();
    }

    public T elementAt(int index) {
        return get(index);
    }

    public Object[] asObjects() {
        return toArray();
    }

    /** The elements as a plain list (a copy). */
    public List<T> toList() {
        return new ArrayList<T>(this);
    }

    @SuppressWarnings("unchecked")
    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            add((T) GeneralXMLTools.readObject(reader));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        for (T value : this) {
            GeneralXMLTools.writeObject(writer, value);
        }
        writer.end();
    }

    @Override
    public FArray<T> clone() {
        return new FArray<T>(this);
    }

    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < size(); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(GeneralUtils.objectToString(get(i)));
        }
        return sb.append(']').toString();
    }
}
