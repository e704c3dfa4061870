/*
 * Checks the LOB types that LobHelper creates: cached Clob and Blob objects holding data below and
 * above the in-memory limit, Stream objects that read their input at once or on first use, and
 * wrappers around the LOBs of an H2 result set. Two tests go through SqlCursor to show that local
 * LOB changes reach the table on update and do not affect delete, and that a stream not yet read
 * can be inserted. Positions in LobHelper's cached objects count from 0, while those in wrapped
 * result-set LOBs count from 1.
 */
package org.wellevia.data.sql.lob;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.wellevia.data.cursor.CursorData;
import org.wellevia.data.sql.cursor.SqlCursor;
import org.wellevia.sql.meta.types.Stream;

class LobTest {

    /** Below and above the 4096 bytes that LobCache keeps in memory */
    private static final int[] SIZES = { 100, 5000 };

    /**
     * Builds text that cycles through a to z, so the character at index i is 'a' plus i mod 26.
     */
    private static String text(int size) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size; i++)
            sb.append((char) ('a' + i % 26));
        return sb.toString();
    }

    /**
     * Reads the reader to its end and closes it.
     */
    private static String read(Reader reader) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c = reader.read(); c != -1; c = reader.read())
            sb.append((char) c);
        reader.close();
        return sb.toString();
    }

    @Test
    void cachedClobReadsBackWhatItsWriterWrote() throws Exception {
        for (int size : SIZES) {
            String text = text(size);
            Clob clob = LobHelper.createClob();
            Writer writer = clob.setCharacterStream(0);
            writer.write(text);
            writer.close();

            // The length is the number of characters written, and the loop reads twice to show the
            // content stays readable after a full read.
            assertEquals(size, clob.length());
            for (int i = 0; i < 2; i++) {
                assertEquals(text, read(clob.getCharacterStream()));
                // The substring starting at 30 spans ten characters and ends before index 40.
                assertEquals(text.substring(30, 40), clob.getSubString(30, 10));
            }
            assertEquals(text.substring(5, 8), read(clob.getCharacterStream(5, 3)));
        }
    }

    @Test
    void cachedBlobReadsBackWhatItsStreamWrote() throws Exception {
        for (int size : SIZES) {
            byte[] data = text(size).getBytes();
            Blob blob = LobHelper.createBlob();
            OutputStream os = blob.setBinaryStream(0);
            os.write(data);
            os.flush();
            os.close();

            assertEquals(size, blob.length());
            for (int i = 0; i < 2; i++) {
                assertArrayEquals(data, blob.getBinaryStream().readAllBytes());
                // At index 36, 36 mod 26 is 10, so the four bytes are k, l, m and n.
                assertArrayEquals("klmn".getBytes(), blob.getBytes(36, 4));
            }
            assertArrayEquals("fgh".getBytes(), blob.getBinaryStream(5, 3).readAllBytes());
            // "def" first occurs at index 3, and "zz" never occurs because z is always followed by
            // a.
            assertEquals(3, blob.position("def".getBytes(), 0));
            assertEquals(-1, blob.position("zz".getBytes(), 0));
            blob.free();
        }
    }

    @Test
    void positionFindsAMatchAfterAFalseStartAndAcrossBlocks() throws Exception {
        // Index 10 holds a 1 followed by another 1, a false start for the pattern {1, 2}, which
        // really begins at 11.
        byte[] data = new byte[5000];
        data[10] = 1;
        data[11] = 1;
        data[12] = 2;
        // across the first 4096-byte block of the cache file
        data[4094] = 3;
        data[4095] = 4;
        data[4096] = 5;
        // Both sizes keep indexes 10 to 12, so the match at 11 must be found both in memory and in
        // the cache file.
        for (int size : SIZES) {
            Blob blob = LobHelper.createBlob();
            blob.setBytes(0, java.util.Arrays.copyOf(data, size));
            assertEquals(11, blob.position(new byte[] { 1, 2 }, 0));
        }
        Blob blob = LobHelper.createBlob();
        blob.setBytes(0, data);
        // Only the full 5000 bytes contain the 3, 4, 5 that start at 4094 and end at 4096, past
        // the block boundary.
        assertEquals(4094, blob.position(new byte[] { 3, 4, 5 }, 0));
    }

    @Test
    void streamsHoldDataBeyondTheBuffer() throws Exception {
        byte[] data = text(5000).getBytes();

        // With true the stream counts as accessed immediately and can be read in full more than
        // once.
        Stream disconnected = LobHelper.createStream(new ByteArrayInputStream(data), true);
        assertTrue(disconnected.isAccessed());
        assertArrayEquals(data, disconnected.getInputStream().readAllBytes());
        assertArrayEquals(data, disconnected.getInputStream().readAllBytes());

        // With false nothing counts as accessed until the input stream is used; reading all 5000
        // bytes one by one and closing marks it as accessed.
        Stream connected = LobHelper.createStream(new ByteArrayInputStream(data), false);
        assertFalse(connected.isAccessed());
        InputStream in = connected.getInputStream();
        byte[] first = new byte[data.length];
        for (int i = 0; i < data.length; i++)
            first[i] = (byte) in.read();
        in.close();
        assertArrayEquals(data, first);
        assertTrue(connected.isAccessed());

        // Yields ten x characters and then fails, as a lost connection would.
        InputStream broken = new InputStream() {
            private int count;

            public int read() throws IOException {
                if (count++ < 10)
                    return 'x';
                throw new IOException("connection lost");
            }
        };
        // With true, the read failure comes out of createStream itself, as an SQLException.
        assertThrows(SQLException.class, () -> LobHelper.createStream(broken, true));

        // A stream made without input takes its bytes from what is written to its own output
        // stream.
        Stream empty = LobHelper.createStream();
        OutputStream os = empty.getOutputStream();
        os.write(data);
        os.close();
        assertArrayEquals(data, empty.getInputStream().readAllBytes());
    }

    @Test
    void connectedStreamServesTheSameBytesAgainAfterItsEnd() throws Exception {
        byte[] data = text(100).getBytes();
        Stream connected = LobHelper.createStream(new ByteArrayInputStream(data), false);
        InputStream in = connected.getInputStream();
        assertArrayEquals(data, in.readAllBytes());
        in.close();
        // After one full read and close, a new input stream yields the same 100 bytes again.
        assertArrayEquals(data, connected.getInputStream().readAllBytes());
    }

    @Test
    void changesLobsTheDatabaseWillNotWriteInTheirLocalCache() throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:change", "sa", "")) {
            con.createStatement().execute("CREATE TABLE NOTE(ID INT PRIMARY KEY, BODY CLOB, DATA BLOB)");
            // Both rows start with the same CLOB and BLOB: the first is used for the update, the
            // second for the delete.
            con.createStatement().execute("INSERT INTO NOTE VALUES (1, 'first text', X'0102030405'), (2, 'first text', X'0102030405')");
            SqlCursor cursor = new SqlCursor(con, "note", "SELECT ID, BODY, DATA FROM NOTE");
            List rows = cursor.retrieveList();

            CursorData first = (CursorData) rows.get(0);
            Blob blob = (Blob) first.getValue("DATA");
            Clob clob = (Clob) first.getValue("BODY");
            // Changing a LOB read through the cursor alters its local copy, and the new bytes read
            // back from position 0.
            blob.setBytes(0, new byte[] { 9, 9 });
            assertArrayEquals(new byte[] { 9, 9 }, blob.getBytes(0, 2));
            clob.setString(0, "FIRST");
            assertEquals("FIRST", clob.getSubString(0, 5));
            assertEquals(1, cursor.update(first));
            CursorData stored = (CursorData) cursor.retrieveList().get(0);
            // After the update the stored values show the change from position 1, the start of the
            // database LOB, matching position 0 of the local copy.
            assertArrayEquals(new byte[] { 9, 9 }, ((Blob) stored.getValue("DATA")).getBytes(1, 2));
            assertEquals("FIRST", ((Clob) stored.getValue("BODY")).getSubString(1, 5));

            CursorData second = (CursorData) rows.get(1);
            blob = (Blob) second.getValue("DATA");
            clob = (Clob) second.getValue("BODY");
            // Truncating shortens the local copies to 2 bytes and to the first five characters.
            blob.truncate(2);
            assertEquals(2, blob.length());
            clob.truncate(5);
            assertEquals("first", read(clob.getCharacterStream()));
            // the LOBs take no part in finding the row to delete
            assertEquals(1, cursor.delete(second));
        }

        Clob cached = LobHelper.createClob();
        cached.setString(0, "hello world");
        // Searching from index 4 finds "world" at index 6.
        assertEquals(6, cached.position("world", 4));
        // Writing from position 6 overwrites the five characters already there.
        Writer writer = cached.setCharacterStream(6);
        writer.write("WORLD");
        writer.close();
        assertEquals("hello WORLD", read(cached.getCharacterStream()));
    }

    @Test
    void aCursorInsertsAStreamNotReadYet() throws Exception {
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:stream", "sa", "")) {
            con.createStatement().execute("CREATE TABLE BIN(ID INT, DATA VARBINARY(200))");
            SqlCursor cursor = new SqlCursor(con, "bin", "SELECT ID, DATA FROM BIN");
            CursorData row = new CursorData("bin");
            row.setColumn(0, "ID", Integer.class, Integer.valueOf(1));
            // The stream is made with false, so it has not been read when insert runs, yet the
            // stored bytes match its input.
            row.setColumn(1, "DATA", Stream.class, LobHelper.createStream(new ByteArrayInputStream(text(100).getBytes()), false));
            assertEquals(1, cursor.insert(row));
            ResultSet rs = con.createStatement().executeQuery("SELECT DATA FROM BIN");
            rs.next();
            assertArrayEquals(text(100).getBytes(), rs.getBytes(1));
        }
    }

    @Test
    void wrapsTheLobsOfAResultSet() throws SQLException, IOException {
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:lob", "sa", "")) {
            con.createStatement().execute("CREATE TABLE DOC(ID INT, DATA BLOB, BODY CLOB)");
            PreparedStatement ps = con.prepareStatement("INSERT INTO DOC VALUES (1, ?, ?)");
            ps.setBytes(1, text(5000).getBytes());
            ps.setString(2, text(5000));
            ps.executeUpdate();

            ResultSet rs = con.createStatement().executeQuery("SELECT DATA, BODY FROM DOC");
            rs.next();
            // getBytes(2, 3) on the wrapper starts at the second byte, index 1 of the text, which
            // gives "bcd".
            Blob blob = LobHelper.createBlob(rs.getBlob(1));
            Clob clob = LobHelper.createClob(rs.getClob(2));
            assertEquals(5000, blob.length());
            assertArrayEquals(text(5000).getBytes(), blob.getBinaryStream().readAllBytes());
            assertArrayEquals("bcd".getBytes(), blob.getBytes(2, 3));
            assertEquals(5000, clob.length());
            assertEquals(text(5000), read(clob.getCharacterStream()));
            assertEquals("bcd", clob.getSubString(2, 3));
            assertEquals("bcd", read(clob.getCharacterStream(2, 3)));
            assertEquals(13, blob.hashCode());
            clob.free();

            // A null LOB wraps to an empty one of length 0.
            assertEquals(0, LobHelper.createBlob(null).length());
            assertEquals(0, LobHelper.createClob(null).length());
        }
    }
}
