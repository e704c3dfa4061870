/*
 * Wraps a driver Blob when given one and otherwise keeps the bytes in a LobCache. Each read goes
 * to m_blob whenever it is set, else to the cache. Writes try the wrapped Blob first. If it throws
 * SQLException, its current content is copied into a new LobCache and m_blob is set to null, so
 * every later call, reads included, uses that copy.
 */
package org.wellevia.data.sql.lob;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.SQLException;

/**
 * Basic Blob implementation
 * 
 */
public class BlobImpl implements Blob {

    /**
     * The wrapped Blob. It is null when built empty or after makeLobCache has moved the data into
     * m_internal.
     */
    private Blob m_blob;
    /**
     * Local copy of the data. It is null while a wrapped Blob is in use, and is created only by
     * the no-argument constructor or by makeLobCache.
     */
    private LobCache m_internal;

    public BlobImpl() {
        m_internal = new LobCache();
    }

    /**
     * No cache is made here; one is built only if a write to blob throws.
     */
    public BlobImpl(Blob blob) {
        m_blob = blob;
    }

    public InputStream getBinaryStream() throws SQLException {
        return m_blob != null ? m_blob.getBinaryStream()
                : m_internal.getBinaryStream();
    }

    public byte[] getBytes(long pos, int length) throws SQLException {
        return m_blob != null ? m_blob.getBytes(pos, length) : m_internal
                .getBytes(pos, length);
    }

    public long length() throws SQLException {
        return m_blob != null ? m_blob.length() : m_internal.length();
    }

    public long position(byte[] pattern, long start) throws SQLException {
        return m_blob != null ? m_blob.position(pattern, start) : m_internal
                .position(pattern, start);
    }

    public long position(Blob pattern, long start) throws SQLException {
        // LobCache only searches byte arrays, so the pattern Blob is read whole first, through its
        // stream, which reads a driver's Blob and a cached one alike.
        try {
            return m_blob != null ? m_blob.position(pattern, start) : m_internal
                    .position(pattern.getBinaryStream().readAllBytes(), start);
        } catch (IOException e) {
            throw new SQLException(e.getMessage());
        }
   }

    public OutputStream setBinaryStream(long pos) throws SQLException {
        // The wrapped Blob's SQLException is swallowed. The content is copied locally and the
        // returned stream writes into that copy, so the wrapped Blob gets no further writes from
        // this object.
        if (m_blob != null) {
            try {
                return m_blob.setBinaryStream(pos);
            } catch (SQLException e) {
                // fall back to the local cache
                return getInternalStream(pos);
            }
        }
        return m_internal.setBinaryStream(pos);
    }

    public int setBytes(long pos, byte[] bytes) throws SQLException {
        if (m_blob != null) {
            try {
                return m_blob.setBytes(pos, bytes);
            } catch (SQLException e) {
                // fall back to the local cache
                return setInternalBytes(pos, bytes, 0, bytes.length);
            }
        }
        return m_internal.setBytes(pos, bytes, 0, bytes.length);
    }

    public int setBytes(long pos, byte[] bytes, int offset, int length)
            throws SQLException {

        if (m_blob != null) {
            try {
                return m_blob.setBytes(pos, bytes, offset, length);
            } catch (SQLException e) {
                // fall back to the local cache
                return setInternalBytes(pos, bytes, offset, length);
            }
        }
        return m_internal.setBytes(pos, bytes, offset, length);
    }

    public void truncate(long length) throws SQLException {
        if (m_blob != null) {
            // The fallback reads from position 1, as JDBC Blob positions start there, while
            // LobCache is read from index 0 in cache mode below.
            try {
                m_blob.truncate(length);
                return;
            } catch (SQLException e) {
                // fall back to the local cache
                setInternalBytes(0, getBytes(1, (int) length), 0, (int) length);
            }
        }
        // Setting bytes at 0 truncates the cache to 0 first, then rewrites the first length bytes.
        // For example, truncate(3) on 10 cached bytes leaves bytes 0 to 2.
        m_internal.setBytes(0, getBytes(0, (int) length), 0, (int) length);
    }

    public InputStream getBinaryStream(long pos, long length) throws SQLException {
        return m_blob != null ? m_blob.getBinaryStream(pos, length)
                : m_internal.getBinaryStream(pos, length);
    }

    /**
     * Only the object in use is freed. After a fallback that is the cache, which deletes its
     * temporary file if one was made.
     */
    public void free() throws SQLException {
        if (m_blob != null) {
            m_blob.free();
        } else {
            m_internal.free();
        }
    }

    /**
     * Every wrapping instance hashes to 13. Cached data hashes by content through LobCache.
     */
    public int hashCode() {
        return m_blob != null ? 13 : m_internal.hashCode();
    }

    /**
     * The copy is made before the stream opens, and opening it at pos cuts the copy back to pos.
     */
    private OutputStream getInternalStream(long pos) throws SQLException {
        makeLobCache();
        return m_internal.setBinaryStream(pos);
    }

    private int setInternalBytes(long pos, byte[] bytes, int offset, int length)
            throws SQLException {

        makeLobCache();
        return m_internal.setBytes(pos, bytes, offset, length);
    }

    /**
     * Needs m_blob to be set. It copies the wrapped Blob's whole stream into a new cache in
     * 4096-byte blocks.
     */
    private synchronized void makeLobCache() throws SQLException {

        m_internal = new LobCache();
        // read in current byte stream to replicate
        byte buf[] = new byte[4096];
        int bytesRead = 0;
        OutputStream out = m_internal.setBinaryStream(0);
        InputStream in = m_blob.getBinaryStream();

        try {
            while ((bytesRead = in.read(buf)) != -1) {
                out.write(buf, 0, bytesRead);
            }
            // Closing flushes the cache stream. That records the copied length in buffer mode, or
            // appends the last block to the file, before any read.
            out.close();
            in.close();
            // This line is reached only after a full copy. On an IOException, m_blob stays set, so
            // calls keep going to the wrapped Blob.
            m_blob = null;
        } catch (IOException e) {
            throw new SQLException(e.getMessage());
        }
    }
}
