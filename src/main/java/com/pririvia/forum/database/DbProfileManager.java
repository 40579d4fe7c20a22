/*
 * Creates, finds and deletes users in jiveuser and groups in jivegroup. It returns DbUser and
 * DbGroup handles that hold only the id. Lookups test whether a row exists by checking if
 * DbConnectionManager.ids returns any row.
 */
package com.pririvia.forum.database;

import com.pririvia.forum.Group;
import com.pririvia.forum.GroupNotFoundException;
import com.pririvia.forum.ProfileManager;
import com.pririvia.forum.User;
import com.pririvia.forum.UserNotFoundException;

public class DbProfileManager implements ProfileManager
{
    public User createUser(long lId, String sLogin, String sPassword, String sEmail)
    {
        // The password is stored as the value DbUser.hash returns. If the database rejects the
        // insert, update throws a RuntimeException, not a checked exception.
        DbConnectionManager.update("insert into jiveuser (userid, username, passwordhash, email) values (?, ?, ?, ?)",
            lId, sLogin, DbUser.hash(sPassword), sEmail);
        return new DbUser(lId);
    }

    public User getUser(long lId) throws UserNotFoundException
    {
        // An empty result array means there is no row with that id; for example, getUser(42) on an
        // empty table throws UserNotFoundException.
        if (DbConnectionManager.ids("select userid from jiveuser where userid = ?", lId).length == 0)
        {
            throw new UserNotFoundException("Utilisateur " + lId);
        }
        return new DbUser(lId);
    }

    public void deleteUser(User oUser)
    {
        DbConnectionManager.update("delete from jiveuser where userid = ?", oUser.getID());
    }

    public Group createGroup(long lId, String sName)
    {
        DbConnectionManager.update("insert into jivegroup (groupid, name) values (?, ?)", lId, sName);
        return new DbGroup(lId);
    }

    public Group getGroup(long lId) throws GroupNotFoundException
    {
        if (DbConnectionManager.ids("select groupid from jivegroup where groupid = ?", lId).length == 0)
        {
            throw new GroupNotFoundException("Groupe " + lId);
        }
        return new DbGroup(lId);
    }

    public void deleteGroup(Group oGroup)
    {
        DbConnectionManager.update("delete from jivegroup where groupid = ?", oGroup.getID());
    }
}
