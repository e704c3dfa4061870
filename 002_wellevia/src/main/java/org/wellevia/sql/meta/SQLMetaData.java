/*
 * Reads database structure through JDBC DatabaseMetaData and turns each result row into an
 * SQLRecord wrapped in a model: tables, columns, indexes, constraints, procedures and their
 * parameters. Every query first goes through getMetaData, which caches the connection's metadata
 * until setConnection replaces the connection. Tables are loaded in stages: getTables returns bare
 * TableModels, then setColumns, setIndices and setPrimaryKey fill them in. The ROWID fallback of
 * setPrimaryKey appends to the column list, so columns must be loaded first. When the database
 * reports itself as Oracle, DATE columns are retyped and indexes are read by a direct query on the
 * dictionary views instead of getIndexInfo.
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
import java.util.Map;

import org.wellevia.log.Logger;
import org.wellevia.sql.SQLRecord;

public class SQLMetaData {
    
    
    /**
     * Fetched from m_con on first use by getMetaData, and set back to null whenever the connection
     * changes so the next call reads from the new one.
     */
    private java.sql.DatabaseMetaData m_dbMeta;
    
    /**
     * Null after the no-argument constructor, so setConnection must run before any query.
     */
    private java.sql.Connection m_con;
    
    /**
     * Table types used when getTables gets no type; getTypes fills it once and later calls reuse
     * it, including after setConnection.
     */
    private String[] m_types;
    
    /**
     * Statement of the last Oracle index query; getOracleIndexes opens it and getIndices closes it
     * after reading its rows.
     */
    private PreparedStatement m_prep;
    
    /**
     * Built by the first getTypeInfo call; stays null while building it fails.
     */
    private TypesInfo m_sqlTypes;
    
    
    public SQLMetaData() {
        
    }
    
    public SQLMetaData( Connection connection ) {
        
        m_con = connection;
        m_dbMeta = null;
        
        
    }
    
    public DatabaseMetaData getMetaData()throws SQLException {
        
        // The first call asks the connection and later calls reuse the cached object; with no
        // connection set this throws NullPointerException.
        if( m_dbMeta == null )m_dbMeta = m_con.getMetaData();
        
        
        
        return  m_dbMeta;
    }
    
    
    /**
     * Collects the TABLE_CAT value of each catalog row in the order the driver returns them; the
     * list is empty when the driver reports none.
     */
    public List getCatalogs()throws java.sql.SQLException    {
        
        
        List list =  new ArrayList();
        java.sql.ResultSet rs = getMetaData().getCatalogs();
        
        
        while( rs.next() ) {
            
            list.add( rs.getString("TABLE_CAT") );
        }
        
        rs.close();
        
        return list;
    }
    
    /**
     * Same pattern as getCatalogs, keeping only the TABLE_SCHEM value of each row.
     */
    public List getSchemas()throws java.sql.SQLException     {
        
        
        List list =  new ArrayList();
        java.sql.ResultSet rs = getMetaData().getSchemas();
        
        
        while( rs.next() ) {
            
            list.add( rs.getString("TABLE_SCHEM") );
        }
        
        rs.close();
        
        return list;
    }
    
    
    /**
     * Returns every reported table type name except SYNONYM; List.remove drops only the first
     * entry equal to it.
     */
    public List getTableTypes()throws java.sql.SQLException     {
        
        
        List list =  new ArrayList();
        java.sql.ResultSet rs = getMetaData().getTableTypes();
        
        
        while( rs.next() ) {
            
            list.add( rs.getString("TABLE_TYPE") );
        }
        
        list.remove( "SYNONYM" ); //synonyms are left out
        rs.close();
        
        return list;
    }
    
    /**
     * Turns getTableTypes into an array so that getTables can pass it as the JDBC type filter.
     */
    private String[] getTypes()throws java.sql.SQLException {
        
        if( m_types == null ) {
            List list = getTableTypes();
            m_types = new String[list.size()];
            list.toArray( m_types );
            
        }
        
        return m_types;
    }
    
    /**
     * Runs one getColumns query per table found, so a pattern that matches N tables costs N+1
     * metadata calls; indexes and keys stay unset.
     */
    public List getTablesWithColumns(String catalog, String schemaPattern, String tablePattern)throws java.sql.SQLException {
        
        List list = getTables( catalog, schemaPattern, tablePattern );
        Iterator it =list.iterator();
        
        
        while( it.hasNext() ) {
            
            TableModel table = (TableModel)it.next();
            //use the catalog of the table instead of the given catalog
            table.setColumns(  getColumns(table.getCatalog(), table.getSchema(), table.getName(), null) );
            
        }
        
        
        return list;
    }
    
    
    public List getTables(String catalog, String schemaPattern, String tablePattern)throws java.sql.SQLException {
        return getTables( catalog,  schemaPattern,  tablePattern, null );
    }
    
    /**
     * A null type means every type from getTypes, so synonyms are excluded; a given type is passed
     * alone. Each row keeps its full record, which TableModel reads by column names such as
     * TABLE_NAME and TABLE_TYPE.
     */
    public List getTables(String catalog, String schemaPattern, String tablePattern, String type)throws java.sql.SQLException {
        
        String[] types = null; //no type given: choose all...
        
        if( type == null ) {
            types = getTypes();
        } else {
            types = new String[] { type };
        }
        
        List list =  new ArrayList();
        java.sql.ResultSet rs = getMetaData().getTables(catalog,schemaPattern, tablePattern, types );
        
        
        while( rs.next() ) {
            
            TableModel tm = new TableModel( SQLRecord.createRecord(rs));
            list.add( tm );
            
        }
        
        rs.close();
        
        return  list;
    }
    
    
    /**
     * Loads every column of the table, using its own catalog, schema and name with no column
     * filter; setPrimaryKey needs this step done first.
     */
    public void setColumns( TableModel table ) throws java.sql.SQLException  {
        
        List columns =  getColumns( table.getCatalog(), table.getSchema(), table.getName(), null );
        table.setColumns( columns );
        
    }
    /**
     * Wraps each getColumns row as a ColumnModel, in the order the driver returns them.
     */
    public List getColumns(String catalog, String schemaPattern, String tablePattern, String columnPattern)throws java.sql.SQLException {
        
        List list =  new ArrayList();
        java.sql.ResultSet rs = getMetaData().getColumns(catalog, schemaPattern, tablePattern, columnPattern);
        ColumnModel column;
        
        while( rs.next() ) {
            
            column = new ColumnModel( SQLRecord.createRecord(rs));
            // isOracleDriver runs again for each DATE column, which costs one product-name lookup
            // per such column.
            if( column.getDataType() == Types.DATE && isOracleDriver()){
                
                // Oracle DATE columns are reported as TIMESTAMP
                column.getRecord().setValue("DATA_TYPE", new Integer(Types.TIMESTAMP) );
                
            }
            list.add( column );
            
        }
        
        rs.close();
        
        return  list;
    }
    
    
    
    public void setPrimaryKey( TableModel tm )throws java.sql.SQLException       {
        setPrimaryKey( tm, false  );
    }
    
    /**
     * Picks a key in three steps. First comes the first reported PRIMARY KEY constraint. For a
     * non-view without one, setPseudoKeys tries the smallest unique index. If there is still no
     * key, a synthetic ROWID column and key are built. With forceRowid the lookup is skipped and
     * ROWID is added even when a key exists. A view without a reported key gets no key at all. The
     * table's columns and type must already be loaded, because the ROWID step appends to
     * getColumns and getType is compared.
     */
    public void setPrimaryKey( TableModel tm, boolean forceRowid ) throws java.sql.SQLException       {
        
        List constraints;
        
        try {
            
            if( !forceRowid ) {
                
                // Initialisation of the keys
                constraints =  getConstraints(tm.getCatalog(), tm.getSchema(), tm.getName(), "PRIMARY KEY" );
                
                //Construct pseudo keys when no primary key  and when not a View
                if ( constraints.isEmpty() && !tm.getType().equals( "VIEW") ){
                    
                    setPseudoKeys( tm );
                    
                    if ( tm.getPrimaryKey() == null )
                        Logger.println("TABLE "+tm.getName()+" Primary Keys are defined as pseudo", Logger.DEBUG );
                } else if( !constraints.isEmpty() ) {
                    // Only the first constraint is used; getConstraints opens a new model each
                    // time PK_NAME changes.
                    tm.setPrimaryKey( (ConstraintModel)constraints.get(0) );
                }
                
            }
            
            //If still no constraint then set ROWID as a unique key
            if ( forceRowid || (tm.getPrimaryKey() == null && !tm.getType().equals( "VIEW") )){
                
                // The record uses the same column names as getColumns rows, so ColumnModel reads
                // it like a real column; Types.OTHER is the JDBC code for a database-specific
                // type.
                SQLRecord rec = new SQLRecord(9);
                
                //ROWID column: TYPE, ORDINAL_POSITION, COLUMN_NAME, TABLE_NAME, DATA_TYPE, TYPE_NAME, TABLE_CAT
                rec.setColumn(0,"TYPE", String.class, "COLUMN" );
                rec.setColumn(1,"ORDINAL_POSITION", Integer.class,new Integer(1) );
                rec.setColumn(2,"COLUMN_NAME", String.class, "ROWID" );
                rec.setColumn(3,"TABLE_NAME", String.class,tm.getName() );
                rec.setColumn(4,"DATA_TYPE", Integer.class, new Integer(Types.OTHER) );
                rec.setColumn(5,"TYPE_NAME", String.class, "ROWID" );
                rec.setColumn(6,"TABLE_CAT", String.class, tm.getCatalog() );
                
                //Make new ColumnModel
                ColumnModel cm = new ColumnModel( rec );
                
                //Add it to the list
                tm.getColumns().add(cm);
                
                
                //Make a record for the constraint
                //  NAME, TABLE_NAME
                rec = new SQLRecord(2);
                rec.setColumn(0,"NAME", String.class, "ROWID" );
                rec.setColumn(1,"TABLE_NAME", String.class,tm.getName() );
                
                //Now make a ConstraintModel with "PRIMARY KEY" as type
                ConstraintModel model = new ConstraintModel("PRIMARY KEY", rec );
                
                //Use a different record to avoid side effects on the column list
                rec = (SQLRecord)cm.getRecord().clone();
                rec.setValue( "ORDINAL_POSITION", new Integer(1) );
                model.addColumn( new ColumnModel( rec ) );
                //Set the primary key
                tm.setPrimaryKey( model );
                
                Logger.println("TABLE "+tm.getName()+" has NO primary key, ROWID used", Logger.DEBUG );
            }
            
        } catch (SQLException se) {
            
            //Error code 0: no driver support for primary keys
            if ( se.getErrorCode() == 0){
                Logger.println("JDBC Driver does not support primary keys", Logger.WARNING );
                
            } else {
                throw se;
            }
        }
        
        
        
        
        
    }
    
    /**
     * Picks the unique index with the fewest columns; on a tie the first one returned wins,
     * because the comparison is strict. For example, unique indexes on (A,B) and on (C) give a key
     * on C. Key columns come from the table's own column list, matched by name, and keep the
     * table's column order rather than the index order. With no unique index the primary key stays
     * null.
     */
    private void setPseudoKeys( TableModel tm )throws java.sql.SQLException   {
        
        //Find the best "unique" candidate
        List indexes = getIndices( tm.getCatalog(), tm.getSchema(), tm.getName(), true );
        
        if ( indexes != null ) {
            Iterator it = indexes.iterator();
            IndexModel idx;
            IndexModel best = null;
            
            while( it.hasNext() ) {
                
                idx = (IndexModel)it.next();
                
                if ( idx.isUnique() ){
                    
                    if ( best == null || best.getColumns().size() > idx.getColumns().size() )  {
                        
                        best = idx;
                    }
                }
            }
            
            //Now create a minimized primary key
            if ( best != null ){
                SQLRecord pk = new SQLRecord(2);
                pk.setColumn(0,"NAME", String.class, "ROWID" );
                pk.setColumn(1,"TABLE_NAME", String.class, tm.getName() );
                
                ConstraintModel pkMod = new ConstraintModel("PRIMARY KEY", pk );
                
                for (int i =0; i < tm.getColumns().size(); i++){
                    
                    ColumnModel cm = (ColumnModel)tm.getColumns().get(i);
                    
                    for (int j=0; j < best.getColumns().size(); j++){
                        if ( ((ColumnModel)best.getColumns().get(j)).getName().equals(cm.getName()) ){
                            pkMod.addColumn( cm );
                        }
                    }
                    
                }
                
                tm.setPrimaryKey( pkMod );
            }
        }
        
    }
    
    
    /**
     * Stores the result on the table; with onlyUnique true only unique indexes are kept.
     */
    public void setIndices( TableModel table, boolean onlyUnique )throws java.sql.SQLException {
        
        List indices =  getIndices( table.getCatalog(), table.getSchema(), table.getName(), onlyUnique );
        table.setIndices( indices );
    }
    
    
    /**
     * Groups the result rows into one IndexModel per INDEX_NAME, and setColumn places each row's
     * column at its ORDINAL_POSITION. Rows with a null index name are skipped; JDBC uses such rows
     * for table statistics. The returned order follows the HashMap and is not sorted.
     */
    public List getIndices(String catalog, String schemaPattern, String tablePattern,boolean onlyUnique)throws java.sql.SQLException {
        
        
        Map indices = new HashMap();
        ResultSet rs = null;
        
        if ( isOracleDriver() ){
            
            rs = getOracleIndexes(schemaPattern, tablePattern, onlyUnique);
            
        } else {
            
            // The final true asks for approximate values, so the driver does not have to compute
            // exact statistics.
            rs = getMetaData().getIndexInfo(catalog, schemaPattern, tablePattern, onlyUnique, true);
        }
        
        SQLRecord idxRec;
        ColumnModel column;
        IndexModel index;
        while( rs.next() ) {
            
            idxRec  = SQLRecord.createRecord(rs);
            
            // This subset model serves only to read the index name; the model that is stored is
            // built from the full row.
            index   = new IndexModel( createSubSet( idxRec ,new String[]{"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "NON_UNIQUE", "INDEX_QUALIFIER", "INDEX_NAME"} ) );
            
            column = new ColumnModel( createSubSet(idxRec ,new String[]{"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "ORDINAL_POSITION", "COLUMN_NAME", "ASC_OR_DESC"}));
            
            String name = index.getName();
            
            if( name != null ) {
                
                IndexModel idx = (IndexModel)indices.get(  name );
                
                if( idx == null ) {
                    
                    // The first row of an index supplies its record, so fields such as NON_UNIQUE
                    // come from that row.
                    idx = new IndexModel( idxRec );
                    indices.put( name, idx );
                }
                
                // getSequence gives the column's position within the index, so the rows may arrive
                // in any order.
                idx.setColumn( column.getSequence(), column );
                
            }
            
        }
        rs.close();
        
        
        if ( isOracleDriver() ){
            
            // Closing the statement also closes its result set, which has already been read to the
            // end.
            if ( m_prep != null ) m_prep.close();
            
        }
        
        return new ArrayList( indices.values() );
    }
    
    
    
    public List getProcedures(String catalog, String schema, String pattern)throws java.sql.SQLException {
        return  getProcedures( catalog,  schema,  pattern, true);
    }
    
    /**
     * Each procedure row becomes a ProcedureModel; with includeParms true, one getProcedureColumns
     * query runs per procedure.
     */
    public List getProcedures(String catalog, String schema, String pattern , boolean includeParms)throws java.sql.SQLException {
        
        
        List result = new ArrayList();
        ResultSet rs = getMetaData().getProcedures(catalog, schema, pattern);
        
        while (  rs.next() ){
            
            ProcedureModel proc = new ProcedureModel( SQLRecord.createRecord(rs));
            
            if ( includeParms ){
                setParameters( proc );
            }
            
            result.add(proc);
        }
        
        rs.close();
        
        return result;
    }
    
    /**
     * For functions the first parameter row is taken as the return value and removed, so the
     * stored list holds only the real parameters.
     */
    public void setParameters( ProcedureModel proc ) throws java.sql.SQLException {
        
        List param = getParameters( proc.getCatalog(), proc.getSchema() , proc.getName() );
        
        
        
        //the first is the function returnvalue ...not a parameter
        if ( proc.getType() == "FUNCTION" ){
            
            proc.setReturnValue( (ParameterModel) param.get(0) );
            param.remove(0);
        }
        
        proc.setParameters( param );
    }
    
    
    
    public List getParameters(String catalog, String schema, String procName)throws java.sql.SQLException {
        
        List result = new ArrayList();
        // A null catalog is sent as an empty string, which in JDBC selects objects without a
        // catalog instead of ignoring the catalog.
        ResultSet rs = getMetaData().getProcedureColumns(    ( (catalog == null) ? "" : catalog), schema, procName, null);
        
        while (  rs.next() ){
            ParameterModel param = new ParameterModel( SQLRecord.createRecord(rs) );
            result.add( param  );
        }
        
        rs.close();
        
        return result;
    }
    
    
    
    
    
    public Connection getConnection(){
        return m_con;
    }
    
    /**
     * Clears the cached metadata so the next query reads from the new connection; the cached table
     * types and type info are kept.
     */
    public void setConnection( java.sql.Connection con ){
        m_con = con;
        m_dbMeta = null;
    }
    
    
    
    /**
     * A null type returns primary and foreign keys; otherwise only "PRIMARY KEY" or "FOREIGN KEY"
     * is honoured. A new model starts with the first row and whenever a row's key name differs
     * from the previous row's, so rows of one key must arrive together; rows without a key name
     * all join one model.
     */
    public List getConstraints( String catalog, String schema, String table, String type )throws java.sql.SQLException {
        
        String lastName = null;
        List list =  new ArrayList();
        ConstraintModel model   = null;
        ColumnModel column      = null;
        SQLRecord record    = null;
        
        //
        // Primary Keys
        //
        if( type == null || type == "PRIMARY KEY" ) {
            
            String name;
            java.sql.ResultSet rs = getMetaData().getPrimaryKeys(catalog, schema, table);
            
            while( rs.next() ) {
                
                record = SQLRecord.createRecord(rs);
                name = rs.getString("PK_NAME");
                
                if( model == null || !java.util.Objects.equals( name, lastName ) ) {
                    
                    // The PK prefix renames PK_NAME to NAME; TABLE_CAT, TABLE_SCHEM and TABLE_NAME
                    // do not start with it and keep their names.
                    model = new ConstraintModel( "PRIMARY KEY", createSubSet( record, new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "PK_NAME"},"PK")  );
                    list.add( model );
                }
                
                column = new ColumnModel( createSubSet( record, new String[] {"TABLE_CAT", "TABLE_SCHEM", "TABLE_NAME", "COLUMN_NAME", "KEY_SEQ"} ) );
                // Gives key columns the same ORDINAL_POSITION name that table and index columns
                // use.
                renameColumn( column.getRecord() , "KEY_SEQ", "ORDINAL_POSITION" ) ;
                model.addColumn(column);
                
                lastName =  name;
            }
            rs.close();
        }
        
        //
        // Foreign Keys
        //
        model = null;
        // The state is reset so that the first foreign key row always opens a new model, even when
        // its FK_NAME equals the last PK_NAME.
        record = null;
        lastName = null;
        
        if( type == null || type == "FOREIGN KEY" ) {
            
            String name;
            java.sql.ResultSet rs = getMetaData().getImportedKeys(catalog, schema, table);
            
            while( rs.next() ) {
                
                record = SQLRecord.createRecord(rs);
                
                name = rs.getString("FK_NAME");
                
                if( model == null || !java.util.Objects.equals( name, lastName ) ) {
                    
                    // The FK prefix maps FKTABLE_CAT to TABLE_CAT, since no underscore follows FK
                    // there, and FK_NAME to NAME; the rule columns keep their names.
                    model = new ConstraintModel( "FOREIGN KEY", createSubSet( record, new String[] {"FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FK_NAME", "UPDATE_RULE", "DELETE_RULE","DEFERRABILITY"},"FK")  );
                    list.add( model );
                }
                
                // The referencing side
                column = new ColumnModel( createSubSet( record, new String[] {"FKTABLE_CAT", "FKTABLE_SCHEM", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ"}, "FK" ) );
                renameColumn( column.getRecord() , "KEY_SEQ", "ORDINAL_POSITION" ) ;
                // Each row adds two columns, the referencing one and then the referenced one, so
                // the sides alternate: a two-column key holds FK1, PK1, FK2, PK2.
                model.addColumn(column);
                
                // The referenced side
                column = new ColumnModel( createSubSet( record, new String[] { "PKTABLE_CAT", "PKTABLE_SCHEM", "PKTABLE_NAME", "PKCOLUMN_NAME", "KEY_SEQ"}, "PK")  );
                renameColumn( column.getRecord() , "KEY_SEQ", "ORDINAL_POSITION"  ) ;
                model.addColumn(column);
                
                lastName =  name;
            }
            rs.close();
        }
        
        return list;
    }
    
    
    
    private SQLRecord createSubSet( SQLRecord record, String[] columns )throws SQLException  {
        return createSubSet( record, columns, null );
    }
    
    /**
     * Copies the named columns, with their types and values, into a new record at the same
     * positions they have in the array; a name missing from the source leaves its slot unset.
     * Prefixed names are rewritten in the array itself, so each caller passes a fresh array
     * literal.
     */
    private SQLRecord createSubSet( SQLRecord record, String[] columns, String prefix )throws SQLException  {
        
        SQLRecord sub = new  SQLRecord( columns.length );
        
        for( int i = 0; i < columns.length; i++ ) {
            
            int idx =  record.getIndex(columns[i]);
            
            //strip the prefix (and a following '_') from the column name when present
            if ( prefix != null && columns[i].startsWith( prefix) ){
                int start = prefix.length();
                // Example: with prefix FK, FKCOLUMN_NAME becomes COLUMN_NAME, and FK_NAME becomes
                // NAME once the underscore is skipped.
                if ( columns[i].charAt(start) == '_') start++;
                columns[i] = columns[i].substring( start );
            }
            
            if( idx != -1 )sub.setColumn( i, columns[i], record.getColumnType(idx), record.getValue(idx) );
        }
        
        
        return sub;
    }
    
    
    /**
     * Renames the column in place, and does nothing when the old name is absent.
     */
    private void renameColumn( SQLRecord record, String oldName, String newName  ) {
        
        int idx = record.getIndex(oldName);
        if ( idx != -1 ) {
            record.setColumn(idx,newName);
        }
    }
    
    /**
     * Check if the underlying database driver is Oracle.
     */
    private boolean isOracleDriver() throws SQLException {
        
        // Exact, case-sensitive match on the product name; every check makes a fresh metadata
        // call.
        return "Oracle".equals( getMetaData().getDatabaseProductName() );
    }
    
    /**
     * Extract metadata regarding index for Oracle by querying the
     * ALL_INDEXES and ALL_IND_COLUMNS views.
     *
     */
    private ResultSet getOracleIndexes(String schemaPattern, String tablePattern, boolean onlyUnique) throws SQLException{
        
        // Columns are aliased to the names getIndexInfo uses, so getIndices reads both sources the
        // same way; DECODE turns UNIQUE into NON_UNIQUE 0 and anything else into 1.
        m_prep = getMetaData().getConnection().prepareStatement(
                "SELECT "+
                "NULL TABLE_CAT, "+
                "I.TABLE_OWNER TABLE_SCHEM,"+
                "I.TABLE_NAME, "+
                "I.INDEX_NAME, "+
                "INDEX_TYPE INDEX_QUALIFIER,"+
                "COLUMN_NAME, "+
                "DECODE(UNIQUENESS,'UNIQUE',0,1) NON_UNIQUE, "+
                "COLUMN_POSITION ORDINAL_POSITION, "+
                "DESCEND ASC_OR_DESC" +
                " FROM ALL_INDEXES I, ALL_IND_COLUMNS C " +
                " WHERE I.TABLE_OWNER LIKE ? AND I.TABLE_NAME LIKE ? AND I.INDEX_NAME = C.INDEX_NAME AND I.OWNER = C.INDEX_OWNER AND  ((UNIQUENESS='UNIQUE' AND 1=?) OR (0=?)) "+
                "ORDER BY TABLE_CAT, TABLE_SCHEM, I.TABLE_NAME,ORDINAL_POSITION");
        
        // A null schema pattern becomes %, which matches every owner in LIKE.
        m_prep.setString(1,(schemaPattern == null)?"%":schemaPattern);
        m_prep.setString(2,tablePattern);
        // Parameters 3 and 4 both carry the flag. With 1, only UNIQUE indexes pass, since 0=1 is
        // false. With 0, the second test 0=0 admits every index.
        m_prep.setInt(3, (onlyUnique)?1:0);
        m_prep.setInt(4, (onlyUnique)?1:0);
        
        return m_prep.executeQuery();
    }
    
    
    /**
     * Builds TypesInfo from the connection once. An SQLException from the constructor is ignored,
     * which leaves the field null, so null is returned and the next call tries again. If only the
     * getMetaData call after it fails, the built TypesInfo is still kept.
     */
    public TypesInfo getTypeInfo(){
        if( m_sqlTypes == null ){
            try {
                m_sqlTypes =new TypesInfo( m_con );
                getMetaData();
            }
            catch( SQLException sqex ){ /*Ignore*/ }
        }
        return m_sqlTypes;
    }
}
