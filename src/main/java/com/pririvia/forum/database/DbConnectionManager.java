/*
 * Opens JDBC connections from settings loaded once when the class is initialised, and runs
 * parameterised statements on a fresh connection for each call. update and ids both bind their
 * arguments through prepare. Each closes its statement and connection before returning and turns
 * any SQLException into an unchecked RuntimeException.
 */
package com.pririvia.forum.database;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;
import java.util.stream.LongStream;

/**
 * Connexions a la base du forum, selon database.properties (jdbc.url, jdbc.user, jdbc.password) ;
 * sert aux classes du forum et aux servlets (HttpServletSGBD). Pas de pool : une connexion par appel.
 */
public class DbConnectionManager
{
    private static final Properties PROPERTIES = new Properties();

    static
    {
        // If reading the properties or loading the driver fails, ExceptionInInitializerError is
        // thrown and the class cannot be used afterwards.
        try (InputStream oIn = DbConnectionManager.class.getResourceAsStream("/database.properties"))
        {
            PROPERTIES.load(oIn);
            // Loads the PostgreSQL driver class so DriverManager can find a driver for jdbc.url.
            Class.forName("org.postgresql.Driver");
        }
        catch (IOException | ClassNotFoundException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static Connection getConnection() throws SQLException
    {
        return DriverManager.getConnection(PROPERTIES.getProperty("jdbc.url"),
            PROPERTIES.getProperty("jdbc.user"), PROPERTIES.getProperty("jdbc.password"));
    }

    /** Execute une mise a jour, ecrite aussitot en base */
    static void update(String sSql, Object... aParams)
    {
        try (Connection oCon = getConnection(); PreparedStatement oStmt = prepare(oCon, sSql, aParams))
        {
            oStmt.executeUpdate();
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    /** @return la premiere colonne des lignes de la requete */
    static long[] ids(String sSql, Object... aParams)
    {
        // All rows are read into an array before the connection closes. A query with no rows gives
        // an empty array, which callers use as a not-found test.
        try (Connection oCon = getConnection(); PreparedStatement oStmt = prepare(oCon, sSql, aParams);
             ResultSet oRs = oStmt.executeQuery())
        {
            LongStream.Builder oIds = LongStream.builder();
            while (oRs.next())
            {
                oIds.add(oRs.getLong(1));
            }
            return oIds.build().toArray();
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    private static PreparedStatement prepare(Connection oCon, String sSql, Object[] aParams) throws SQLException
    {
        PreparedStatement oStmt = oCon.prepareStatement(sSql);
        for (int i = 0; i < aParams.length; ++i)
        {
            // JDBC numbers parameters from 1, so argument i fills placeholder i+1. setObject lets
            // the driver pick the SQL type from the Java type.
            oStmt.setObject(i + 1, aParams[i]);
        }
        return oStmt;
    }
}
