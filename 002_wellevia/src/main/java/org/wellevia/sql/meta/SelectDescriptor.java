/*
 * Cuts a select statement into clause strings by searching an upper-cased copy for keywords, from
 * ORDER BY back to SELECT. Each clause runs from its keyword to the start of the clause found
 * after it, and keeps the keyword and the original letter case.
 */
package org.wellevia.sql.meta;

import org.wellevia.util.StringHelper;

/**
 *  Splits an SQL select statement into its clauses
 */
public class SelectDescriptor {
    /**
     * Slot 0 holds the whole statement, and slots 1 to 6 hold SELECT, FROM, WHERE, GROUP BY,
     * HAVING and ORDER BY; a missing clause stays null.
     */
    private String[] m_sqlKeys;
    
    public SelectDescriptor( String sql ) {
        m_sqlKeys = new String[7];
        parse ( sql );
    }
    
    public String toString(){
        return m_sqlKeys[0];
    }
    
    public String getColumns(){
        return m_sqlKeys[1];
    }
    
    public String getFrom(){
        return m_sqlKeys[2];
    }
    
    public String getWhere(){
        return m_sqlKeys[3];
    }
    
    public String getGroupBy(){
        return m_sqlKeys[4];
    }
    
    public String getHaving(){
        return m_sqlKeys[5];
    }
    
    public String getOrderBy(){
        return m_sqlKeys[6];
    }
    
    
    
    
    private void parse(String sql ) {
        if( sql == null )return;
        
        // Upper-cased character by character, so every offset found in usql also fits sql.
        char[] chars = sql.toCharArray();
        for( int i = 0; i < chars.length; i++ ) chars[i] = Character.toUpperCase( chars[i] );
        String usql = new String( chars );
        int pos = usql.length();
        
        // Example: for select a from t where x=1 order by a, ORDER BY at 26 fills slot 6, and
        // WHERE at 16 gives where x=1 with its trailing space.
        pos = parsePart(usql, sql, "ORDER BY", 6,  pos);
        pos = parsePart(usql, sql, "HAVING",   5,  pos);
        pos = parsePart(usql, sql, "GROUP BY", 4,  pos);
        pos = parsePart(usql, sql, "WHERE",    3,  pos);
        pos = parsePart(usql, sql, "FROM",     2,  pos);
        pos = parsePart(usql, sql, "SELECT",   1,  pos);
        
        
        m_sqlKeys[0] = sql;
    }
    
    
    /**
     * Only the first occurrence counts, moved past the first bracketed group if it falls inside
     * it. A key at or after pos is ignored.
     */
    private int parsePart(String usql, String sql, String key, int idx,  int pos) {
        
        int c = usql.indexOf(key);
        
        //skip a key found inside the first bracketed part
        int bs = usql.indexOf('(');
        int be = StringHelper.matchBracket(bs, usql);
        
        if ( be != -1 && bs < c && be > c ){
            c = usql.indexOf(key,be);
        }
        
        if( c >= 0 && c < pos ) {
            
            m_sqlKeys[idx] = sql.substring(c, pos);
            pos = c;
        }
        
        return pos;
    }
    
}
