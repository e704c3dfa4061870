/*
 * Writes a named block: its header line, the nested content one level deeper, then a closing brace
 * at the block's own indent.
 */
package org.wellevia.typewriter;

import java.io.PrintWriter;

public class BlockTemplate extends ContentTemplate {

	private String m_blockId;

	public BlockTemplate(String id) {
		m_blockId = id;
	}
	public void write(PrintWriter out, int level) {
		String spaces = TypeWriterHelper.spaces(level*4);
		// else and finally follow a closing brace on the same line, so they get a single space
		// instead of the indent.
		if(!"finally".equals(m_blockId)&&
		  !"else".equals(m_blockId)){
			out.print(spaces);
		} else {
			out.print(" ");
		}
		out.println(m_blockId+" {");
		super.write(out,level+1);
		out.print(spaces);
		out.println("}");
	}
}
