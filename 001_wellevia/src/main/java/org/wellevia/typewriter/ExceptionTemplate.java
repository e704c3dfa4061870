/*
 * Prints a catch clause that closes the preceding block, followed by its body one level deeper;
 * the closing brace is left to the code that follows.
 */
package org.wellevia.typewriter;

import java.io.PrintWriter;

/**
 * This class defines the template for JAVA exception handling
 * catch code.
 */
public class ExceptionTemplate extends ContentTemplate {

	private String m_exception;

	public ExceptionTemplate(String exception) {
		addImport(exception);
		m_exception = TypeWriterHelper.getClassName(exception);
	}

	public void write(PrintWriter out, int level) {
		if(m_exception==null||m_exception.length()==0) {
			throw new TypeWriterException("Cannot create ExceptionTemplate "+
			  "without an Exception");
		}
		String spaces = TypeWriterHelper.spaces(level*4);
		out.print(spaces);
		out.print("} catch (");
		out.print(m_exception);
		out.print(" ");
		out.print(getExceptionName(m_exception));
		out.println(") {");
		level++;
		super.write(out,level);
	}

	/**
	 * The name is made from the lowercased capitals before "Exception", followed by ex. For
	 * example, IOException gives ioex and Exception alone gives ex. A name without Exception gives
	 * t.
	 */
	private String getExceptionName(String exception) {
		StringBuffer buffer = new StringBuffer();
		int i = exception.indexOf("Exception");
		if(i!=-1) {
			if(i>0)
				for(int j=0;j<i;j++) {
					if(Character.isUpperCase(exception.charAt(j)))
						buffer.append(Character.toLowerCase(exception.charAt(j)));
				}
			buffer.append("ex");
		} else {
			buffer.append("t");
		}
		return buffer.toString();
	}
}
