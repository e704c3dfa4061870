/*
 * Models one generated Java method or constructor and prints its source text. A constructor
 * records the modifiers, name, return type and parameter types, optionally paired with parameter
 * names. addException and invokeMethod then add to the throws clause and the body. write prints
 * the header, hands the body to the inherited write one indentation level deeper, and then closes
 * the brace. compareTo sorts constructors and static methods ahead of other members, then orders
 * by visibility score, name and parameter list.
 */
package org.wellevia.typewriter;

import java.io.PrintWriter;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

public class MethodTemplate extends ContentTemplate implements java.lang.Comparable {

    private String m_name;
    private String m_returnType;
    /**
     * Parameter types, printed in order; null means an empty parameter list.
     */
    private String[] m_params;
    /**
     * Parameter names, read at the same index as m_params; when null, write makes up the names
     * arg0, arg1 and so on.
     */
    private String[] m_paramValues;
    /**
     * Simple exception names in insertion order, without duplicates; created lazily on the first
     * addException call.
     */
    private ArrayList m_exceptions;
    private int m_modifiers;
    private boolean m_constructor;

    public MethodTemplate(ClassTemplate parent, int modifiers, String name, String returnType, String[] parameters) {
        setParent(parent);
        m_name = name;
        m_params = parameters;
        m_returnType = returnType;
        m_modifiers = modifiers;
    }

    /**
     * parameters[0] holds the types and parameters[1] holds the matching names. Both are read with
     * the same index, so parameters[1] must be at least as long as parameters[0].
     */
    public MethodTemplate(ClassTemplate parent, int modifiers, String name, String returnType, String[][] parameters) {
        setParent(parent);
        m_name = name;
        m_params = parameters[0];
        m_paramValues = parameters[1];
        m_returnType = returnType;
        m_modifiers = modifiers;
    }

    public void addException(String exception) {
        // The name is cut down to its simple form before the duplicate check, so
        // "java.io.IOException" and "IOException" are added only once.
        exception = TypeWriterHelper.getClassName(exception);
        if (m_exceptions == null) {
            m_exceptions = new ArrayList();
        }
        if (!m_exceptions.contains(exception)) {
            m_exceptions.add(exception);
        }
    }

    public void invokeMethod(String target, String name, Object parameters) {
        // Wraps the single argument in a one-element array, so it is printed as the only argument.
        invokeMethod(target, name, new Object[] { parameters });
    }

    /**
     * Adds one statement line built from toString of each argument. For arguments {"a", "b"} this
     * gives "target.name( a, b );". A null array gives "target.name();", but an empty array gives
     * "target.name(  );".
     */
    public void invokeMethod(String target, String name, Object[] arguments) {
        StringBuffer buf = new StringBuffer();
        buf.append(target).append(".").append(name);
        if (arguments == null) {
            buf.append("();");
        } else {
            buf.append("( ");
            for (int i = 0; i < arguments.length; i++) {
                buf.append(arguments[i].toString());
                if (i < arguments.length - 1) {
                    buf.append(", ");
                }
            }
            buf.append(" );");
        }
        m_content.add(buf.toString());
    }

    public void write(PrintWriter out, int shift) {
        // Four spaces per shift level; the closing brace reuses the same indentation so that it
        // lines up with the header.
        String sh = TypeWriterHelper.spaces(shift * 4);
        out.print(sh);
        out.print(TypeWriterHelper.getModifiers(m_modifiers));
        // Constructors print no return type; for other methods a null return type prints as void.
        if (!isConstructor()) {
            out.print(m_returnType == null ? "void" : m_returnType);
            out.print(" ");
        }
        out.print(m_name);
        // Types {"int","String"} with no names print "(int arg0, String arg1) ".
        if (m_params == null) {
            out.print("() ");
        } else {
            out.print("(");
            for (int i = 0; i < m_params.length; i++) {
                out.print(m_params[i]);
                if (m_paramValues == null) {
                    out.print(" arg" + i);
                } else {
                    out.print(" " + m_paramValues[i]);
                }
                if (i < m_params.length - 1) {
                    out.print(", ");
                }
            }
            out.print(") ");
        }

        // Two exceptions A and B print as "throws A, B " followed by the opening brace.
        if (m_exceptions != null && !m_exceptions.isEmpty()) {
            out.print("throws ");
            Object[] exceptions = m_exceptions.toArray();
            for (int i = 0; i < exceptions.length; i++) {
                out.print(exceptions[i]);
                if (i + 1 < exceptions.length) {
                    out.print(",");
                }
                out.print(" ");
            }
        }
        out.println("{");
        super.write(out, shift + 1);
        out.print(sh);
        out.println("}");
    }

    public boolean isConstructor() {
        return m_constructor;
    }

    public void setConstructor(boolean c) {
        m_constructor = c;
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    /**
     * Returns 1 for any argument that is not a MethodTemplate. Otherwise it compares the
     * getCompareValue scores first, then the names, then the parameter lists.
     */
    public int compareTo(Object arg) {

        int result = -1;
        if (arg instanceof MethodTemplate) {
            MethodTemplate other = (MethodTemplate) arg;

            result = getCompareValue(this) - getCompareValue(other);

            if (result == 0) {
                result = getName().compareTo(other.getName());
            }
            if (result == 0) {

                if (m_params != null) {

                    if (other.m_params == null) {
                        result = 1;
                    } else {
                        // A longer parameter list gives a negative result, so it sorts first.
                        // Lists of equal length are compared element by element, other against
                        // this, stopping at the first difference.
                        result = other.m_params.length - m_params.length;
                        if (result == 0) {
                            for (int i = 0; i < m_params.length; i++) {
                                result = other.m_params[i].compareTo(m_params[i]);
                                if (result != 0) {
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    // a method without parameters sorts before the other one, and equals another
                    // one without parameters
                    result = other.m_params == null ? 0 : -1;
                }
            }

        } else {
            result = 1;
        }
        return result;
    }

    /**
     * The lower score sorts first. For example, a public constructor scores 4, a public static
     * method scores 8 and a private instance method scores 8+4+1=13. Public and package-private
     * members get nothing from the last two checks, so among them private (1) sorts before
     * protected (2).
     */
    private int getCompareValue(MethodTemplate method) {
        int result = 0;
        if (!method.isConstructor()) {
            result += 8;
        }
        if (!Modifier.isStatic(method.m_modifiers)) {
            result += 4;
        }
        if (Modifier.isProtected(method.m_modifiers)) {
            result += 2;
        }
        if (Modifier.isPrivate(method.m_modifiers)) {
            result += 1;
        }
        return result;
    }

    public void setModifiers(int modifiers) {
        m_modifiers = modifiers;
    }

    public String getReturnType() {
        return m_returnType;
    }

    public void setReturnType(String type) {
        m_returnType = type;
    }

}
