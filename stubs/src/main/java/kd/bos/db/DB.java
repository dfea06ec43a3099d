package kd.bos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.h2.jdbcx.JdbcConnectionPool;

import kd.bos.exception.KDException;

/**
 * Stand-in for the host platform's database access: JDBC on one H2 database. The URL comes from
 * the system property gai.db.url (default: a file database under ./data). At first connection the
 * host's tables (host_schema.sql) and then the module's (gai_schema.sql) are created. SQL runs as
 * written.
 */
public class DB {

    private static final String[] SCHEMAS = {"host_schema.sql", "gai_schema.sql"};

    private static volatile JdbcConnectionPool pool;

    public static Connection getConnection() throws SQLException {
        if (pool == null) {
            synchronized (DB.class) {
                if (pool == null) {
                    String url = System.getProperty("gai.db.url", "jdbc:h2:file:./data/gai");
                    JdbcConnectionPool p = JdbcConnectionPool.create(url, "sa", "");
                    try (Connection c = p.getConnection(); Statement st = c.createStatement()) {
                        for (String schema : SCHEMAS) {
                            st.execute("RUNSCRIPT FROM 'classpath:/" + schema + "' CHARSET 'UTF-8'");
                        }
                    }
                    pool = p;
                }
            }
        }
        return pool.getConnection();
    }

    /**
     * The route is ignored here, and every call uses the single H2 pool, whereas the host
     * platform's DB chooses the database by route.
     */
    public static int update(DBRoute route, String sql, Object[] params) {
        try (Connection c = getConnection(); PreparedStatement ps = prepare(c, sql, params)) {
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }

    public static boolean execute(DBRoute route, String sql, Object[] params) {
        try (Connection c = getConnection(); PreparedStatement ps = prepare(c, sql, params)) {
            return ps.execute();
        } catch (SQLException e) {
            throw new KDException(e.getMessage());
        }
    }

    public static <T> T query(DBRoute route, String sql, ResultSetHandler<T> handler) {
        return query(route, sql, new Object[0], handler);
    }

    public static <T> T query(DBRoute route, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (Connection c = getConnection(); PreparedStatement ps = prepare(c, sql, params);
             ResultSet rs = ps.executeQuery()) {
            return handler.handle(rs);
        } catch (KDException e) {
            throw e;
        } catch (Exception e) {
            throw new KDException(e.getMessage());
        }
    }

    private static PreparedStatement prepare(Connection c, String sql, Object[] params) throws SQLException {
        PreparedStatement ps = c.prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
        return ps;
    }
}
