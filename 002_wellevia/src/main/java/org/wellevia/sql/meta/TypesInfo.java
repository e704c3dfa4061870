/*
 * Translates between Java classes, java.sql.Types codes, Java type names and database type names.
 * The Connection constructor loads one SQLRecord per row of DatabaseMetaData.getTypeInfo and keeps
 * the connection URL. getSQLType and getDataType(String, ...) scan those rows in driver order and
 * take the first row whose precision and scale are large enough. When the list is unset or nothing
 * matches, they fall back to a fixed name table or Types.NULL. The numeric branches of getJavaType
 * and getJavaTypeName read the mutable threshold set by setDataModel, so results can change after
 * that call.
 */
package org.wellevia.sql.meta;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.wellevia.log.Logger;
import org.wellevia.sql.SQLRecord;
import org.wellevia.sql.meta.types.Stream;

public class TypesInfo {

	/**
	 * Built with the no-argument constructor, so it has no type list and no URL and relies only on
	 * the fallbacks.
	 */
	public static final TypesInfo DEFAULT = new TypesInfo();
	
	public static final int SMALLEST  = 22;
	public static final int OPTIMIZE  = 10;
	public static final int LARGE     = 9;
	
	/**
	 * Digit threshold for the numeric mappings, starting at OPTIMIZE (10); setDataModel replaces
	 * it without any range check.
	 */
	private int m_dataModel = OPTIMIZE;

	/**
	 * Holds one SQLRecord per reported type and stays null until setTargetTypes runs, which is
	 * what isTargetTypesSet tests.
	 */
	private List m_types;
	private String m_dbUrl;
	
	TypesInfo(){}
	
	/**
	 * A SQLException is only logged at DEBUG. The reported types may then be unset or partial,
	 * and the URL may be null, which getLimitRows reads as a database other than Oracle.
	 */
	public TypesInfo(Connection con){
		
		try {			
			setTargetTypes(con);
			m_dbUrl = con.getMetaData().getURL();
		} catch (SQLException sqex){
			Logger.println(sqex.getMessage(), Logger.DEBUG);
		}	
	}
	
	/**
	 * Maps a Java class (the primitive types, String, java.util.Date and
	 * java.sql.Timestamp) to a java.sql.Types value; anything else is OTHER.
	 */
	public int getDataType(Class javaType){		
		
		if(javaType == Boolean.TYPE)	  return Types.BIT;
		if(javaType == Short.TYPE)        return Types.SMALLINT;
		if(javaType == Integer.TYPE)      return Types.INTEGER;
		// Long, Float and Double all map to DECIMAL, so mapping back through getJavaType need not
		// give the same class: DECIMAL with size 5 and scale 0 comes back as int.
		if(javaType == Long.TYPE)         return Types.DECIMAL;
		if(javaType == Float.TYPE)        return Types.DECIMAL;
		if(javaType == Double.TYPE)       return Types.DECIMAL;
		if(javaType == String.class)      return Types.VARCHAR;
		if(javaType == Date.class)        return Types.DATE;
		if(javaType == Timestamp.class)   return Types.TIMESTAMP;

		return Types.OTHER;
	}
	
	/**
	 * Used by getSQLType when no reported type fits. An unlisted code such as Types.BLOB yields a
	 * SQL comment string rather than null.
	 */
	private String getDefaultDatatype(int dataType) {
		
		String type = null;
		
		switch(dataType){
		
			case Types.BIT:				
			case Types.TINYINT:
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.INTEGER:
			case Types.SMALLINT: type = "NUMBER"; break;
		
			case Types.CHAR:			
			case Types.VARCHAR: type = "VARCHAR2"; break;

			case Types.TIME:
			case Types.DATE:
			case Types.TIMESTAMP: type = "DATE"; break;
		
			case Types.OTHER: type = "BLOB"; break;
		
			default: type = "/* value: " + dataType + " cannot be determinend */";
		}
		
		return type;
	}
	
	/**
	 * Follows the same branches as getJavaType but returns source-level names, and an unlisted
	 * code gives a comment string instead of a name.
	 */
	public String getJavaTypeName(int type, int columnsize, int decimaldigits){
		
		String javaType = "";
		
		switch(type) {
			    			    
		    
			case Types.BIT: javaType = "boolean"; break;
		    	    	
			case Types.CHAR:
			case Types.VARCHAR: javaType = "String"; break;
		    	
			case Types.DATE: javaType = "Date"; break;
			
			case Types.TIME:
			case Types.TIMESTAMP: javaType = "Timestamp"; break;
			case Types.TINYINT:
			case Types.SMALLINT: javaType = "short"; break;
			case Types.INTEGER: javaType = "int"; break;
			
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.DOUBLE: 
			{
				// With the default model of 10: NUMERIC(9,0) gives int and NUMERIC(10,0) gives
				// long; NUMERIC(15,2) gives double because 15 < 22 and 2 < 10, while NUMERIC(25,2)
				// gives float.
				if(decimaldigits == 0) { 
					
				    // fewer digits than the data model fit in an int
				    if(columnsize < m_dataModel) javaType = "int"; 
	                else javaType = "long";
				}
			    else {
			          if(columnsize < SMALLEST && decimaldigits < m_dataModel) javaType = "double"; 
                      else javaType = "float";
			    }
			} break;
			
			case Types.BLOB: javaType = "Blob"; break;
			case Types.CLOB: javaType = "Clob"; break;
			case Types.LONGVARBINARY:
			case Types.LONGVARCHAR: javaType = "Stream"; break;
			case Types.OTHER: javaType = "Object"; break;
			
			default: javaType = "/* value: " + type + " cannot be determinend */";
		}
		
		return javaType;
	}
	
	public boolean isPrimitive(int sqlType) {
		// With size and scale both 0, a numeric code always lands on int or long, so NUMERIC,
		// DECIMAL and DOUBLE always count as primitive here.
		return getJavaType(sqlType,0,0).isPrimitive();
	}

	public Class getJavaType(int type, int columnsize, int decimaldigits){
	
		Class javaType = null;
		
		switch(type) {
			    
			case Types.BIT: javaType = Boolean.TYPE; break;
		    	    	
			case Types.CHAR:
			case Types.VARCHAR: javaType = String.class; break;
		    	
			case Types.DATE: javaType = Date.class; break;
			
			case Types.TIME:
			case Types.TIMESTAMP: javaType = Timestamp.class; break;
			case Types.TINYINT :
			    case Types.SMALLINT: javaType = Short.TYPE; break;
			case Types.INTEGER: javaType = Integer.TYPE; break;
			
			case Types.NUMERIC:
			case Types.DECIMAL:
			case Types.DOUBLE: 
			{
				if(decimaldigits == 0) { 
					
				    // fewer digits than the data model fit in an int
				    if(columnsize < m_dataModel) javaType = Integer.TYPE; 
	                else javaType = Long.TYPE;
				}
			    else {
			          if(columnsize < SMALLEST && decimaldigits < m_dataModel) javaType = Double.TYPE; 
                      else javaType = Float.TYPE;
			    }
			} break;
			
			case Types.BLOB : javaType = Blob.class; break;
			case Types.CLOB : javaType = Clob.class; break;
			case Types.LONGVARBINARY: 
			case Types.LONGVARCHAR: javaType = Stream.class; break;
			case Types.OTHER: javaType = Object.class; break;
			
			// An unlisted code falls back to String here, unlike the comment string that
			// getJavaTypeName returns.
			default: javaType = String.class;
		}
		
		return javaType;		
	}
	
	public String getLimitRows(int countTop) {
	    
	    // The match is a case-sensitive substring test on the connection URL, when there is one.
	    if(m_dbUrl != null && m_dbUrl.indexOf("oracle") != -1) return " WHERE ROWNUM < " + countTop;
	    else return " LIMIT " + countTop; 
	}
	
	public String getSQLType(int dataType, int columnSize, int decimaldigits) {
	
		String sqlType = null;
		
		if(isTargetTypesSet()) {
		
			// Rows are checked in driver order and the first fit wins: asking for VARCHAR of size
			// 100 picks the first VARCHAR row whose PRECISION is at least 100.
			Iterator it = m_types.iterator();
			SQLRecord oRow;
			
			while(it.hasNext()){
				
				oRow = (SQLRecord) it.next();
				
				if(oRow.getIntValue("DATA_TYPE") == dataType 
						&& oRow.getIntValue("PRECISION") >= columnSize
						&& oRow.getIntValue("MAX_SCALE") >= decimaldigits){ 
					
					sqlType = oRow.getString("TYPE_NAME");
					break;
				}				
			}
		}
		
		// The fallback is reached both when no list is loaded and when no row fits, and it never
		// returns null.
		if(sqlType == null) sqlType = getDefaultDatatype(dataType);
		
		return sqlType;
	}
	
	public int getDataType(String typeName, int columnSize, int decimaldigits){

		int dataType = Types.NULL;
		
		// Uses the same first-match scan as getSQLType but keyed by the exact, case-sensitive
		// TYPE_NAME; Types.NULL means no list or no fit.
		if(isTargetTypesSet()) {
		
			Iterator it = m_types.iterator();
			SQLRecord oRow;
			
			while(it.hasNext()){
			
				oRow = (SQLRecord) it.next();
				
				if(oRow.getString("TYPE_NAME").equals(typeName)
						    && oRow.getIntValue("PRECISION") >= columnSize
				            && oRow.getIntValue("MAX_SCALE") >= decimaldigits){
				
					dataType = oRow.getIntValue("DATA_TYPE");
					break;
				}			
			}
		}
		
		return dataType;
	}
	
	/**
	 * Returns the sorted, distinct type names reported by the database,
	 * or null if the target types are not set.
	 */
	public Collection getTypeNames(){
		
		if(!isTargetTypesSet()) return null;
				
		List list = new ArrayList();
		Iterator it = m_types.iterator();
		
		SQLRecord oRow;
		
		while (it.hasNext()) {

			oRow = (SQLRecord) it.next();
			// Duplicates are removed with a linear contains test, and the later sort needs the
			// values to be mutually Comparable.
			if(!list.contains(oRow.getValue("TYPE_NAME")))
				list.add(oRow.getValue("TYPE_NAME"));
		}
		
		Collections.sort(list);
		
		return list;
	}	
	
	public List getTypes(){
		// Returns the internal list itself, or null when unset, so changes made by a caller affect
		// later lookups.
		return m_types;
	}
	
	private final boolean isTargetTypesSet(){
		return m_types != null;
	}
	
	public void setDataModel(int newDigits) {
		this.m_dataModel = newDigits;
	}
	
	private final void setTargetTypes(Connection con) throws SQLException {
		
		DatabaseMetaData meta = con.getMetaData();		
		ResultSet rs = meta.getTypeInfo();
		
		// Assigned before any row is read, so an empty driver result still counts as set and every
		// lookup then uses its fallback.
		m_types = new ArrayList();
		
		SQLRecord record;
		
		while (rs.next()) {
		
		    // If the loop throws, the rows added so far stay in m_types, and the constructor only
		    // logs the exception.
		    record = SQLRecord.createRecord(rs);
			
		    // with an Oracle driver, TIMESTAMP types are named DATE
		    if((meta.getDriverName().indexOf("Oracle") != -1)
		        && (rs.getInt("DATA_TYPE") == Types.TIMESTAMP)) 
		        record.setValue("TYPE_NAME","DATE");
			
			// The driver name is read again for each row, and the rename is applied to the stored
			// record only, not to the ResultSet.
			m_types.add(record);
		}
		
		rs.close();
	}

}
