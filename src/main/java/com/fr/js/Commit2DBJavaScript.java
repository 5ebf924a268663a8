/*
 * Keeps an ordered list of database submits and reads and writes it as XML, wrapping each entry in
 * its own element.
 */
package com.fr.js;

import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;
import com.fr.write.DBManipulation;

import java.util.ArrayList;
import java.util.List;

/**
 * The database submits of a commit-to-database script, one DBManipulation element each; the
 * dbcommit op reads it from the posted XML and commits them in turn.
 */
public class Commit2DBJavaScript implements XMLable {

    /**
     * A live list: the getter returns it itself, so callers add or remove entries directly.
     */
    private List<DBManipulation> dbManipulation = new ArrayList<DBManipulation>();

    public List<DBManipulation> getDBManipulation() {
        return dbManipulation;
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && DBManipulation.XML_TAG.equals(reader.getTagName())) {
            // Each matching child is appended, so reading into a non-empty object keeps the
            // earlier entries.
            dbManipulation.add((DBManipulation) reader.readXMLObject(new DBManipulation()));
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        for (DBManipulation dbm : dbManipulation) {
            writer.startTAG(DBManipulation.XML_TAG);
            dbm.writeXML(writer);
            writer.end();
        }
    }

    public Object clone() throws CloneNotSupportedException {
        Commit2DBJavaScript cloned = (Commit2DBJavaScript) super.clone();
        // A fresh list of cloned entries, so changes to the clone's submits leave the original
        // untouched.
        cloned.dbManipulation = new ArrayList<DBManipulation>();
        for (DBManipulation dbm : dbManipulation) {
            cloned.dbManipulation.add((DBManipulation) dbm.clone());
        }
        return cloned;
    }
}
