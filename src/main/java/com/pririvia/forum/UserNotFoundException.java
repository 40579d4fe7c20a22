package com.pririvia.forum;

/** Levee quand l'utilisateur n'existe pas */
public class UserNotFoundException extends Exception
{
    public UserNotFoundException(String sMessage)
    {
        super(sMessage);
    }
}
