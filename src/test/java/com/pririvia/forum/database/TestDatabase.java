/*
 * Test helpers that go straight to the database through DbConnectionManager: reset reruns the
 * schema script, execute runs any SQL text, and rows flattens a query result into one string for
 * assertEquals.
 */
package com.pririvia.forum.database;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.StringJoiner;

/**
 * Base des tests : recharge schema.sql, execute du SQL et lit les lignes des tables
 */
public class TestDatabase
{
    public static void reset() throws Exception
    {
        // The whole script goes to a single execute call on one statement.
        execute(new String(TestDatabase.class.getResourceAsStream("/schema.sql").readAllBytes(), StandardCharsets.UTF_8));
    }

    public static void execute(String sSql) throws SQLException
    {
        try (Connection oCon = DbConnectionManager.getConnection(); Statement oStmt = oCon.createStatement())
        {
            oStmt.execute(sSql);
        }
    }

    /** @return les lignes de la requete : colonnes separees par |, lignes par ; */
    public static String rows(String sSql) throws SQLException
    {
        try (Connection oCon = DbConnectionManager.getConnection(); Statement oStmt = oCon.createStatement();
             ResultSet oRs = oStmt.executeQuery(sSql))
        {
            StringJoiner oRows = new StringJoiner(";");
            while (oRs.next())
            {
                StringJoiner oRow = new StringJoiner("|");
                // Each column is read as text and a SQL null is added as the word null; no rows
                // gives an empty string, and rows (1, t) and (10, f) give 1|t;10|f.
                for (int i = 1; i <= oRs.getMetaData().getColumnCount(); ++i)
                {
                    oRow.add(oRs.getString(i));
                }
                oRows.add(oRow.toString());
            }
            return oRows.toString();
        }
    }
}
