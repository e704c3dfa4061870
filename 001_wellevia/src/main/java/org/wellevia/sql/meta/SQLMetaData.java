/*
 * Reads catalog, schema, table, column, index, key-constraint and procedure metadata from a JDBC
 * connection and wraps each result row in SQLRecord-backed models such as TableModel, ColumnModel,
 * IndexModel and ConstraintModel. All queries go through one lazily fetched DatabaseMetaData,
 * which is dropped whenever the connection is replaced. Table models are built in steps: getTables
 * creates them, then setColumns or getTablesWithColumns attaches columns, and only after that can
 * setPrimaryKey run, because its pseudo-key and ROWID paths read and extend the column list.
 * Oracle connections are detected by product name and get their own index query and a
 * DATE-to-TIMESTAMP column mapping.
 */
package org.wellevia.sql.meta;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.wellevia.log.Logger;
import org.wellevia.sql.SQLRecord;

public class SQLMetaData
{
    /**
     * Cached metadata for m_con, null until getMetaData first runs; setConnection resets it to
     * null so the next call fetches it from the new connection.
     */
    private DatabaseMetaData m_dbMeta;
    private Connection m_con;
    /**
     * Table types from getTableTypes, computed once per instance by getTypes and used as the
     * default type filter of getTables.
     */
    private String[] m_types;
    /**
     * Holds the statement behind the result set that getOracleIndexes returns; getIndices closes
     * it after reading that result set, so it is open only during one getIndices call.
     */
    private PreparedStatement m_prep; // Used only for ORACLE JDBC drivers

    /**
     * Built lazily by getTypeInfo and stays null while construction fails.
     */
    private TypesInfo m_sqlTypes;

    /**
     * Leaves the connection null, so setConnection must be called before any metadata method.
     */
    public SQLMetaData() { }
    
    public SQLMetaData(Connection con)
    {
        m_con = con;
        m_dbMeta = null;
    }

    public DatabaseMetaData getMetaData() throws SQLException
    {
        if (m_dbMeta == null)
        {
            m_dbMeta = m_con.getMetaData();
        }
        return m_dbMeta;
    }

    public List getCatalogs() throws SQLException
    {
        ArrayList list = new ArrayList();
        ResultSet rs = getMetaData().getCatalogs();
        while (rs.next())
        {
            list.add(rs.getString("TABLE_CAT"));
        }
        rs.close();
        return list;
    }

    public List getSchemas() throws SQLException
    {
        ArrayList list = new ArrayList();
        ResultSet rs = getMetaData().getSchemas();
        while (rs.next())
        {
            list.add(rs.getString("TABLE_SCHEM"));
        }
        rs.close();
        return list;
    }

    public List getTableTypes() throws SQLException
    {
        ArrayList list = new ArrayList();
        ResultSet rs = getMetaData().getTableTypes();
        while (rs.next())
        {
            list.add(rs.getString("TABLE_TYPE"));
        }
        // List.remove(Object) drops only the first "SYNONYM" entry, so getTables does not ask for
        // synonyms when it uses the default type filter.
        list.remove("SYNONYM");
        rs.close();
        return list;
    }

    private String[] getTypes() throws SQLException
    {
        // Filled on first use and not rebuilt on later calls, even after setConnection.
        if (m_types == null)
        {
            List types = getTableTypes();
            m_types = new String[types.size()];
            types.toArray(m_types);
        }
        return m_types;
    }

    /**
     * Runs one getTables query and then one getColumns query per table found. It attaches each
     * column list to its TableModel in place and returns the same list.
     */
    public List getTablesWithColumns(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
    {
        List list = getTables(catalog, schemaPattern, tableNamePattern);
        Iterator iter = list.iterator();
        TableModel table;
        List columns;
        while (iter.hasNext())
        {
            table = (TableModel) iter.next();
            columns = getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
            table.setColumns(columns);
        }
        return list;
    }

    public List getTables(String catalog, String schemaPattern, String tableNamePattern) throws SQLException
    {
        return getTables(catalog, schemaPattern, tableNamePattern, null);
    }

    /**
     * A null forceType restricts the query to the driver's table types minus SYNONYM, while a
     * non-null one asks only for that type, e.g. "VIEW" returns views alone. Each row becomes a
     * TableModel whose columns, keys and indices are still unset.
     */
    public List getTables(String catalog, String schemaPattern, String tableNamePattern, String forceType)
            throws SQLException
    {
        String[] types = null;
        if (forceType == null)
        {
            types = getTypes();
        } else
        {
            types = new String[]
            { forceType };
        }
        ArrayList list = new ArrayList();

        ResultSet rs = getMetaData().getTables(catalog, schemaPattern, tableNamePattern, types);
        while (rs.next())
        {
            list.add(new TableModel(SQLRecord.createRecord(rs)));
        }
        rs.close();
        return list;
    }

    public void setColumns(TableModel table) throws SQLException
    {
        List columns = getColumns(table.getCatalog(), table.getSchema(), table.getName(), null);
        table.setColumns(columns);
    }

    /**
     * Each row of DatabaseMetaData.getColumns becomes a ColumnModel over its full record, kept in
     * the driver's row order.
     */
    public List getColumns(String catalog, String schemaPattern, String tableNamePattern, String columnNamePattern)
            throws SQLException
    {
        ArrayList list = new ArrayList();
        ResultSet rs =
                getMetaData().getColumns(catalog, schemaPattern, tableNamePattern, columnNamePattern);
        while (rs.next())
        {
            ColumnModel cm = new ColumnModel(SQLRecord.createRecord(rs));
            // On Oracle connections, DATE columns are reported as TIMESTAMP by rewriting DATA_TYPE
            // in the record, so later code handles them with the TIMESTAMP type code.
            // isOracleDriver asks for the product name again for each such row.
            if (cm.getDataType() == Types.DATE && isOracleDriver())
            {
                cm.getRecord().setValue("DATA_TYPE", new Integer(Types.TIMESTAMP));
            }
            list.add(cm);
        }
        rs.close();
        return list;
    }

    public void setPrimaryKey(TableModel table) throws SQLException
    {
        setPrimaryKey(table, false);
    }

    /**
     * Tries the declared primary key first, then for non-views the unique index with the fewest
     * columns, then a synthetic ROWID column. forceRowId skips the first two steps. The table's
     * column list must already be loaded, because both fallbacks read or extend it.
     */
    public void setPrimaryKey(TableModel table, boolean forceRowId) throws SQLException
    {
        try
        {
            List keys = null;
            if (!forceRowId)
            {
                keys =
                        getConstraints(table.getCatalog(), table.getSchema(), table.getName(),
                                "PRIMARY KEY");

                // A view with no declared key gets neither a pseudo key here nor a ROWID below, so
                // its primary key stays null.
                if (keys.isEmpty() && !table.getType().equals("VIEW"))
                {
                    setPseudoKeys(table);
                    // The key is null here only when setPseudoKeys found no unique index; the
                    // ROWID step below then supplies one.
                    if (table.getPrimaryKey() == null)
                    {
                        Logger.println("TABLE " + table.getName()
                                + " Primary Keys are defined as pseudo", Logger.DEBUG);
                    }

                } else if (!keys.isEmpty())
                {
                    // Only the first constraint is used; getConstraints merges rows sharing a
                    // PK_NAME, so normally there is just one.
                    table.setPrimaryKey((ConstraintModel) keys.get(0));
                }
            }
            if (forceRowId || (table.getPrimaryKey() == null && !table.getType().equals("VIEW")))
            {
                // Synthetic column record describing ROWID as the key's first column. It is
                // appended to the table's own column list, so each call that reaches this point
                // appends another one.
                SQLRecord rec = new SQLRecord(9);

                rec.setColumn(0, "TYPE", String.class, "COLUMN");
                rec.setColumn(1, "ORDINAL_POSITION", Integer.class, new Integer(1));
                rec.setColumn(2, "COLUMN_NAME", String.class, "ROWID");
                rec.setColumn(3, "TABLE_NAME", String.class, table.getName());
                rec.setColumn(4, "DATA_TYPE", Integer.class, new Integer(Types.OTHER));
                rec.setColumn(5, "TYPE_NAME", String.class, "ROWID");
                rec.setColumn(6, "TABLE_CAT", String.class, table.getCatalog());

                ColumnModel cm = new ColumnModel(rec);
                table.getColumns().add(cm);

                rec = new SQLRecord(2);
                rec.setColumn(0, "NAME", String.class, "ROWID");
                rec.setColumn(1, "TABLE_NAME", String.class, table.getName());

                ConstraintModel key = new ConstraintModel("PRIMARY KEY", rec);
                // clone
                rec = (SQLRecord) cm.getRecord().clone();
                rec.setValue("ORDINAL_POSITION", new Integer(1));

                key.addColumn(new ColumnModel(rec));
                table.setPrimaryKey(key);

                Logger.println("TABLE " + table.getName() + " has NO primary key, ROWID used", Logger.DEBUG);
            }
        }
        catch (SQLException e)
        {
            // Error code 0 is treated as the driver lacking key metadata: the table keeps whatever
            // key state it reached and only a warning is logged. Any other error code propagates.
            if (e.getErrorCode() == 0)
            {
                Logger.println("JDBC Driver does not support primary keys", Logger.WARNING);
            } else
            {
                throw e;
            }
        }

    }

    /**
     * Promotes the unique index with the fewest columns to a primary key. On a tie the first index
     * returned wins, because the comparison is strict. For example, unique indices on (A,B,C) and
     * (D,E) give a key on D and E. With no unique index the table's key is left as it was.
     */
    private void setPseudoKeys(TableModel table) throws SQLException
    {

        List indexes = getIndices(table.getCatalog(), table.getSchema(), table.getName(), true);
        ColumnModel cm;

        if (indexes != null)
        {

            // search the indices for the unique index with the less number of columns
            IndexModel idx = null;
            IndexModel ndx;
            Iterator iter = indexes.iterator();
            while (iter.hasNext())
            {
                ndx = (IndexModel) iter.next();
                if (ndx.isUnique())
                {
                    if (idx == null || idx.getColumns().size() > ndx.getColumns().size())
                    {
                        idx = ndx;
                    }
                }
            }
            if (idx == null)
            {
                return; // No unique index defined
            }

            // Now set this index to be the primary key

            SQLRecord rec = new SQLRecord(2);
            rec.setColumn(0, "NAME", String.class, "ROWID");
            rec.setColumn(1, "TABLE_NAME", String.class, table.getName());
            ConstraintModel pk = new ConstraintModel("PRIMARY KEY", rec);

            // Set primary key by searching columns involved in the index
            for (int i = 0; i < table.getColumns().size(); i++)
            {
                // Columns are added in the table's column order, not the index's order, and they
                // are the table's own ColumnModel objects rather than the index's.
                cm = (ColumnModel) table.getColumns().get(i);
                for (int j = 0; j < idx.getColumns().size(); j++)
                {
                    // refer to columns by name instead to indexes as some Indexes models holds
                    // their own independent records
                    if (((ColumnModel) idx.getColumns().get(j)).getName().equals(cm.getName()))
                    {
                        pk.addColumn(cm);
                    }
                }
            }
            table.setPrimaryKey(pk);
        }
    }

    /**
     * Replaces the table's index list; unique=true keeps only unique indices.
     */
    public void setIndices(TableModel table, boolean unique) throws SQLException
    {
        List indices = getIndices(table.getCatalog(), table.getSchema(), table.getName(), unique);
        table.setIndices(indices);
    }

    /**
     * Groups rows by INDEX_NAME into one IndexModel each, with each column stored at its ordinal
     * position. Rows with a null INDEX_NAME, such as JDBC table-statistics rows, are skipped. The
     * result order follows the HashMap, not the driver. Non-Oracle drivers are called with
     * approximate=true.
     */
    public List getIndices(String catalog, String schema, String name, boolean unique) throws SQLException
    {
        HashMap map = new HashMap();
        ResultSet rs;
        if (isOracleDriver())
        {
            rs = getOracleIndexes(schema, name, unique);
        } else
        {
            rs = getMetaData().getIndexInfo(catalog, schema, name, unique, true);
        }
        SQLRecord rec;

        while (rs.next())
        {
            rec = SQLRecord.createRecord(rs);
            // This subset model is only used to read the name; the IndexModel stored below is
            // built from the full first row of that index.
            IndexModel idx = new IndexModel(createSubSet(rec, new String[]
            { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE", "INDEX_QUALIFIER", "INDEX_NAME" }));
            ColumnModel cm =
                    new ColumnModel(createSubSet(rec, new String[]
                    { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC" }));
            String ndxName = idx.getName();
            if (ndxName != null)
            {

                IndexModel curndx = (IndexModel) map.get(ndxName);
                if (curndx == null)
                {
                    curndx = new IndexModel(rec);
                    map.put(ndxName, curndx);
                }
                // For example, rows (IDX1, position 1, A) and (IDX1, position 2, B) yield one
                // IndexModel with A at position 1 and B at position 2.
                curndx.setColumn(cm.getSequence(), cm);

            }
        }
        rs.close();
        // Closes the prepared statement from getOracleIndexes once its result set is exhausted;
        // m_prep keeps referring to the closed statement.
        if (isOracleDriver() && m_prep != null)
        {
            m_prep.close();
        }
        return new ArrayList(map.values());
    }

    public List getProcedures(String catalog, String schemaPattern, String procedureNamePattern) throws SQLException
    {
        return getProcedures(catalog, schemaPattern, procedureNamePattern, true);
    }

    /**
     * When withParameters is true, each procedure triggers one more getProcedureColumns query
     * through setParameters.
     */
    public List getProcedures(String catalog, String schemaPattern, String procedureNamePattern,
            boolean withParameters) throws SQLException
    {
        ArrayList list = new ArrayList();
        ResultSet rs =
                getMetaData().getProcedures(catalog, schemaPattern, procedureNamePattern);
        while (rs.next())
        {
            ProcedureModel pm = new ProcedureModel(SQLRecord.createRecord(rs));
            if (withParameters)
            {
                setParameters(pm);
            }
            list.add(pm);
        }
        rs.close();
        return list;
    }

    /**
     * For a FUNCTION, the first parameter row is taken as the return value and removed from the
     * list before the list is stored. This expects a non-empty list, because list.get(0) throws
     * otherwise.
     */
    public void setParameters(ProcedureModel procedure) throws SQLException
    {
        List list =
                getParameters(procedure.getCatalog(), procedure.getSchema(), procedure.getName());

        if (procedure.getType() == "FUNCTION")
        {
            procedure.setReturnValue((ParameterModel) list.get(0));
            list.remove(0);
        }
        procedure.setParameters(list);
    }

    public List getParameters(String catalog, String schemaPattern, String procedureNamePattern)
            throws SQLException
    {
        ArrayList list = new ArrayList();
        ResultSet rs =
                getMetaData().getProcedureColumns(catalog == null ? "" : catalog, schemaPattern, procedureNamePattern,
                        null);

        while (rs.next())
        {
            list.add(new ParameterModel(SQLRecord.createRecord(rs)));
        }
        rs.close();
        return list;
    }

    public Connection getConnection()
    {
        return m_con;
    }

    /**
     * Drops the cached DatabaseMetaData so it is fetched again from con; the cached table types
     * and type info are kept.
     */
    public void setConnection(Connection con)
    {
        m_con = con;
        m_dbMeta = null;
    }

    /**
     * Returns the PRIMARY KEY and/or FOREIGN KEY constraints of one table. A null forceType reads
     * both, while setPrimaryKey passes "PRIMARY KEY" so only the first block runs. Consecutive
     * rows sharing a constraint name are merged into one ConstraintModel.
     */
    public List getConstraints(String catalog, String schema, String table, String forceType)
            throws SQLException
    {
        String pkname, fkname = null;
        ArrayList list = new ArrayList();
        ConstraintModel pk = null;
        ConstraintModel fk = null;
        pkname = null;
        fkname = null;

        if (forceType == null || forceType == "PRIMARY KEY")
        {
            ResultSet rs = getMetaData().getPrimaryKeys(catalog, schema, table);
            while (rs.next())
            {
                SQLRecord rec = SQLRecord.createRecord(rs);
                pkname = rs.getString("PK_NAME");
                // Here fkname holds the previous row's PK_NAME, so a new constraint starts on the
                // first row or whenever PK_NAME differs from the row before.
                if (pk == null || !java.util.Objects.equals(pkname, fkname))
                {
                    pk =
                            new ConstraintModel("PRIMARY KEY", createSubSet(rec, new String[]
                            { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "PK_NAME" },
                                    "PK"));
                    list.add(pk);
                }
                ColumnModel column =
                        new ColumnModel(createSubSet(rec, new String[]
                        { "TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ" }));
                // KEY_SEQ is renamed ORDINAL_POSITION so key columns use the same position field
                // as table and index columns.
                renameColumn(column.getRecord(), "KEY_SEQ", "ORDINAL_POSITION");
                pk.addColumn(column);
                fkname = pkname;
            }
            rs.close();
        }
        fk = null;
        fkname = null;
        pkname = null;
        if (forceType == null || forceType == "FOREIGN KEY")
        {
            ResultSet rs = getMetaData().getImportedKeys(catalog, schema, table);
            while (rs.next())
            {
                SQLRecord rec = SQLRecord.createRecord(rs);
                fkname = rs.getString("FK_NAME");
                // Here pkname holds the previous row's FK_NAME, so a change of name starts a new
                // foreign key. For example, rows FK1, FK1, FK2 give two constraints, built from
                // two rows and one row.
                if (fk == null || !java.util.Objects.equals(fkname, pkname))
                {
                    fk =
                            new ConstraintModel("FOREIGN KEY", createSubSet(rec, new String[]
                            { "FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FK_NAME", "UPDATE_RULE", "DELETE_RULE",
                                "DEFERRABILITY" }, "FK"));
                    list.add(fk);
                }
                // Each row adds two columns to the foreign key: the referencing column, then the
                // referenced one. The FK and PK prefixes are stripped, so both read as TABLE_CAT,
                // COLUMN_NAME and so on.
                ColumnModel foreign =
                        new ColumnModel(createSubSet(rec, new String[]
                        { "FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ" },
                                "FK"));
                renameColumn(foreign.getRecord(), "KEY_SEQ", "ORDINAL_POSITION");
                fk.addColumn(foreign);

                ColumnModel primary =
                        new ColumnModel(createSubSet(rec, new String[]
                        { "PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "KEY_SEQ" },
                                "PK"));
                renameColumn(primary.getRecord(), "KEY_SEQ", "ORDINAL_POSITION");
                fk.addColumn(primary);
                pkname = fkname;
            }
            rs.close();
        }
        return list;
    }

    private SQLRecord createSubSet(SQLRecord rec, String[] subFields) throws SQLException
    {
        return createSubSet(rec, subFields, null);
    }

    /**
     * Copies the named fields of rec into a new record, keeping each field's slot number from
     * subFields. When removePar is set, a matching prefix plus one following underscore is
     * dropped: with "FK", FKTABLE_NAME becomes TABLE_NAME and FK_NAME becomes NAME. The subFields
     * array itself is rewritten, and a field absent from rec leaves its slot unset.
     */
    private SQLRecord createSubSet(SQLRecord rec, String[] subFields, String removePar)
            throws SQLException
    {
        SQLRecord copy = new SQLRecord(subFields.length);
        for (int i = 0; i < subFields.length; i++)
        {
            int index = rec.getIndex(subFields[i]);
            int off;
            if (removePar != null && subFields[i].startsWith(removePar))
            {
                off = removePar.length();
                if (subFields[i].charAt(off) == '_')
                {
                    off++;
                }
                subFields[i] = subFields[i].substring(off);
            }
            if (index != -1)
            {
                copy.setColumn(i, subFields[i], rec.getColumnType(index), rec.getValue(index));
            }
        }
        return copy;
    }

    /**
     * Renames in place and does nothing when oldname is absent.
     */
    private void renameColumn(SQLRecord rec, String oldname, String newname)
    {
        int index = rec.getIndex(oldname);
        if (index != -1)
        {
            rec.setColumn(index, newname);
        }
    }

    /**
     * Compares the product name exactly and case-sensitively, making a metadata call on every use.
     */
    private boolean isOracleDriver() throws SQLException
    {
         return "Oracle".equals(getMetaData().getDatabaseProductName());
    }

    /**
     * Reads indices from the Oracle ALL_INDEXES and ALL_IND_COLUMNS views, using the column names
     * of DatabaseMetaData.getIndexInfo. The last two parameters get the same flag: with unique
     * true only UNIQUE indices pass (1=1), and with false the 0=0 branch admits all. tableName
     * goes into LIKE unchanged, and a null schema becomes "%". The statement stays in m_prep for
     * getIndices to close.
     */
    private ResultSet getOracleIndexes(String schema, String tableName, boolean unique)
            throws SQLException
    {
        m_prep =
                getMetaData().getConnection().prepareStatement(
                        "SELECT NULL TABLE_CAT, I.TABLE_OWNER TABLE_SCHEM,"
                                + "I.TABLE_NAME, I.INDEX_NAME, INDEX_TYPE INDEX_QUALIFIER,"
                                + "COLUMN_NAME, DECODE(UNIQUENESS,'UNIQUE',0,1) NON_UNIQUE, "
                                + "COLUMN_POSITION ORDINAL_POSITION, DESCEND ASC_OR_DESC "
                                + "FROM ALL_INDEXES I, ALL_IND_COLUMNS C " + " WHERE "
                                + "I.TABLE_OWNER LIKE ? AND "
                                + "I.TABLE_NAME LIKE ? AND I.INDEX_NAME = C.INDEX_NAME AND "
                                + "I.OWNER = C.INDEX_OWNER AND "
                                + " ((UNIQUENESS='UNIQUE' AND 1=?) OR (0=?)) "
                                + "ORDER BY TABLE_CAT, TABLE_SCHEM, I.TABLE_NAME,"
                                + "ORDINAL_POSITION");
        m_prep.setString(1, schema == null ? "%" : schema);
        m_prep.setString(2, tableName);
        m_prep.setInt(3, unique ? 1 : 0);
        m_prep.setInt(4, unique ? 1 : 0);
        return m_prep.executeQuery();
    }

    /**
     * Built once from the connection. If a SQLException escapes, the field may stay null, and the
     * next call tries again.
     */
    public TypesInfo getTypeInfo()
    {
        if (m_sqlTypes == null)
        {
            try
            {
                m_sqlTypes = new TypesInfo(m_con);
                getMetaData();
            } catch (SQLException e)
            {
                // type information stays unavailable
            }
        }

        return m_sqlTypes;
    }

}
