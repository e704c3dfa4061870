package org.wellevia.util;

public class FileHelper
{
  private FileHelper() {}

  private static final String FILE_SEP = System.getProperty("file.separator");

  /**
   * strip the path and the extension from a file name
   * @param fileName the file name
   * @return the bare name
   */
  public final static String getNameWithoutExt(String fileName) {
    if(fileName == null)
      return null;

    String name = fileName;

    // stripout path
    int idx = fileName.lastIndexOf(FILE_SEP);
    // Only the last separator counts, so every directory level is removed.
    if(idx != -1)
      name = fileName.substring(idx+1);

    // stripout extension
    idx = name.indexOf('.');
    if(idx != -1)
      name = name.substring(0,idx);

    return name;
  }
}
