package com.pririvia.forum;

public interface Forum
{
    long getID();

    void setName(String sName) throws UnauthorizedException;

    void setDescription(String sDescription) throws UnauthorizedException;

    void setSessionId(long lSessionId) throws UnauthorizedException;

    void addUserPermission(User oUser, int iPermission) throws UnauthorizedException;

    void removeUserPermission(User oUser, int iPermission) throws UnauthorizedException;

    void addGroupPermission(Group oGroup, int iPermission) throws UnauthorizedException;

    void removeGroupPermission(Group oGroup, int iPermission) throws UnauthorizedException;

    /** @return les identifiants des utilisateurs qui ont cette permission sur le forum */
    long[] usersWithPermission(int iPermission);

    /** @return les identifiants des groupes qui ont cette permission sur le forum */
    long[] groupsWithPermission(int iPermission);

    void addModerator(User oUser) throws UnauthorizedException;

    void addForumMessageFilter(ForumMessageFilter oFilter) throws UnauthorizedException;
}
