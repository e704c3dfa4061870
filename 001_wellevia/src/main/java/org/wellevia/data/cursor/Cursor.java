package org.wellevia.data.cursor;

import java.util.List;

import org.wellevia.data.Condition;
import org.wellevia.data.DataException;

/**
 * A named set of rows that can be retrieved and written back.
 */
public abstract class Cursor {
    private String m_name;
    /** The columns and their types, built on first retrieve */
    protected CursorData m_prototype;

    /**
     * Only the name is set here; m_prototype stays null until a subclass builds it.
     */
    public Cursor(String name) {
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public abstract CursorData retrieve(Condition cond) throws DataException;

    public abstract List retrieveList(Condition cond) throws DataException;

    public abstract CursorData getProtoType() throws DataException;

    /**
     * The writes return the number of rows they affected, which is 1 for a single row.
     */
    public abstract int insert(CursorData cd) throws DataException;

    public abstract int update(CursorData cd) throws DataException;

    public abstract int delete(CursorData cd) throws DataException;
}
