/*
 * Persists one user row by id and turns passwords into salted PBKDF2 hashes before they reach the
 * database. update writes every column in one statement, sending the password through hash, so
 * only the hash is stored; JiveForumTest's passwordIs splits the same format to verify it.
 */
package com.pririvia.forum.database;

import com.pririvia.forum.User;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.HexFormat;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Utilisateur en base (jiveuser) ; on n'y garde que l'empreinte PBKDF2 salee du mot de passe
 */
public class DbUser implements User
{
    /**
     * Written into each hash prefix, so a check takes the count from the stored value rather than
     * from this constant.
     */
    private static final int ITERATIONS = 600000;
    private static final SecureRandom RANDOM = new SecureRandom();
    private final long m_lId;

    DbUser(long lId)
    {
        m_lId = lId;
    }

    /** @return iterations$sel$empreinte (PBKDF2WithHmacSHA256, en hexadecimal) */
    static String hash(String sPassword)
    {
        // A null password gives a null hash, so update then writes null to the column.
        if (sPassword == null)
        {
            return null;
        }
        // A fresh random 16-byte salt per call makes two hashes of the same password differ.
        byte[] aSalt = new byte[16];
        RANDOM.nextBytes(aSalt);
        try
        {
            byte[] aHash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(sPassword.toCharArray(), aSalt, ITERATIONS, 256)).getEncoded();
            return ITERATIONS + "$" + HexFormat.of().formatHex(aSalt) + "$" + HexFormat.of().formatHex(aHash);
        }
        catch (GeneralSecurityException e)
        {
            // Reached only if the platform lacks the algorithm; wrapped unchecked so callers need
            // no throws clause.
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
