/*
 * Maps one SQL SELECT onto the Cursor contract: rows are read into copies of a column prototype,
 * and changes go back as UPDATE, DELETE and INSERT statements built from the select's FROM text
 * and the row's own columns. The prototype comes from result-set metadata, either through a
 * one-row probe query or on the first retrieve, and is cached in the inherited m_prototype.
 * Positional values given through addParameter are checked against the number of '?' in the select
 * before they are bound. Each statement goes into the shared m_prep field and is closed in a
 * finally block, so one instance serves one call at a time. Loaded rows carry a checksum of their
 * hash, which update uses to find the matching row again.
 */
package org.wellevia.data.sql.cursor;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.wellevia.data.Condition;
import org.wellevia.data.DataException;
import org.wellevia.data.cursor.Cursor;
import org.wellevia.data.cursor.CursorData;
import org.wellevia.data.sql.SqlCondition;
import org.wellevia.data.sql.lob.LobHelper;
import org.wellevia.log.Logger;
import org.wellevia.sql.meta.SelectDescriptor;
import org.wellevia.sql.meta.TypesInfo;
import org.wellevia.sql.meta.types.Stream;
import org.wellevia.util.StringHelper;

/**
 * Without a connection from the constructor, setConnection must be called before any query,
 * because every statement and the TypesInfo are made from m_con.
 */
public class SqlCursor extends Cursor {
    /**
     * Parsed select whose parts (columns, FROM, WHERE, GROUP BY, HAVING, ORDER BY) each builder
     * puts back together; its full text also decides how many parameters must be bound.
     */
    protected SelectDescriptor m_select;
    /**
     * Holds the statement of the call in progress; update depends on retrieveList replacing and
     * closing it before the UPDATE is prepared into it.
     */
    protected PreparedStatement m_prep;
    protected Connection m_con;
    /**
     * Holds values in placeholder order, the value for placeholder i at index i-1; a null entry
     * marks a position not bound yet.
     */
    private ArrayList m_parameters;
    /**
     * Created from m_con on first use and then kept, so a later setConnection does not replace it.
     */
    private TypesInfo m_typeInfo;
    /** Set with the prototype for "Oracle" when the result has LONG or LONG RAW columns; the query is then executed again before the rows are read */
    private boolean m_resultClosed;

    /**
     * Leaves m_con unset; it has to be supplied with setConnection before any retrieve, prototype
     * or write.
     */
    public SqlCursor(String name, String select) {
        super(name);
        m_select = new SelectDescriptor(select);
    }

    public SqlCursor(Connection con, String name, String select) {
        super(name);
        m_con = con;
        m_select = new SelectDescriptor(select);
    }

    @Override
	public CursorData retrieve(Condition cond) throws DataException {
        // Runs the full retrieve and keeps only the first row; retrieveList gives null for an
        // empty result, so null is returned here too.
        List result = retrieveList(cond);
        if(result==null)
            return null;
        return (CursorData)result.get(0);
    }

    /**
     * Fills a clone of the prototype from the current result row; CursorData indexes start at zero
     * while JDBC columns start at one, hence i + 1.
     */
    protected CursorData getObject(CursorData p,ResultSet rs) throws SQLException {
        CursorData cd = (CursorData)p.clone();
        cd.setRowNo(rs.getRow());
        for(int i=0;i < cd.getColumnCount();i++) {
            // LOB columns are wrapped through LobHelper instead of keeping the driver's objects;
            // the stream column also receives the m_resultClosed flag.
            if (cd.getColumnType(i) == Blob.class) {
                cd.setValue(i, LobHelper.createBlob((Blob)rs.getObject(i + 1)));
            } else if (cd.getColumnType(i) == Clob.class) {
                cd.setValue(i, LobHelper.createClob((Clob)rs.getObject(i + 1)));
            } else if (cd.getColumnType(i) == Stream.class) {
                cd.setValue(i, LobHelper.createStream(rs.getBinaryStream(i + 1),m_resultClosed));
            } else {
                cd.setValue(i, rs.getObject(i + 1));
            }
        }
        // This checksum, taken right after loading, is what update later compares with the hash of
        // each freshly read row to find this row again.
        cd.setChecksum(cd.hashCode());
        return cd;
    }

    @Override
	public CursorData getProtoType() throws DataException {
        // Returns a full clone, so callers can fill it without altering the cached prototype.
        if(m_prototype!=null)
            return m_prototype.cloneAll();

        ResultSet rs;
        try {
            // Builds a probe query from columns, FROM and WHERE plus the database's one-row limit
            // clause, only to read the result metadata.
            StringBuffer query= new StringBuffer();
            query.append(m_select.getColumns()).append(m_select.getFrom());
            if(m_select.getWhere()!=null)
                query.append(m_select.getWhere());
            String limit = getTypeInfo().getLimitRows(1);
            // If the query text already contains WHERE anywhere, the first WHERE in the limit
            // clause becomes AND so the limit joins the existing condition.
            if(query.indexOf("WHERE")!=-1)
                limit = limit.replaceFirst("WHERE","AND");
            query.append(limit);
            // GROUP BY is appended after the limit clause, so the limit's condition comes before
            // the grouping.
            if(m_select.getGroupBy()!=null)
                query.append(" ").append(m_select.getGroupBy());

            String sSql = query.toString();
            // The probe runs with no bound values: every question mark turns into the literal
            // NULL, leaving columns and types intact. Example: WHERE ID = ? becomes WHERE ID =
            // NULL.
            if(getPlaceHolderCount()>0)
                sSql = sSql.replaceAll("\\?","NULL");
            m_prep = m_con.prepareStatement(sSql);
            rs = m_prep.executeQuery();
            // Only the metadata is used; on this first call the cached prototype itself is
            // returned, not a clone, and m_resultClosed gets set as a side effect.
            return getProtoType(rs.getMetaData());
        }catch(SQLException ce) {
            throw new DataException(DataException.RETRIEVE_FAILED,ce);
        }finally {
            try {
                if (m_prep!=null) m_prep.close();
            }catch(SQLException e) {}
        }
    }

    /**
     * Retrieves with the cursor's own select and bound parameters.
     */
    public List retrieveList() throws DataException {
        return retrieveList(null);
    }

    @Override
	public List retrieveList(Condition cond) throws DataException {
        ResultSet rs;
        Vector rows=new Vector();
        CursorData p=null;
        try{
            StringBuffer query= new StringBuffer();

            // With no condition, the whole select text is prepared and getPreparedStatement binds
            // the cursor's parameters, capping the result at 5000 rows.
            if(cond==null)
                m_prep = getPreparedStatement(m_con,m_select.toString());
            else {
                if(cond!=null && cond instanceof SqlCondition) {
                    SqlCondition tempCond = (SqlCondition)cond;
                    // The condition gets the select's tail (WHERE, GROUP BY, HAVING, ORDER BY, in
                    // that order) as its prepared query and the cursor's parameters at positions 1
                    // onward, then prepares the statement with columns and FROM as its head;
                    // getParameters throws if a placeholder is still unbound.
                    if(!StringHelper.isEmpty(m_select.getWhere()))
                        query.append(m_select.getWhere());
                    if(m_select.getGroupBy()!=null)
                        query.append(m_select.getGroupBy());
                    if(m_select.getHaving()!=null)
                        query.append(m_select.getHaving());
                    if(m_select.getOrderBy()!=null)
                        query.append(m_select.getOrderBy());
                    if(query.length()>0) {
                        tempCond.setPreparedQuery(query.toString());
                    }
                    ArrayList params = getParameters();
                    for(int i=0;params!=null && i < params.size();i++)
                    {
                        tempCond.addParameter(i+1,params.get(i));
                    }
                    m_prep = tempCond.getPreparedStatement(m_con,new StringBuffer().append(m_select.getColumns()).append(m_select.getFrom()).toString());
                }
            }
            rs = m_prep.executeQuery();
            // The prototype is built from this result's metadata on the first retrieve and reused
            // by every later one.
            p= this.getProtoType(rs.getMetaData());
            // Oracle specific, see m_resultClosed: execute the query again before reading the rows
            if(m_resultClosed) {
                rs.close();
                rs= m_prep.executeQuery();
            }
            while(rs.next())
                rows.add(getObject(p,rs));
            rs.close();
            // An empty result yields null rather than an empty list; retrieve and update both test
            // for that.
            if(rows.isEmpty())
                return null;
        }catch(SQLException ce) {
            throw new DataException(DataException.RETRIEVE_FAILED,ce);
        }finally {
            try {
                if (m_prep!=null) m_prep.close();
            }catch(SQLException e) {}
        }
        return rows;
    }

    /**
     * @return the number of rows updated
     */
    @Override
	public int update(CursorData cd)throws DataException {
        List list;
        CursorData uCd;
        try{
            StringBuffer updater = new StringBuffer();

            // The table name is the text after the first FROM in the FROM part, e.g. " FROM
            // PATIENT" gives "PATIENT". Every column of cd is set, in column order.
            updater.append("UPDATE ").append(m_select.getFrom().substring(m_select.getFrom().indexOf("FROM")+4).trim());
            updater.append(" SET ");

            for(int i=0;i < cd.getColumnCount();i++) {
                if(i!=0)
                    updater.append(", ");
                updater.append(cd.getColumn(i)).append(" = ?");
            }
            updater.append(" WHERE ");

            // Re-reads every row with the cursor's select; this also replaces and closes m_prep,
            // so the UPDATE can only be prepared after this lookup.
            list=retrieveList(null);
            // find the current row matching the checksum of the data
            uCd=null;boolean checkSumVerified=false;
            // A current row matches when its hash equals the checksum cd received when loaded; if
            // none matches, an SQLException reports the cursor as no longer valid.
            for(int i=0;list!=null && i < list.size();i++) {
                uCd=(CursorData)list.get(i);
                if(uCd.hashCode()==cd.getChecksum()) {
                    checkSumVerified=true;
                    break;
                }
            }
            int idx=0;
            if(!checkSumVerified || uCd.getChecksum()!= cd.getChecksum()) {
                    throw new SQLException("cursor is no longer valid");
            }

            boolean wherePar=false;
            // The WHERE identifies the row by its current values: non-null plain columns as = ?,
            // null columns as IS NULL with no parameter, and non-null LOB and stream columns left
            // out.
            for(int i=0;i < uCd.getColumnCount();i++) {
                if(uCd.getValue(i)!=null) {
                    if(uCd.getColumnType(i)!=Clob.class && uCd.getColumnType(i)!=Blob.class && uCd.getColumnType(i)!=Stream.class) {
                        if(wherePar)
                            updater.append(" AND ");
                        updater.append(uCd.getColumn(i)).append(" = ?");
                        wherePar=true;
                    }
                }else {
                    if(wherePar)
                        updater.append(" AND ");
                    updater.append(uCd.getColumn(i)).append(" IS NULL");
                    wherePar=true;
                }
            }
            Logger.println(updater.toString(), Logger.DEBUG);
            m_prep = m_con.prepareStatement(updater.toString());
            // SET values take positions 1 to n in cd's column order; a null is bound as SQL NULL
            // with the type TypesInfo maps from the column's Java type.
            for(int i=0;i < cd.getColumnCount();i++) {
                if(cd.getValue(i)==null && !(cd.getValue(i) instanceof Stream && ((Stream)cd.getValue(i)).isAccessed()))
                    m_prep.setNull(i+1,getTypeInfo().getDataType(cd.getColumnType(i)));
                else {
                    if(cd.getColumnType(i)==Clob.class) {
                        m_prep.setCharacterStream(i+1,((Clob)cd.getValue(i)).getCharacterStream());
                    }else if(cd.getColumnType(i)==Blob.class) {
                        m_prep.setBinaryStream(i+1,((Blob)cd.getValue(i)).getBinaryStream());
                    }else if(cd.getColumnType(i)==Stream.class) {
                        m_prep.setBinaryStream(i+1,((Stream)cd.getValue(i)).getInputStream());
                    }
                    else
                        m_prep.setObject(i+1,cd.getValue(i));
                }
            }

            // WHERE values follow from n + 1, skipping exactly the columns that got IS NULL or
            // were left out. Example: three columns, current row (5, null, 'A'): SET binds 1 to 3,
            // WHERE binds 5 at 4 and 'A' at 5.
            for(int i=0;i < uCd.getColumnCount();i++) {
                if(uCd.getValue(i)!=null && uCd.getColumnType(i)!=Clob.class && uCd.getColumnType(i)!=Blob.class && uCd.getColumnType(i)!=Stream.class)
                    m_prep.setObject(idx++ +1+cd.getColumnCount(),uCd.getValue(i));
            }
            int current = m_prep.executeUpdate();
            m_prep.close();
            // The checksum moves to the values just written, so a later update of the same object
            // compares against them.
            cd.setChecksum(cd.hashCode());
            return current;
        }catch(SQLException ce) {
            throw new DataException(DataException.UPDATE_FAILED,ce);
        }finally {
            try {
                if (m_prep!=null) m_prep.close();
            }catch(SQLException e) {}
        }
    }

    /**
     * @return the number of rows deleted
     */
    @Override
	public int delete(CursorData cd)throws DataException {
        try{
            StringBuffer deleter = new StringBuffer();

            // The FROM part of the select is appended unchanged after DELETE.
            deleter.append("DELETE ").append(m_select.getFrom());
            deleter.append(" WHERE ");

            // Every column but the LOB and Stream ones takes part in the match, as in update, with
            // null values rendered as IS NULL and given no parameter. The binding loop below
            // therefore advances idx only for the non-null values that are matched.
            boolean wherePar=false;
            for(int i=0;i < cd.getColumnCount();i++) {
                if(cd.getValue(i)!=null && (cd.getColumnType(i)==Clob.class || cd.getColumnType(i)==Blob.class || cd.getColumnType(i)==Stream.class))
                    continue;
                if(wherePar)
                    deleter.append(" AND ");
                wherePar=true;
                if(cd.getValue(i)!=null)
                    deleter.append(cd.getColumn(i)).append("= ?");
                else
                    deleter.append(cd.getColumn(i)).append(" IS NULL");
            }
            Logger.println(deleter.toString(),Logger.DEBUG);
            m_prep = m_con.prepareStatement(deleter.toString());
            for(int i=0,idx=1;i < cd.getColumnCount();i++)
                if(cd.getValue(i)!=null && cd.getColumnType(i)!=Clob.class && cd.getColumnType(i)!=Blob.class && cd.getColumnType(i)!=Stream.class)
                    m_prep.setObject(idx++,cd.getValue(i));
            // Returns the driver's count; every row equal to cd in all compared columns is
            // deleted, so duplicates go together.
            return m_prep.executeUpdate();
        }catch(SQLException ce) {
            throw new DataException(DataException.DELETE_FAILED, ce);
        }finally {
            try {
                if (m_prep!=null) m_prep.close();
            }catch(SQLException e) {}
        }
    }

    /**
     * @return the number of rows inserted
     */
    @Override
	public int insert(CursorData cd)throws DataException {
        try{
            StringBuffer inserter = new StringBuffer();

            // Derives the table name the same way as update.
            inserter.append("INSERT INTO ").append(m_select.getFrom().substring(m_select.getFrom().indexOf("FROM")+4).trim());
            inserter.append(" ( ");

            // Only columns with a non-null value are named; the placeholder loop and the binding
            // loop skip the same columns, so names, question marks and positions stay in step.
            // Example: values (7, null, 'B') name the first and third columns, with two question
            // marks bound at 1 and 2.
            for(int i=0,ii=0;i < cd.getColumnCount();i++) {
                if(cd.getValue(i)!=null) {
                    if(ii++!=0)
                        inserter.append(", ");
                    inserter.append(cd.getColumn(i));
                }
            }
            inserter.append(" ) VALUES ( ");
            for(int i=0,ii=0;i < cd.getColumnCount();i++) {
                if(cd.getValue(i)!=null || (cd.getValue(i) instanceof Stream && ((Stream)cd.getValue(i)).isAccessed())) {
                    if(ii++!=0)
                        inserter.append(", ");
                    inserter.append("?");
                }
            }
            inserter.append(" )");
            Logger.println(inserter.toString(), Logger.DEBUG);
            m_prep = m_con.prepareStatement(inserter.toString());
            int idx=0;
            for(int i=0;i < cd.getColumnCount();i++) {
                if(cd.getValue(i)!=null) {
                    if(cd.getColumnType(i)==Clob.class)
                        m_prep.setCharacterStream(++idx,((Clob)cd.getValue(i)).getCharacterStream());
                    else if(cd.getColumnType(i)==Blob.class)
                        m_prep.setBinaryStream(++idx,((Blob)cd.getValue(i)).getBinaryStream());
                    // a stream is bound as a stream whether or not it has been read yet
                    else if(cd.getColumnType(i)==Stream.class)
                        m_prep.setBinaryStream(++idx,((Stream)cd.getValue(i)).getInputStream());
                    else
                        m_prep.setObject(++idx,cd.getValue(i));
                }
    }
            int current = m_prep.executeUpdate();

            m_prep.close();
            // As after update, the checksum is taken from the values just inserted.
            cd.setChecksum(cd.hashCode());
            return current;
        }catch(SQLException ce) {
            throw new DataException(2,ce);
        }finally {
            try {
                if (m_prep!=null) m_prep.close();
            }catch(SQLException e) {}
        }
    }

    /**
     * The primitive overloads box the value and pass it on to addParameter(int, Object).
     */
    public void addParameter(int i,int obj) {
        addParameter(i,new Integer(obj));
    }

    public void addParameter(int i,long obj) {
        addParameter(i,new Long(obj));
    }

    public void addParameter(int i,double obj) {
        addParameter(i,new Double(obj));
    }

    /**
     * Positions are 1-based like JDBC placeholders. Any java.util.Date, subclasses included,
     * becomes a Timestamp of the same milliseconds, so the time of day is kept.
     */
    public void addParameter(int i,Object obj) {
        if(obj instanceof Date)
            obj=new Timestamp(((Date)obj).getTime());
        if(m_parameters==null)
            m_parameters = new ArrayList();
            // A null value is stored as the string "NULL" and is bound as SQL NULL.
            if(obj==null)
                obj = "NULL";
            // When index i is beyond the current size, the value is inserted at position i-1; the
            // positions before it not given yet are held by null, which counts as not bound.
            if(m_parameters.size()<i) {
                m_parameters.ensureCapacity(getPlaceHolderCount());
                // Example: with an empty list, addParameter(3, x) leaves [null, null, x], and
                // getParameters rejects it until positions 1 and 2 are bound.
                while(m_parameters.size()<i-1)
                    m_parameters.add(null);
                m_parameters.add(i-1,obj);
            } else {
                // An index already inside the list overwrites its value, so binding the same
                // position twice keeps the last value.
                m_parameters.set(i-1,obj);
            }
    }

    /**
     * Empties the bound values so every placeholder has to be bound again before the next
     * retrieve; the list only exists once addParameter has run.
     */
    public void reset() {
        m_parameters.clear();
    }

    /**
     * Returns a copy for binding. Once any parameter was added, the list must hold one non-null
     * entry per '?' in the select or an SQLException is thrown; with none ever added it returns an
     * empty list without checking.
     */
    private ArrayList getParameters() throws SQLException {
        ArrayList r=new ArrayList();
        if(m_parameters!=null) {
            if(m_parameters.size()!=getPlaceHolderCount() || m_parameters.contains(null))
                throw new SQLException("DataC: Not all variables bound");
            r.addAll(m_parameters);

        }
        return r;
    }

    /**
     * Counts every '?' character in the full select text, wherever it stands; a null or empty text
     * gives -1, which getProtoType() treats as having no placeholders.
     */
    private int getPlaceHolderCount() {
        if(m_select.toString()==null ||m_select.toString().length()==0)
            return -1;
        int count=0;
        for(int pos = m_select.toString().indexOf('?');pos!=-1;pos = m_select.toString().indexOf('?',pos+1))
            count++;
        return count;
    }

    /**
     * Entries equal to the string "NULL", which addParameter stores for null, are bound with
     * setNull; a string parameter whose text is NULL is bound the same way.
     */
    public PreparedStatement getPreparedStatement(Connection con,String sql) throws SQLException {
        Logger.println(sql,Logger.DEBUG);
        PreparedStatement prep = con.prepareStatement(sql);
        prep.setMaxRows(5000);
        ArrayList params = getParameters();
        for(int i=0;i < params.size();i++)
        {
            if("NULL".equals(params.get(i)))
                prep.setNull(i+1,Types.NULL);
            else
                prep.setObject(i+1,params.get(i));
        }
        return prep;
    }

    public void setConnection(Connection con) {
        m_con= con;
    }

    /**
     * Builds the prototype once: column labels, Java types from TypesInfo, and as each value a
     * BigDecimal reading digits.decimals that describes the column size, not data.
     */
    protected CursorData getProtoType(ResultSetMetaData sqlProto) throws SQLException {
        if(m_prototype==null) {
            m_prototype = new CursorData(getName());
            for(int i=0;i < sqlProto.getColumnCount();i++) {
                int precision=0;
                try{
                    // A NumberFormatException from the driver leaves precision at 0, which falls
                    // back to the display size below.
                    precision = sqlProto.getPrecision(i+1);
                }catch(NumberFormatException ee) {}
                m_prototype.setColumn(i,sqlProto.getColumnLabel(i+1));
                m_prototype.setColumnType(i,getTypeInfo().getJavaType(sqlProto.getColumnType(i+1),precision,sqlProto.getScale(i+1)));
                // The flag is only raised when the database reports its product name as "Oracle"
                // and a column is LONGVARCHAR or LONGVARBINARY. Like the prototype, it stays for
                // every later retrieve.
                if((sqlProto.getColumnType(i + 1) == Types.LONGVARCHAR || sqlProto.getColumnType(i + 1) == Types.LONGVARBINARY) &&
                    "Oracle".equals(this.m_con.getMetaData().getDatabaseProductName())) {
                    m_resultClosed= true;
                }

                // Example: precision 10 with scale 2 gives 10.2; precision 0 with display size 20
                // and scale 0 gives 20.0; a negative display size gives Integer.MAX_VALUE; a
                // negative scale counts as 0 decimals.
                int decimals = sqlProto.getScale(i+1)>0?sqlProto.getScale(i+1):0;
                int colSize = sqlProto.getColumnDisplaySize(i+1);
                int digi;
                if(precision!=0)
                    digi = precision;
                else
                    if(colSize<0)
                        digi=Integer.MAX_VALUE;
                    else
                        digi = colSize;
                m_prototype.setValue(i,new BigDecimal(""+digi+"."+decimals));
            }
        }
        return m_prototype;
    }

    public String toString() {
        // Returns the full select text, the same text getPlaceHolderCount scans.
        return m_select.toString();
    }

    public Connection getConnection() {
        return this.m_con;
    }

    public SelectDescriptor getSelect() {
        return this.m_select;
    }

    private TypesInfo getTypeInfo() {
        // Needs m_con to be set on the first call, since the TypesInfo made then is kept.
        if(m_typeInfo == null)
            m_typeInfo = new TypesInfo(m_con);
        return m_typeInfo;
    }
}
