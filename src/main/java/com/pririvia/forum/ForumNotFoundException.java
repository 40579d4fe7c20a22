package com.pririvia.forum;

/** Levee quand le forum n'existe pas */
public class ForumNotFoundException extends Exception
{
    public ForumNotFoundException(String sMessage)
    {
        super(sMessage);
    }
}
