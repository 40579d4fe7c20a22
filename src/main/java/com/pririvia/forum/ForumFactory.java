package com.pririvia.forum;

import com.pririvia.forum.database.DbForumFactory;

/**
 * Point d'entree du forum : ses forums et son ProfileManager
 */
public abstract class ForumFactory
{
    /** @return la fabrique du forum en base, pour l'utilisateur authentifie */
    public static ForumFactory getInstance(Authorization oAuthorization)
    {
        return new DbForumFactory();
    }

    public abstract ProfileManager getProfileManager();

    public abstract Forum createForum(long lId, String sName, String sDescription, long lSessionId)
        throws UnauthorizedException, ForumAlreadyExistsException;

    public abstract Forum getForum(long lId) throws UnauthorizedException, ForumNotFoundException;

    public abstract void deleteForum(Forum oForum) throws UnauthorizedException;
}
