package com.pririvia.forum;

import java.util.Iterator;

/**
 * Groupe d'utilisateurs : ses membres et ses administrateurs
 */
public interface Group
{
    long getID();

    void setName(String sName) throws UnauthorizedException;

    void addMember(long lUserId) throws UnauthorizedException;

    void removeMember(User oUser) throws UnauthorizedException;

    boolean isMember(User oUser);

    /** @return les membres, sur une copie : on peut en retirer pendant le parcours */
    Iterator<User> members();

    void addAdministrator(User oUser) throws UnauthorizedException;

    int getAdministratorCount();
}
