package com.pririvia.forum;

/** Levee quand le forum existe deja */
public class ForumAlreadyExistsException extends Exception
{
    public ForumAlreadyExistsException(String sMessage)
    {
        super(sMessage);
    }
}
