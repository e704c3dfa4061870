/*
 * Builds a Java class in memory and prints it as source. Callers add methods, constructors,
 * fields, interfaces and inner classes through the create and add methods, which keep each one in
 * a map under a key, so a second request with the same key returns the object already there. write
 * prints package, sorted imports and the class header, then inner classes, methods and fields one
 * level deeper. Imports are gathered only on the top-level class, because inner classes pass them
 * up. writeClass puts the output into a file under the package's directory.
 */
package org.wellevia.typewriter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import org.wellevia.util.JavaHelper;

public class ClassTemplate implements Template {

	private String m_name;
	private String m_superclass;
	/**
	 * Methods and constructors, keyed by the signature string from createSignature.
	 */
	private HashMap m_methods;
	/**
	 * Fields, keyed by field name only.
	 */
	private HashMap m_members;
	/**
	 * Inner classes, keyed by their name.
	 */
	private HashMap m_innerClasses;
	private ArrayList m_interfaces;
	private ArrayList m_imports;
	private String m_package;
	/**
	 * Enclosing class; null for a top-level class, which alone prints the package line and holds
	 * the imports.
	 */
	private ClassTemplate m_parent;
	private CommentTemplate m_comment;
	/**
	 * File last written by writeClass; null before the first call.
	 */
	private File completeFile;

	/**
	 * The full superclass name goes to addImport, while the field keeps the form returned by
	 * getClassName for the extends clause.
	 */
	protected ClassTemplate(ClassTemplate parent, String name, String superClass, String[] interfaces) {
		m_parent = parent;
		m_name = name;
		m_superclass = TypeWriterHelper.getClassName(superClass);
		m_methods = new HashMap();
		m_members = new HashMap();
		m_innerClasses = new HashMap();
		m_imports = new ArrayList();
		m_interfaces = new ArrayList();
		addImport(superClass);
		if(interfaces!=null) {
			for(int i=0;i<interfaces.length;i++) {
				addInterface(interfaces[i]);
			}
		}
	}

	public ClassTemplate(String name, String superClass, String[] interfaces) {
		this((ClassTemplate)null,name,superClass,interfaces);
	}

	public ClassTemplate(String pkg, String name, String superClass, String[] interfaces) {
		this((ClassTemplate)null,name,superClass,interfaces);
		setPackage(pkg);
	}

	public void write(PrintWriter out, int level) {
		String spaces = TypeWriterHelper.spaces(level*4);
		// write comment
		if(m_comment!=null) {
			m_comment.write(out,level);
		}
		// Tracks whether a blank line already separates the header lines from the class
		// declaration.
		boolean newLine = false;
		if(m_package!=null&&m_parent==null) {
			out.print("package ");
			out.print(m_package);
			out.println(";");
			out.println();
			newLine = true;
		}
		// Sorts the stored list in place, so its order stays changed after writing.
		Collections.sort(m_imports);
		for(Iterator iter=m_imports.iterator();iter.hasNext();) {
			out.print("import ");
			out.print(iter.next());
			out.println(";");
		}
		if(!m_imports.isEmpty()) {
			out.println();
			newLine = true;
		}
		// A top-level class with neither package nor imports still gets one blank line before its
		// declaration.
		if(!newLine&&m_parent==null) {
			out.println();
		}
		out.print(spaces+"public class ");
		out.print(m_name);
		if(m_superclass!=null) {
			out.print(" extends ");
			out.print(m_superclass);
		}
		if(!m_interfaces.isEmpty()) {
			Collections.sort(m_interfaces);
			out.print(" implements ");
			for(int i=0;i<m_interfaces.size();i++)  {
				out.print(m_interfaces.get(i));
				if(i<m_interfaces.size()-1) {
					out.print(", ");
				}
			}
		}
		out.println(" {");
		out.println();
		// Inner classes come out in HashMap iteration order, which need not match the order they
		// were added.
		for(Iterator iter=m_innerClasses.values().iterator();iter.hasNext();) {
			ClassTemplate innerClass = (ClassTemplate)iter.next();
			innerClass.write(out,level+1);
			out.println();
		}
		// Methods are printed in the order the TreeSet gives them.
		Iterator iter = new TreeSet(m_methods.values()).iterator();
		while(iter.hasNext()) {
			MethodTemplate method = (MethodTemplate)iter.next();
			method.write(out, level+1);
			out.println();
		}
		// Fields print in name order, since the TreeSet holds the map's keys, and each template is
		// fetched by key.
		iter = new TreeSet(m_members.keySet()).iterator();
		while(iter.hasNext()) {
			MemberTemplate member =
					(MemberTemplate)m_members.get(iter.next());
			member.write(out, level+1);
			out.println();
		}
		out.println(spaces+"}");
	}

	public File getCompleteFile()
	{
		return completeFile;
	}

	public void writeClass(String sourceDirectory) throws IOException
	{
		// Without a name there is no file name, so nothing is written and completeFile keeps its
		// old value.
		if(m_name==null) {
			return;
		}
		File dir = new File(sourceDirectory);
		// Fails when sourceDirectory does not exist; missing package folders are created.
		dir = getPackageDir(dir, getPackage());
		completeFile = new File(dir,m_name+".java");
		FileWriter fw = new FileWriter(completeFile);
		PrintWriter pw = new PrintWriter(fw);
		write(pw, 0);
		pw.close();
		// PrintWriter keeps its write errors to itself, so they are asked for here.
		if(pw.checkError()) {
			throw new IOException("Writing "+completeFile+" failed");
		}
	}

	/**
	 * If the name is already present, the existing inner class is returned and superName and
	 * interfaces are ignored.
	 */
	public ClassTemplate createInnerClass(String name, String superName, String[] interfaces) {
		ClassTemplate classTemp = (ClassTemplate)m_innerClasses.get(name);
		if(classTemp==null) {
			classTemp = new ClassTemplate(this,name,superName,interfaces);
			m_innerClasses.put(name, classTemp);
		}
		return classTemp;
	}

	public CommentTemplate createComment() {
		m_comment = new CommentTemplate();
		return m_comment;
	}

	/**
	 * Unlike createMethod, this puts the new constructor in every time, replacing any earlier
	 * entry with the same signature.
	 */
	public MethodTemplate createConstructor(String[] params) {
		MethodTemplate constructor =
			  new MethodTemplate(this, Modifier.PUBLIC, m_name, null, params);
		constructor.setConstructor(true);
		m_methods.put(createSignature(m_name,params),constructor);
		return constructor;
	}

	/**
	 * Only params[0] is used to build the signature, so the array needs at least one row.
	 */
	public MethodTemplate createConstructor(String[][] params) {
		MethodTemplate constructor =
			  new MethodTemplate(this, Modifier.PUBLIC, m_name, null, params);
		constructor.setConstructor(true);
		m_methods.put(createSignature(m_name,params[0]),constructor);
		return constructor;
	}

	public MethodTemplate createMethod(String name, String[] params) {
		return createMethod(Modifier.PUBLIC, name, null, params);
	}

	public MethodTemplate createMethod(String name, String retType, String[] params) {
		return createMethod(Modifier.PUBLIC, name, retType, params);
	}

	/**
	 * Looks up the signature first, so asking again for the same name and parameter types returns
	 * the earlier template with its original mod and retType.
	 */
	public MethodTemplate createMethod(int mod, String name, String retType, String[] params) {
		String methodSignature = createSignature(name, params);
		MethodTemplate method = (MethodTemplate)m_methods.get(methodSignature);
		if(method==null) {
			method = new MethodTemplate(this, mod, name, retType, params);
			m_methods.put(methodSignature,method);
		}
		return method;
	}

	public MethodTemplate createMethod(int mod, String name, String retType, String[][] params) {
		String methodSignature = createSignature(name, params[0]);
		MethodTemplate method = (MethodTemplate)m_methods.get(methodSignature);
		if(method==null) {
			method = new MethodTemplate(this, mod, name, retType, params);
			m_methods.put(methodSignature,method);
		}
		return method;
	}

    /**
     * A second call with a name already used returns the first field, even when the type or value
     * differs.
     */
    public MemberTemplate createMember(String type, String name, Object initValue) {
        MemberTemplate member = (MemberTemplate)m_members.get(name);
        if(member==null) {
            member = new MemberTemplate(TypeWriterHelper.getClassName(type), name, initValue);
            m_members.put(name, member);
        }
        return member;
    }

	public MemberTemplate createMember(int mod, String type, String name, Object initValue) {
		MemberTemplate member = (MemberTemplate)m_members.get(name);
		if(member==null) {
			member = new MemberTemplate(mod,
			  TypeWriterHelper.getClassName(type), name, initValue);
			m_members.put(name, member);
		}
		return member;
	}

  public MemberTemplate createMember(String type, String name, Object initValue, boolean isStatic) {
      return createMember(Modifier.PRIVATE, type, name, initValue);
  }

  public MemberTemplate createMember(String type, String name) {
      return createMember(Modifier.PRIVATE, type, name, null);
  }

	/**
	 * Duplicates are found by the short name, so a second interface with the same short name adds
	 * neither an entry nor an import.
	 */
	public void addInterface(String interfce) {
		if(interfce==null) {
			return;
		}
		// the list holds short class names
		String className = TypeWriterHelper.getClassName(interfce);
		if(!m_interfaces.contains(className)) {
			m_interfaces.add(className);
			addImport(interfce);
		}
	}

	/**
	 * The forwarding climbs the parent chain until it reaches the top-level class, which stores
	 * each name once.
	 */
	public void addImport(String cls) {
		if(cls==null) {
			return;
		}
		// classes without a package need no import
		if(cls.indexOf('.')==-1) {
			return;
		} else if(getParent()!=null) {
			getParent().addImport(cls);
			return;
		}
		if(!m_imports.contains(cls)) {
			m_imports.add(cls);
		}
	}

	public Template getParent() {
		return m_parent;
	}

	public void setParent(Template parent) {
		m_parent = (ClassTemplate)parent;
	}

	public String getName() {
		return m_name;
	}

	public String getPackage() {
		return m_package;
	}

	public void setPackage(String pkg) {
		m_package = pkg;
	}
	/**
	 * Swaps the dots of the package for the platform's file separator. For example, package a.b
	 * under root src gives src/a/b where the separator is a slash. mkdirs creates any missing
	 * levels.
	 */
	private File getPackageDir(File root, String pkg) throws IOException {
		if(!root.exists()) {
			throw new FileNotFoundException(root.getCanonicalPath()+
			  " is not found on this system");
		}
		// A null or empty package means the default package, so the file goes straight into root.
		if(pkg==null||pkg.length()==0) {
			return root;
		}
		char sep = System.getProperty("file.separator").charAt(0);
		pkg = pkg.replace('.',sep);
		File dir = new File(root,pkg);
		if(!dir.exists()&&!dir.mkdirs()) {
			throw new IOException("Creation of package "+pkg+" at "+
			  root.getCanonicalPath()+"failed");
		}
		return dir;
	}

	/**
	 * The key is the method name followed directly by JavaHelper.objectName of each parameter
	 * type, with no separator. Null or empty params give just the name, so a constructor without
	 * arguments is keyed by the class name alone.
	 */
	private String createSignature(String methodName, String[] paramTypes) {
		StringBuffer sig = new StringBuffer(methodName);
		if(paramTypes!=null&&paramTypes.length>0) {
			for(int i=0;i<paramTypes.length;i++) {
				sig.append(JavaHelper.objectName(paramTypes[i]));
			}
		}
		return sig.toString();
	}

	/**
	 * Every method whose key starts with the old class name is renamed as well, which keeps the
	 * constructors matching the class.
	 */
	public void setName(String name) {
		if(!m_name.equals(name)) {
			// The methods are put into a new map, so the renamed ones are found under their new
			// signature.
			HashMap methods = new HashMap();
			Iterator iter = m_methods.keySet().iterator();
			while(iter.hasNext()) {
				String sig = (String)iter.next();
				MethodTemplate method = (MethodTemplate)m_methods.get(sig);
				if(sig.startsWith(m_name)) {
					sig = sig.replaceFirst(m_name,name);
					method.setName(name);
				}
				methods.put(sig,method);
			}
			// The new map replaces the old one only after the loop, since keys cannot be changed
			// while iterating m_methods.
			m_methods = methods;
			m_name = name;
		}
	}
}
