package com.pririvia.forum;

/** Levee quand l'utilisateur n'a pas le droit d'agir sur le forum */
public class UnauthorizedException extends Exception
{
    public UnauthorizedException(String sMessage)
    {
        super(sMessage);
    }
}
