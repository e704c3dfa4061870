package org.wellevia.data.sql.lob;

import java.io.InputStream;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

import org.wellevia.sql.meta.types.Stream;

/**
 * Contains helper methods to create Blob, Clob and Stream  
 * 
 */
public class LobHelper {

    /**
     * Creates an empty access method designated Clob for 
     * use over a JDBC compliant connection that is not suitable
     * for storing data returned from a request.
     * @return Clob the clob instance
     */
    public final static Clob createClob() {
        // Has a local cache and no backing Clob, so data is only kept in this process.
        return new ClobImpl();
    }
    
    /**
     * Creates an access method designated Clob for use over
     * a JDBC compliant connection over data returned from a request.
     * @param holder the clob in the ResultSet
     * @return Clob the clob instance that contains data 
     */
    public final static Clob createClob(Clob holder) {
        // A null holder gives an empty local Clob instead of a wrapper around null.
        return holder == null ? new ClobImpl() : new ClobImpl(holder);
    }

    /**
     * Creates an empty access method designated Blob for use
     * over a JDBC compliant connection that is not suitable
     * for storing data returned from a request.
     * @return Blob the blob instance
     */
    public final static Blob createBlob() {
        return new BlobImpl();
    }
    
    /**
     * Creates an access method designated Blob for use over
     * a JDBC compliant connection over data returned from a request.
     * @param holder the blob in the ResultSet
     * @return Blob the blob instance that contains data 
     */
    public final static Blob createBlob(Blob holder) {
        // A null holder gives an empty local Blob instead of a wrapper around null.
        return holder == null ? new BlobImpl() : new BlobImpl(holder);
    }

    /**
     * Creates a stream over the given data.
     * @param is the data that should be streamed
     * @param disconnected whether the data is cached completely right away
     * @return Stream a custom stream  
     * @throws SQLException when the data cannot be cached completely
     */
    public final static Stream createStream(InputStream is, 
            boolean disconnected) throws SQLException {
        // Disconnected reads all of is now; connected reads it only as the caller consumes it.
        if (disconnected) {
            DisconnectedStream stream = new DisconnectedStream();
            stream.cacheStream(is);
            return stream;
        }
        return new ConnectedStream(is);
    }

    /**
     * Creates an empty stream that is not suitable
     * for storing data returned from a request.
     * @return Stream a custom stream  
     */
    public final static Stream createStream() {
        // Empty and disconnected, so written data is kept in the local cache.
        return new DisconnectedStream();
    }
}
