/*
 * Holds lines of text and prints them as a block comment indented to the given level, one line per
 * entry; addImport forwards to the parent, which must be set first.
 */
package org.wellevia.typewriter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class CommentTemplate implements Template {

	protected List m_content;
	private Template m_parent;

	public CommentTemplate() {
		m_content = new ArrayList();
	}

	public void addImport(String cls) {
		m_parent.addImport(cls);
	}

	public Template getParent() {
		return m_parent;
	}

	public void setParent(Template parent) {
		m_parent = parent;
	}

	public void write(PrintWriter out, int level) {
		String spaces = TypeWriterHelper.spaces(level*4);
		out.print(spaces);
		out.println("/*");
		for(int i=0;i<m_content.size();i++) {
			out.print(spaces+" * ");
			out.println(m_content.get(i));
		}
		out.print(spaces);
		out.println(" */");
	}

	public void addText(String text) {
		m_content.add(text);
	}

	public List getContent() {
		return m_content;
	}

	/**
	 * A null list empties the current one; any other list is stored as given.
	 */
	public void setContent(List content) {
		if(content==null) {
			m_content.clear();
		} else {
			m_content = content;
		}
	}
}
