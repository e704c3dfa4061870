package org.wellevia.sql.meta;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.wellevia.log.Logger;
import org.wellevia.sql.SQLRecord;

/**
 * Translates between Java classes, java.sql.Types codes and the type names the database reports.
 * Without a connection, lookups fall back to fixed defaults.
 */
public class TypesInfo {

	public static final TypesInfo DEFAULT = new TypesInfo();
	
	/**
	 * Digit thresholds meant for setDataModel.
	 */
	public static final int SMALLEST  = 22;
	public static final int OPTIMIZE  = 10;
	public static final int LARGE     = 9;
	
	private int m_dataModel = OPTIMIZE;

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
		// Long, float and double all map to DECIMAL.
		if(javaType == Long.TYPE)         return Types.DECIMAL;
		if(javaType == Float.TYPE)        return Types.DECIMAL;
		if(javaType == Double.TYPE)       return Types.DECIMAL;
		// Class objects are looked up once and kept in the static fields below.
		if(javaType == (stringClass == null ? (stringClass = classForName("java.lang.String")) 
		                                   : stringClass))     return Types.VARCHAR;	
		if(javaType == (dateClass == null ? (dateClass = classForName("java.util.Date")) 
		                                   : dateClass))       return Types.DATE;
		if(javaType == (timestampClass == null ? (timestampClass = classForName("java.sql.Timestamp")) 
		                                   : timestampClass))  return Types.TIMESTAMP;

		return Types.OTHER;
	}
	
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
		
			// Unknown codes yield a SQL comment rather than a type name.
			default: type = "/* value: " + dataType + " cannot be determinend */";
		}
		
		return type;
	}
	
	/**
	 * Mirrors getJavaType; keep both switches in step.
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
				// With model 10, NUMERIC(9,0) becomes int and NUMERIC(10,0) becomes long.
				if(decimaldigits == 0) { 
					
				    // fewer digits than the data model fit in an int
				    if(columnsize < m_dataModel) javaType = "int"; 
	                else javaType = "long";
				}
			    else {
			          // With model 10, DECIMAL(10,2) becomes double; DECIMAL(25,2) or scale 12
			          // becomes float.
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
	
	/**
	 * Size and scale 0, so NUMERIC, DECIMAL and DOUBLE report primitive.
	 */
	public boolean isPrimitive(int sqlType) {
		return getJavaType(sqlType,0,0).isPrimitive();
	}

	static Class stringClass;
	static Class dateClass;
	static Class timestampClass;
	static Class objectClass;
	static Class streamClass;
	static Class clobClass;
	static Class blobClass;
	
	public Class getJavaType(int type, int columnsize, int decimaldigits){
	
		Class javaType = null;
		
		switch(type) {
			    
			case Types.BIT: javaType = Boolean.TYPE; break;
		    	    	
			case Types.CHAR:
			case Types.VARCHAR: javaType = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass; break;
		    	
			case Types.DATE: javaType = dateClass == null ? (dateClass = classForName("java.util.Date")) : dateClass; break;
			
			case Types.TIME:
			case Types.TIMESTAMP: javaType = timestampClass == null ? (timestampClass = classForName("java.sql.Timestamp")) : timestampClass; break;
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
			
			case Types.BLOB : javaType = blobClass == null ? (blobClass = classForName("java.sql.Blob")) : blobClass; break;
			case Types.CLOB : javaType = clobClass == null ? (clobClass = classForName("java.sql.Clob")) : clobClass; break;
			case Types.LONGVARBINARY: 
			case Types.LONGVARCHAR: javaType = streamClass == null ? (streamClass = classForName("org.wellevia.sql.meta.types.Stream")) 
			                                                  : streamClass; break;
			case Types.OTHER: javaType = objectClass == null ? (objectClass = classForName("java.lang.Object")) 
			                                                 : objectClass; break;
			
			// Unmapped codes fall back to String, unlike getJavaTypeName.
			default: javaType = stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass;
		}
		
		return javaType;		
	}
	
	public String getLimitRows(int countTop) {
	    
	    // The match is a case-sensitive substring test on the connection URL, when there is one.
	    if(m_dbUrl != null && m_dbUrl.indexOf("oracle") != -1) return " WHERE ROWNUM < " + countTop;
	    else return " LIMIT " + countTop; 
	}
	
	/**
	 * The first reported row in driver order whose precision and scale cover the request wins, so
	 * the order decides.
	 */
	public String getSQLType(int dataType, int columnSize, int decimaldigits) {
	
		String sqlType = null;
		
		if(isTargetTypesSet()) {
		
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
		
		// No reported type fits, so the fixed fallback name is used.
		if(sqlType == null) sqlType = getDefaultDatatype(dataType);
		
		return sqlType;
	}
	
	/**
	 * Returns 0, which is Types.NULL, when nothing matches or no types are set.
	 */
	public int getDataType(String typeName, int columnSize, int decimaldigits){

		int dataType = Types.NULL;
		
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
			// Keeps names distinct; the list is sorted afterwards.
			if(!list.contains(oRow.getValue("TYPE_NAME")))
				list.add(oRow.getValue("TYPE_NAME"));
		}
		
		Collections.sort(list);
		
		return list;
	}	
	
	/**
	 * Returns the live list, so changing it changes every lookup.
	 */
	public List getTypes(){
		return m_types;
	}
	
	private final boolean isTargetTypesSet(){
		return m_types != null;
	}
	
	/**
	 * Only affects later calls; compared against size for integers and against scale for decimals.
	 */
	public void setDataModel(int newDigits) {
		this.m_dataModel = newDigits;
	}
	
	private final void setTargetTypes(Connection con) throws SQLException {
		
		DatabaseMetaData meta = con.getMetaData();		
		ResultSet rs = meta.getTypeInfo();
		
		m_types = new ArrayList();
		
		SQLRecord record;
		
		while (rs.next()) {
		
		    record = SQLRecord.createRecord(rs);
			
		    // with an Oracle driver, TIMESTAMP types are named DATE
		    if((meta.getDriverName().indexOf("Oracle") != -1)
		        && (rs.getInt("DATA_TYPE") == Types.TIMESTAMP)) 
		        record.setValue("TYPE_NAME","DATE");
			
			m_types.add(record);
		}
		
		rs.close();
	}

	static Class classForName(String name){
		
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// Rethrown as an unchecked error that keeps the original cause.
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}

}
