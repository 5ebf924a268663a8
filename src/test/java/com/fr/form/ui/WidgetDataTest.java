/*
 * Calls createJSONData on widgets with a proxy session, a fresh Calculator and a proxy
 * HttpServletRequest built from a plain map. The tests therefore set paging and search purely
 * through the dataFilter, startIndex and limitIndex parameters. fruits is a four-row dictionary
 * shared by the combo box, the first tree layer and the check box group. ChildDictionary and
 * SqlDictionary supply child layers that read the parent node's value from the calculator as
 * LAYER1. The last test draws check boxes and check box groups and compares their pixels.
 */
package com.fr.form.ui;

import com.fr.base.Style;
import com.fr.data.Dictionary;
import com.fr.data.impl.EmbeddedTableData;
import com.fr.data.impl.TableDataDictionary;
import com.fr.data.impl.TreeNodeAttr;
import com.fr.form.ui.tree.LayerConfig;
import com.fr.general.FArray;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.script.Calculator;
import com.fr.stable.script.CalculatorProvider;
import com.fr.stable.web.SessionProvider;
import com.fr.stable.xml.XMLPrintWriter;
import com.fr.stable.xml.XMLableReader;
import org.junit.Test;

import javax.servlet.http.HttpServletRequest;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

/**
 * Data the page asks the widgets for (combo entries, tree nodes) and the images widgets are
 * exported as.
 */
public class WidgetDataTest {

    /**
     * A request that carries only the given parameters.
     */
    private static HttpServletRequest request(final Map<String, String> parameters) {
        // The proxy answers the four parameter methods from the map and returns null for every
        // other method. For a method with a primitive return type, that null makes the proxy throw
        // NullPointerException.
        return (HttpServletRequest) Proxy.newProxyInstance(WidgetDataTest.class.getClassLoader(), new Class[]{HttpServletRequest.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if ("getParameter".equals(method.getName())) {
                            return parameters.get((String) args[0]);
                        }
                        if ("getParameterValues".equals(method.getName())) {
                            String v = parameters.get((String) args[0]);
                            // Each parameter has at most one value; an absent name gives null, not
                            // an empty array.
                            return v == null ? null : new String[]{v};
                        }
                        if ("getParameterMap".equals(method.getName())) {
                            // A new map is built on each call, so changes to the returned map do
                            // not reach parameters.
                            Map<String, String[]> map = new HashMap<String, String[]>();
                            for (Map.Entry<String, String> e : parameters.entrySet()) {
                                map.put(e.getKey(), new String[]{e.getValue()});
                            }
                            return map;
                        }
                        if ("getParameterNames".equals(method.getName())) {
                            return Collections.enumeration(parameters.keySet());
                        }
                        return null;
                    }
                });
    }

    private static SessionProvider session() {
        return (SessionProvider) Proxy.newProxyInstance(WidgetDataTest.class.getClassLoader(), new Class[]{SessionProvider.class},
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Only getOriginalParameterMap is answered, with a new empty map; every
                        // other session call gets null.
                        return "getOriginalParameterMap".equals(method.getName()) ? new HashMap<String, Object>() : null;
                    }
                });
    }

    private static Dictionary fruits() {
        EmbeddedTableData data = new EmbeddedTableData();
        data.addColumn("ID", Integer.class);
        data.addColumn("NAME", String.class);
        data.addRow(new Object[]{1, "Apple"});
        data.addRow(new Object[]{2, "Banana"});
        data.addRow(new Object[]{3, "Cherry"});
        data.addRow(new Object[]{4, "Mango"});
        // Column 0, the ID, is each entry's value, and column 1, the NAME, is its text, as the
        // combo test shows with Banana's value 2.
        return new TableDataDictionary(data, 0, 1);
    }

    private static String texts(JSONArray array) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            texts.add(array.getJSONObject(i).getString("text"));
        }
        // List.toString gives the bracketed, comma-separated form the assertions compare against,
        // such as [Banana, Mango].
        return texts.toString();
    }

    @Test
    public void comboFiltersAndPages() throws Exception {
        ComboBox combo = new ComboBox();
        combo.setDictionary(fruits());
        Map<String, String> parameters = new HashMap<String, String>();
        // The filter an matches Banana and Mango, but not Apple or Cherry.
        parameters.put("dataFilter", "an");
        parameters.put("startIndex", "0");
        // With startIndex 0 and limitIndex 0, every match comes back, as the two-item result
        // shows.
        parameters.put("limitIndex", "0");
        JSONArray data = combo.createJSONData(session(), Calculator.createCalculator(), request(parameters));
        assertEquals("[Banana, Mango]", texts(data));
        // assertEquals boxes 2 as an Integer, so the value must be that Integer, not the text 2 or
        // a Long.
        assertEquals(2, data.getJSONObject(0).get("value"));

        parameters.put("dataFilter", "");
        parameters.put("startIndex", "1");
        // With no filter, startIndex 1 and limitIndex 2 give the two entries after the first:
        // Banana and Cherry.
        parameters.put("limitIndex", "2");
        assertEquals("[Banana, Cherry]", texts(combo.createJSONData(session(), Calculator.createCalculator(), request(parameters))));
    }

    /**
     * Second layer of the tree: the children of the first-layer node the tree passes in as LAYER1.
     */
    private static class ChildDictionary implements Dictionary {
        public Iterator<MV> entrys(Calculator calculator) {
            // The parent node's value arrives as the variable LAYER1. For Banana it is 2, giving
            // children 2.1 and 2.2.
            Object parent = calculator.resolveVariable("LAYER1");
            List<MV> list = new ArrayList<MV>();
            for (int i = 1; i <= 2; i++) {
                // Each child has the value parent.i and the text child parent.i, for i = 1 and 2.
                list.add(new MV(parent + "." + i, "child " + parent + "." + i));
            }
            return list.iterator();
        }

        public Object get(Object key, Calculator calculator) {
            // Each key maps to itself.
            return key;
        }

        public void reset() {
        }

        public String[] dependence(CalculatorProvider calculator) {
            // Declares LAYER1 as the one variable this layer depends on.
            return new String[]{"LAYER1"};
        }

        public void readXML(XMLableReader reader) {
        }

        public void writeXML(XMLPrintWriter writer) {
        }

        public Object clone() {
            return this;
        }
    }

    @Test
    public void treeHasTwoLevels() throws Exception {
        TreeEditor tree = new TreeEditor();
        // Layers are built from one LayerConfig per level: level 0 from fruits and level 1 from
        // ChildDictionary.
        tree.setLayerBuild(true);
        tree.setLayerConfigs(new ArrayList<LayerConfig>(Arrays.asList(new LayerConfig(0, fruits()), new LayerConfig(1, new ChildDictionary()))));
        JSONArray roots = tree.createJSONData(session(), Calculator.createCalculator(), request(new HashMap<String, String>()));
        assertEquals(4, roots.length());
        JSONObject banana = roots.getJSONObject(1);
        assertEquals("Banana", banana.getString("text"));
        JSONArray children = banana.getJSONArray("children");
        assertEquals(2, children.length());
        // Banana's value is 2, so its first child is 2.1.
        assertEquals("2.1", children.getJSONObject(0).getString("value"));

        // searching keeps a parent only for its matching children
        Map<String, String> parameters = new HashMap<String, String>();
        // 3.2 matches only Cherry's second child, so the result keeps Cherry with that single
        // child and drops the other roots.
        parameters.put("dataFilter", "3.2");
        JSONArray found = tree.createJSONData(session(), Calculator.createCalculator(), request(parameters));
        assertEquals(1, found.length());
        assertEquals("Cherry", found.getJSONObject(0).getString("text"));
        assertEquals(1, found.getJSONObject(0).getJSONArray("children").length());
    }

    /**
     * A layer of the tree read from the database: ID and NAME of the query, the parent layer's
     * value bound as its one parameter when it has one.
     */
    private static class SqlDictionary extends ChildDictionary {
        private final Connection connection;
        private final String sql;
        /**
         * The name of the calculator variable bound to the query's one placeholder, or null for a
         * query without one.
         */
        private final String parameter;

        SqlDictionary(Connection connection, String sql, String parameter) {
            this.connection = connection;
            this.sql = sql;
            this.parameter = parameter;
        }

        public Iterator<MV> entrys(Calculator calculator) {
            List<MV> list = new ArrayList<MV>();
            // try-with-resources closes the statement and result set, while the shared connection
            // stays open for the next layer and request.
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                if (parameter != null) {
                    // The parent's value is bound as parameter 1. For example, region ID 1 for
                    // North selects Harbourton, Millbrook and Ashford.
                    ps.setObject(1, calculator.resolveVariable(parameter));
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        list.add(new MV(rs.getObject(1), rs.getObject(2)));
                    }
                }
            } catch (SQLException e) {
                // entrys cannot throw SQLException, so it is wrapped in an unchecked
                // IllegalStateException.
                throw new IllegalStateException(e);
            }
            return list.iterator();
        }
    }

    /**
     * Renders each node as text=[child texts], joined by spaces, with [] for a node lacking a
     * children key; for example North=[Harbourton, Millbrook, Ashford].
     */
    private static String tree(JSONArray nodes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < nodes.length(); i++) {
            JSONObject node = nodes.getJSONObject(i);
            sb.append(node.getString("text")).append('=')
                    .append(node.has("children") ? texts(node.getJSONArray("children")) : "[]").append(' ');
        }
        return sb.toString().trim();
    }

    @Test
    public void treeLoadedAllAtOnceGivesEachParentItsChildren() throws Exception {
        // A named in-memory H2 database lasts while a connection to it is open, and this
        // try-with-resources holds one for the whole test.
        try (Connection connection = DriverManager.getConnection("jdbc:h2:mem:widget-tree")) {
            try (Statement st = connection.createStatement()) {
                st.execute("CREATE TABLE REGION(ID INT, NAME VARCHAR(20))");
                st.execute("INSERT INTO REGION VALUES (1, 'North'), (2, 'South'), (3, 'West')");
                st.execute("CREATE TABLE CITY(ID INT, REGION_ID INT, NAME VARCHAR(20))");
                st.execute("INSERT INTO CITY VALUES (1, 1, 'Harbourton'), (2, 1, 'Millbrook'), (3, 1, 'Ashford'),"
                        + " (4, 2, 'Southgate'), (5, 2, 'Redcliff'), (6, 3, 'Westmere')");
            }
            TreeEditor tree = new TreeEditor();
            // With Ajax off, the tree is built in one request with all its layers, as the
            // assertion of every region's children shows.
            tree.setAjax(false);
            // One TreeNodeAttr per level: regions with no parameter, then cities bound to LAYER1,
            // the region ID.
            tree.setTreeNodeAttr(new TreeNodeAttr[]{
                    new TreeNodeAttr(new SqlDictionary(connection, "SELECT ID, NAME FROM REGION ORDER BY ID", null)),
                    new TreeNodeAttr(new SqlDictionary(connection, "SELECT ID, NAME FROM CITY WHERE REGION_ID = ? ORDER BY ID", "LAYER1"))});
            Map<String, String> parameters = new HashMap<String, String>();
            assertEquals("North=[Harbourton, Millbrook, Ashford] South=[Southgate, Redcliff] West=[Westmere]",
                    tree(tree.createJSONData(session(), Calculator.createCalculator(), request(parameters))));

            // The same map is reused, so the next request carries the filter. mill matches
            // Millbrook despite the capital M, and only its region is kept.
            parameters.put("dataFilter", "mill");
            assertEquals("North=[Millbrook]", tree(tree.createJSONData(session(), Calculator.createCalculator(), request(parameters))));
        }
    }

    @Test
    public void checkBoxImages() {
        CheckBox box = new CheckBox();
        // Checked is given as Boolean.TRUE and unchecked as the string false, and the two images
        // must differ pixel by pixel.
        BufferedImage checked = box.toImage(Boolean.TRUE, 60, 20, Style.DEFAULT_STYLE, Calculator.createCalculator());
        BufferedImage unchecked = box.toImage("false", 60, 20, Style.DEFAULT_STYLE, Calculator.createCalculator());
        assertEquals(60, checked.getWidth());
        assertNotEquals(pixels(checked), pixels(unchecked));

        CheckBoxGroup group = new CheckBoxGroup();
        // Without a dictionary, the group returns null instead of an image.
        assertNull(group.toImage("1", 100, 20, Style.DEFAULT_STYLE, Calculator.createCalculator()));
        group.setDictionary(fruits());
        BufferedImage none = group.toImage(null, 200, 40, Style.DEFAULT_STYLE, Calculator.createCalculator());
        // 1 and 3 are IDs from fruits, Apple and Cherry, so two boxes are ticked and the image
        // must differ from the one with none.
        BufferedImage two = group.toImage(new FArray<Object>(new Object[]{1, 3}), 200, 40, Style.DEFAULT_STYLE, Calculator.createCalculator());
        assertNotEquals(pixels(none), pixels(two));
    }

    /**
     * Concatenates every pixel's ARGB in hex, row by row, into one string for comparing two
     * images. Only equality is meaningful, since hex values of different lengths run together.
     */
    private static String pixels(BufferedImage image) {
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                sb.append(Integer.toHexString(image.getRGB(x, y)));
            }
        }
        return sb.toString();
    }
}
