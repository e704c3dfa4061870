/*
 * Prints a do, while or for loop around the body, which ContentTemplate writes one level deeper.
 */
package org.wellevia.typewriter;

import java.io.PrintWriter;

public class LoopTemplate extends ContentTemplate {

	public static final int DO = 1;
	public static final int WHILE = 2;
	public static final int FOR = 3;
	private String m_condition;
	private int m_type = FOR;

	public LoopTemplate(int t, String cond) {
		m_type = t;
		m_condition = cond;
	}

	public void write(PrintWriter out, int level) {
		String spaces = TypeWriterHelper.spaces(level*4);
		out.print(spaces);
		// Any other type value prints only the indent, with no header.
		switch(m_type) {
			case DO:
				out.println("do {");
				break;
			case WHILE:
				out.print("while (");
				out.print(m_condition);
				out.println(") {");
				break;
			case FOR:
				out.print("for (");
				out.print(m_condition);
				out.println(") {");
				break;
		}
		super.write(out,level+1);
		out.print(spaces);
		// Only do loops carry their condition at the end, as } while (cond);.
		switch(m_type) {
			case DO:
				out.print("} while (");
				out.print(m_condition);
				out.println(");");
				break;
			default:
				out.println("}");
		}

	}

	public void setCondition(String value) {
		m_condition = value;
	}
}
