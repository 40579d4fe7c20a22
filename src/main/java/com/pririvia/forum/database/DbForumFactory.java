/*
 * Implements the forum factory on the jiveforum table. Forums are created or fetched after an
 * existence check by DbForum.exists and are returned as DbForum objects built from the id alone.
 * Each factory instance shares one DbProfileManager.
 */
package com.pririvia.forum.database;

import com.pririvia.forum.Forum;
import com.pririvia.forum.ForumAlreadyExistsException;
import com.pririvia.forum.ForumFactory;
import com.pririvia.forum.ForumNotFoundException;
import com.pririvia.forum.ProfileManager;

public class DbForumFactory extends ForumFactory
{
    private final ProfileManager m_oProfileManager = new DbProfileManager();

    public ProfileManager getProfileManager()
    {
        return m_oProfileManager;
    }

    public Forum createForum(long lId, String sName, String sDescription, long lSessionId) throws ForumAlreadyExistsException
    {
        // A taken id raises the checked ForumAlreadyExistsException before any insert is tried.
        if (DbForum.exists(lId))
        {
            throw new ForumAlreadyExistsException("Forum " + lId);
        }
        DbConnectionManager.update("insert into jiveforum (forumid, name, description, sessionid) values (?, ?, ?, ?)",
            lId, sName, sDescription, lSessionId);
        return new DbForum(lId);
    }

    public Forum getForum(long lId) throws ForumNotFoundException
    {
        if (!DbForum.exists(lId))
        {
            throw new ForumNotFoundException("Forum " + lId);
        }
        return new DbForum(lId);
    }

    /**
     * Declares no UnauthorizedException, so this class never throws it, though callers holding a
     * ForumFactory must still handle it.
     */
    public void deleteForum(Forum oForum)
    {
        DbConnectionManager.update("delete from jiveforum where forumid = ?", oForum.getID());
    }
}
