/*
 * Checks SQLMetaData against an in-memory H2 database named META, built once before all tests. The
 * schema has two tables linked by a foreign key, a table with two unique indices and no key, a
 * table with neither, a view and a function alias. Every test shares the one connection and the
 * one SQLMetaData held in static fields, so tests only read the schema. Each test asks for its
 * table models anew through table(), and names() turns model lists into plain name lists for
 * comparison.
 */
package org.wellevia.sql.meta;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SQLMetaDataTest {

    private static Connection con;
    private static SQLMetaData meta;

    /**
     * An H2 in-memory database exists only while a connection to it is open, so con stays open
     * until close() runs after the last test. The catalog name META comes from this URL, which
     * readsCatalogsSchemasTypesAndTablesWithColumns expects back.
     */
    @BeforeAll
    static void createTables() throws SQLException {
        con = DriverManager.getConnection("jdbc:h2:mem:meta", "sa", "");
        Statement st = con.createStatement();
        st.execute("CREATE TABLE PARENT(ID INT PRIMARY KEY, NAME VARCHAR(20) NOT NULL)");
        st.execute("CREATE TABLE CHILD(ID INT PRIMARY KEY, PARENT_ID INT, PRICE DECIMAL(10,2),"
                + " CONSTRAINT FK_CHILD_PARENT FOREIGN KEY(PARENT_ID) REFERENCES PARENT(ID))");
        st.execute("CREATE INDEX IDX_CHILD_PRICE ON CHILD(PRICE)");
        st.execute("CREATE TABLE TAG(A INT, B INT, C INT, D INT)");
        // TAG gets a two-column and a one-column unique index, so the pseudo-key test can see
        // which of the two is chosen.
        st.execute("CREATE UNIQUE INDEX TAG_AB ON TAG(A, B)");
        st.execute("CREATE UNIQUE INDEX TAG_C ON TAG(C)");
        // PLAIN has neither a key nor a unique index, leaving ROWID as the only choice.
        st.execute("CREATE TABLE PLAIN(X INT)");
        st.execute("CREATE VIEW PARENT_VIEW AS SELECT ID, NAME FROM PARENT");
        // The alias maps to Math.max(int, int), so it is read back as a function with two INTEGER
        // parameters and an INTEGER return value.
        st.execute("CREATE ALIAS MAX_OF FOR 'java.lang.Math.max(int, int)'");
        st.close();
        // Built only after the schema exists.
        meta = new SQLMetaData(con);
    }

    @AfterAll
    static void close() throws SQLException {
        con.close();
    }

    /**
     * Asserts exactly one match, so the name must not match other tables as a pattern; the catalog
     * is left null.
     */
    private static TableModel table(String name) throws SQLException {
        List tables = meta.getTablesWithColumns(null, "PUBLIC", name);
        assertEquals(1, tables.size());
        return (TableModel) tables.get(0);
    }

    /**
     * Works for any list of SQLMetaModel, such as columns, tables, indices or constraints; a list
     * of anything else fails the cast.
     */
    private static List names(List models) {
        List names = new ArrayList();
        for (Iterator it = models.iterator(); it.hasNext();)
            names.add(((SQLMetaModel) it.next()).getName());
        return names;
    }

    @Test
    void readsCatalogsSchemasTypesAndTablesWithColumns() throws SQLException {
        assertEquals(List.of("META"), meta.getCatalogs());
        assertTrue(meta.getSchemas().contains("PUBLIC"));
        assertTrue(meta.getTableTypes().contains("VIEW"));
        // The "%" pattern matches every table, and the "VIEW" type filter leaves only PARENT_VIEW.
        assertEquals(List.of("PARENT_VIEW"), names(meta.getTables(null, "PUBLIC", "%", "VIEW")));

        TableModel parent = table("PARENT");
        assertEquals("PARENT", parent.getName());
        assertEquals("PUBLIC", parent.getSchema());
        assertEquals(List.of("ID", "NAME"), names(parent.getColumns()));
        ColumnModel name = (ColumnModel) parent.getColumns().get(1);
        assertEquals(Types.VARCHAR, name.getDataType());
        assertEquals(20, name.getColumnSize());
        // Sequence is 1-based: NAME, the second column, reports 2.
        assertEquals(2, name.getSequence());
        assertFalse(name.isNullable());
        // toString gives table and column joined by a dot.
        assertEquals("PARENT.NAME", name.toString());

        // models read twice are equal and hash alike
        java.util.Set columns = new java.util.HashSet(parent.getColumns());
        assertTrue(columns.containsAll(table("PARENT").getColumns()));
    }

    @Test
    void declaredPrimaryKeyIsUsed() throws SQLException {
        TableModel parent = table("PARENT");
        meta.setPrimaryKey(parent);
        assertEquals(ConstraintModel.PRIMARY_KEY, parent.getPrimaryKey().getType());
        assertEquals(List.of("ID"), names(parent.getPrimaryKey().getColumns()));
        // A declared key is taken as it is, without an extra column being added.
        assertEquals(2, parent.getColumns().size());
    }

    @Test
    void smallestUniqueIndexBecomesThePseudoKey() throws SQLException {
        TableModel tag = table("TAG");
        // Of TAG_AB (two columns) and TAG_C (one column), the index with fewer columns becomes the
        // key.
        meta.setPrimaryKey(tag);
        assertEquals(List.of("C"), names(tag.getPrimaryKey().getColumns()));
    }

    @Test
    void rowidIsTheLastResortButNotForViews() throws SQLException {
        TableModel plain = table("PLAIN");
        meta.setPrimaryKey(plain);
        assertEquals(List.of("ROWID"), names(plain.getPrimaryKey().getColumns()));
        // ROWID is appended after the table's own columns.
        assertEquals(List.of("X", "ROWID"), names(plain.getColumns()));

        TableModel parent = table("PARENT");
        // With true as second argument, ROWID is taken even though PARENT declares ID as its key.
        meta.setPrimaryKey(parent, true);
        assertEquals(List.of("ROWID"), names(parent.getPrimaryKey().getColumns()));

        TableModel view = table("PARENT_VIEW");
        meta.setPrimaryKey(view);
        // A view gets no key at all, not even ROWID.
        assertNull(view.getPrimaryKey());
    }

    @Test
    void indicesTellUniqueFromPlain() throws SQLException {
        TableModel child = table("CHILD");
        // With false, plain indices such as IDX_CHILD_PRICE are listed beside unique ones.
        meta.setIndices(child, false);
        IndexModel price = null;
        IndexModel primary = null;
        // The index behind CHILD's primary key is found by its first column, ID, not by name.
        for (Iterator it = child.getIndices().iterator(); it.hasNext();) {
            IndexModel index = (IndexModel) it.next();
            if (index.getName().equals("IDX_CHILD_PRICE"))
                price = index;
            else if (((ColumnModel) index.getColumns().get(0)).getName().equals("ID"))
                primary = index;
        }
        assertFalse(price.isUnique());
        assertTrue(primary.isUnique());
        assertEquals("CHILD", price.getTableName());

        // With true, only unique indices come back; the order of the two is not assumed, so the
        // next line picks TAG_AB by name.
        List unique = meta.getIndices(null, "PUBLIC", "TAG", true);
        assertEquals(2, unique.size());
        IndexModel ab = (IndexModel) (((IndexModel) unique.get(0)).getName().equals("TAG_AB") ? unique.get(0) : unique.get(1));
        assertTrue(ab.isUnique());
        assertEquals(List.of("A", "B"), names(ab.getColumns()));
    }

    @Test
    void constraintsListPrimaryAndForeignKeys() throws SQLException {
        // A null type lists every constraint, the primary key before the foreign key.
        List all = meta.getConstraints(null, "PUBLIC", "CHILD", null);
        assertEquals(2, all.size());
        ConstraintModel pk = (ConstraintModel) all.get(0);
        ConstraintModel fk = (ConstraintModel) all.get(1);
        assertEquals(ConstraintModel.PRIMARY_KEY, pk.getType());
        assertEquals(ConstraintModel.FOREIGN_KEY, fk.getType());
        assertEquals("FK_CHILD_PARENT", fk.getName());
        assertEquals("CHILD", fk.getTableName());
        // referencing column, then referenced column
        assertEquals(List.of("PARENT_ID", "ID"), names(fk.getColumns()));
        // The referenced column carries its own table name, PARENT, not CHILD.
        assertEquals("PARENT", ((ColumnModel) fk.getColumns().get(1)).getTableName());

        // The type filter is given as the SQL words "FOREIGN KEY".
        List foreign = meta.getConstraints(null, "PUBLIC", "CHILD", "FOREIGN KEY");
        assertEquals(List.of("FK_CHILD_PARENT"), names(foreign));
    }

    @Test
    void proceduresComeWithTheirParameters() throws SQLException {
        List procedures = meta.getProcedures(null, "PUBLIC", "MAX_OF");
        assertEquals(1, procedures.size());
        ProcedureModel max = (ProcedureModel) procedures.get(0);
        assertEquals("MAX_OF", max.getName());
        // An alias is reported with type FUNCTION.
        assertEquals(ProcedureModel.FUNCTION, max.getType());
        // The return value is held apart and not counted among the parameters.
        assertEquals(2, max.getParameters().size());
        assertEquals(Types.INTEGER, max.getReturnValue().getDataType());
        ParameterModel first = (ParameterModel) max.getParameters().get(0);
        assertEquals(Types.INTEGER, first.getDataType());
        // The text starts with the type, then schema, catalog and name joined by dots.
        assertTrue(max.toString().startsWith("FUNCTION PUBLIC.META.MAX_OF( "));
    }

    @Test
    void typesInfoMapsJdbcTypesToJavaAndDatabaseNames() {
        TypesInfo types = meta.getTypeInfo();
        assertEquals("int", types.getJavaTypeName(Types.INTEGER, 10, 0));
        // NUMERIC maps by precision: 9 digits gives int, 10 gives long.
        assertEquals(Integer.TYPE, types.getJavaType(Types.NUMERIC, 9, 0));
        assertEquals(Long.TYPE, types.getJavaType(Types.NUMERIC, 10, 0));
        assertEquals("double", types.getJavaTypeName(Types.DECIMAL, 10, 2));
        // DECIMAL with scale 2 gives double at precision 10 and float at precision 25.
        assertEquals("float", types.getJavaTypeName(Types.DECIMAL, 25, 2));
        assertEquals(String.class, types.getJavaType(Types.VARCHAR, 20, 0));
        assertEquals(java.util.Date.class, types.getJavaType(Types.DATE, 0, 0));
        assertEquals("Timestamp", types.getJavaTypeName(Types.TIME, 0, 0));
        assertEquals(java.sql.Clob.class, types.getJavaType(Types.CLOB, 0, 0));
        assertEquals(org.wellevia.sql.meta.types.Stream.class, types.getJavaType(Types.LONGVARBINARY, 0, 0));
        // ARRAY has no Java mapping: its type is String and its name starts with a comment marker.
        assertEquals(String.class, types.getJavaType(Types.ARRAY, 0, 0));
        assertTrue(types.getJavaTypeName(Types.ARRAY, 0, 0).startsWith("/*"));
        assertTrue(types.isPrimitive(Types.BIT));
        assertFalse(types.isPrimitive(Types.BLOB));

        assertEquals(Types.VARCHAR, types.getDataType(String.class));
        // The reverse mapping sends double to DECIMAL and an unknown class such as List to OTHER.
        assertEquals(Types.DECIMAL, types.getDataType(Double.TYPE));
        assertEquals(Types.OTHER, types.getDataType(List.class));

        assertEquals("INTEGER", types.getSQLType(Types.INTEGER, 10, 0));
        assertEquals(Types.INTEGER, types.getDataType("INTEGER", 10, 0));
        // An unknown SQL type name yields 0 instead of an exception.
        assertEquals(0, types.getDataType("NO_SUCH_TYPE", 1, 0));
        List typeNames = new ArrayList(types.getTypeNames());
        assertTrue(typeNames.contains("INTEGER"));
        List sorted = new ArrayList(typeNames);
        java.util.Collections.sort(sorted);
        // Type names come back already in sorted order.
        assertEquals(sorted, typeNames);

        // The limit clause starts with a space so it can be appended to a statement.
        assertEquals(" LIMIT 5", types.getLimitRows(5));
        // DEFAULT works without a connection: it writes VARCHAR2 for VARCHAR and has no list of
        // type names.
        assertEquals("VARCHAR2", TypesInfo.DEFAULT.getSQLType(Types.VARCHAR, 10, 0));
        assertEquals(" LIMIT 1", TypesInfo.DEFAULT.getLimitRows(1));
        assertNull(TypesInfo.DEFAULT.getTypeNames());
    }
}
