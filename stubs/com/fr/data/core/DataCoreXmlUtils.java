// Stand-in for the maker's XML helper of the data layer: reads and writes table data,
// conditions, dictionaries, connections and data functions by class name.
package com.fr.data.core;

import com.fr.base.TableData;
import com.fr.data.Dictionary;
import com.fr.data.impl.Connection;
import com.fr.data.util.function.DataFunction;
import com.fr.general.data.Condition;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLable;
import com.fr.stable.xml.XMLableReader;

/**
 * An object is written as &lt;Tag class="its.Class"&gt;its own XML&lt;/Tag&gt; and read back by
 * creating that class and letting it read the element.
 */
public class DataCoreXmlUtils {

    private DataCoreXmlUtils() {
    }

    /**
     * Creates the class named by the element's "class" attribute (or defaultClass when it has
     * none) and lets it read the element; null when that fails or the class is not of the type,
     * which is then not created.
     */
    public static Object readXMLObjectByClass(XMLableReader reader, Class<?> defaultClass, Class<?> type) {
        String className = reader.getAttrAsString("class", null);
        try {
            Class<?> cls = className == null ? defaultClass : loadClass(className).asSubclass(type);
            if (cls == null) {
                return null;
            }
            Object obj = cls.getDeclaredConstructor().newInstance();
            if (obj instanceof XMLable) {
                reader.readXMLObject((XMLable) obj);
            }
            return obj;
        } catch (Exception e) {
            return null;
        }
    }

    private static Class<?> loadClass(String className) throws ClassNotFoundException {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return Class.forName(className.trim(), false, loader == null ? DataCoreXmlUtils.class.getClassLoader() : loader);
    }

    public static void writeXMLObjectWithClass(XMLPrintWriter writer, String tag, XMLable obj) {
        if (obj == null) {
            return;
        }
        writer.startTAG(tag).attr("class", obj.getClass().getName());
        obj.writeXML(writer);
        writer.end();
    }

    /**
     * The data function named by the element's "function" attribute.
     */
    public static DataFunction readXMLDataFunction(XMLableReader reader) throws Exception {
        String name = reader.getAttrAsString("function", null);
        if (name == null) {
            return null;
        }
        return loadClass(name).asSubclass(DataFunction.class).getDeclaredConstructor().newInstance();
    }

    public static TableData readXMLTableData(XMLableReader reader) {
        Object obj = readXMLObjectByClass(reader, null, TableData.class);
        return obj instanceof TableData ? (TableData) obj : null;
    }

    public static void writeXMLTableData(XMLPrintWriter writer, TableData tableData) {
        writeXMLObjectWithClass(writer, "TableData", tableData);
    }

    public static Dictionary readXMLDictionary(XMLableReader reader) {
        Object obj = readXMLObjectByClass(reader, null, Dictionary.class);
        return obj instanceof Dictionary ? (Dictionary) obj : null;
    }

    public static void writeXMLDictionary(XMLPrintWriter writer, Dictionary dictionary) {
        writeXMLObjectWithClass(writer, "Dictionary", dictionary);
    }

    public static Condition readXMLCondition(XMLableReader reader) {
        Object obj = readXMLObjectByClass(reader, null, Condition.class);
        return obj instanceof Condition ? (Condition) obj : null;
    }

    public static void writeXMLCondition(XMLPrintWriter writer, Condition condition) {
        writeXMLObjectWithClass(writer, "Condition", condition);
    }

    /**
     * A connection element without a class attribute is a named connection.
     */
    public static Connection readXMLConnection(XMLableReader reader) {
        Object obj = readXMLObjectByClass(reader, com.fr.data.impl.NameDatabaseConnection.class, Connection.class);
        return obj instanceof Connection ? (Connection) obj : null;
    }

    public static void writeXMLConnection(XMLPrintWriter writer, Connection connection) {
        writeXMLObjectWithClass(writer, "Connection", connection);
    }
}
