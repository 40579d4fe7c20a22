/*
 * Applies user, group, membership and forum changes to a forum library, driven by an action name
 * and a value object whose getters are read by reflection. evaluate dispatches on the action
 * string and passes only values[0] to one handler per action. Each handler pulls fields through
 * ReflectUtils.invokeMethod, then creates, updates or deletes the matching forum-side entity
 * through the ForumFactory and ProfileManager built once in the constructor. Forum handlers grant
 * access through shared helpers (addGroupForum, addUserForum, addModeratorForum) and revoke it
 * through removeGroups, removeUsers and removeModerator, all using the same numeric permission
 * codes. Several handlers log and swallow library exceptions, while others rethrow some of them
 * wrapped in a plain Exception.
 */
package fr.quanenix.adae.cybeo.interceptor;

import com.pririvia.forum.Authorization;
import com.pririvia.forum.Forum;
import com.pririvia.forum.ForumFactory;
import com.pririvia.forum.ForumMessageFilter;
import com.pririvia.forum.Group;
import com.pririvia.forum.GroupNotFoundException;
import com.pririvia.forum.ProfileManager;
import com.pririvia.forum.UnauthorizedException;
import com.pririvia.forum.User;
import com.pririvia.forum.UserNotFoundException;
import com.pririvia.forum.database.DbAuthorizationFactory;

import fr.quanenix.adae.cybeo.common.util.B64;
import fr.quanenix.adae.cybeo.common.util.ReflectUtils;
import fr.quanenix.adae.cybeo.communication.InterceptorInterface;
import fr.quanenix.adae.cybeo.communication.adapters.AdapterBase;
import fr.quanenix.adae.cybeo.util.Logger;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Implements InterceptorInterface. evaluate is the entry point for actions; the handlers it calls
 * are package-private, and the permission helpers are private.
 */
public class JiveForum extends AdapterBase implements InterceptorInterface
{
    /**
     * Shared by all instances. Most handlers bracket their work with optiStart and optiEnd under
     * their own method name, and an exception thrown between the two skips the matching optiEnd.
     */
    final static Logger m_oLogger = new Logger(JiveForum.class);
    /**
     * Set in the constructor from the authorization token. It stays null if that step fails. Some
     * handlers ask it for a fresh profile manager, while others use the cached mProfileManager.
     */
    ForumFactory mForumFactory = null;
    ProfileManager mProfileManager = null;
    public final static String LOGIN_ADMIN = "=-rootJive-=";
    public final static String PASS_ADMIN = "<ADMIN_PASSWORD>";
    public final static String NOM_ADMIN = "Administrateur";
    /**
     * User id that createGroupContent and createGroupForum make administrator of a group.
     */
    public final static int ID_ADMIN = 1;
    /**
     * Passed as the session id when createForum(long, String, String) creates a forum.
     */
    public final static int ID_FORUM_ADMIN = -1;
    /**
     * Authorization handed to ForumFactory.getInstance, so every later factory call runs with this
     * token.
     */
    Authorization mAuthToken = null;

    public JiveForum()
    {
        try
        {
            // The order matters: the factory needs the token, and the profile manager comes from
            // the factory. On UnauthorizedException the stack trace is printed, construction still
            // completes, and the fields left unset remain null.
            mAuthToken = DbAuthorizationFactory.createAuthorizationCybeo();
            mForumFactory = ForumFactory.getInstance(mAuthToken);
            mProfileManager = mForumFactory.getProfileManager();
        }
        catch (com.pririvia.forum.UnauthorizedException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Logs each value's class name and the result of each public method whose name starts with
     * "get", masking getPassword. It expects a non-null array whose elements are all non-null,
     * because it calls values.length and getClass() on them directly.
     */
    static void traceObject(Object[] values)
    {
            int nbParam = values.length;
            for (int i = 0; i < nbParam; ++i)
            {
                Class aClass = values[i].getClass();
                m_oLogger.debug("Class Name " + aClass.getName());
                String sMethod = null;
                // getMethods also returns inherited public methods, so getClass from Object is
                // invoked and logged too.
                Method[] tabMethod = aClass.getMethods();
                for(int a = 0; a < tabMethod.length; ++a)
                {
                    sMethod = tabMethod[a].getName();
                    if ("getPassword".equals(sMethod))
                    {
                        // never write the password value to the log
                        m_oLogger.debug(sMethod + " : ****");
                    }
                    else if(sMethod.startsWith("get"))
                    {
                        // The result is joined into the log text by string concatenation, so a
                        // null return appears as "null".
                        m_oLogger.debug(sMethod + " : " + ReflectUtils.invokeMethod(values[i],sMethod));
                    }
                }
            }
    }

    /**
     * Chooses a handler by exact, case-sensitive match on sAction. An unknown action only logs.
     * Exceptions from handlers propagate to the caller, and in that case optiEnd is not reached.
     */
    public void evaluate(Object[] values, String sAction) throws java.lang.Exception
    {
        m_oLogger.optiStart("evaluate");
        m_oLogger.debug("Action:\t" + sAction);
        // Reflective tracing invokes every getter, so it runs only when debug logging is enabled.
        if(m_oLogger.isDebugEnabled())
        {
            traceObject(values);
        }
        // Only values[0] goes to the handlers; the other elements are used only by tracing. A null
        // array or a null first element skips dispatch.
        if(null != values && null != values[0])
        {
            if ("createUser".equals(sAction))
            {
                createUser(values[0]);
            }
            else if ("deleteUser".equals(sAction))
            {
                deleteUser(values[0]);
            }
            else if ("createGroup".equals(sAction))
            {
                createGroup(values[0]);
            }
            else if ("deleteGroup".equals(sAction))
            {
                deleteGroup(values[0]);
            }
            else if("updateUser".equals(sAction))
            {
                updateUser(values[0]);
            }
            else if("updateGroup".equals(sAction))
            {
                updateGroup(values[0]);
            }
            else if ("createForum".equals(sAction))
            {
                createForum(values[0]);
            }
            else if ("deleteForum".equals(sAction))
            {
                deleteForum(values[0]);
            }
            else if ("updateForum".equals(sAction))
            {
                updateForum(values[0]);
            }
            else if ("createGroupContent".equals(sAction))
            {
                createGroupContent(values[0]);
            }
            else if ("deleteGroupContent".equals(sAction))
            {
                deleteGroupContent(values[0]);
            }
            else if ("updateGroupContent".equals(sAction))
            {
                updateGroupContent(values[0]);
            }
        }
        m_oLogger.optiEnd("evaluate");
    }

    /**
     * Removes user getChildId from group getGroupId. Both ids are unboxed with no null check, so
     * the value object must return non-null Longs, unlike createGroupContent, which tolerates
     * nulls.
     */
    void deleteGroupContent(final Object value)
    {
        m_oLogger.optiStart("deleteGroupContent");
        long lGroupId = ((Long) ReflectUtils.invokeMethod(value, "getGroupId")).longValue();
        long lUserId = ((Long) ReflectUtils.invokeMethod(value, "getChildId")).longValue();
        try
        {
            Group oGroup = mForumFactory.getProfileManager().getGroup(lGroupId);
            User aMember = mForumFactory.getProfileManager().getUser(lUserId);
            // The membership check means a user who is not in the group is skipped rather than
            // passed to removeMember.
            if(oGroup.isMember(aMember))
            {
                oGroup.removeMember(aMember);
            }
        }
        catch (UserNotFoundException ex)
        {
            m_oLogger.error("",ex);
        }
        catch (GroupNotFoundException ex)
        {
            m_oLogger.error("",ex);
        }
        catch (com.pririvia.forum.UnauthorizedException ex)
        {
            m_oLogger.error("",ex);
        }
        m_oLogger.optiEnd("deleteGroupContent");
    }

    /**
     * Adds user getChildId to group getGroupId. -1 marks an id that is missing, and the child id
     * is read only once a group id of 0 or more is known. For example, a null group id leaves both
     * ids at -1, and nothing is done.
     */
    void createGroupContent(final Object value)
    {
        m_oLogger.optiStart("createGroupContent");
        long lUser = -1L;
        long lGroupId = -1L;

        Long oLong = (Long) ReflectUtils.invokeMethod(value, "getGroupId");
        if (null != oLong)
        {
            lGroupId = oLong.longValue();
        }
        if (lGroupId > -1L)
        {
            Long oLongChildId = (Long) ReflectUtils.invokeMethod(value, "getChildId");
            if (null != oLongChildId)
            {
                lUser = oLongChildId.longValue();
            }
        }
        if (lUser > -1L)
        {
            try
            {
                ProfileManager oProfileManager = mForumFactory.getProfileManager();
                Group oGroup = oProfileManager.getGroup(lGroupId);
                // A group with no administrators first gets user ID_ADMIN as administrator, before
                // any member is added.
                if (oGroup.getAdministratorCount() == 0)
                {
                    oGroup.addAdministrator(oProfileManager.getUser(ID_ADMIN));
                }
                // isMember takes a User object while addMember takes the id. The check keeps an
                // existing member from being added twice.
                if (!oGroup.isMember(oProfileManager.getUser(lUser)))
                {
                    oGroup.addMember(lUser);
                }
            }
            catch (GroupNotFoundException ex)
            {
                m_oLogger.error("",ex);
            }
            catch (com.pririvia.forum.UnauthorizedException ex)
            {
                m_oLogger.error("",ex);
            }
            catch (UserNotFoundException ex)
            {
                m_oLogger.error("",ex);
            }
        }
        m_oLogger.optiEnd("createGroupContent");
    }

    /**
     * Replaces the whole membership of group getGroupId with the single user getChildId. For
     * example, a group holding users 3 and 4, updated with child 9, ends up holding only 9. The
     * ids are read with the same -1 guards as createGroupContent.
     */
    void updateGroupContent(final Object value) throws Exception
    {
        m_oLogger.optiStart("updateGroupContent");
        long lUser = -1L;
        long lGroupId = -1L;

        Long oLong = (Long) ReflectUtils.invokeMethod(value, "getGroupId");
        if (null != oLong)
        {
            lGroupId = oLong.longValue();
        }
        if (lGroupId > -1L)
        {
            Long oLongChildId = (Long) ReflectUtils.invokeMethod(value, "getChildId");
            if (null != oLongChildId)
            {
                lUser = oLongChildId.longValue();
            }
        }
        if (lUser > -1L)
        {
            try
            {
                // This uses the cached mProfileManager rather than a fresh one from the factory.
                Group oGroup = mProfileManager.getGroup(lGroupId);
                Iterator iter = oGroup.members();
                while(iter.hasNext())
                {
                    oGroup.removeMember((User)iter.next());
                }
                oGroup.addMember(lUser);
            }
            catch (GroupNotFoundException ex)
            {
                m_oLogger.error("",ex);
                // Only ex.getCause() is wrapped, not ex itself, so the rethrown Exception carries
                // the library's underlying cause, if it has one.
                throw new Exception(ex.getCause());
            }
            catch (com.pririvia.forum.UnauthorizedException ex)
            {
                m_oLogger.error("",ex);
            }
        }
        m_oLogger.optiEnd("updateGroupContent");
    }

    /**
     * Creates one shared forum or one forum per group, from the value object's title, description,
     * moderator, groups, users and session map. getForumid and getModeratorid are unboxed directly
     * and must be non-null.
     */
    void createForum(final Object value)
    {
        m_oLogger.optiStart("createForum");
        String sForumName = null;
        String sForumDescription = null;
        long lModeratorId = -1L;

        Map oForumGroup = (Map) ReflectUtils.invokeMethod(value,"getForumGroups");
        Vector oUsers = (Vector) ReflectUtils.invokeMethod(value,"getForumUsers");
        Map hGroupForum = (Map) ReflectUtils.invokeMethod(value,"getGroupForum");
        long lForumId = ((Long) ReflectUtils.invokeMethod(value,"getForumid")).longValue();
        lModeratorId = ((Long) ReflectUtils.invokeMethod(value,"getModeratorid")).longValue();
        Map hSessionMap = (Map) ReflectUtils.invokeMethod(value,"getForumSessions");
        long lSessionId = -1L;
        // The session id is the first key of getForumSessions, in the map's own iteration order.
        // It stays -1 when the map is null, is empty or yields a null key. For example, a map
        // keyed by 42 gives 42.
        if (null != hSessionMap)
        {
            Iterator iter = hSessionMap.keySet().iterator();
            if (iter.hasNext())
            {
                Long item = (Long) iter.next();
                if (null != item)
                {
                    lSessionId = item.longValue();
                }
            }
        }
        sForumName = (String) ReflectUtils.invokeMethod(value,"getForumtitle");
        sForumDescription = (String) ReflectUtils.invokeMethod(value,"getForumdescription");
        // getCreateCommon true makes bIsMultiple false, which creates one forum with id
        // getForumid. false creates one forum for each entry of getGroupForum.
        boolean bIsMultiple = !((Boolean) ReflectUtils.invokeMethod(value,"getCreateCommon")).booleanValue();
        try
        {
            if (!bIsMultiple)
            {
                Forum oForum = mForumFactory.createForum(lForumId, sForumName, sForumDescription, lSessionId);
                if (null != oForumGroup && !oForumGroup.isEmpty())
                {
                    addGroupForum(oForum, oForumGroup);
                }
                if (null != oUsers && !oUsers.isEmpty())
                {
                    addUserForum(oForum, oUsers);
                }
                // The moderator is applied even when no users were given; addModeratorForum
                // ignores ids of 0 or less.
                addModeratorForum(oForum, lModeratorId);
            }
            else
            {
                // Each key of getGroupForum is a group id mapped to the id of the forum to create
                // for it. Every forum created here is granted every group of getForumGroups, not
                // only its key group.
                if (null != hGroupForum && !hGroupForum.isEmpty())
                {
                    Iterator iter = hGroupForum.keySet().iterator();
                    while (iter.hasNext())
                    {
                        Long oGroupId = (Long) iter.next();
                        Long oForumId = (Long) hGroupForum.get(oGroupId);
                        Forum oForum = mForumFactory.createForum(oForumId.longValue(),
                                sForumName, sForumDescription, lSessionId);
                        addGroupForum(oForum, oForumGroup);
                        // In this branch the moderator is added only when the user list is
                        // non-empty, unlike the single-forum branch.
                        if (null != oUsers && !oUsers.isEmpty())
                        {
                            addUserForum(oForum, oUsers);
                            addModeratorForum(oForum, lModeratorId);
                        }
                    }
                }
            }
        }
        catch (com.pririvia.forum.ForumAlreadyExistsException ex)
        {
            m_oLogger.debug("",ex);
        }
        catch (com.pririvia.forum.UnauthorizedException ex)
        {
            m_oLogger.debug("",ex);
        }
        catch (java.lang.NumberFormatException ex)
        {
            m_oLogger.debug("",ex);
        }
        catch(RuntimeException ex)
        {
            m_oLogger.error("",ex);
        }
        m_oLogger.optiEnd("createForum");
    }

    /**
     * Returns the first key of hSessionMap as a long. It returns -1 when the map is null, is empty
     * or its first key is null. updateForum uses it for the same rule that createForum applies
     * inline.
     */
    private long getSessionId(Map hSessionMap)
    {
        long lSessionId = -1L;
        if (null != hSessionMap)
        {
            Iterator iter = hSessionMap.keySet().iterator();
            if (iter.hasNext())
            {
                Long item = (Long) iter.next();
                if (null != item)
                {
                    lSessionId = item.longValue();
                }
            }
        }
        return lSessionId;
    }

    /**
     * Unlike the other handlers, the value here is the forum id itself as a Long, not an object
     * with getters.
     */
    void deleteForum(final Object value)
    {
        m_oLogger.optiStart("deleteForum");
        long lForumId = ((Long) value).longValue();
        try
        {
            Forum oForum = mForumFactory.getForum(lForumId);
            mForumFactory.deleteForum(oForum);
        }
        catch (com.pririvia.forum.UnauthorizedException ex)
        {
            m_oLogger.debug("",ex);
        }
        catch (com.pririvia.forum.ForumNotFoundException ex)
        {
            m_oLogger.debug("",ex);
        }
        m_oLogger.optiEnd("deleteForum");
    }

    /**
     * Brings an existing forum, or a set of per-group forums, in line with the value object. It
     * creates any forum that does not exist yet, clears the old permissions on those it finds and
     * then grants the new ones. It reads the same fields as createForum, plus the two tutor lists.
     */
    void updateForum(final Object value)
    {
        m_oLogger.optiStart("updateForum");
        Map oForumGroup = (Map) ReflectUtils.invokeMethod(value,"getForumGroups");
        Vector oUsers = (Vector) ReflectUtils.invokeMethod(value,"getForumUsers");
        Vector oActivityTutors = (Vector) ReflectUtils.invokeMethod(value,"getForumActivityTutors");
        Vector oTraineeTutors = (Vector) ReflectUtils.invokeMethod(value,"getForumUserTutors");
        long lModeratorId = ((Long) ReflectUtils.invokeMethod(value,"getModeratorid")).longValue();
        long lForumId = ((Long) ReflectUtils.invokeMethod(value,"getForumid")).longValue();
        String sForumName = (String) ReflectUtils.invokeMethod(value,"getForumtitle");
        String sForumDescription = (String) ReflectUtils.invokeMethod(value,"getForumdescription");
        boolean bMultiple = !((Boolean) ReflectUtils.invokeMethod(value,"getCreateCommon")).booleanValue();
        Map hGroupForum = (Map) ReflectUtils.invokeMethod(value,"getGroupForum");
        Map hSessionMap = (Map) ReflectUtils.invokeMethod(value,"getForumSessions");
        long lSessionId = getSessionId(hSessionMap);
        try
        {
            if (!bMultiple)
            {
                Forum oForum = null;
                boolean hasCreatedNew = false;
                try
                {
                    // An existing forum is renamed and re-described here. A ForumNotFoundException
                    // instead creates it with those values and with the computed session id.
                    oForum = mForumFactory.getForum(lForumId);
                    oForum.setName(sForumName);
                    oForum.setDescription(sForumDescription);
                }
                catch (UnauthorizedException ex1) {
                }
                catch(com.pririvia.forum.ForumNotFoundException ex1)
                {
                    oForum = mForumFactory.createForum(lForumId, sForumName, sForumDescription, lSessionId);
                    hasCreatedNew = true;
                }

                // A new forum has no prior grants, so clearing is skipped. For an existing forum,
                // groups and users holding permission 0 are revoked, and the given moderator id is
                // cleared through removeModerator before everything is granted again.
                if(!hasCreatedNew)
                {
                    // Existing groups are revoked only when the value object supplies a group map,
                    // even an empty one. With a null map, the current group grants are kept.
                    if(null != oForumGroup)
                    {
                        removeGroups(oForum,oForum.groupsWithPermission(0));
                    }
                    removeUsers(oForum,oForum.usersWithPermission(0));
                    removeModerator(oForum, lModeratorId);
                }
                if(null != oForumGroup && !oForumGroup.isEmpty())
                {
                    addGroupForum(oForum,oForumGroup);
                }
                if(oUsers != null && !oUsers.isEmpty())
                {
                    addUserForum(oForum, oUsers);
                }
                // The activity and trainee tutors get the same three user permissions as ordinary
                // forum users, through the same helper.
                if (oActivityTutors != null && !oActivityTutors.isEmpty())
                {
                    addUserForum(oForum, oActivityTutors);
                }
                if (oTraineeTutors != null && !oTraineeTutors.isEmpty())
                {
                    addUserForum(oForum, oTraineeTutors);
                }
                addModeratorForum(oForum, lModeratorId);
            }
            else
            {
                if(hGroupForum != null && !hGroupForum.isEmpty())
                {
                    // In this branch, users and tutors are not applied, and the session id is
                    // written to forums that already exist.
                    m_oLogger.debug("::update as many forums as groups::");
                    Iterator iter = hGroupForum.keySet().iterator();
                    while(iter.hasNext())
                    {
                        Long oGroupId = (Long)iter.next();
                        Long oForumId  = (Long)hGroupForum.get(oGroupId);

                        Forum oForum = null;

                        boolean isCreateNew = false;
                        try
                        {
                            oForum = mForumFactory.getForum(oForumId.longValue());
                        }
                        catch (com.pririvia.forum.UnauthorizedException ex2)
                        {
                            // An authorization failure on lookup stops the loop, so forums for the
                            // remaining groups are left as they were.
                            break;
                        }
                        catch(com.pririvia.forum.ForumNotFoundException ex2)
                        {
                            oForum = mForumFactory.createForum(oForumId.longValue(), sForumName, sForumDescription,lSessionId);
                            isCreateNew = true;
                        }

                        if(!isCreateNew)
                        {
                            removeGroups(oForum, oForum.groupsWithPermission(0));
                            oForum.setName(sForumName);
                            oForum.setDescription(sForumDescription);
                            oForum.setSessionId(lSessionId);
                        }

                        // After revoking existing group grants, every group of getForumGroups is
                        // granted on each forum in turn. The map must be non-null here.
                        addGroupForum(oForum,oForumGroup);
                        addModeratorForum(oForum, lModeratorId);
                    }
                }
            }
        }
        catch (com.pririvia.forum.ForumAlreadyExistsException ex)
        {
            m_oLogger.debug("",ex);
        }
        catch (com.pririvia.forum.UnauthorizedException ex)
        {
            m_oLogger.debug("",ex);
        }
        m_oLogger.optiEnd("updateForum");
    }

    /**
     * Deletes user getId. Ids that are null or 0 are skipped because the test is strictly greater
     * than 0. Lookup and authorization failures are logged at debug level and not rethrown.
     */
    void deleteUser(final Object value)
    {
        m_oLogger.optiStart("deleteUser");
        long lUserId = -1L;
        Long longObject = (Long) ReflectUtils.invokeMethod(value, "getId");
        if (null != longObject)
        {
            lUserId = longObject.longValue();
        }
        if (lUserId > 0L)
        {
            try
            {
                User oUser = mProfileManager.getUser(lUserId);
                try
                {
                    mProfileManager.deleteUser(oUser);
                }
                catch (com.pririvia.forum.UnauthorizedException ex1)
                {
                    m_oLogger.debug("deleteUser",ex1);
                }
            }
            catch (com.pririvia.forum.UserNotFoundException ex)
            {
                m_oLogger.debug("deleteUser",ex);
            }
        }
        m_oLogger.optiEnd("deleteUser");
    }

    /**
     * Deletes group getGroupId, with the same rules as deleteUser: a null or non-positive id is
     * skipped, and not-found and unauthorized errors are logged at debug level.
     */
    void deleteGroup(final Object value)
    {
        m_oLogger.optiStart("deleteGroup");
        ProfileManager oProfileManager = mForumFactory.getProfileManager();

        long lGroupId = -1L;

        Long longObject = (Long) ReflectUtils.invokeMethod(value, "getGroupId");
        if (null != longObject)
        {
            lGroupId = longObject.longValue();
        }
        if (lGroupId > 0L)
        {
            try
            {
                Group oGroup = oProfileManager.getGroup(lGroupId);
                try
                {
                    oProfileManager.deleteGroup(oGroup);
                }
                catch (com.pririvia.forum.UnauthorizedException ex1)
                {
                    m_oLogger.debug("",ex1);
                }
            }
            catch (com.pririvia.forum.GroupNotFoundException ex)
            {
                m_oLogger.debug("",ex);
            }
        }
        m_oLogger.optiEnd("deleteGroup");
    }

    /**
     * A password of the form "{...}", with '{' first and the last '}' as its final character, is
     * replaced by the B64 decoding of the text between them. Any other string is returned
     * unchanged; for example, "x{...}" fails because the first '{' is not at index 0. The argument
     * must be non-null.
     */
    public String getDecryptedPassword(String sPassword)
    {
        int idx0 = sPassword.indexOf('{');
        int idx1 = sPassword.lastIndexOf('}');
        if (idx0 == 0 && (idx1 == sPassword.length() - 1))
        {
            sPassword = new B64().decode
                (sPassword.substring(idx0 + 1, idx1));
        }
        return sPassword;
    }

    /**
     * Updates the user named by getId with login, password, email and a display name built as
     * first name, a space, then last name. For example, "Ann" and "Lee" give "Ann Lee", and a null
     * part shows as "null". A null id does nothing.
     */
    void updateUser(final Object userValue) throws Exception
    {
        m_oLogger.optiStart("updateUser");
        long lUserId = 0L;
        Long longObject = (Long) ReflectUtils.invokeMethod(userValue, "getId");
        if (null != longObject)
        {
            lUserId = longObject.longValue();

            ProfileManager oProfileManager = mForumFactory.getProfileManager();
            String sEmail = "";
            String sName = "";
            try
            {
                User oUser = oProfileManager.getUser(lUserId);
                String sLogin = (String) ReflectUtils.invokeMethod(userValue, "getLogin");
                String sPasswd = (String) ReflectUtils.invokeMethod(userValue, "getPassword");
                // Passwords wrapped in braces are decoded before they reach the forum library,
                // exactly as in createUser.
                String sDecryptedCybeo = getDecryptedPassword(sPasswd);
                sEmail = (String) ReflectUtils.invokeMethod(userValue, "getEmail");
                String sLastName = (String) ReflectUtils.invokeMethod(userValue, "getLastName");
                String sFirstName = (String) ReflectUtils.invokeMethod(userValue, "getFirstName");
                sName = sFirstName + " " + sLastName;
                try
                {
                    oUser.update(sLogin, sName, sDecryptedCybeo, sEmail);
                }
                catch (com.pririvia.forum.UnauthorizedException ex1)
                {
                    m_oLogger.debug("",ex1);
                }
            }
            catch (com.pririvia.forum.UserNotFoundException ex)
            {
                m_oLogger.debug("",ex);
                // A missing user is rethrown wrapped with only its cause, while an authorization
                // failure on update is logged and swallowed.
                throw new Exception(ex.getCause());
            }
        }
        m_oLogger.optiEnd("updateUser");
    }

    /**
     * Creates a forum user with the value object's id (0 when getId is null), login, decoded
     * password and email, then sets the display name from getLabel. This differs from updateUser,
     * which builds the name from first and last name.
     */
    void createUser(final Object userValue) throws Exception
    {
        m_oLogger.optiStart("createUser");
        try
        {
            long lId = 0L;
            Long longObject = (Long) ReflectUtils.invokeMethod(userValue, "getId");
            if (null != longObject)
            {
                lId = longObject.longValue();
            }
            String sLogin = (String) ReflectUtils.invokeMethod(userValue, "getLogin");
            String sPasswd = (String) ReflectUtils.invokeMethod(userValue, "getPassword");
            String sEmail = (String) ReflectUtils.invokeMethod(userValue, "getEmail");
            String sLastName = (String) ReflectUtils.invokeMethod(userValue, "getLastName");
            String sFirstName = (String) ReflectUtils.invokeMethod(userValue, "getFirstName");
            String sName = (String) ReflectUtils.invokeMethod(userValue, "getLabel");            
            User oUser = mForumFactory.getProfileManager().createUser(lId,sLogin,getDecryptedPassword(sPasswd),sEmail);
            oUser.setName(sName);
        }
        catch (Exception e)
        {
            m_oLogger.debug("",e);
            throw new Exception(e.getCause());
        }
        m_oLogger.optiEnd("createUser");
    }

    /**
     * Expects parameters[0] to be a Long group id, [1] a title prefix and [2] a description. For
     * example, id 12 with prefix "Group " gives title "Group 12", and the group and forum are then
     * created with id 12 + 5 = 17. Any failure is logged at debug level and not rethrown.
     */
    void createGroupForum(final Object[] parameters)
    {
        m_oLogger.optiStart("createGroupForum");
        try
        {
            long lGroupId = (Long)parameters[0];
            String sTitle = (String)parameters[1] + lGroupId;
            String sDescription = (String)parameters[2];
            m_oLogger.debug("sTitle :=" + sTitle);
            m_oLogger.debug("lGroupId:=" + lGroupId);
            m_oLogger.debug("sDescription:=" + sDescription);
            createGroupForum(lGroupId + 5,sTitle,sDescription);
        }
        catch(Exception ex)
        {
            m_oLogger.debug("",ex);
        }
        m_oLogger.optiEnd("createGroupForum");
    }

    /**
     * The order is required: the group must exist before ID_ADMIN is made its administrator and
     * before the forum, which shares the same id, grants it permission codes 0, 6 and 7.
     */
    void createGroupForum(long lGroupId,String sTitle,String sDescription) throws Exception
    {
        m_oLogger.optiStart("createGroupForum");
        Group oGroup = createGroup(lGroupId,sTitle);
        addAdministratorPerm(oGroup,ID_ADMIN);
        Forum oForum = createForum(lGroupId,sTitle,sDescription);
        addGroupPermission(oForum,oGroup,0);
        addGroupPermission(oForum,oGroup,6);
        addGroupPermission(oForum,oGroup,7);
        m_oLogger.optiEnd("createGroupForum");
    }

    /**
     * Renames group getGroupId to getLabel when the id is non-null and at least 0, so id 0 is
     * accepted. A missing group is rethrown wrapped with its cause, while an authorization failure
     * is logged at debug level.
     */
    void updateGroup(final Object valueObject) throws Exception
    {
        m_oLogger.optiStart("updateGroup");
        long lGroupId = -1L;

        Long longObject = (Long) ReflectUtils.invokeMethod(valueObject, "getGroupId");
        m_oLogger.debug("longObject :" + longObject);
        if (null != longObject)
        {
            lGroupId = longObject.longValue();
            if (lGroupId > -1L)
            {
                try
                {
                    Group oGroup = mProfileManager.getGroup(lGroupId);
                    String sName = (String) ReflectUtils.invokeMethod(valueObject, "getLabel");
                    try
                    {
                        oGroup.setName(sName);
                    }
                    catch (com.pririvia.forum.UnauthorizedException ex1)
                    {
                        m_oLogger.debug("",ex1);
                    }
                }
                catch (com.pririvia.forum.GroupNotFoundException ex)
                {
                    m_oLogger.debug("",ex);
                    throw new Exception(ex.getCause());
                }
            }
        }
        m_oLogger.optiEnd("updateGroup");
    }

    /** Cree un groupe
     * @param valueObject sous-objet de type Groupe
     * */
    void createGroup(final Object valueObject) throws Exception
    {
        m_oLogger.optiStart("createGroup");
        long lId = 0L;

        // Nothing is created when the group id or the label is null. A failure from the profile
        // manager is rethrown wrapped with only its cause.
        Long longObject = (Long) ReflectUtils.invokeMethod(valueObject, "getGroupId");
        m_oLogger.debug("longObject :" + longObject);
        if (null != longObject)
        {
            lId = longObject.longValue();
            String sTitle = (String) ReflectUtils.invokeMethod(valueObject, "getLabel");
            m_oLogger.debug("Title :" + sTitle);
            m_oLogger.debug("Id :" + lId);
            if (null != sTitle)
            {
                try
                {
                    createGroup(lId,sTitle);
                }
                catch (Exception ex)
                {
                    m_oLogger.debug("",ex);
                    throw new Exception(ex.getCause());
                }
            }
        }
        m_oLogger.optiEnd("createGroup");
    }

    /**
     * Shared by both group-creation paths, so the group id comes from the caller instead of being
     * assigned here.
     */
    Group createGroup(long id,String sTitle) throws Exception
    {
        return mForumFactory.getProfileManager().createGroup(id,sTitle);
    }

    /**
     * Forums created through this helper always get ID_FORUM_ADMIN as their session id.
     */
    Forum createForum(long id,String sName, String sDescription) throws Exception
    {
        return mForumFactory.createForum(id, sName, sDescription,ID_FORUM_ADMIN);
    }

    void addFilter(Forum aForum,ForumMessageFilter oFilter) throws Exception
    {
        aForum.addForumMessageFilter(oFilter);
    }

    void addGroupPermission(Forum oForum,Group oGroup,int iPermission) throws Exception
    {
        oForum.addGroupPermission(oGroup,iPermission);
    }

    /**
     * Looks up the user by id before adding it as group administrator, so a missing user surfaces
     * here as UserNotFoundException to the caller.
     */
    void addAdministratorPerm(Group oGroup,long lAdminId) throws Exception
    {
        User oAdminUser = mForumFactory.getProfileManager().getUser(lAdminId);
        oGroup.addAdministrator(oAdminUser);
    }

    /**
     * Revokes permission codes 0, 6, 7 and 2 from the user on this forum. It returns true only
     * when the lookup and all four revocations succeed. If a later revocation fails, the earlier
     * ones stay in effect. Failures are logged at debug level.
     */
    private boolean removeUser(Forum oForum,long lUserId)
    {
        boolean isGood = false;
        try
        {
            User oUser = mProfileManager.getUser(lUserId);
            oForum.removeUserPermission(oUser,0);
            oForum.removeUserPermission(oUser,6);
            oForum.removeUserPermission(oUser,7);
            oForum.removeUserPermission(oUser,2);
            isGood = true;
        }
        catch (com.pririvia.forum.UnauthorizedException ex)
        {
            m_oLogger.debug(ex);
        }
        catch (com.pririvia.forum.UserNotFoundException ex)
        {
            m_oLogger.debug(ex);
        }
        return isGood;
    }

    /**
     * A moderator is cleared the same way as any user, losing the same four permission codes.
     */
    boolean removeModerator(Forum oForum,long lModeratorId)
    {
        return removeUser(oForum,lModeratorId);
    }

    /**
     * The result reflects only the last id processed. For example, ids {3, 4} where 3 fails and 4
     * succeeds return true. A null or empty array returns false.
     */
    private boolean removeUsers(Forum oForum,long[] arrUsersIds)
    {
        m_oLogger.optiStart("removeUsers");
        boolean isGood = false;
        if(null != arrUsersIds)
        {
            for(int i = 0; i < arrUsersIds.length; ++i)
            {
                isGood = removeUser(oForum,arrUsersIds[i]);
            }
        }
        m_oLogger.optiEnd("removeUsers");
        return isGood;
    }

    /**
     * Revokes the same four permission codes from a group. It returns false, without logging, when
     * the group is missing or the call is not authorized.
     */
    private boolean removeGroup(Forum oForum,long lGroupId)
    {
        boolean isGood = false;
        try
        {
            Group oGroup = mProfileManager.getGroup(lGroupId);
            oForum.removeGroupPermission(oGroup,0);
            oForum.removeGroupPermission(oGroup,6);
            oForum.removeGroupPermission(oGroup,7);
            oForum.removeGroupPermission(oGroup,2);
            isGood = true;
        }
        catch (com.pririvia.forum.UnauthorizedException ex1)
        {
            //silence is golden!
        }
        catch (com.pririvia.forum.GroupNotFoundException ex)
        {
            //silence is golden!
        }
        return isGood;
    }

    /**
     * The result comes from the last group only, as in removeUsers. A null or empty array gives
     * false.
     */
    private boolean removeGroups(Forum oForum,long[] arrGroupIds)
    {
        m_oLogger.optiStart("removeGroups");
        boolean isGood = false;
        if(null != arrGroupIds)
        {
            for(int i = 0; i < arrGroupIds.length; ++i)
            {
                isGood = removeGroup(oForum,arrGroupIds[i]);
            }
        }
        m_oLogger.optiEnd("removeGroups");
        return isGood;
    }

    /**
     * Ids of 0 or less are ignored. addUser first clears the user and grants codes 0, 6 and 7, so
     * code 2 and the moderator role have to be granted after it. If the order were reversed,
     * addUser's reset would remove code 2. Any exception is logged at debug level.
     */
    private void addModeratorForum(final Forum oForum,final long lModeratorId)
    {
        if (lModeratorId > 0L)
        {
            try
            {
                addUser(oForum,lModeratorId);
                User oUser = mProfileManager.getUser(lModeratorId);
                oForum.addUserPermission(oUser, 2);
                oForum.addModerator(oUser);
            }
            catch (Exception ex3)
            {
                m_oLogger.debug("",ex3);
            }
        }
    }

    /**
     * Grants codes 0, 6 and 7 to the group. It returns false on any exception, including a missing
     * group.
     */
    private boolean addGroup(final Forum oForum,long lGroupId)
    {
        boolean isGood = false;
        try
        {
            Group oGroup = mProfileManager.getGroup(lGroupId);
            addGroupPermission(oForum, oGroup,0);
            addGroupPermission(oForum, oGroup,6);
            addGroupPermission(oForum, oGroup,7);
            isGood = true;
        }
        catch (Exception ex)
        {
            m_oLogger.debug(ex);
        }
        return isGood;
    }

    /**
     * Grants each key of the map as a group id; the map's values are ignored and null keys are
     * skipped. The return value comes from the last group granted, and is false for an empty map.
     * The map must be non-null.
     */
    private boolean addGroupForum(final Forum oForum,final Map oForumGroup)
    {
        boolean isGood = false;
        Iterator iter = oForumGroup.keySet().iterator();
        while (iter.hasNext())
        {
            Long item = (Long) iter.next();
            if (null != item)
            {
                isGood = addGroup(oForum,item);
            }
        }
        return isGood;
    }

    /**
     * Calls removeUser before granting codes 0, 6 and 7, so a user added again loses any earlier
     * code 2. The outcome of removeUser does not affect the returned value, which is true once the
     * three grants succeed.
     */
    private boolean addUser(final Forum oForum,long lUserId)
    {
        boolean isGood = false;
        try
        {
            User oUser = mProfileManager.getUser(lUserId);
            removeUser(oForum,lUserId);
            oForum.addUserPermission(oUser, 0);
            oForum.addUserPermission(oUser, 6);
            oForum.addUserPermission(oUser, 7);
            isGood = true;
        }
        catch (com.pririvia.forum.UnauthorizedException ex) {
            m_oLogger.debug(ex);
        }
        catch (com.pririvia.forum.UserNotFoundException ex)
        {
            m_oLogger.debug(ex);
        }
        return isGood;
    }

    /**
     * Each element must be a non-null Long, because it is cast and then unboxed into addUser's
     * long parameter. The result is that of the last user, and false for an empty list.
     */
    private boolean addUserForum(final Forum oForum,final List oUsers)
    {
        int iSize = oUsers.size();
        boolean isGood = false;
        for (int i = 0; i < iSize; ++i)
        {
            isGood = addUser(oForum, (Long) oUsers.get(i));
        }
        return isGood;
    }
}
