/*
 * Runs each kind of DML config (insert, update, delete, update-or-insert, and an anonymous
 * subclass) against a fresh in-memory H2 table T(ID, NAME), then checks the table's rows. The
 * config helper sets every config up the same way: ID as the key column, NAME as a plain column,
 * and an empty list condition. An FArray of ids gives one row per element, all with the same NAME.
 * The rows helper prints the table as sorted ID:NAME strings. Two more tests check batch value
 * extraction with an attachment, and that reading a commit script's XML builds no class of the
 * wrong kind.
 */
package com.fr.write.config;

import com.fr.cache.Attachment;
import com.fr.data.ColumnValuesEntry;
import com.fr.data.DBFeedback;
import com.fr.data.condition.ListCondition;
import com.fr.data.core.db.dml.Table;
import com.fr.general.FArray;
import com.fr.js.Commit2DBJavaScript;
import com.fr.script.Calculator;
import com.fr.stable.xml.XMLableReader;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * Filled-in values go to an H2 table through each DML config; an array value gives one row per
 * element.
 */
public class DMLConfigTest {

    private Connection conn;

    @Before
    public void setUp() throws Exception {
        // The nanoTime suffix gives each test a database name of its own, so no rows carry over
        // from another test.
        conn = DriverManager.getConnection("jdbc:h2:mem:dml" + System.nanoTime());
        Statement st = conn.createStatement();
        st.execute("CREATE TABLE T (ID INT, NAME VARCHAR(20))");
        st.close();
    }

    @After
    public void tearDown() throws Exception {
        // Closing the only connection also ends H2's in-memory database.
        conn.close();
    }

    /**
     * Generic, so each call returns the concrete config type; this lets a test keep an
     * InsertConfig and call its InsertConfig methods.
     */
    private static <C extends DMLConfig> C config(C config, Object id, Object name) {
        config.setTable(new Table("T"));
        // The true flag makes ID the key column that update and delete match rows on; NAME is
        // written but not matched.
        config.addColumnConfig(new ColumnConfig("ID", id, true));
        config.addColumnConfig(new ColumnConfig("NAME", name, false));
        config.setCondition(new ListCondition());
        return config;
    }

    private static FArray<Object> ids(Object... ids) {
        return new FArray<Object>(ids);
    }

    private List<String> rows() throws Exception {
        List<String> rows = new ArrayList<String>();
        Statement st = conn.createStatement();
        // Sorting by ID then NAME keeps the printed list stable; getObject prints the INT as a
        // plain number.
        ResultSet rs = st.executeQuery("SELECT ID, NAME FROM T ORDER BY ID, NAME");
        while (rs.next()) {
            rows.add(rs.getObject(1) + ":" + rs.getString(2));
        }
        st.close();
        return rows;
    }

    @Test
    public void insertUpdateDeleteAndUpsert() throws Exception {
        config(new InsertConfig(), ids(1, 2, 3), "a").execute(conn, Calculator.createCalculator());
        assertEquals("[1:a, 2:a, 3:a]", rows().toString());

        // Ids 1 and 3 get NAME b while row 2 keeps a, which shows that rows are matched by ID.
        config(new UpdateConfig(), ids(1, 3), "b").execute(conn, Calculator.createCalculator());
        assertEquals("[1:b, 2:a, 3:b]", rows().toString());

        config(new DeleteConfig(), ids(2), "a").execute(conn, Calculator.createCalculator());
        assertEquals("[1:b, 3:b]", rows().toString());

        // update-or-insert: 3 exists and is updated, 4 is new and is inserted
        config(new IntelliDMLConfig(), ids(3, 4), "c").execute(conn, Calculator.createCalculator());
        assertEquals("[1:b, 3:c, 4:c]", rows().toString());
    }

    @Test
    public void feedbackAndEmptyKey() throws Exception {
        // executeAndFeedback both writes the two rows and returns a feedback object; the test
        // checks both.
        DBFeedback feedback = config(new InsertConfig(), ids(7, 8), "f").executeAndFeedback(conn, Calculator.createCalculator());
        assertNotNull(feedback);
        assertEquals("[7:f, 8:f]", rows().toString());

        // a row whose key column is empty: the update matches no row
        config(new UpdateConfig(), "", "x").execute(conn, Calculator.createCalculator());
        assertEquals("[7:f, 8:f]", rows().toString());
    }

    @Test
    public void rowsWithoutConditionPassAndRowsWithoutValuesAreSkipped() throws Exception {
        // no filter condition: every row is submitted
        InsertConfig noCondition = config(new InsertConfig(), ids(1, 2), "a");
        // The helper set a ListCondition, so it is cleared here to run the path with no condition.
        noCondition.setCondition(null);
        noCondition.execute(conn, Calculator.createCalculator());
        // every value empty: the row is not submitted
        config(new InsertConfig(), null, null).execute(conn, Calculator.createCalculator());
        assertEquals("[1:a, 2:a]", rows().toString());
    }

    @Test
    public void aConfigOfItsOwnWritesEachRowOnceThroughItsSubmit() throws Exception {
        // not a batch config: each row that passes goes to its own submit, which inserts it here
        final InsertConfig insert = config(new InsertConfig(), ids(1, 2, 3), "a");
        // An anonymous DMLConfig that overrides both methods; dmlSubmitBatch forwards its rows to
        // the insert config, which is how they reach the table. A row submitted twice would show
        // up as a duplicate ID in the result, so three distinct rows prove each row went through
        // once.
        DMLConfig own = config(new DMLConfig() {
            protected void dmlSubmitBatch(Connection c, Calculator cal, List<ColumnValuesEntry> rows) throws SQLException {
                // dmlSubmitBatch is protected, and this call compiles because the test is in the
                // same package as InsertConfig.
                insert.dmlSubmitBatch(c, cal, rows);
            }

            protected boolean isIgnoreUpdate(Calculator cal) {
                return false;
            }
        }, ids(1, 2, 3), "a");
        own.execute(conn, Calculator.createCalculator());
        assertEquals("[1:a, 2:a, 3:a]", rows().toString());
    }

    @Test
    public void attachmentsWithAnEmptyArrayColumn() throws Exception {
        // the attachment column sets the row count; the empty array gives "" in each row
        Object[] values = {new FArray<Object>(new Object[]{new Attachment("1", "image", "a.png", null)}), new FArray<Object>()};
        BatchDMLConfig.BatchDMLColumnValues[] rows = new InsertConfig().extractByValues2ColumnBatch(values);
        assertEquals(1, rows.length);
        // get(1) reads the second column's value of the only row.
        assertEquals("", rows[0].get(1));
    }

    /** Not a DML config, submit job or condition; counts how often it is built. */
    public static class NotAConfig {
        /**
         * Static, so the count covers every instance; each construction adds one, so a count of 0
         * after reading means the reader created none.
         */
        static int built;

        public NotAConfig() {
            built++;
        }
    }

    @Test
    public void aPostedCommitBuildsNoClassOfAnotherKind() {
        // the dbcommit op reads the posted commit script into a Commit2DBJavaScript
        String other = NotAConfig.class.getName();
        Commit2DBJavaScript script = new Commit2DBJavaScript();
        // The first DBManipulation names NotAConfig as its DML config. The second has a real
        // InsertConfig whose condition and submit job both name NotAConfig.
        XMLableReader.createXMLableReader("<JavaScript><DBManipulation><DMLConfig class=\"" + other + "\"/></DBManipulation>"
                + "<DBManipulation><DMLConfig class=\"" + InsertConfig.class.getName() + "\"><Table name=\"T\"/>"
                + "<Condition class=\"" + other + "\"/><NameSubmitJob name=\"j\"><SubmitJob class=\"" + other + "\"/></NameSubmitJob>"
                + "</DMLConfig></DBManipulation></JavaScript>").readXMLObject(script);
        assertEquals(0, NotAConfig.built);
        // The first manipulation ends up with no DML config at all, rather than an object of the
        // wrong class.
        assertNull(script.getDBManipulation().get(0).getDmlConfig());
        assertEquals(InsertConfig.class, script.getDBManipulation().get(1).getDmlConfig().getClass());
    }
}
