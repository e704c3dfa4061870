/*
 * Gives access to a source InputStream that is read lazily. The first getInputStream hands out a
 * stream that copies each byte it reads into a LobCache. From then on, getInputStream reads that
 * cache instead of the source. The empty constructor starts with a cache, which getOutputStream
 * fills.
 */
package org.wellevia.data.sql.lob;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

import org.wellevia.sql.meta.types.Stream;

/**
 * A connected Stream implementation
 * 
 */
public class ConnectedStream implements Stream {    
   
   private InputStream m_is;
   private LobCache m_cache;
   
   public ConnectedStream() {
      m_cache = new LobCache();
   }
   
   public ConnectedStream(InputStream is) {
      this.m_is = is;
   }
   
   public InputStream getInputStream() throws SQLException {
      
      // After the first call, only what the first reader consumed and closed is available here.
      if (m_cache != null) {
         return m_cache.getBinaryStream();
      }
      // copy the source stream into the cache while it is read
      if (m_cache == null) {
         m_cache = new LobCache();
      }
      final OutputStream os = m_cache.setBinaryStream(0);
      // Only read() is overridden, so bulk reads go through it one byte at a time, as
      // InputStream's defaults do.
      return new InputStream() {

         public int read() throws IOException {
            
            int read =  m_is.read();
            // Every byte read is also written to the cache; the -1 end marker is not.
            if (read != -1)
               os.write(read);
            return read;
         }
         // Closing records the cached length. The source m_is is not closed here.
         public void close() throws IOException {
            os.close();
         }   
      };
   }
  
   public OutputStream getOutputStream() throws SQLException {
       if (m_cache == null) {
            m_cache = new LobCache();
       }
       return m_cache.setBinaryStream(0);
   }

   /**
    * This stays false until a flushed cache holds at least one byte.
    */
   public boolean isAccessed() throws SQLException {
       return m_cache != null && m_cache.length() > 0;
   }

   public int hashCode() {
      return m_cache != null ? m_cache.hashCode() : 13;
   } 
}
