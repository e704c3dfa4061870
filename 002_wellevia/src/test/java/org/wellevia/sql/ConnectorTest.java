/*
 * Covers LocalConnector, which opens a JDBC connection from a driver class and URL, and
 * RemoteConnector, which takes a data source bound in JNDI. Both keep one connection until close.
 * A clone gets a connection of its own, and failures appear at getConnection as SQLException with
 * fixed messages. One test checks the server and database names that LocalConnector reads out of
 * different URL shapes. In-memory H2 databases stand in for real servers.
 */
package org.wellevia.sql;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

class ConnectorTest {

    @Test
    void localConnectorKeepsOneConnectionUntilClosed() throws SQLException {
        // The arguments are the driver class, URL, user and password; nothing is opened until
        // getConnection is called.
        LocalConnector connector = new LocalConnector("org.h2.Driver", "jdbc:h2:mem:local", "sa", "");
        Connection con = connector.getConnection();
        assertSame(con, connector.getConnection());
        assertTrue(con.isValid(1));

        // The clone keeps the settings, so it reports the same user, but it opens a separate
        // connection and is closed on its own.
        Connector copy = (Connector) connector.clone();
        assertNotSame(con, copy.getConnection());
        assertEquals("sa", copy.getUser());
        copy.close();

        // close closes the held connection, and the next getConnection opens a new one, which the
        // second close then closes.
        connector.close();
        assertTrue(con.isClosed());
        assertNotSame(con, connector.getConnection());
        connector.close();
    }

    @Test
    void localConnectorLoadsTheDriverFromAJarPath() throws SQLException {
        // The jar path comes from where the H2 driver class was loaded; passing it first makes the
        // connector load the driver from that path.
        String jar = new File(org.h2.Driver.class.getProtectionDomain().getCodeSource().getLocation().getPath())
                .getAbsolutePath();
        LocalConnector connector = new LocalConnector(jar, "org.h2.Driver", "jdbc:h2:mem:jar", "sa", "");
        assertTrue(connector.getConnection().isValid(1));
        connector.close();
    }

    @Test
    void unknownDriverFailsOnConnect() {
        // An unknown driver class is accepted by the constructor; the failure comes only when
        // connecting.
        LocalConnector connector = new LocalConnector("org.example.NoDriver", "jdbc:none:db", "sa", "");
        SQLException ex = assertThrows(SQLException.class, connector::getConnection);
        assertEquals("Cannot find driver", ex.getMessage());
    }

    @Test
    void urlPartsAreReadFromTheUrl() {
        LocalConnector h2 = new LocalConnector("org.h2.Driver", "jdbc:h2:tcp://localhost:9092/~/sales", "sa", "");
        assertEquals("localhost", h2.getServerName());
        assertEquals("sales", h2.getDbName());
        assertEquals("sa", h2.getUser());

        // In the Oracle thin form the host follows @ and is cut at its first dot, the database
        // follows the last colon, and the user reads back upper-cased as SCOTT.
        LocalConnector oracle = new LocalConnector("org.h2.Driver", "jdbc:oracle:thin:@dbhost.example.com:1521:ORCL", "scott", "x");
        assertEquals("dbhost", oracle.getServerName());
        assertEquals("ORCL", oracle.getDbName());
        assertEquals("SCOTT", oracle.getUser());

        // only a dot inside the host name shortens it, and an IP address stays whole
        assertEquals("localhost", new LocalConnector("org.h2.Driver", "jdbc:h2:tcp://localhost:9092/./sales.db", "sa", "").getServerName());
        // A host without a port or path is still read in full.
        assertEquals("10.0.0.5", new LocalConnector("org.h2.Driver", "jdbc:oracle:thin:@10.0.0.5:1521:ORCL", "sa", "").getServerName());
        assertEquals("dbhost", new LocalConnector("org.h2.Driver", "jdbc:h2:tcp://dbhost", "sa", "").getServerName());
    }

    @Test
    void remoteConnectorUsesTheDataSourceBoundInJndi() throws Exception {
        // Set as JVM-wide properties so the connector's own JNDI lookup sees the same in-memory
        // naming context as the binding made here.
        System.setProperty("java.naming.factory.initial", "org.osjava.sj.MemoryContextFactory");
        System.setProperty("org.osjava.sj.jndi.shared", "true");
        JdbcDataSource ds = new JdbcDataSource();
        ds.setURL("jdbc:h2:mem:remote");
        ds.setUser("sa");
        new InitialContext().rebind("SalesDataSource", ds);

        RemoteConnector connector = new RemoteConnector("SalesDataSource");
        // The user is unknown until a connection exists; afterwards it reads as SA although the
        // data source was given sa.
        assertNull(connector.getUser());
        Connection con = connector.getConnection();
        assertSame(con, connector.getConnection());
        assertEquals("SA", connector.getUser());
        connector.close();
        assertTrue(con.isClosed());

        // A name with no binding fails only at getConnection, with a fixed message.
        SQLException ex = assertThrows(SQLException.class, new RemoteConnector("NoSuchDataSource")::getConnection);
        assertEquals("Could not connect to database", ex.getMessage());
    }
}
