package org.wellevia.sql.toclass;

import java.io.File;
import java.util.Iterator;

import org.wellevia.sql.meta.ColumnModel;
import org.wellevia.sql.meta.TableModel;
import org.wellevia.sql.meta.TypesInfo;
import org.wellevia.task.DefaultTask;

/**
 * Base of the tasks that write a Java class from a table model into a source directory.
 */
public abstract class SqlClassWriter extends DefaultTask {

	/**
	 * Java keywords and literals, which cannot be used as names in the generated code.
	 */
	private static final String[] RESERVED = { "abstract", "assert", "boolean", "break", "byte",
		"case", "catch", "char", "class", "const", "continue", "default", "do", "double", "else",
		"enum", "extends", "false", "final", "finally", "float", "for", "goto", "if", "implements",
		"import", "instanceof", "int", "interface", "long", "native", "new", "null", "package",
		"private", "protected", "public", "return", "short", "static", "strictfp", "super",
		"switch", "synchronized", "this", "throw", "throws", "transient", "true", "try", "void",
		"volatile", "while" };

	protected File m_location;
	protected String m_packageName;
	protected TableModel m_tableModel;
	/**
	 * The writer has no connection, so the default type mapping is used.
	 */
	protected TypesInfo m_typeInfo = TypesInfo.DEFAULT;

	public SqlClassWriter(File location, String packageName) {
		m_location = location;
		m_packageName = packageName;
	}

	public void setTableModel(TableModel tableModel) {
		m_tableModel = tableModel;
	}

	protected boolean isPrimaryKey(ColumnModel column, TableModel table) {
		// A table without a primary key has no key columns.
		if (table.getPrimaryKey()==null) return false;
		Iterator keys = table.getPrimaryKey().getColumns().iterator();
		while (keys.hasNext()) {
			// Columns match by name with String.equals, so the case must agree.
			if (((ColumnModel) keys.next()).getName().equals(column.getName())) return true;
		}
		return false;
	}

	/**
	 * The variable name for a class name: its first letter in lower case.
	 */
	protected String varName(String className) {
		// Only the first character changes, so "CustomerView" gives "customerView". An empty name
		// throws StringIndexOutOfBoundsException.
		return Character.toLowerCase(className.charAt(0))+className.substring(1);
	}

	/**
	 * A reserved word, in any case, gets "_VALUE" appended, so "CLASS" gives getClassValue.
	 */
	protected String getUnreserverdWord(String name) {
		// The match ignores case, but the name keeps its own case in front of the suffix.
		for (int i=0;i<RESERVED.length;i++) {
			if (RESERVED[i].equalsIgnoreCase(name)) return name+"_VALUE";
		}
		return name;
	}
}
