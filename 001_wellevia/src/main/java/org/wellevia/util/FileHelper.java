/*
 * Derives a bare file name from a path.
 */
package org.wellevia.util;

public class FileHelper {
    private static final String FILE_SEP = System.getProperty ("file.separator");

	private FileHelper () {
	}

	public static final String getNameWithoutExt (String name) {
		if (name == null)
			return null;
		
		String result = name;
		int pos = name.lastIndexOf (FILE_SEP);
		if (pos != -1)
			result = name.substring (pos+1);
		// Cuts at the first dot of the last path segment, so a/b.tar.gz gives b where the
		// separator is '/'.
		pos = result.indexOf ('.');
		if (pos != -1)
			result = result.substring (0, pos);
		return (result);
	}

}
