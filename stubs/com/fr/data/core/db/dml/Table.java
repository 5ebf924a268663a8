// Stand-in for the maker's DML table reference: an optional schema and a table name.
package com.fr.data.core.db.dml;

import com.fr.data.core.db.dialect.Dialect;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

import java.util.Objects;

public class Table implements XMLable {

    public static final String XML_TAG = "Table";

    private String schema;
    private String name;

    public Table() {
    }

    public Table(String name) {
        this(null, name);
    }

    public Table(String schema, String name) {
        this.schema = schema;
        this.name = name;
    }

    public String getSchema() {
        return schema;
    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The table as written in a statement of the given dialect.
     */
    public String toStatementSQLString(Dialect dialect) {
        return dialect.table2SQL(this);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isAttr()) {
            this.schema = reader.getAttrAsString("schema", null);
            this.name = reader.getAttrAsString("name", null);
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG(XML_TAG);
        if (schema != null) {
            writer.attr("schema", schema);
        }
        if (name != null) {
            writer.attr("name", name);
        }
        writer.end();
    }

    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public boolean equals(Object o) {
        return o instanceof Table && Objects.equals(schema, ((Table) o).schema) && Objects.equals(name, ((Table) o).name);
    }

    public int hashCode() {
        return Objects.hash(schema, name);
    }

    public String toString() {
        return schema == null || schema.length() == 0 ? String.valueOf(name) : schema + "." + name;
    }
}
