/*
 * Creates, looks up and deletes users and groups under caller-chosen numeric ids; lookups throw a
 * not-found exception, while creation and deletion may be refused as unauthorized.
 */
package com.pririvia.forum;

/**
 * Utilisateurs et groupes du forum, sous les identifiants de Cybeo
 */
public interface ProfileManager
{
    User createUser(long lId, String sLogin, String sPassword, String sEmail) throws UnauthorizedException;

    User getUser(long lId) throws UserNotFoundException;

    void deleteUser(User oUser) throws UnauthorizedException;

    Group createGroup(long lId, String sName) throws UnauthorizedException;

    Group getGroup(long lId) throws GroupNotFoundException;

    void deleteGroup(Group oGroup) throws UnauthorizedException;
}
