// Stand-in for the maker's database data set: a SQL query on a database connection.
package com.fr.data.impl;

import com.fr.base.DataModelCreator;
import com.fr.base.Parameter;
import com.fr.base.SynchronizedLiveDataModelUtils;
import com.fr.base.TableDataConnection;
import com.fr.data.AbstractTableData;
import com.fr.data.core.DataCoreXmlUtils;
import com.fr.general.data.DataModel;
import com.fr.script.Calculator;
import com.fr.stable.ParameterProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The query may hold ${formula} parts (as the template writes them); each is replaced by the
 * value of the formula before the query runs. The model is made by the executor of the running
 * calculation (SynchronizedLiveDataModelUtils) when there is one.
 */
public class DBTableData extends AbstractTableData implements TableDataConnection {

    private static final Pattern PLACEHOLDER = Pattern.compile("\\$\\{([^}]*)\\}");
    private static final Pattern NAME = Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*");
    private static final ThreadLocal<Boolean> IN_CREATOR = new ThreadLocal<Boolean>();

    private Connection database;
    private String query;
    private String pageQuerySql;

    public DBTableData() {
    }

    public DBTableData(Connection database, String query) {
        this.database = database;
        this.query = query;
    }

    public Connection getDatabase() {
        return database;
    }

    public void setDatabase(Connection database) {
        this.database = database;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getPageQuerySql() {
        return pageQuerySql;
    }

    public void setPageQuerySql(String pageQuerySql) {
        this.pageQuerySql = pageQuerySql;
    }

    /**
     * Nothing changes the query between pages here.
     */
    public Object getDataQueryProcessor() {
        return null;
    }

    /**
     * The query with every ${formula} replaced by its value.
     */
    public String getEvaluatedQuery(Calculator calculator) {
        if (query == null) {
            return null;
        }
        Matcher m = PLACEHOLDER.matcher(query);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            Object value = null;
            if (calculator != null) {
                try {
                    value = calculator.evalValue(m.group(1));
                } catch (Exception e) {
                    value = null;
                }
            }
            m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : value.toString()));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /**
     * The parameters of the query: each ${name} that is a plain name.
     */
    public ParameterProvider[] getParameters(Calculator calculator) {
        Set<String> names = new LinkedHashSet<String>();
        if (query != null) {
            Matcher m = PLACEHOLDER.matcher(query);
            while (m.find()) {
                String n = m.group(1).trim();
                if (NAME.matcher(n).matches()) {
                    names.add(n);
                }
            }
        }
        List<ParameterProvider> list = new ArrayList<ParameterProvider>();
        for (String n : names) {
            list.add(new Parameter(n));
        }
        return list.toArray(new ParameterProvider[0]);
    }

    public DataModel createDataModel(Calculator calculator) {
        String sql = getEvaluatedQuery(calculator);
        DataModelCreator creator = SynchronizedLiveDataModelUtils.getCurrent();
        if (creator != null && IN_CREATOR.get() == null) {
            IN_CREATOR.set(Boolean.TRUE);
            try {
                return creator.createDBDataModel(this, sql);
            } finally {
                IN_CREATOR.remove();
            }
        }
        return new DBDataModel(database, sql);
    }

    public void readXML(XMLableReader reader) {
        if (reader.isChildNode()) {
            String tag = reader.getTagName();
            if ("Connection".equals(tag)) {
                Connection c = DataCoreXmlUtils.readXMLConnection(reader);
                if (c != null) {
                    this.database = c;
                }
            } else if ("Query".equals(tag)) {
                this.query = reader.getElementValue();
            } else if ("PageQuery".equals(tag)) {
                this.pageQuerySql = reader.getElementValue();
            }
        }
    }

    public void writeXML(XMLPrintWriter writer) {
        DataCoreXmlUtils.writeXMLConnection(writer, database);
        if (query != null) {
            writer.startTAG("Query").textNode(query).end();
        }
        if (pageQuerySql != null) {
            writer.startTAG("PageQuery").textNode(pageQuerySql).end();
        }
    }

    public boolean equals(Object o) {
        return o instanceof DBTableData && Objects.equals(database, ((DBTableData) o).database)
                && Objects.equals(query, ((DBTableData) o).query)
                && Objects.equals(pageQuerySql, ((DBTableData) o).pageQuerySql);
    }

    public int hashCode() {
        return Objects.hash(database, query);
    }
}
