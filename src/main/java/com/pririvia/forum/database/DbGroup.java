/*
 * Reads and writes one group's rows by its id and keeps no other state, so every call queries the
 * database again. Members and administrators are jivegroupuser rows told apart by the
 * administrator flag. add inserts either kind and users reads either list, which isMember, members
 * and getAdministratorCount build on.
 */
package com.pririvia.forum.database;

import com.pririvia.forum.Group;
import com.pririvia.forum.User;

import java.util.Iterator;
import java.util.stream.LongStream;

/**
 * Groupe en base (jivegroup) ; ses membres et ses administrateurs sont dans jivegroupuser
 */
public class DbGroup implements Group
{
    private final long m_lId;

    DbGroup(long lId)
    {
        m_lId = lId;
    }

    public long getID()
    {
        return m_lId;
    }

    public void setName(String sName)
    {
        DbConnectionManager.update("update jivegroup set name = ? where groupid = ?", sName, m_lId);
    }

    public void addMember(long lUserId)
    {
        add(lUserId, false);
    }

    public void removeMember(User oUser)
    {
        // The not administrator condition leaves administrator rows in place, so this never
        // removes an administrator.
        DbConnectionManager.update("delete from jivegroupuser where groupid = ? and userid = ? and not administrator", m_lId, oUser.getID());
    }

    public boolean isMember(User oUser)
    {
        return LongStream.of(users(false)).anyMatch(lId -> lId == oUser.getID());
    }

    public Iterator<User> members()
    {
        // The ids are read into an array first, so removing members while iterating does not
        // change the iterator.
        return LongStream.of(users(false)).<User>mapToObj(DbUser::new).iterator();
    }

    public void addAdministrator(User oUser)
    {
        add(oUser.getID(), true);
    }

    public int getAdministratorCount()
    {
        return users(true).length;
    }

    private void add(long lUserId, boolean bAdministrator)
    {
        // on conflict do nothing ignores an insert that breaks a unique constraint instead of
        // raising an error.
        DbConnectionManager.update("insert into jivegroupuser (groupid, userid, administrator) values (?, ?, ?) on conflict do nothing",
            m_lId, lUserId, bAdministrator);
    }

    /** @return les identifiants des membres, ou des administrateurs */
    private long[] users(boolean bAdministrator)
    {
        return DbConnectionManager.ids("select userid from jivegroupuser where groupid = ? and administrator = ? order by userid", m_lId, bAdministrator);
    }
}
