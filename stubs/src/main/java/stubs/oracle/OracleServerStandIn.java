// Stand-in for the company's Oracle server: H2 in Oracle mode on 127.0.0.1:1521 (see below).
package stubs.oracle;

import org.h2.tools.RunScript;
import org.h2.tools.Server;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Stands in for the company's Oracle server, which the app reaches through ArpaDatabaseServer at
 * jdbc:oracle:thin:@IP:1521:Orcl. It is H2 in Oracle compatibility mode, served by H2's own TCP
 * server on port 1521 of the loopback interface, so the server setting 127.0.0.1 reaches it. The
 * database is the in-memory Orcl, created and filled by stubs/oracle/schema.sql (read relative to
 * the working directory, which is the project root under Maven). The stand-in of
 * oracle.jdbc.driver.OracleDriver hands the app's connections on to it.
 */
public class OracleServerStandIn {

    private static final int PORT = 1521;
    private static final String SID = "Orcl";
    // The login that ArpaDatabaseServer uses.
    public static final String USER = "db_user";
    public static final String PASSWORD = "YOUR_DB_PASSWORD";
    private static final String SCHEMA_SCRIPT = "stubs/oracle/schema.sql";

    private static Server server;
    // Keeps the in-memory database alive while the server runs.
    private static Connection keeper;

    /**
     * Starts the TCP server and creates Orcl afresh from the schema script. Does nothing when it
     * is already running.
     */
    public static synchronized void start() throws SQLException, IOException {
        if (server != null) {
            return;
        }
        // H2 reads this when it first loads; without it the server listens on every interface.
        System.setProperty("h2.bindAddress", "127.0.0.1");

        // The port is taken first, so a busy port fails before the database exists.
        server = Server.createTcpServer("-tcpPort", String.valueOf(PORT), "-tcpDaemon").start();

        Properties login = new Properties();
        login.setProperty("user", USER);
        login.setProperty("password", PASSWORD);
        keeper = org.h2.Driver.load().connect("jdbc:h2:mem:" + SID + ";MODE=Oracle;DB_CLOSE_DELAY=-1", login);
        try (Reader script = Files.newBufferedReader(Paths.get(SCHEMA_SCRIPT), StandardCharsets.UTF_8)) {
            RunScript.execute(keeper, script);
        }
    }

    /**
     * Stops the server and drops the database, so the next start begins from the script again.
     */
    public static synchronized void stop() throws SQLException {
        if (server == null) {
            return;
        }
        server.stop();
        server = null;
        try (Statement statement = keeper.createStatement()) {
            statement.execute("SHUTDOWN");
        }
        keeper.close();
        keeper = null;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Oracle stand-in (H2, MODE=Oracle) listening on 127.0.0.1:" + PORT + ", SID " + SID);
        // The server threads are daemons, so the main thread keeps the process alive.
        Thread.currentThread().join();
    }
}
