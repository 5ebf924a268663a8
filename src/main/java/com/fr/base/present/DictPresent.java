/*
 * Maps a cell value to its dictionary entry through the held Dictionary, and saves that dictionary
 * as a "Dictionary" child node. With no dictionary set, present returns the value untouched and
 * dependence is empty, so a fresh instance passes values through unchanged.
 */
package com.fr.base.present;

import com.fr.data.Dictionary;
import com.fr.general.xml.GeneralXMLTools;
import com.fr.script.Calculator;
import com.fr.stable.ColumnRow;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

/**
 * Shows a value as its entry in a dictionary (e.g. a code as its name).
 */
public class DictPresent implements Present {

    private Dictionary dictionary;

    public DictPresent() {
    }

    public DictPresent(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Dictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(Dictionary dictionary) {
        this.dictionary = dictionary;
    }

    public Object present(Object value, Calculator calculator) {
        return dictionary == null ? value : dictionary.get(value, calculator);
    }

    /**
     * The position plays no part here; both overloads give the same result.
     */
    public Object present(Object value, Calculator calculator, ColumnRow position) {
        return present(value, calculator);
    }

    public String[] dependence(CalculatorProvider calculator) {
        return dictionary == null ? new String[0] : dictionary.dependence(calculator);
    }

    public Object getPresentPrototype() {
        return dictionary;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "Dictionary".equals(reader.getTagName())) {
            // Other child tags are ignored; only the Dictionary node replaces the field.
            dictionary = (Dictionary) GeneralXMLTools.readXMLable(reader);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        // Nothing is written for a null dictionary, so reading it back leaves the field null
        // again.
        if (dictionary != null) {
            GeneralXMLTools.writeXMLable(writer, dictionary, "Dictionary");
        }
    }

    public Object clone() throws CloneNotSupportedException {
        DictPresent c = (DictPresent) super.clone();
        if (dictionary != null) {
            // The dictionary is cloned too, so editing the copy's dictionary leaves the original
            // untouched.
            c.dictionary = (Dictionary) dictionary.clone();
        }
        return c;
    }
}
