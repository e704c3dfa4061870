/*
 * Holds one field declaration and prints it as modifiers, type, name and an optional initializer,
 * ending in a semicolon without a line break.
 */
package org.wellevia.typewriter;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;

/**
 * This class is provided to allow the creation of members of a Java
 * class.
 */
public class MemberTemplate implements Template {

	/**
	 * Stays null until setParent is called, and addImport needs it.
	 */
	private ClassTemplate m_parent;
	private int m_modifiers;
	private String m_type;
	private String m_name;
	private Object m_initial;

    /**
     * The constructors without a mod argument make private fields.
     */
    public MemberTemplate(String type, String name) {
        this(Modifier.PRIVATE, type, name, null);
    }
    
    public MemberTemplate(String type, String name, Object initValue) {
        this(Modifier.PRIVATE, type, name, initValue);
    } 

	public MemberTemplate(int mod, String type, String name) {
		this(mod,type,name,null);
	}
	
	/**
	 * Creates a member; type and name must not be empty.
	 */
	public MemberTemplate(int mod, String type, String name, Object value) {
		if(type==null||type.length()==0) {
			throw new TypeWriterException("Member type must be supplied");
		}
		if(name==null||name.length()==0) {
			throw new TypeWriterException("Member name cannot be empty");
		}
		
		m_modifiers = mod;
		m_type = type;
		m_name = name;
		m_initial = value;
	}

	/**
	 * The static final check runs only when writing, so setInitialValue can still supply a value
	 * before output.
	 */
	public void write(PrintWriter out, int level) {
		if(Modifier.isStatic(m_modifiers)&&Modifier.isFinal(m_modifiers)&&
		  m_initial==null) {
			throw new TypeWriterException("Cannot make a final static member "+
			  "without an initial value");
		}
		out.print(TypeWriterHelper.spaces(level*4));
		out.print(TypeWriterHelper.getModifiers(m_modifiers));
		out.print(m_type);
		out.print(" ");
		out.print(m_name);
		if(m_initial!=null) {
			out.print(" = ");
			// The initializer is printed through toString, so a Literal adds its quotes while a
			// plain String is printed as it is.
			out.print(m_initial.toString());
		}
		// No line break follows, because ClassTemplate prints one after each field.
		out.print(";");
	}
	
	public Object getInitialValue() {
		return m_initial;
	}
	
	public void setInitialValue(Object value) {
		m_initial = value;
	}

	public Template getParent() {
		return m_parent;
	}

	public void setParent(Template parent) {
		m_parent = (ClassTemplate)parent;
	}

	public void addImport(String cls) {
		m_parent.addImport(cls);
	}

	public String getType() {
		return m_type;
	}

	public void setType(String type) {
		m_type = type;
	}
}
