/*
 * Static string helpers used when templates print source text. They cut qualified names down to
 * simple names, turn modifier flags into keywords, add quotes around literals and make indentation
 * strings.
 */
package org.wellevia.typewriter;

import java.lang.reflect.Modifier;
import java.util.Arrays;

public class TypeWriterHelper {

    public static final String getClassName(Class clazz) {
        if(clazz == null) {
        	return null;
        }
        return getClassName(clazz.getName());
    }

    /**
     * Null or empty input gives null. "java.util.List" becomes "List", and a name with no dot is
     * returned unchanged.
     */
    public static final String getClassName(String name) {
    	if(name == null || name.length() == 0) {
    		return null;
    	}	
        int idx = name.lastIndexOf('.');
        
        if(idx > -1) {
        	// add 1 to remove '.' at idx
            return name.substring(idx + 1);
        } 
        return name;
    }

    /**
     * At most one access keyword is printed, checked in the order private, public, protected.
     * final and static follow, each with a trailing space. For example, public static final flags
     * give "public final static ".
     */
    public static String getModifiers(int mods) {
        StringBuffer buf = new StringBuffer();
        if (Modifier.isPrivate(mods)) {
            buf.append("private ");
        } else if (Modifier.isPublic(mods)) {
            buf.append("public ");
        } else if (Modifier.isProtected(mods)) {
            buf.append("protected ");
        }
        if (Modifier.isFinal(mods)) {
            buf.append("final ");
        }
        if (Modifier.isStatic(mods)) {
            buf.append("static ");
        }
        return buf.toString();
    }

    /**
     * The input is trimmed, then quotes are added only where missing, for example  abc" becomes
     * "abc"; null, empty or blank input gives null.
     */
    public static String makeString(String s) {
    	if(s != null && s.trim().length() != 0) {
    		StringBuffer buf = new StringBuffer(s.trim());
    		if(buf.charAt(0) != '"') {
    			buf.insert(0, '"');
    		}
    		if(buf.charAt(buf.length() - 1) != '"') {
    			buf.append('"');
    		}
    		return buf.toString();
    	}
    	return null;
    }
    
    public static final String spaces(int count) {
        // A negative count throws NegativeArraySizeException from the array allocation.
        final char[] chars = new char[count];
        Arrays.fill(chars, ' ');
        return new String(chars);
    }

}
