/*
 * Runs Sql2DataC on H2 table models, compiles each generated data-control class together with a
 * hand-written value class, loads it, and drives its insert, retrieve, update, delete and
 * retrieveList through reflection. The CUSTOMER table has a DECIMAL, a DATE, a CLOB and a column
 * named CLASS, while CUSTOMER_VIEW and a model without a key cover the read-only and failing
 * cases. All tests share one connection and one table, and each test that inserts rows deletes
 * them again, so CUSTOMER ends each test empty. Each generating test writes into its own package,
 * so the compiled classes do not clash.
 */
package org.wellevia.sql.toclass;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.wellevia.data.DataException;
import org.wellevia.data.sql.SqlCondition;
import org.wellevia.data.sql.SqlDC;
import org.wellevia.data.sql.lob.LobHelper;
import org.wellevia.sql.SQLRecord;
import org.wellevia.sql.meta.SQLMetaData;
import org.wellevia.sql.meta.TableModel;

class Sql2DataCTest {

    /** The value class that the generated code reads and writes; getChecksum, setChecksum and serialID serve the optimistic lock. */
    private static final String CUSTOMER = "package %s;\n"
            + "public class Customer {\n"
            + "  private int id; private String name; private double balance; private java.sql.Date born;\n"
            + "  private java.sql.Clob notes; private String kind; private int checksum;\n"
            + "  public Customer(int id, String name, double balance, java.sql.Date born, java.sql.Clob notes, String kind) {\n"
            + "    this.id = id; this.name = name; this.balance = balance; this.born = born; this.notes = notes; this.kind = kind;\n"
            + "  }\n"
            + "  public int getId() { return id; }\n"
            + "  public String getName() { return name; }\n"
            + "  public double getBalance() { return balance; }\n"
            + "  public java.sql.Date getBorn() { return born; }\n"
            + "  public java.sql.Clob getNotes() { return notes; }\n"
            + "  public String getClassValue() { return kind; }\n"
            + "  public void setName(String name) { this.name = name; }\n"
            + "  public int getChecksum() { return checksum; }\n"
            + "  public void setChecksum(int checksum) { this.checksum = checksum; }\n"
            + "  public int serialID() { return 0; }\n"
            + "  public int hashCode() { return java.util.Objects.hash(id, name, balance, born, kind); }\n"
            + "}\n";

    /**
     * The value class for the view carries only its two columns and has no checksum methods.
     */
    private static final String CUSTOMER_VIEW = "package %s;\n"
            + "public class CustomerView {\n"
            + "  private int id; private String name;\n"
            + "  public CustomerView(int id, String name) { this.id = id; this.name = name; }\n"
            + "  public int getId() { return id; }\n"
            + "  public String getName() { return name; }\n"
            + "}\n";

    @TempDir
    static Path dir;
    private static Connection con;
    private static SQLMetaData meta;

    @BeforeAll
    static void createTables() throws SQLException, IOException {
        // src is the writer's location; each generated file goes into a directory for its package
        // under it.
        Files.createDirectories(dir.resolve("src"));
        con = DriverManager.getConnection("jdbc:h2:mem:generate", "sa", "");
        con.createStatement().execute("CREATE TABLE CUSTOMER(ID INTEGER PRIMARY KEY, NAME VARCHAR(40),"
                + " BALANCE DECIMAL(10,2), BORN DATE, NOTES CLOB, CLASS VARCHAR(10))");
        con.createStatement().execute("CREATE VIEW CUSTOMER_VIEW AS SELECT ID, NAME FROM CUSTOMER");
        // meta reads the table models from this shared connection.
        meta = new SQLMetaData(con);
    }

    @AfterAll
    static void close() throws SQLException {
        con.close();
    }

    /**
     * Takes the first model whose name matches in the PUBLIC schema; withKey adds the primary key,
     * which the no-key test leaves out.
     */
    private static TableModel table(String name, boolean withKey) throws SQLException {
        TableModel table = (TableModel) meta.getTablesWithColumns(null, "PUBLIC", name).get(0);
        if (withKey)
            meta.setPrimaryKey(table);
        return table;
    }

    /**
     * Generates the data-control class into the package, compiles it with the value class and
     * returns its class.
     */
    private static Class generate(Sql2DataC writer, String pkg, String valueClass, String valueSource) throws Exception {
        // The run must finish with result 0, and the file must lie in src under the package
        // directory.
        writer.run();
        assertTrue(writer.isFinished());
        assertEquals(0, writer.getResult());
        File dc = writer.getResultfile();
        assertEquals(dir.resolve("src").resolve(pkg).resolve(dc.getName()).toFile(), dc);

        // The value class source is written beside the generated file, with the package name
        // filled in for %s.
        Path value = dc.toPath().resolveSibling(valueClass + ".java");
        Files.writeString(value, String.format(valueSource, pkg));
        File out = Files.createDirectories(dir.resolve("classes")).toFile();
        // The classpath holds the locations of SqlDC and SQLRecord, which the generated code is
        // compiled against.
        String cp = location(SqlDC.class) + File.pathSeparator + location(SQLRecord.class);
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), "-cp", cp,
                dc.getPath(), value.toString()));
        // The parent loader is the test's own, so org.wellevia classes resolve to the same Class
        // objects and getSuperclass can be compared with SqlDC.class.
        ClassLoader loader = new URLClassLoader(new URL[] { out.toURI().toURL() }, Sql2DataCTest.class.getClassLoader());
        return loader.loadClass(pkg + "." + dc.getName().replace(".java", ""));
    }

    private static String location(Class c) {
        // Gives the path of the jar or directory the class was loaded from.
        return new File(c.getProtectionDomain().getCodeSource().getLocation().getPath()).getPath();
    }

    private static Object customer(Class dc, int id, String name, double balance, String born, Clob notes) throws Exception {
        // Customer is loaded through the generated class's loader, since both were compiled into
        // the same output; kind is always "retail", and a null born gives a null date.
        Class value = dc.getClassLoader().loadClass(dc.getPackageName() + ".Customer");
        return value.getConstructor(int.class, String.class, double.class, Date.class, Clob.class, String.class)
                .newInstance(id, name, balance, born == null ? null : Date.valueOf(born), notes, "retail");
    }

    private static Object call(Class dc, Object value, String method, Object... args) throws Exception {
        // Every call builds a new data-control object from the connection and the value; with an
        // argument, the method taking a Condition is chosen.
        Object control = dc.getConstructor(Connection.class, Object.class).newInstance(con, value);
        Method m = args.length == 0 ? dc.getMethod(method) : dc.getMethod(method, org.wellevia.data.Condition.class);
        try {
            return m.invoke(control, args);
        } catch (InvocationTargetException ex) {
            // Throwing the cause lets assertThrows see the DataException raised by the generated
            // code rather than InvocationTargetException.
            throw (Exception) ex.getCause();
        }
    }

    private static Object get(Object value, String getter) throws Exception {
        return value.getClass().getMethod(getter).invoke(value);
    }

    private static String query(String sql) throws SQLException {
        ResultSet rs = con.createStatement().executeQuery(sql);
        // Returns the first column of the first row, or null when there is no row.
        return rs.next() ? rs.getString(1) : null;
    }

    @Test
    void generatedClassInsertsRetrievesUpdatesAndDeletes() throws Exception {
        Class dc = generate(new Sql2DataC(dir.resolve("src").toFile(), "plain", table("CUSTOMER", true)),
                "plain", "Customer", CUSTOMER);
        assertEquals(SqlDC.class, dc.getSuperclass());

        Clob notes = LobHelper.createClob();
        notes.setString(0, "likes tea");
        // Insert reports one row, and CLASS receives "retail" through getClassValue.
        assertEquals(1, call(dc, customer(dc, 1, "Ann", 12.5, "1990-05-01", notes), "insert"));
        assertEquals("Ann", query("SELECT NAME FROM CUSTOMER WHERE ID = 1"));
        assertEquals("likes tea", query("SELECT NOTES FROM CUSTOMER WHERE ID = 1"));
        assertEquals("retail", query("SELECT CLASS FROM CUSTOMER WHERE ID = 1"));

        // A value with only the key set is enough: retrieve returns a value filled from the row,
        // and the notes have the nine characters of "likes tea".
        Object ann = call(dc, customer(dc, 1, null, 0, null, null), "retrieve");
        assertEquals("Ann", get(ann, "getName"));
        assertEquals(12.5, get(ann, "getBalance"));
        assertEquals(Date.valueOf("1990-05-01"), get(ann, "getBorn"));
        assertEquals(9, ((Clob) get(ann, "getNotes")).length());
        // No row with ID 2 gives null.
        assertNull(call(dc, customer(dc, 2, null, 0, null, null), "retrieve"));

        assertEquals(1, call(dc, customer(dc, 1, "Ann B", 20, "1990-05-02", null), "update"));
        assertEquals("20.00", query("SELECT BALANCE FROM CUSTOMER WHERE ID = 1"));
        // update writes every column, so the null notes clears NOTES, and a balance of 20 is
        // stored as 20.00 in DECIMAL(10,2).
        assertNull(query("SELECT NOTES FROM CUSTOMER WHERE ID = 1"));

        assertEquals(1, call(dc, customer(dc, 2, "Bob", 1, "1985-01-01", null), "insert"));
        // Only Ann B, with a balance of 20, is above 1; Bob's balance of 1 is not.
        List found = (List) call(dc, null, "retrieveList", new SqlCondition("BALANCE", Double.valueOf(1), ">"));
        assertEquals(1, found.size());
        assertEquals("Ann B", get(found.get(0), "getName"));
        // No match gives null rather than an empty list.
        assertNull(call(dc, null, "retrieveList", new SqlCondition("NAME", "Nobody")));

        assertEquals(1, call(dc, customer(dc, 2, null, 0, null, null), "delete"));
        assertNull(query("SELECT NAME FROM CUSTOMER WHERE ID = 2"));
        DataException noKey = assertThrows(DataException.class,
                () -> call(dc, customer(dc, 0, "Zero", 0, null, null), "insert"));
        // A key of 0 counts as unset, so insert fails with the NO_PRIMARY_KEY message.
        assertEquals("Primary key is not set", noKey.getMessage());
        // Deleting Ann leaves CUSTOMER empty for the other tests.
        assertEquals(1, call(dc, customer(dc, 1, null, 0, null, null), "delete"));
    }

    @Test
    void optimisticLockRefusesARowChangedSinceItWasRead() throws Exception {
        Sql2DataC writer = new Sql2DataC(dir.resolve("src").toFile(), "locked");
        writer.setTableModel(table("CUSTOMER", true));
        writer.setOptimisticLock(true);
        Class dc = generate(writer, "locked", "Customer", CUSTOMER);

        assertEquals(1, call(dc, customer(dc, 5, "Eve", 1, null, null), "insert"));
        Object eve = call(dc, customer(dc, 5, null, 0, null, null), "retrieve");
        // The retrieved value carries the checksum that the update is compared against, so the
        // first update succeeds.
        assertEquals(1, call(dc, eve, "update"));
        // each update compares against the row as the one before wrote it
        for (String name : new String[] { "Eve B", "Eve C" }) {
            eve.getClass().getMethod("setName", String.class).invoke(eve, name);
            assertEquals(1, call(dc, eve, "update"));
        }
        assertEquals("Eve C", query("SELECT NAME FROM CUSTOMER WHERE ID = 5"));
        con.createStatement().executeUpdate("UPDATE CUSTOMER SET BALANCE = 3 WHERE ID = 5");
        // A change to BALANCE made outside the generated class makes the next update fail with the
        // RECORD_CHANGED message.
        DataException changed = assertThrows(DataException.class, () -> call(dc, eve, "update"));
        assertEquals("Record was changed since it was read", changed.getMessage());
        // Delete still succeeds on the changed row and removes Eve.
        assertEquals(1, call(dc, eve, "delete"));
    }

    @Test
    void aViewGivesAReadOnlyClass() throws Exception {
        Class dc = generate(new Sql2DataC(dir.resolve("src").toFile(), "view", table("CUSTOMER_VIEW", true)),
                "view", "CustomerView", CUSTOMER_VIEW);
        Object row = dc.getClassLoader().loadClass("view.CustomerView").getConstructor(int.class, String.class)
                .newInstance(7, "Viv");
        // All three writing methods refuse with a message ending in "read only".
        for (String method : new String[] { "insert", "update", "delete" }) {
            DataException ex = assertThrows(DataException.class, () -> call(dc, row, method));
            assertTrue(ex.getMessage().endsWith("read only"));
        }
        // retrieve also fails, with a message about the missing primary key, even though the model
        // was asked to set one.
        assertTrue(assertThrows(DataException.class, () -> call(dc, row, "retrieve")).getMessage().endsWith("no primary key"));
        // CUSTOMER holds no rows once the other tests have cleaned up, so the view yields null, as
        // for no match.
        assertNull(call(dc, null, "retrieveList", new SqlCondition()));
    }

    @Test
    void aTableWithoutKeyEndsTheRunWithAMessage() throws SQLException {
        Sql2DataC writer = new Sql2DataC(dir.resolve("src").toFile(), "nokey", table("CUSTOMER", false));
        writer.run();
        assertTrue(writer.isFinished());
        // Without a primary key the run still finishes, but with result 1 and a message naming the
        // missing key.
        assertEquals(1, writer.getResult());
        assertTrue(((String) writer.getMessages().get(0)).contains("no primary key"));
    }
}
