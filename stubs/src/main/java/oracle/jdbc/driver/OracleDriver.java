// Stand-in for Oracle's thin JDBC driver (no Oracle server can be had here): hands connections on
// to the H2 server of stubs.oracle.OracleServerStandIn (see below).
package oracle.jdbc.driver;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stands in for Oracle's thin JDBC driver, which ORMLite loads by this class name for a
 * jdbc:oracle: URL. A connection to jdbc:oracle:thin:@HOST:PORT:SID is handed on to the H2 TCP
 * server at the same host and port (stubs.oracle.OracleServerStandIn), database mem:SID in Oracle
 * mode, with the same user and password.
 */
public class OracleDriver implements Driver {

    private static final String URL_PREFIX = "jdbc:oracle:thin:";

    static {
        try {
            DriverManager.registerDriver(new OracleDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        // @HOST:PORT:SID
        String[] address = url.substring(URL_PREFIX.length()).replaceFirst("^@", "").split(":");
        if (address.length != 3) {
            throw new SQLException("Unsupported Oracle URL (expected jdbc:oracle:thin:@HOST:PORT:SID): " + url);
        }
        String h2Url = "jdbc:h2:tcp://" + address[0] + ":" + address[1] + "/mem:" + address[2] + ";MODE=Oracle";
        return org.h2.Driver.load().connect(h2Url, info);
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(URL_PREFIX);
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 11;
    }

    @Override
    public int getMinorVersion() {
        return 2;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
