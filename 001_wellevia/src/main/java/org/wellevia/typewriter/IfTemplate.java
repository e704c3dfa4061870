/*
 * Prints an if statement with its body one level deeper, followed by an optional else block.
 */
package org.wellevia.typewriter;

import java.io.PrintWriter;

import org.wellevia.util.StringHelper;

public class IfTemplate extends ContentTemplate {

	private String m_condition;
	private BlockTemplate m_elseT;
	
	public IfTemplate(String condition) {
		m_condition = condition;
	}
	public void write(PrintWriter out, int level) {
		write(out,level,true);
	}
	public void write(PrintWriter out, int level, boolean newBlock) {
		if(StringHelper.isEmpty(m_condition)) {
			throw new TypeWriterException("cannot write an IfTemplate without a condition");
		}
		String spaces = TypeWriterHelper.spaces(level*4);
		if(newBlock) {
			out.print(spaces);
		}
		out.print("if(");
		out.print(m_condition);
		out.println(") {");
		super.write(out,level+1);
		if(m_elseT==null) {
			out.println(spaces+"}");
		} else if(m_elseT.getContent().size()==1&&
		  (m_elseT.getContent().get(0) instanceof IfTemplate)) {
			out.print(spaces+"} else ");
			((IfTemplate)m_elseT.getContent().get(0)).write(out,level,false);
		} else {
			// The brace has no line break after it, so BlockTemplate continues the same line with
			// " else {".
			out.print(spaces+"}");
			m_elseT.write(out,level);
		}
	}
	
	public BlockTemplate createElse() {
		m_elseT = new BlockTemplate("else");
		m_elseT.setParent(this);
		return m_elseT;
	}

	public void setCondition(String value) {
		m_condition=value;
	}
	public String getCondition() {
		return m_condition;
	}
	
	
}
