/*
 * Holds its data entirely in a LobCache. cacheStream copies the whole source in up front, so
 * getInputStream reads only the cache and never the source. getOutputStream rewrites the cache
 * from position 0, dropping what was there.
 */
package org.wellevia.data.sql.lob;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import org.wellevia.sql.meta.types.Stream;

/**
 * A disconnected Stream implementation
 * 
 */
public class DisconnectedStream implements Stream {    
   
   /**
    * Set by both constructors and never cleared.
    */
   private LobCache m_cache; 
   
   public DisconnectedStream() {
      m_cache = new LobCache();
   }
   
   /**
    * The source is read to its end and closed before the constructor returns.
    */
   public DisconnectedStream(InputStream is) throws SQLException {
      m_cache = new LobCache();
      cacheStream(is);
   }
   
   public InputStream getInputStream() throws SQLException {
      return m_cache.getBinaryStream();
   }
   
   public OutputStream getOutputStream() throws SQLException {
       return m_cache.setBinaryStream(0);
   }
   
   /**
    * The data is always local, so this is true even when the cache is empty.
    */
   public boolean isAccessed() throws SQLException {
      return true;
   }
   
   /**
    * Copies in 4096-byte blocks and closes the source. A read failure is thrown as a
    * SQLException, so truncated data is never served as complete.
    */
   void cacheStream(InputStream is) throws SQLException {
      
      try {
         byte buf[] = new byte[4096];
         int bytesRead = 0;
         OutputStream out = m_cache.setBinaryStream(0);

         while ((bytesRead = is.read(buf)) != -1) {
            out.write(buf, 0, bytesRead);
         }
         out.close();
         is.close();
      }
      catch(IOException e) {
         throw new SQLException(e.getMessage());
      }        
   }
          
   public int hashCode() {
      // The cache is never null, so the hash always comes from the cached bytes.
      return m_cache != null ? m_cache.hashCode() : 13;
   } 
}
