package com.pririvia.forum.database;

import com.pririvia.forum.Authorization;
import com.pririvia.forum.UnauthorizedException;
import com.pririvia.forum.UserNotFoundException;

public class DbAuthorizationFactory
{
    /** Identifiant de l'administrateur du forum */
    private static final long ID_ADMIN = 1L;

    /**
     * @return l'autorisation de l'administrateur du forum, au nom duquel Cybeo agit
     * @throws UnauthorizedException si l'administrateur n'est pas en base
     */
    public static Authorization createAuthorizationCybeo() throws UnauthorizedException
    {
        try
        {
            new DbProfileManager().getUser(ID_ADMIN);
        }
        catch (UserNotFoundException e)
        {
            throw new UnauthorizedException("Pas d'administrateur du forum (utilisateur " + ID_ADMIN + ")");
        }
        return new Authorization()
        {
        };
    }
}
