// Stand-in for the maker's named connection: a reference to a connection that the data source
// manager holds under that name.
package com.fr.data.impl;

import com.fr.file.DatasourceManager;
import com.fr.stable.NameReference;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.Objects;

public class NameDatabaseConnection extends AbstractDatabaseConnection implements NameReference {

    private String name;

    public NameDatabaseConnection() {
    }

    public NameDatabaseConnection(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The connection that this name stands for, or null when none is defined.
     */
    public Connection getConnection() {
        return DatasourceManager.getProviderInstance().getConnection(name);
    }

    public java.sql.Connection createConnection() throws Exception {
        Connection conn = getConnection();
        if (conn == null) {
            throw new IllegalStateException("No database connection named " + name);
        }
        return conn.createConnection();
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode() && "DatabaseName".equals(reader.getTagName())) {
            this.name = reader.getElementValue();
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        writer.startTAG("DatabaseName").textNode(name).end();
    }

    public boolean equals(Object o) {
        return o instanceof NameDatabaseConnection && Objects.equals(name, ((NameDatabaseConnection) o).name);
    }

    public int hashCode() {
        return Objects.hashCode(name);
    }

    public String toString() {
        return name;
    }
}
