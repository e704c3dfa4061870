package org.wellevia.sql.meta.types;

import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * representation of a binary column 
 * representation of a long columns
 */
public interface Stream {

  /**
   * Returns a stream to read the value.
   * 
   * @return the binary object
   */
  public InputStream getInputStream() throws SQLException;  
  
  /**
   * Returns a writable output stream for storing large objects.
   * @return an output stream to write the large object to
   */
  public OutputStream getOutputStream() throws SQLException;
  /**
   * getJavaType maps LONGVARCHAR and LONGVARBINARY columns to this interface.
   */
  public boolean isAccessed() throws SQLException;
  
}
