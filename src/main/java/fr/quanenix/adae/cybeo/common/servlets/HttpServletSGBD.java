package fr.quanenix.adae.cybeo.common.servlets;

import com.pririvia.forum.database.DbConnectionManager;

import java.sql.Connection;
import java.sql.SQLException;

import javax.servlet.http.HttpServlet;

/**
 * Servlet qui accede a la base de donnees
 */
public class HttpServletSGBD extends HttpServlet
{
    /** @return une connexion a la base, ou null si aucune n'est possible */
    protected Connection getConnection()
    {
        try
        {
            return DbConnectionManager.getConnection();
        }
        catch (SQLException e)
        {
            System.err.println("HttpServletSGBD.getConnection : pb = " + e);
            return null;
        }
    }

    protected void freeConnection(Connection oCon)
    {
        try
        {
            oCon.close();
        }
        catch (SQLException e)
        {
            System.err.println("HttpServletSGBD.freeConnection : pb = " + e);
        }
    }
}
