package fr.quanenix.adae.cybeo.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class BlobManager
{
    /**
     * Copie sur le flux le large object de la colonne.
     * PostgreSQL ne lit un large object que dans une transaction : on en ouvre une si besoin.
     */
    public static void destockeBlob(ResultSet oResultSet, String sColumn, OutputStream oOut) throws SQLException, IOException
    {
        Connection oCon = oResultSet.getStatement().getConnection();
        boolean bAutoCommit = oCon.getAutoCommit();
        oCon.setAutoCommit(false);
        try
        {
            Blob oBlob = oResultSet.getBlob(sColumn);
            try (InputStream oIn = oBlob.getBinaryStream())
            {
                oIn.transferTo(oOut);
            }
            oBlob.free();
        }
        finally
        {
            // revenir en auto-commit termine la transaction ouverte ici
            oCon.setAutoCommit(bAutoCommit);
        }
    }
}
