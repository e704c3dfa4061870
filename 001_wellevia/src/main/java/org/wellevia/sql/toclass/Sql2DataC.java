/*
 * Generates the Java source of a data-control class for one table or view, as a subclass of SqlDC.
 * The generated class gets a constructor, a getObject that maps a ResultSet row to the data
 * object, update, insert, delete, retrieve by key and retrieveList by condition. run() first sets
 * the shared naming fields and classTemp, then calls the writers in a fixed order, each adding one
 * method to classTemp, and then saves the file. Read-only models and views get update, insert and
 * delete stubs that throw DataException, and optimistic locking adds checksum code to the load and
 * write paths.
 */
package org.wellevia.sql.toclass;

import java.io.File;
import java.lang.reflect.Modifier;
import java.sql.Types;
import java.util.Date;
import java.util.Iterator;

import org.wellevia.log.Logger;
import org.wellevia.sql.meta.ColumnModel;
import org.wellevia.sql.meta.TableModel;
import org.wellevia.typewriter.ClassTemplate;
import org.wellevia.typewriter.CommentTemplate;
import org.wellevia.typewriter.ContentTemplate;
import org.wellevia.typewriter.IfTemplate;
import org.wellevia.typewriter.MethodTemplate;
import org.wellevia.typewriter.TryTemplate;
import org.wellevia.util.JavaHelper;
import org.wellevia.util.StringHelper;

/**
 * Turns the TableModel inherited from SqlClassWriter into one generated source file; an instance
 * holds the names and the template for a single run.
 */
public class Sql2DataC extends SqlClassWriter {
	
	/**
	 * Name of the generated class: the data object name plus "DC".
	 */
	private String m_name;
	/**
	 * Class name of the data object the generated code reads and writes; getClassName sets it as a
	 * side effect.
	 */
	private String m_objName;
	/**
	 * Variable name that holds the data object inside every generated method body.
	 */
	private String m_instance;
	private boolean m_readOnly;
	private boolean m_optimisticLock;
	/**
	 * Compared case-insensitively with "Oracle" to choose Oracle-specific binding of fixed CHAR
	 * keys and the flag passed to LobHelper.createStream.
	 */
	private String m_database;
	/**
	 * Receives every generated method; stays null until run() has a table model.
	 */
	private ClassTemplate classTemp;

	
	/**
	 * Leaves the table model unset, so run() does nothing until setTableModel is called.
	 */
	public Sql2DataC(File location, String packageName) {
		super(location, packageName);
	}
	
	public Sql2DataC(File location, String packageName, TableModel model) {
		super(location, packageName);
		this.setTableModel(model);
	}
	
	public void run() {
		if (m_tableModel!=null) {
			// A view is always treated as read-only, whatever setReadOnly was given.
			boolean readOnly=isReadOnly() || m_tableModel.getType().equals("VIEW");
			try {
				/* init */
				m_name = getClassName(m_tableModel.getName());
				// Must follow getClassName, which is what sets m_objName from the table name.
				m_instance = varName(m_objName);
				classTemp = new ClassTemplate(m_packageName,m_name,"org.wellevia.data.sql.SqlDC",null);
				classTemp.addImport("java.util.List");
				classTemp.addImport("java.sql.ResultSet");
				classTemp.addImport("java.sql.Connection");
				classTemp.addImport("java.sql.SQLException");
				classTemp.addImport("org.wellevia.data.DataException");
				
				/* Write class */
				writeHeaderComment();
				progress();
				writeConstructor();
				progress();
				// Above 126 columns, getObject is generated as a no-argument constructor plus one
				// setter per column instead of one constructor call that takes every column.
				if (m_tableModel.getColumns().size()>126) writeGetLargeObject();
				else writeGetObject();
				progress();
				// The writers run in this order, so the methods appear in the generated class in
				// the same order.
				if (readOnly) writeUpdateforReadOnly();
				else writeUpdate();
				progress();
				if (readOnly) writeInsertforReadOnly();
				else writeInsert();
				progress();
				if (readOnly) writeDeleteforReadOnly();
				else writeDelete();
				progress();
				// Without a key, retrieve becomes a stub that throws. In the non-read-only case,
				// writeUpdate and writeDelete have already thrown a RuntimeException before this
				// point, and that exception ends here in the catch block.
				if (getPrimaryKey(m_tableModel)==null) writeRetrieveNonPk();
				else writeRetrieve();
				progress();
				writeRetrieveList();
				progress();
					
				/* Save class */
				classTemp.writeClass(m_location.getAbsolutePath());
				Logger.println("datacontrol class saved as "+classTemp.getName()+".java");
				setResult(RESULT_OK);
				
			}
			catch (Exception ex) {
				// An exception with the message "NOTHING TO DO" ends the run silently: no error
				// result and no message, and also no RESULT_OK.
				if (!"NOTHING TO DO".equals(ex.getMessage())) { 
					Logger.printException(ex);
					setResult(RESULT_ERROR);
					addMessage(ex.getMessage());				
				}
			}
			finally {
				// Finished is set on success and on failure alike, but not when there is no table
				// model, because then this block is never reached.
				setFinished(true);
			}
		}
	}
	
	/**
	 * classTemp is null until run() has built it, so this only works after a run with a table
	 * model.
	 */
	public File getResultfile() {
		return classTemp.getCompleteFile();
	}

	private void writeHeaderComment() {
		CommentTemplate comment = classTemp.createComment();
		comment.addText("$1.01$");
		comment.addText("Class "+m_name);
		comment.addText("Generated from "+m_tableModel.getType().toLowerCase() 
				+": "+m_tableModel.getName());
		comment.addText("Schema: "+m_tableModel.getSchema());
		comment.addText("Database: ");
		comment.addText(" ");
		comment.addText("@since: "+new Date().toString());
	}
	
	private void writeConstructor() {
		ContentTemplate constr = classTemp.createConstructor(
			new String[][]{{"Connection","Object"},{"con","o"}});
		constr.addText("super(con,o); ");		
	}

	private void writeGetObject() {
		// Emits one constructor call with one argument per column, in table order. Every argument
		// ends with "," and the last with ");", so with three columns the first two end in "," and
		// the third closes the call.
		String rs= "rs";
		String objN = m_objName;
		String objI = m_instance;
		MethodTemplate getObject = classTemp.createMethod(Modifier.PROTECTED,
				"getObject", "Object", new String[][] {{"ResultSet"},{rs}});
		getObject.addException("SQLException");
		getObject.addText(objN+" "+objI+" = new "+objN+"(");
		for (int i=0;i<m_tableModel.getColumns().size();i++) {
			ColumnModel column = (ColumnModel) m_tableModel.getColumns().get(i);
			// ROWID and the LOB columns are read by loop position i+1, while ordinary columns are
			// read by the column's own sequence number.
			if (column.getName().equals("ROWID")) getObject.addText("\t"+rs+".getString("+(i+1)+")"+(i==m_tableModel.getColumns().size()-1?");":",")); 
			else if (column.getDataType()==Types.CLOB) {
				classTemp.addImport("org.wellevia.data.sql.lob.LobHelper");
				getObject.addText("\tLobHelper.createClob("+rs+".getClob("+(i+1)+"))"+(i==m_tableModel.getColumns().size()-1?");":",")); 
			}
			else if (column.getDataType()==Types.BLOB) {
				classTemp.addImport("org.wellevia.data.sql.lob.LobHelper");
				getObject.addText("\tLobHelper.createBlob("+rs+".getBlob("+(i+1)+"))"+(i==m_tableModel.getColumns().size()-1?");":",")); 
			}
			else if (column.getDataType()==Types.LONGVARBINARY || column.getDataType()==Types.LONGVARCHAR) {
				classTemp.addImport("org.wellevia.data.sql.lob.LobHelper");
				// The generated call gets the literal true when the database is Oracle and false
				// otherwise.
				getObject.addText("\tLobHelper.createStream("+rs+".getBinaryStream("+(i+1)+"),"+("Oracle".equalsIgnoreCase(getDatabase()))+")"
						+(i==m_tableModel.getColumns().size()-1?");":",")); 
			}
			else {
				// The ResultSet getter name is built from the Java type name that m_typeInfo maps
				// from the SQL type, size and decimal digits.
				String typ = m_typeInfo.getJavaTypeName(column.getDataType(), column.getColumnSize(), column.getDecimalDigits());
				getObject.addText("\t"+rs+".get"+StringHelper.initCaps(typ,' ')+"("+(column.getSequence())+")"
					+(i==m_tableModel.getColumns().size()-1?");":",")); 
			}
		}
		// Storing the hash of the freshly loaded object gives update a value to compare against
		// later, to detect whether the row has changed.
		if (isOptimisticLock()) {
			getObject.addText(objI+".setChecksum("+objI+".hashCode());");
		}
		getObject.addText("return "+objI+";");		
	}

	private void writeGetLargeObject() {
		String rs= "rs";
		String objN = m_objName;
		String objI = m_instance;
		MethodTemplate getObject = classTemp.createMethod(Modifier.PROTECTED,
				"getObject", "Object", new String[][] {{"ResultSet"},{rs}});
		getObject.addException("SQLException");
		// Setter-based variant of writeGetObject; it has no LOB branches, so LOB columns go
		// through the same typed getter path as any other column.
		getObject.addText(objN+" "+objI+" = new "+objN+"();");
		for (int i=0;i<m_tableModel.getColumns().size();i++) {
			ColumnModel column = (ColumnModel) m_tableModel.getColumns().get(i);
			if (column.getName().equals("ROWID")) getObject.addText("\t"+objI+".set"+JavaHelper.objectName(column.getName())+
					"("+rs+".getString("+(i+1)+"));"); 
			else {
				String typ = m_typeInfo.getJavaTypeName(column.getDataType(), column.getColumnSize(), column.getDecimalDigits());
				getObject.addText("\t"+objI+".set"+JavaHelper.objectName(getUnreserverdWord(column.getName()))+"("+rs+".get"+
					StringHelper.initCaps(typ,' ')+"("+(column.getSequence())+"));"); 
			}
		}
		if (isOptimisticLock()) {
			getObject.addText(objI+".setChecksum("+objI+".hashCode());");
		}
		getObject.addText("return "+objI+";");		
	}

	/**
	 * Keeps the update signature of the writable variant, but the body only throws.
	 */
	private void writeUpdateforReadOnly() {
		MethodTemplate update = classTemp.createMethod("update","int",null);
		update.addException("DataException");
		writeReadOnlyException(update);				
	}
	
	private void writeInsertforReadOnly() {
		MethodTemplate insert = classTemp.createMethod("insert", "int", null);
		insert.addException("DataException");
		writeReadOnlyException(insert);
	}
	
	private void writeDeleteforReadOnly() {
		MethodTemplate delete = classTemp.createMethod("delete", "int", null);
		delete.addException("DataException");
		writeReadOnlyException(delete);
	}
	
	/**
	 * Emitted in place of retrieve when the model has no primary key.
	 */
	private void writeRetrieveNonPk() {
		MethodTemplate retrieve = classTemp.createMethod(
				Modifier.PUBLIC, "retrieve", "Object", (String[])null);
		retrieve.addException("DataException");
		retrieve.addText("throw new DataException(\"Function is not available, This table has no primary key\");");
	}
	
	private void writeReadOnlyException(ContentTemplate content) {
		content.addText("throw new DataException(\"Function is not available, This table is read only\");");				
	}
	
	private void writeUpdate() {
		// A null key aborts generation with a RuntimeException, which run() reports as
		// RESULT_ERROR.
		ColumnModel[] pk = getPrimaryKey(m_tableModel);
		if (pk ==null) throw new RuntimeException("Table model has no " +
				"primary key, pseudo primary key or ROWID. It is not possible to generate the DataControl");
		MethodTemplate update = classTemp.createMethod("update","int",null);
		update.addException("DataException");
		TryTemplate tryBody = update.createTry("SQLException");
		tryBody.addText(m_objName+" "+m_instance+" = ("+m_objName+") m_obj;");
		if (isOptimisticLock()) {
			// In the generated code, a checksum equal to serialID() routes the call to insert.
			// Otherwise the stored row is reloaded, and a hash that differs from the checksum
			// throws RECORD_CHANGED before anything is written.
			tryBody.addText("if ("+m_instance+".getChecksum()== "+m_instance+".serialID())  return insert();");
			tryBody.addText(m_objName+" old = ("+m_objName+") retrieve();");
			ContentTemplate ifRec = tryBody.createIf(" old.hashCode()!="+m_instance+".getChecksum()");
			ifRec.addText("throw new DataException(DataException.RECORD_CHANGED);");
		}		
		//Prepare statement
		StringBuffer prepStat = new StringBuffer();
		prepStat.append("m_prep=m_con.prepareStatement(");
		// SET lists every non-key column and WHERE joins the key columns with AND. For columns ID,
		// NAME, AGE with key ID this gives "UPDATE T SET NAME=?,AGE=? WHERE ID= ? ".
		prepStat.append("\"UPDATE ").append(m_tableModel.getName()).append(" SET ");
		boolean first = true;
		for (int i=0;i<m_tableModel.getColumns().size();i++) {
			ColumnModel column = (ColumnModel) m_tableModel.getColumns().get(i);
			if (!isPrimaryKey(column,m_tableModel)) {
				if (!first) prepStat.append(",");
				prepStat.append(column.getName()+"=?");
				first=false;
			}
		}
		prepStat.append(" WHERE ");
		for (int i=0;i<pk.length;i++) {
			if (i!=0) prepStat.append(" AND ");
			prepStat.append(pk[i].getName()+"= ? ");
		}
		prepStat.append("\");");
		tryBody.addText(prepStat.toString());
		//set prepared statement variables
		int nr=0;
		for (int i=0;i<m_tableModel.getColumns().size();i++) {
			ColumnModel column = (ColumnModel) m_tableModel.getColumns().get(i);
			String attName = getUnreserverdWord(column.getName());
			if (!isPrimaryKey(column,m_tableModel)) {
				nr++;
				if (column.getDataType()==Types.CLOB) {
					IfTemplate ifLob = tryBody.createIf(getInstance()+".get"+JavaHelper.objectName(attName)+"() != null");
					// A null LOB attribute is bound as SQL NULL; otherwise its stream is bound
					// whole.
					ifLob.addText("m_prep.setCharacterStream("+nr+","+getInstance()+".get"+JavaHelper.objectName(attName)+"().getCharacterStream());");
					tryBody.addImport("java.sql.Types");
					ContentTemplate elseStream = ifLob.createElse();
					elseStream.addText("m_prep.setNull("+nr+",Types.CLOB);");
				}
				else if (column.getDataType()==Types.BLOB) {
					IfTemplate ifLob = tryBody.createIf(getInstance()+".get"+JavaHelper.objectName(attName)+"() != null");
					ifLob.addText("m_prep.setBinaryStream("+nr+","+getInstance()+".get"+JavaHelper.objectName(attName)+"().getBinaryStream());");
					tryBody.addImport("java.sql.Types");
					ContentTemplate elseStream = ifLob.createElse();
					elseStream.addText("m_prep.setNull("+nr+",Types.BLOB);");
				}
				else if (column.getDataType()==Types.LONGVARBINARY || column.getDataType()==Types.LONGVARCHAR) {
					IfTemplate ifLob = tryBody.createIf(getInstance()+".get"+JavaHelper.objectName(attName)+"() != null");
					ifLob.addText("m_prep.setBinaryStream("+nr+","+getInstance()+".get"+JavaHelper.objectName(attName)+"().getInputStream());");
					ContentTemplate elseStream = ifLob.createElse();
					// The SQL type code is written into the generated call as a numeric literal,
					// because this branch adds no Types import.
					elseStream.addText("m_prep.setNull("+nr+","+column.getDataType()+");");			
				}
				else {
					String typ = m_typeInfo.getJavaTypeName(column.getDataType(), column.getColumnSize(), column.getDecimalDigits());
					tryBody.addText("m_prep.set"+StringHelper.initCaps(typ,' ')+"("+nr+","+m_instance+".get"+
							JavaHelper.objectName(attName)+"());");
				}
			}
		}
		// A ROWID key is bound as a single string, so only pk[0] is used in that case.
		if (!pk[0].getName().equals("ROWID")) {
			for (int i=0;i<pk.length;i++) {
				nr++;
				// On Oracle, CHAR keys longer than one character are bound with setObject and
				// FIXED_CHAR instead of a plain typed setter.
				if ("Oracle".equalsIgnoreCase(getDatabase()) && pk[i].getDataType()==Types.CHAR && pk[i].getColumnSize()>1) {
					tryBody.addText("m_prep.setObject("+nr+","+m_instance+".get"+
							JavaHelper.objectName(getUnreserverdWord(pk[i].getName()))+"(), OracleTypes.FIXED_CHAR);");
					tryBody.addImport("oracle.jdbc.driver.OracleTypes");
				}
				else {
					String typ = m_typeInfo.getJavaTypeName(pk[i].getDataType(), pk[i].getColumnSize(), pk[i].getDecimalDigits());
					tryBody.addText("m_prep.set"+StringHelper.initCaps(typ,' ')+"("+nr+","+m_instance+".get"+
						JavaHelper.objectName(getUnreserverdWord(pk[i].getName()))+"());");
				}
			}
		}
		else {
			nr++;
			tryBody.addText("m_prep.setString("+nr+","+m_instance+".get"+
					JavaHelper.objectName(getUnreserverdWord(pk[0].getName()))+"());");
		}
		tryBody.addText("");
		tryBody.addText("int result=m_prep.executeUpdate();");
		// After a successful update the checksum is reset from the row as written, so the next
		// update compares against that.
		if (isOptimisticLock())	tryBody.addText(m_instance+".setChecksum("+m_instance+".hashCode());");
		tryBody.addText("return result;");
		// Any SQLException inside the generated try is rethrown as DataException.UPDATE_FAILED,
		// with the cause attached.
		tryBody.getDefaultException().addText("throw new DataException(DataException.UPDATE_FAILED,sqlex);");
		ContentTemplate finallyBody = tryBody.createFinally();
		// Closing the statement has its own try, so a failure to close does not replace the result
		// or the exception of the main body.
		TryTemplate tryFin = finallyBody.createTry("SQLException");
		tryFin.addText("if (m_prep!=null) m_prep.close();");		
	}

	protected void writeInsert() {
		MethodTemplate insert = classTemp.createMethod("insert", "int", null);
		insert.addException("DataException");
		TryTemplate tryBody = insert.createTry("SQLException");
		tryBody.addText(m_objName+" "+m_instance+" = ("+m_objName+") m_obj;");
		//Primary key check
		ColumnModel[] pk = getPrimaryKey(m_tableModel);
		StringBuffer pkIf= new StringBuffer();
		if (pk!=null && pk.length>0 && !pk[0].getName().equals("ROWID")) {
			IfTemplate ifPk;
			for (int k=0;k<pk.length;k++) {
				if (k>0) pkIf.append(" && ");
				// Conditions are joined with &&, so the generated insert throws NO_PRIMARY_KEY
				// only when every key attribute still holds its empty value: 0 for primitive types
				// and null otherwise.
				pkIf.append(m_instance+".get"+
					JavaHelper.objectName(getUnreserverdWord(pk[k].getName()))+"() ==")
					.append(getEmptyForType(pk[k].getDataType()));
			}
			ifPk = tryBody.createIf(pkIf.toString());
			ifPk.addText("throw new DataException(DataException.NO_PRIMARY_KEY);");
		}
		//Prepare statement
		tryBody.addText("m_prep=m_con.prepareStatement(");
		StringBuffer fields = new StringBuffer();
		StringBuffer vars= new StringBuffer();
		fields.append("\"INSERT INTO ").append(m_tableModel.getName()).append(" (");
		for (int i=0;i<m_tableModel.getColumns().size();i++) {
			ColumnModel column = (ColumnModel) m_tableModel.getColumns().get(i);
			// ROWID is left out of the column list because the database supplies it; the comma
			// goes before every column but the first one listed.
			if (!column.getName().equals("ROWID")) {
				if (vars.length()!=0) {
					fields.append(",");
					vars.append(",");
				}
				fields.append(column.getName());
				vars.append("?");
			}
		}
		fields.append(")");
		vars.append(")");
		//Append column values
		fields.append(" VALUES ( ").append(vars.toString());
		fields.append("\");");
		tryBody.addText(fields.toString());
		//set prepared statement variables
		// The placeholders are counted here, as ROWID has none, rather than taken from the
		// column sequence.
		int nr=0;
		// Each LOB and stream column gets an if/else that binds the value when it is non-null and
		// binds SQL NULL otherwise.
		for (int i=0;i<m_tableModel.getColumns().size();i++) {
			ColumnModel column = (ColumnModel) m_tableModel.getColumns().get(i);
			String attName = getUnreserverdWord(column.getName());
			if (!column.getName().equals("ROWID")) nr++;
			if (column.getDataType()==Types.CLOB) {
				IfTemplate ifLob = tryBody.createIf(getInstance()+".get"
						+JavaHelper.objectName(attName)+"() != null");
				ifLob.addText("m_prep.setCharacterStream("+nr+","+
						getInstance()+".get"+JavaHelper.objectName(attName)
						+"().getCharacterStream());");
				tryBody.addImport("java.sql.Types");
				ContentTemplate elseStream = ifLob.createElse();
				elseStream.addText("m_prep.setNull("+nr+",Types.CLOB);");				
			}
			else if (column.getDataType()==Types.BLOB) {
				IfTemplate ifLob = tryBody.createIf(getInstance()+".get"
						+JavaHelper.objectName(attName)+"() != null");
				ifLob.addText("m_prep.setBinaryStream("+nr+","+
						getInstance()+".get"+JavaHelper.objectName(attName)
						+"().getBinaryStream());");
				tryBody.addImport("java.sql.Types");
				ContentTemplate elseStream = ifLob.createElse();
				elseStream.addText("m_prep.setNull("+nr+",Types.BLOB);");		
			}
			else if (column.getDataType()==Types.LONGVARBINARY || column.getDataType()==Types.LONGVARCHAR) {
				IfTemplate ifLob = tryBody.createIf(getInstance()+".get"+JavaHelper.objectName(attName)+"() != null");
				ifLob.addText("m_prep.setBinaryStream("+nr+","+getInstance()+".get"+JavaHelper.objectName(attName)+"().getInputStream());");
				ContentTemplate elseStream = ifLob.createElse();
				elseStream.addText("m_prep.setNull("+nr+","+column.getDataType()+");");			
			}
			else if (!column.getName().equals("ROWID")) {
				String typ = m_typeInfo.getJavaTypeName(column.getDataType(), column.getColumnSize(), column.getDecimalDigits());
				tryBody.addText("m_prep.set"+StringHelper.initCaps(typ,' ')+"("+nr+","+m_instance+".get"+
						JavaHelper.objectName(attName)+"());");
			}
		}
		tryBody.addText("");
		tryBody.addText("int result=m_prep.executeUpdate();");
		// After an insert the checksum is set from the object as written, so a later update
		// compares against the inserted state.
		if (isOptimisticLock())	tryBody.addText(m_instance+".setChecksum("+m_instance+".hashCode());");
		tryBody.addText("return result;");
		tryBody.getDefaultException().addText("throw new DataException(DataException.UPDATE_FAILED,sqlex);");
		ContentTemplate finallyBody = tryBody.createFinally();
		TryTemplate tryFin = finallyBody.createTry("SQLException");
		tryFin.addText("if (m_prep!=null) m_prep.close();");		
	}

	/**
	 * Generates a delete by key. A null key aborts generation, just as in writeUpdate.
	 */
	private void writeDelete() {
		ColumnModel[] pk = getPrimaryKey(m_tableModel);
		if (pk ==null) throw new RuntimeException("Table model has no " +
				"primary key, pseudo primary key or ROWID. It is not possible to generate the DataControl");
		MethodTemplate delete = classTemp.createMethod("delete", "int", null);
		delete.addException("DataException");
		TryTemplate tryBody = delete.createTry("SQLException");
		tryBody.addText(m_objName+" "+m_instance+" = ("+m_objName+") m_obj;");
		//Prepare statement
		tryBody.addText("m_prep=m_con.prepareStatement(");
		StringBuffer prepStat = new StringBuffer();
		prepStat.append("\"DELETE FROM ").append(m_tableModel.getName());
		prepStat.append(" WHERE ");
		// WHERE lists only the key columns, joined with AND, so the bind index is simply the key
		// position plus one.
		for (int i=0;i<pk.length;i++) {
			if (i!=0) prepStat.append(" AND ");
			prepStat.append(pk[i].getName()+"= ? ");
		}
		prepStat.append("\");");
		tryBody.addText(prepStat.toString());
		//set prepared statement variables
		for (int i=0;i<pk.length;i++) {
			if (
				"Oracle".equalsIgnoreCase(getDatabase()) &&
				pk[i].getDataType()==Types.CHAR && pk[i].getColumnSize()>1
			) {
				tryBody.addText("m_prep.setObject("+(i+1)+","+m_instance+".get"+
						JavaHelper.objectName(getUnreserverdWord(pk[i].getName()))+"(), OracleTypes.FIXED_CHAR);");
				tryBody.addImport("oracle.jdbc.driver.OracleTypes");
			}
			else {
				String typ = m_typeInfo.getJavaTypeName(pk[i].getDataType(), pk[i].getColumnSize(), pk[i].getDecimalDigits());
				tryBody.addText("\t\t m_prep.set"+StringHelper.initCaps(typ,' ')+"("+(i+1)+","+m_instance+".get"+
					JavaHelper.objectName(getUnreserverdWord(pk[i].getName()))+"());");
			}
		}
		tryBody.addText("");
		tryBody.addText("int result=m_prep.executeUpdate();");
		tryBody.addText("return result;");
		// SQLException is rethrown as DataException.DELETE_FAILED.
		tryBody.getDefaultException().addText("throw new DataException(DataException.DELETE_FAILED,sqlex);");
		ContentTemplate finallyBody = tryBody.createFinally();
		TryTemplate tryFin = finallyBody.createTry("SQLException");
		tryFin.addText("m_prep.close();");
	}

	/**
	 * Generates retrieve, which selects one row by key and maps it with the generated getObject.
	 */
	private void writeRetrieve() {
		ColumnModel[] pk = getPrimaryKey(m_tableModel);
		if (pk ==null) throw new RuntimeException("Table model has no " +
				"primary key, pseudo primary key or ROWID. It is not possible to generate the DataControl");
		MethodTemplate retrieve = classTemp.createMethod(
				Modifier.PUBLIC, "retrieve", "Object", (String[])null);
		retrieve.addException("DataException");
		TryTemplate tryBody = retrieve.createTry("SQLException");
		tryBody.addText(m_objName+" "+m_instance+" = ("+m_objName+") m_obj;");
		//Prepare statement
		tryBody.addText("m_prep=m_con.prepareStatement(");
		StringBuffer prepStat = new StringBuffer();
		prepStat.append("\"SELECT ");
		// Columns are listed in table order and comma-separated, which matches the positions and
		// sequences getObject reads from.
		for (int i=0;i<m_tableModel.getColumns().size();i++) {
			prepStat.append(((ColumnModel) m_tableModel.getColumns().get(i)).getName());
			if (i!=m_tableModel.getColumns().size()-1) prepStat.append(",");
		}
		prepStat.append(" FROM ").append(m_tableModel.getName());
		prepStat.append(" WHERE ");
		for (int i=0;i<pk.length;i++) {
			if (i!=0) prepStat.append(" AND ");
			prepStat.append(pk[i].getName()+"= ? ");
		}
		prepStat.append("\");");
		tryBody.addText(prepStat.toString());
		//set prepared statement variables
		for (int i=0;i<pk.length;i++) {
			if (
				"Oracle".equalsIgnoreCase(getDatabase()) &&
				pk[i].getDataType()==Types.CHAR && pk[i].getColumnSize()>1
			) {
				tryBody.addText("m_prep.setObject("+(i+1)+","+m_instance+".get"+
						JavaHelper.objectName(getUnreserverdWord(pk[i].getName()))+"(), OracleTypes.FIXED_CHAR);");
				tryBody.addImport("oracle.jdbc.driver.OracleTypes");
			}
			else {
				String typ = m_typeInfo.getJavaTypeName(pk[i].getDataType(), pk[i].getColumnSize(), pk[i].getDecimalDigits());
				tryBody.addText("m_prep.set"+StringHelper.initCaps(typ,' ')+"("+(i+1)+","+m_instance+".get"+
					JavaHelper.objectName(getUnreserverdWord(pk[i].getName()))+"());");
			}
		}
		tryBody.addText("");
		tryBody.addText("ResultSet rs=m_prep.executeQuery();");
		tryBody.addText("Object out=null;");
		// The generated method returns null when no row matches and otherwise the object built
		// from the first row.
		IfTemplate ifBody = tryBody.createIf("rs.next()");
		ifBody.addText("out= getObject(rs);");
		tryBody.addText("return out;");
		tryBody.getDefaultException().addText("throw new DataException(DataException.UPDATE_FAILED,sqlex);");
		ContentTemplate finallyBody = tryBody.createFinally();
		TryTemplate tryFin = finallyBody.createTry("SQLException");
		tryFin.addText("m_prep.close();");		
	}


	/**
	 * Generates retrieveList: its select has no WHERE clause of its own, and the condition
	 * argument turns it into the prepared statement.
	 */
	private void writeRetrieveList() {
		classTemp.addImport("org.wellevia.data.Condition");
		classTemp.addImport("org.wellevia.data.sql.SqlCondition");
		MethodTemplate retrieve = classTemp.createMethod(
				Modifier.PUBLIC, "retrieveList", "List", new String[][] {{"Condition"},{"con"}});
		retrieve.addException("DataException");
		TryTemplate tryBody = retrieve.createTry("SQLException");
		//Prepare statement
		tryBody.addImport("java.util.ArrayList");
		tryBody.addText("List v=new ArrayList();");
		StringBuffer prepStat = new StringBuffer();
		prepStat.append("String select= \"SELECT ");
		for (int i=0;i<m_tableModel.getColumns().size();i++) {
			prepStat.append(((ColumnModel) m_tableModel.getColumns().get(i)).getName());
			if (i!=m_tableModel.getColumns().size()-1) prepStat.append(",");
		}
		prepStat.append(" FROM ").append(m_tableModel.getName()).append("\";");
		tryBody.addText(prepStat.toString());
		// In the generated code the Condition parameter is cast to SqlCondition, so any other
		// Condition implementation fails at that cast.
		tryBody.addText("m_prep=((SqlCondition) con).getPreparedStatement(m_con,select);");
		tryBody.addText("");
		tryBody.addText("ResultSet rs=m_prep.executeQuery();");
		tryBody.createWhile("rs.next()").addText("v.add(getObject(rs));");
		// The generated code returns null instead of an empty list when the query yields no rows.
		IfTemplate ifBody = tryBody.createIf("v.isEmpty()");
		ifBody.addText("return null;");
		tryBody.addText("return v;");
		tryBody.getDefaultException().addText("throw new DataException(DataException.RETRIEVE_FAILED,sqlex);");
		ContentTemplate finallyBody = tryBody.createFinally();
		TryTemplate tryFin = finallyBody.createTry("SQLException");
		tryFin.addText("m_prep.close();");		
	}

	/**
	 * Returns null when the table has no primary key. Otherwise it returns one entry per key
	 * column, in key order.
	 */
	protected ColumnModel[] getPrimaryKey(TableModel table) {
		if (table.getPrimaryKey()==null) return null;
		ColumnModel[] keys = new ColumnModel[table.getPrimaryKey().getColumns().size()];
		table.getPrimaryKey().getColumns().toArray(keys);
		// replace the key columns by the table's own column models
		for (int i=0; i < keys.length;i++) {
			Iterator cols = table.getColumns().iterator();
			while (cols.hasNext()) {
				ColumnModel element = (ColumnModel) cols.next();
				if (keys[i].getName().equals(element.getName())) keys[i]=element;
			}
		}
		return keys;
	}
	
	/**
	 * The result is inserted verbatim as the comparison literal in the key check of the generated
	 * insert.
	 */
	protected String getEmptyForType(int dataType) {
		return (m_typeInfo.isPrimitive(dataType)) ? "0" : "null";
	 }

	/**
	 * Besides returning the class name, this stores the data object name in m_objName, and run()
	 * relies on that before it derives m_instance.
	 */
	protected String getClassName(String tableName) {
		m_objName =  JavaHelper.objectName(
				getUnreserverdWord(tableName));
		return m_objName+"DC";
	}

	protected boolean isReadOnly() {
		return m_readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.m_readOnly = readOnly;
	}
	protected boolean isOptimisticLock() {
		return m_optimisticLock;
	}

	public void setOptimisticLock(boolean optimisticLock) {
		m_optimisticLock = optimisticLock;
	}
	
	public String getDatabase() {
		return m_database;
	}

	public void setDatabase(String database) {
		this.m_database = database;
	}
	
	/**
	 * Gives subclasses access to the template, for example to add methods while the class is being
	 * generated.
	 */
	protected ClassTemplate getClassTemp() {
		return classTemp;
	}
	
	protected String getInstance() {
		return m_instance;
	}
	
	protected String getObjectName() {
		return m_objName;
	}

}
