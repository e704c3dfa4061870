package org.wellevia.data.sql.lob;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.sql.Blob;
import java.sql.SQLException;
import java.util.Arrays;

/**
 * Blob implementation that caches its data in a buffer and, when that
 * overflows, in a temporary file
 * 
 */
public class LobCache implements Blob {

    /**
     * Capacity of the in-memory buffer; once it fills, its contents are appended to a temporary
     * file.
     */
    static final int SIZE = 4096;

    /**
     * Count of valid buffer bytes, set on flush while no file is in use.
     */
    private int m_size;
    private File m_cache;
    /**
     * Running hash, updated with each block written to the file.
     */
    private int m_hashCode = 13;
    private ByteBuffer m_buf = ByteBuffer.allocateDirect(SIZE);

    /**
     * Construct an empty LobCache that can be used set data to
     */
    public LobCache() {
    }

    public InputStream getBinaryStream() throws SQLException {

        if (m_cache != null) {
            try {
                return new FileInputStream(m_cache);
            } catch (FileNotFoundException e) {
                throw new SQLException("Cache file "
                        + m_cache.getAbsolutePath() + " cannot be found");
            }
        }
        // Reads through its own view of the buffer from the start, so the position that writes use
        // and other reads see is not moved.
        final ByteBuffer data = m_buf.duplicate().position(0);
        return new InputStream() {
            public int read() throws IOException {
                return available() > 0 ? data.get() & 0xFF : -1;
            }

            public synchronized void reset() throws IOException {
                data.reset();
            }

            public int available() throws IOException {
                return m_size - data.position();
            }
        };
    }

    public byte[] getBytes(long pos, int length) throws SQLException {

        if (m_cache != null) {
            try {
                return readCache(pos, length);
            } catch (IOException e) {
                throw new SQLException(e.getMessage());
            }
        }
        // Reads from pos without moving the buffer position.
        byte[] bytes = new byte[length];
        m_buf.get((int) pos, bytes, 0, length);
        return bytes;
    }

    public long length() throws SQLException {
        return m_cache != null ? m_cache.length() : m_size;
    }

    public long position(Blob pattern, long start) throws SQLException {
        throw new SQLException(
                "LobCache only supports position(byte[],start)");
    }

    public long position(byte[] pattern, long start) throws SQLException {
        if (m_cache != null) {
            try {
                return findInCache(pattern, start);
            } catch (IOException e) {
                throw new SQLException(e.getMessage());
            }
        }
        byte[] data = new byte[m_size];
        m_buf.get(0, data);
        return find(data, m_size, pattern, start);
    }

    public OutputStream setBinaryStream(long pos) throws SQLException {

        // Sets the write position first; for a buffer-only cache, pos is honoured only when below
        // the current position.
        truncate(pos);
        return new OutputStream() {
            public void write(int b) throws IOException {
                m_buf.put((byte) b);
                // When the buffer is full it is spilled to the file and emptied, so memory use
                // stays at SIZE bytes.
                if (m_buf.remaining() < 1) {
                    synchronized (m_buf) {
                       writeCache();
                       m_buf.notify();
                    }
                }
            }
            public void flush() throws IOException {
                if (m_cache != null) {
                    writeCache();
                }
                else {
                    // Only in buffer mode does flush record the length; the position stays, so a
                    // second flush keeps it and further writes append.
                    m_size = m_buf.position();
                }
            }
            public void close() throws IOException {
                flush();
            }
        };
    }

    public int setBytes(long pos, byte[] bytes, int offset, int length)
            throws SQLException {

        try {
            OutputStream os = setBinaryStream(pos);
            os.write(bytes, offset, length);
            os.flush();
            return length;
        } catch (IOException e) {
            throw new SQLException(e.getMessage());
        }
    }

    public int setBytes(long pos, byte[] bytes) throws SQLException {

        return setBytes(pos, bytes, 0, bytes.length);
    }

    public void truncate(long length) throws SQLException {
        // A length can reach at most the file length plus one buffer; anything further throws.
        if (m_cache != null && length > m_cache.length() + m_buf.capacity()) {
           throw new SQLException("Cannot write beyond current location of "
                    + "buffer");
        }
        if (m_cache != null && length < m_cache.length()) {
            try {
                RandomAccessFile raf = new RandomAccessFile(m_cache, "rw");
                // truncate cache to new length, previous stuff is lost
                raf.setLength(length);
            } catch (IOException e) {
                throw new SQLException(
                        "Cannot set new starting point for OutputStream");
            }
        }
        else if (m_cache == null && length < m_buf.position()) {
            // repositions buffer
            m_buf.position((int) length);
        }
    }

    /**
     * Gets the position of the first occurence of pattern starting from start
     * 
     * @param pattern
     *            the data to look for
     * @param start
     *            location to start from previous to inputStream location
     * @return position
     * @throws IOException
     */
    private long findInCache(byte[] pattern, long start) throws IOException {

        long pos = 0;
        long offset = -1;
        long current = start;
        // Searches block by block from start; each block after the first starts again at the last
        // pattern.length - 1 bytes of the one before, so a match across two blocks is found too.
        FileInputStream fis = new FileInputStream(m_cache);
        byte[] data = new byte[SIZE];
        int read;

        try {
            // skip to starting position
            fis.skip(start);
            
            while ((read = fis.read(data)) != -1) {

                offset = find(data, read, pattern, 0);
                if (offset != -1) {
                    pos = current + offset;
                    break;
                }
                if (read < data.length || read < pattern.length) break;
                current += read - pattern.length + 1;
                fis.getChannel().position(current);
            }
        }
        finally {
            fis.close();
        }
        return offset != -1 ? pos : -1;
    }

    /**
     * Finds the first occurence of pattern in data starting at start and ending
     * at length. Position returned is relative to start
     * 
     * @param data
     * @param pattern
     * @param start
     * @return position relative to start, -1 if not found
     */
    private long find(byte[] data, int length, byte[] pattern, long start) {

        int found = 0;
        long pos = -1;
        // On a mismatch after a partial match the search starts again at the byte after that
        // match began, so in "aab" "ab" is found at 1.
        for (int x = (int) start; x < length; x++) {

            if (data[x] == pattern[found++]) {
                if (found == 1) pos = x;
                if (found >= pattern.length) {
                    return pos;
                }
            }
            else {
                if (found > 1) x = (int) pos;
                found = 0;
            }
        }
        return -1;
    }

    /**
     * Returns a byte[] from the specified position reading in length bytes of 
     * data.
     * 
     * @param pos
     * @param length
     * @return a byte[] from the specified position
     * @throws IOException
     */
    private byte[] readCache(long pos, int length) throws IOException {

        byte[] bytes = new byte[length];
        FileInputStream fis = new FileInputStream(m_cache);
        fis.skip(pos);
        fis.read(bytes);
        return bytes;
    }

    /**
     * Dumps the buffer contests out to the cache file writing at the end
     * of the file.
     * 
     * @throws IOException
     */
    private void writeCache() throws IOException {

        if (m_cache == null) {
            // The temp file is made on the first spill and removed at JVM exit or on finalize.
            m_cache = File.createTempFile("lob", ".tmp");
            m_cache.deleteOnExit();
        }
        RandomAccessFile fc = new RandomAccessFile(m_cache, "rw");
        // position at end of file for appending
        fc.seek(fc.length());
        byte[] b = new byte[m_buf.position()];
        m_buf.position(0);
        m_buf.get(b);
        // Each block adds its Arrays.hashCode to the running value, so the result depends on how
        // the data was split into blocks.
        m_hashCode += Arrays.hashCode(b);
        fc.write(b, 0 ,b.length);
        fc.close();     
        m_buf.clear();
   }

    protected void finalize() throws Throwable {

        if (m_cache != null) {
            if (m_cache.exists()) {
                m_cache.delete();
            }
        }
        super.finalize();
    }

    public int hashCode() {     
        // Without a file, the hash comes from the bytes held in the buffer.
        return m_cache != null ? m_hashCode : m_buf.duplicate().position(0).limit(m_size).hashCode();
    }   

    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        return new ByteArrayInputStream(getBytes(pos, (int) length));
    }

    /**
     * Removes the cache file; the data is no longer available after this.
     */
    public void free() throws SQLException {
        if (m_cache != null) {
            m_cache.delete();
        }
    }
}
