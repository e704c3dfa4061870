/*
 * Builds a try statement with one or more catch clauses and an optional finally block. The first
 * catch clause is fixed at construction and returned by getDefaultException. createException
 * appends further catch clauses in order, and createFinally replaces any earlier finally block.
 * write prints "try {", then the inherited body one level deeper, then each catch clause and the
 * finally block back at the try's own level.
 */
package org.wellevia.typewriter;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class TryTemplate extends ContentTemplate {
    private List m_exceptions;
    private BlockTemplate m_final;

    public TryTemplate(Class clazz) {
        this(clazz.getName());
    }

    public TryTemplate(String exceptionClassName) {
        // The catch blocks hang below this try, so their imports reach whatever parent it is
        // given later.
        ExceptionTemplate defExc = new ExceptionTemplate(exceptionClassName);
        defExc.setParent(this);
        m_exceptions = new ArrayList();
        m_exceptions.add(defExc);
    }

    public void write(PrintWriter out, int shift) {
        String sh = TypeWriterHelper.spaces(shift * 4);
        out.print(sh);
        out.println("try {");

        // The body goes one level in, and shift - 1 brings the catch and finally blocks back to
        // the try's level.
        shift++;
        super.write(out, shift);
        for (int i = 0; i < m_exceptions.size(); i++) {
            ExceptionTemplate exc = (ExceptionTemplate) m_exceptions.get(i);
            exc.write(out, shift - 1);
            out.print(sh);
            // A closing brace follows only the last catch clause. With a finally block the line is
            // left open, so the finally text follows the brace.
            if (i == m_exceptions.size() - 1) {
                if (m_final == null) {
                    out.println("}");
                } else {
                    out.print("}");
                }
            }
        }
        if (m_final != null) {
            m_final.write(out, shift - 1);
        }
    }

    public ExceptionTemplate getDefaultException() {
        // Index 0 always exists because the constructor adds the default catch clause.
        return (ExceptionTemplate) m_exceptions.get(0);
    }

    public ExceptionTemplate createException(String excName) {
        ExceptionTemplate res = new ExceptionTemplate(excName);
        res.setParent(this);
        m_exceptions.add(res);
        return res;
    }

    public BlockTemplate createFinally() {
        // Calling this again discards the previous finally block; only the most recent one is
        // written.
        BlockTemplate res = new BlockTemplate("finally");
        m_final = res;
        return res;
    }

}
