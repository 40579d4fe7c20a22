package com.pririvia.forum;

/** Levee quand le groupe n'existe pas */
public class GroupNotFoundException extends Exception
{
    public GroupNotFoundException(String sMessage)
    {
        super(sMessage);
    }
}
