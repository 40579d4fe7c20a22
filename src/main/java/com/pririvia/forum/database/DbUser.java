package com.pririvia.forum.database;

import com.pririvia.forum.User;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Utilisateur en base (jiveuser) ; on n'y garde que l'empreinte SHA-256 du mot de passe
 */
public class DbUser implements User
{
    private final long m_lId;

    DbUser(long lId)
    {
        m_lId = lId;
    }

    static String hash(String sPassword)
    {
        if (sPassword == null)
        {
            return null;
        }
        try
        {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(sPassword.getBytes(StandardCharsets.UTF_8)));
        }
        catch (NoSuchAlgorithmException e)
        {
            throw new IllegalStateException(e);
        }
    }

    public long getID()
    {
        return m_lId;
    }

    public void setName(String sName)
    {
        DbConnectionManager.update("update jiveuser set name = ? where userid = ?", sName, m_lId);
    }

    public void update(String sLogin, String sName, String sPassword, String sEmail)
    {
        DbConnectionManager.update("update jiveuser set username = ?, name = ?, passwordhash = ?, email = ? where userid = ?",
            sLogin, sName, hash(sPassword), sEmail, m_lId);
    }
}
