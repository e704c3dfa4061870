/*
 * Holds one table's metadata row together with its columns, indexes and primary key, which start
 * null and are filled through the package-level setters. Name, catalog, schema, remarks and type
 * are read from the row by their JDBC column names. Equality compares the rows first, then the
 * columns, primary key and indexes in list order, depending on what this side has loaded.
 */
package org.wellevia.sql.meta;

import java.util.List;

import org.wellevia.sql.SQLRecord;

public class TableModel implements SQLMetaModel {
    
    private SQLRecord m_record;
    private List m_columns;
    private List m_indices;
    private ConstraintModel  m_primaryKey;
    
    
    protected TableModel() {
        
    }
    
    
    public TableModel( SQLRecord record ) {
        
        m_record = record;
        
    }
    
    
    public String getName() {
        return m_record.getString( "TABLE_NAME" );
    }
    
    public String getCatalog() {
        return m_record.getString( "TABLE_CAT" );
    }
    
    public String getSchema() {
        return m_record.getString( "TABLE_SCHEM" );
    }
    
    public String getRemarks() {
        return m_record.getString( "REMARKS" );
    }
    
    public SQLRecord getRecord(){
        return m_record;
    }
    
    public String getType() {
        // TABLE_TYPE as the driver reports it; SQLMetaData compares it with VIEW to decide whether
        // a pseudo or ROWID key is built.
        return m_record.getString( "TABLE_TYPE" );
    }
    
    
    public List getColumns() {
        return m_columns;
    }
    
    
    protected void setColumns( List columns ) {
        
        m_columns = columns;
    }
    
    
    
    public List getIndices() {
        return m_indices;
    }
    
    
    
    protected void setIndices( List indices ) {
        
        m_indices = indices;
    }
    
    protected void setPrimaryKey( ConstraintModel primaryKey ) {
        
        // Null is accepted and clears the key; any model whose type is not PRIMARY KEY is
        // rejected.
        if ( primaryKey != null && primaryKey.getType() != "PRIMARY KEY" ){
            throw new IllegalArgumentException("You can only set a primary key to the table");
        }
        
        m_primaryKey = primaryKey;
    }
    
    
    protected void setRecord( SQLRecord record) {
        m_record = record;
    }
    
    
    public ConstraintModel getPrimaryKey() {
        return m_primaryKey;
    }
    
    
    /**
     * The records must be equal. The check goes deeper only when this table has columns. Then the
     * other table's columns must match in count and order. The primary key is compared only when
     * this side has one. When this side has indices, they must match in count and order too.
     */
    public boolean equals( Object obj ) {
        
        if( !(obj instanceof TableModel) ) {
            
            return false;
        }
        
        TableModel tm = (TableModel)obj;
        boolean b = m_record.equals(tm.getRecord());
        
        //Do a deep check
        if ( b && m_columns != null && !m_columns.isEmpty() ) {
            
            List cols = tm.getColumns();
            if ( cols != null && cols.size() == m_columns.size() ) {
                
                for ( int i = 0 ; i < m_columns.size(); i++) {
                    b = m_columns.get(i).equals( cols.get(i) );
                    if ( !b ) return b;
                }
                
                //If same size then we consider the primary key too
                b = ( m_primaryKey == null ) ? b : m_primaryKey.equals( tm.getPrimaryKey() );
                
                //If still ok then check the indices too ..
                if ( b  && m_indices !=  null && !m_indices.isEmpty() ) {
                    List indices = tm.getIndices();
                    if ( indices != null && indices.size() == m_indices.size() ) {
                        
                        for ( int i = 0 ; i < m_indices.size(); i++) {
                            b = m_indices.get(i).equals( indices.get(i) );
                            if ( !b ) return b;
                        }
                        
                    } else return false;
                }
                
            } else return false;
            
        }
        
        return b;
    }

    /**
     * Taken from the record, which equals compares first.
     */
    public int hashCode() {
        return m_record.hashCode();
    }
}
