/*
 * Base for code blocks whose body is an ordered list of plain text lines and nested templates. The
 * create methods build a loop, if or try template, make this block its parent, append it and
 * return it for the caller to fill, so imports can travel up the parent chain. write prints text
 * lines at the current level and lets each nested template print itself, while subclasses wrap a
 * header and braces around this body.
 */
package org.wellevia.typewriter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public abstract class ContentTemplate implements Template {

	protected List m_content;
	private Template m_parent;

	public ContentTemplate() {
		m_content = new ArrayList();
	}

	public void addText(String text) {
		m_content.add(text);
	}

	public LoopTemplate createFor(String loop) {
		LoopTemplate looper =
			  new LoopTemplate(LoopTemplate.FOR,loop);
		looper.setParent(this);
		m_content.add(looper);
		return looper;
	}

	public LoopTemplate createWhile(String condition) {
		LoopTemplate whiler =
			  new LoopTemplate(LoopTemplate.WHILE,condition);
		whiler.setParent(this);
		m_content.add(whiler);
		return whiler;
	}

	public IfTemplate createIf(String condition) {
		IfTemplate iffer = new IfTemplate(condition);
		iffer.setParent(this);
		m_content.add(iffer);
		return iffer;
	}

	public TryTemplate createTry(String blockId) {
		TryTemplate trier = new TryTemplate(blockId);
		trier.setParent(this);
		m_content.add(trier);
		return trier;
	}


	public void write(PrintWriter out, int level) {
		String spaces = TypeWriterHelper.spaces(level*4);
		for(int i=0;i<m_content.size();i++) {
			// Nested templates get the same level, since the shown subclasses indent their own
			// bodies one level deeper.
			if(m_content.get(i) instanceof Template) {
				((Template)m_content.get(i)).write(out,level);
			} else {
				out.print(spaces);
				out.println(m_content.get(i));
			}
		}
	}

	public Template getParent() {
		return m_parent;
	}

	public void setParent(Template parent) {
		m_parent = parent;
	}

	public List getContent() {
		return m_content;
	}

	public void setContent(List content) {
		if(content==null) {
			m_content.clear();
		} else {
			m_content = content;
		}
	}

	/**
	 * The cast selects the array overload, which writes an empty argument list.
	 */
	public String makeInstance(String type, String name) {
		return makeInstance(type,name,(Object[])null);
	}

	public String makeInstance(String type, String name, Object param) {
		return makeInstance(type,name,new Object[] {param});
	}

	/**
	 * Appends a declaration such as Foo f = new Foo( 1, null ); and returns the variable name. A
	 * null element prints as null, and each parameter otherwise prints through String.valueOf.
	 */
	public String makeInstance(String type, String name, Object[] params) {
		String className = TypeWriterHelper.getClassName(type);
		StringBuffer defString = new StringBuffer();
		defString.append(className);

		defString.append(" "+name).append(" = ");
		defString.append("new ").append(className);
		if(params==null) {
			defString.append("();");
		} else {
			defString.append("( ");
			for(int i=0;i<params.length;i++) {
				if(params[i]==null) {
					defString.append("null");
				} else {
					defString.append(String.valueOf(params[i]));
				}
				if(i<params.length-1) {
					defString.append(", ");
				}
			}
			defString.append(" );");
		}
		m_content.add(defString.toString());
		return name;
	}

	/**
	 * Without a parent, the import is dropped.
	 */
	public void addImport(String value) {
		if(m_parent!=null) {
			m_parent.addImport(value);
		}
	}
}
