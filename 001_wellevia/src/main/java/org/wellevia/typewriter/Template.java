/*
 * Contract for a printable code template that knows its enclosing template and accepts import
 * names.
 */
package org.wellevia.typewriter;

import java.io.PrintWriter;

public interface Template {

    void write(PrintWriter out, int shift);

    Template getParent();

    void setParent(Template parent);

    void addImport(String name);

}
