/*
 * Reads and writes one forum's rows by id through DbConnectionManager: the forum record, per-user
 * and per-group permission rows, and the class names of its message filters. Each method runs one
 * statement at once, and the object keeps nothing but the id, so every change is visible to the
 * next read.
 */
package com.pririvia.forum.database;

import com.pririvia.forum.Forum;
import com.pririvia.forum.ForumMessageFilter;
import com.pririvia.forum.Group;
import com.pririvia.forum.User;

/**
 * Forum en base (jiveforum), permissions de ses utilisateurs et groupes (jiveuserperm, jivegroupperm)
 * et classes de ses filtres (jiveforumfilter)
 */
public class DbForum implements Forum
{
    private final long m_lId;

    DbForum(long lId)
    {
        m_lId = lId;
    }

    /**
     * True as soon as the select returns at least one id; used to tell an existing forum id from a
     * missing one.
     */
    static boolean exists(long lId)
    {
        return DbConnectionManager.ids("select forumid from jiveforum where forumid = ?", lId).length > 0;
    }

    public long getID()
    {
        return m_lId;
    }

    public void setName(String sName)
    {
        DbConnectionManager.update("update jiveforum set name = ? where forumid = ?", sName, m_lId);
    }

    public void setDescription(String sDescription)
    {
        DbConnectionManager.update("update jiveforum set description = ? where forumid = ?", sDescription, m_lId);
    }

    public void setSessionId(long lSessionId)
    {
        DbConnectionManager.update("update jiveforum set sessionid = ? where forumid = ?", lSessionId, m_lId);
    }

    public void addUserPermission(User oUser, int iPermission)
    {
        // on conflict do nothing turns a grant that hits a unique constraint into a silent no-op
        // instead of an error.
        DbConnectionManager.update("insert into jiveuserperm (forumid, userid, permission) values (?, ?, ?) on conflict do nothing",
            m_lId, oUser.getID(), iPermission);
    }

    public void removeUserPermission(User oUser, int iPermission)
    {
        // Only the exact forum, user and permission triple is removed; a permission never granted
        // changes no row.
        DbConnectionManager.update("delete from jiveuserperm where forumid = ? and userid = ? and permission = ?",
            m_lId, oUser.getID(), iPermission);
    }

    public void addGroupPermission(Group oGroup, int iPermission)
    {
        DbConnectionManager.update("insert into jivegroupperm (forumid, groupid, permission) values (?, ?, ?) on conflict do nothing",
            m_lId, oGroup.getID(), iPermission);
    }

    public void removeGroupPermission(Group oGroup, int iPermission)
    {
        DbConnectionManager.update("delete from jivegroupperm where forumid = ? and groupid = ? and permission = ?",
            m_lId, oGroup.getID(), iPermission);
    }

    public long[] usersWithPermission(int iPermission)
    {
        // Ids come back in database order, one per matching permission row.
        return DbConnectionManager.ids("select userid from jiveuserperm where forumid = ? and permission = ?", m_lId, iPermission);
    }

    public long[] groupsWithPermission(int iPermission)
    {
        return DbConnectionManager.ids("select groupid from jivegroupperm where forumid = ? and permission = ?", m_lId, iPermission);
    }

    public void addModerator(User oUser)
    {
        // The forum has a single moderator column, so each call replaces the previous moderator
        // rather than adding one.
        DbConnectionManager.update("update jiveforum set moderator = ? where forumid = ?", oUser.getID(), m_lId);
    }

    public void addForumMessageFilter(ForumMessageFilter oFilter)
    {
        // Only the filter's runtime class name is stored, not the object or its state;
        // JiveForumTest reads this row back by class name.
        DbConnectionManager.update("insert into jiveforumfilter (forumid, classname) values (?, ?)", m_lId, oFilter.getClass().getName());
    }
}
