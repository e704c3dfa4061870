/*
 * Wraps a driver Clob when given one and otherwise keeps the text as bytes in a LobCache, falling
 * back to that cache when a write to the Clob throws SQLException. Text enters the cache through
 * String.getBytes. It comes back through new String or InputStreamReader, all using the platform
 * default charset. The ascii stream is the source of every character reader, and the cached bytes
 * also serve the Clob's own ascii stream. Once makeLobCache has run, m_clob is null and all calls
 * use the cache.
 */
package org.wellevia.data.sql.lob;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.sql.Clob;
import java.sql.SQLException;

/**
 * Basic Clob implementation
 * 
 */
public class ClobImpl implements Clob {
   
   /**
    * The wrapped Clob. It is null when built empty or after a fallback has copied its content into
    * m_internal.
    */
   private Clob m_clob;
   /**
    * Encoded text. It is null until the no-argument constructor or makeLobCache creates it.
    */
   private LobCache m_internal;
   
   public ClobImpl() {
      m_internal = new LobCache();
   }
   
   public ClobImpl(Clob clob) {
      this.m_clob = clob;
   }
   
   public InputStream getAsciiStream() throws SQLException {
      return m_clob != null ? m_clob.getAsciiStream() 
            : m_internal.getBinaryStream();      
   }
   
   /**
    * Both the wrapped and the cached content are decoded here with the default charset.
    */
   public Reader getCharacterStream() throws SQLException {
      return new InputStreamReader(getAsciiStream());
   }
   
   /**
    * In cache mode, pos and length are byte offsets into the cache.
    */
   public String getSubString(long pos, int length) throws SQLException {
      return m_clob != null ? m_clob.getSubString(pos, length)
             : new String(m_internal.getBytes(pos, length));         
   }
   
   public long length() throws SQLException {
      return m_clob != null ? m_clob.length() : m_internal.length();
   }
   
   /**
    * The pattern is encoded with the default charset and matched as bytes in cache mode.
    */
   public long position(String pattern, long start) throws SQLException {
      return m_clob != null ? m_clob.position(pattern, start) 
            : m_internal.position(pattern.getBytes(), start);
   }
   
   public long position(Clob pattern, long start) throws SQLException {
      // The pattern is read through its stream, which reads a driver's Clob and a cached one alike.
      try {
         return m_clob != null ? m_clob.position(pattern, start) 
               : m_internal.position(pattern.getAsciiStream().readAllBytes(), start);      
      } catch(IOException e) {
         throw new SQLException(e.getMessage());
      }
   }
   
   /**
    * OutputStreamWriter buffers characters, so they reach the target only when the writer is
    * flushed or closed.
    */
   public Writer setCharacterStream(long pos) throws SQLException {
      return new OutputStreamWriter(setAsciiStream(pos));       
   }
   
   public OutputStream setAsciiStream(long pos) throws SQLException {
      
      if (m_clob != null) {
         try {
            return m_clob.setAsciiStream(pos);
         } catch (SQLException e) {
            // fall back to the local cache
            return getInternalStream(pos);
         }            
      }
      return m_internal.setBinaryStream(pos);     
   }
   
   public int setString(long pos, String str) throws SQLException {
      
      if (m_clob != null) {
         try {
            return m_clob.setString(pos, str);
         } catch (SQLException e) {
            // fall back to the local cache
            return setInternalString(pos, str, 0, str.length());
         }            
      }
      return m_internal.setBytes(pos, str.getBytes(), 0, str.length());      
   }
   
   public int setString(long pos, String str, int beginIndex, int endIndex) 
         throws SQLException {
      
      if (m_clob != null) {
         try {
            return m_clob.setString(pos, str, beginIndex, endIndex);
         } catch (SQLException e) {
            // fall back to the local cache
            return setInternalString(pos, str, beginIndex, endIndex);
         }            
      }  
      // beginIndex and endIndex are substring bounds, and the whole encoded substring is written.
      // For example, setString(0, "hello", 1, 3) writes "el".
      return m_internal.setBytes(pos, str.substring(
            beginIndex,endIndex).getBytes());   
   }
   
   /**
    * A length below 0 or above the current length is ignored without error. For example,
    * truncate(8) on a 5-character Clob changes nothing.
    */
   public void truncate(long length) throws SQLException {

      if (m_clob != null) {

         if (length < 0 || length > m_clob.length()) {
            return;
         }

         try {
            m_clob.truncate(length);
            return;
         } catch (SQLException e) {
            // fall back to the local cache
            setInternalString(0, getSubString(1, (int) length), 0, (int) length);
         }
      }
      if (length < 0 || length > m_internal.length()) {
         return;
      } 
      // Setting bytes at 0 cuts the cache to 0, then rewrites its first length bytes.
      m_internal.setBytes(0, getSubString(0, (int) length).getBytes(), 0, 
            (int) length);
   }
   
   /**
    * In cache mode, the range is read as bytes and decoded with the default charset.
    */
   public Reader getCharacterStream(long pos, long length) throws SQLException {
      return m_clob != null ? m_clob.getCharacterStream(pos, length)
            : new InputStreamReader(m_internal.getBinaryStream(pos, length));
   }
   
   public void free() throws SQLException {
      if (m_clob != null) {
         m_clob.free();
      } else {
         m_internal.free();
      }
   }
   
   public int hashCode() {      
      // Every wrapping instance hashes to 13, while cached text hashes by its bytes.
      return m_clob != null ? 13 : m_internal.hashCode();
   }
   
   private OutputStream getInternalStream(long pos) throws SQLException {
      makeLobCache();
      return m_internal.setBinaryStream(pos);
   }
   
   /**
    * The current content is copied first, so the write lands on a full local copy. The return
    * value is the substring's character count.
    */
   private int setInternalString(long pos, String str, int beginIndex, 
         int endIndex) throws SQLException {
      
      makeLobCache();
      String sub = str.substring(beginIndex, endIndex);
      return m_internal.setBytes(pos, sub.getBytes(), 0, sub.length());
   }
   
   /**
    * Needs m_clob to be set. It copies the ascii stream in 4096-byte blocks into a new cache.
    */
   private synchronized void makeLobCache() throws SQLException {
      
      m_internal = new LobCache();
      // read in current byte stream to replicate
      byte buf[] = new byte[4096];
      int bytesRead = 0;
      OutputStream out = m_internal.setBinaryStream(0);
      InputStream in = m_clob.getAsciiStream();
      
      try {
         while ((bytesRead = in.read(buf)) != -1) {
            out.write(buf, 0, bytesRead);
         }
         out.close();
         in.close();
         // This runs only after a full copy. On an IOException, m_clob stays and calls still go to
         // the wrapped Clob.
         m_clob = null;
         
      } catch(IOException e) {
         throw new SQLException(e.getMessage());
      }
   }
}
