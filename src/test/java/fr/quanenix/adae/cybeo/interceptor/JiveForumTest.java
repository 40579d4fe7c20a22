/*
 * Runs JiveForum.evaluate on a freshly reset database the way Cybeo would, passing value records
 * and an action name, then checks the forum tables with SQL. Helpers build users, groups with one
 * member, forum values, a per-forum permission summary and a password-hash check; each test walks
 * one kind of object through create, update and delete. Expected rows include user 1, the
 * administrator the authorization factory looks up.
 */
package fr.quanenix.adae.cybeo.interceptor;

import static com.pririvia.forum.database.TestDatabase.execute;
import static com.pririvia.forum.database.TestDatabase.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.pririvia.forum.ForumMessageFilter;
import com.pririvia.forum.UnauthorizedException;
import com.pririvia.forum.database.DbAuthorizationFactory;
import com.pririvia.forum.database.TestDatabase;

import fr.quanenix.adae.cybeo.interceptor.CybeoValues.ForumValue;
import fr.quanenix.adae.cybeo.interceptor.CybeoValues.GroupContentValue;
import fr.quanenix.adae.cybeo.interceptor.CybeoValues.GroupValue;
import fr.quanenix.adae.cybeo.interceptor.CybeoValues.UserValue;

import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.junit.Before;
import org.junit.Test;

public class JiveForumTest
{
    private JiveForum m_oJive;

    @Before
    public void setUp() throws Exception
    {
        TestDatabase.reset();
        m_oJive = new JiveForum();
    }

    private void user(long lId) throws Exception
    {
        // Each user gets login loginN and an email built from its id; the users test expects this
        // password value to verify as pw.
        m_oJive.evaluate(new Object[] {new UserValue(lId, "login" + lId, "{cHc=}", "u" + lId + "@cybeo.fr", "Jean", "Dupont", "Jean D.")}, "createUser");
    }

    private void groupWithMember(long lGroupId, long lUserId) throws Exception
    {
        m_oJive.evaluate(new Object[] {new GroupValue(lGroupId, "Groupe " + lGroupId)}, "createGroup");
        m_oJive.evaluate(new Object[] {new GroupContentValue(lGroupId, lUserId)}, "createGroupContent");
    }

    private static ForumValue forum(long lForumId, boolean bCommon, Map oGroupForum, Long... aUsers)
    {
        // Every forum built here has moderator 11, group 20 and session key 7, which the jiveforum
        // rows then show.
        return new ForumValue(lForumId, "Forum " + lForumId, "Description", 11L, bCommon, Map.of(20L, "g"),
            new Vector<>(List.of(aUsers)), oGroupForum, Map.of(7L, "s"), null, null);
    }

    private static String perms(long lForumId) throws Exception
    {
        // Summarises permissions as label|sorted list, users prefixed u and groups g, ordered by
        // label, e.g. g20|0,6,7;u10|0,6,7.
        return rows("select 'u' || userid, string_agg(permission::text, ',' order by permission) from jiveuserperm where forumid = " + lForumId
            + " group by userid union all select 'g' || groupid, string_agg(permission::text, ',' order by permission) from jivegroupperm where forumid = "
            + lForumId + " group by groupid order by 1");
    }

    /** @return vrai si l'empreinte (iterations$sel$empreinte) de l'utilisateur est celle de ce mot de passe */
    private static boolean passwordIs(long lUserId, String sPassword) throws Exception
    {
        // The stored value is iterations$salt$hash in hex, as DbUser.hash writes it; the hash is
        // recomputed with that salt and count and compared as hex.
        String[] aHash = rows("select passwordhash from jiveuser where userid = " + lUserId).split("\\$");
        byte[] aExpected = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(sPassword.toCharArray(),
            HexFormat.of().parseHex(aHash[1]), Integer.parseInt(aHash[0]), 256)).getEncoded();
        return HexFormat.of().formatHex(aExpected).equals(aHash[2]);
    }

    @Test
    public void users() throws Exception
    {
        user(10);
        assertEquals("10|login10|Jean D.|u10@cybeo.fr", rows("select userid, username, name, email from jiveuser where userid = 10"));
        assertTrue(passwordIs(10, "pw"));

        // The label is null here, and the expected name becomes first and last name joined by a
        // space.
        m_oJive.evaluate(new Object[] {new UserValue(10L, "jdupont", "{c2VjcmV0}", "jd@cybeo.fr", "Jean", "Dupont", null)}, "updateUser");
        assertEquals("jdupont|Jean Dupont|jd@cybeo.fr", rows("select username, name, email from jiveuser where userid = 10"));
        assertTrue(passwordIs(10, "secret"));
        // A plain value comes back from getDecryptedPassword unchanged.
        assertEquals("pw", m_oJive.getDecryptedPassword("pw"));
        // Updating an id that was never created must fail rather than create the user.
        assertThrows(Exception.class, () -> m_oJive.evaluate(new Object[] {new UserValue(99L, "x", "x", "x", "x", "x", "x")}, "updateUser"));

        groupWithMember(20, 10);
        m_oJive.evaluate(new Object[] {new UserValue(10L, null, null, null, null, null, null)}, "deleteUser");
        // Deleting the user also removes its group membership, so both selects come back empty.
        assertEquals("", rows("select userid from jiveuser where userid = 10 union all select userid from jivegroupuser where userid = 10"));
    }

    @Test
    public void groups() throws Exception
    {
        m_oJive.evaluate(new Object[] {new GroupValue(20L, "Stagiaires")}, "createGroup");
        m_oJive.evaluate(new Object[] {new GroupValue(20L, "Formateurs")}, "updateGroup");
        assertEquals("20|Formateurs", rows("select groupid, name from jivegroup"));
        // As with users, updating an unknown group id throws.
        assertThrows(Exception.class, () -> m_oJive.evaluate(new Object[] {new GroupValue(21L, "x")}, "updateGroup"));

        m_oJive.evaluate(new Object[] {new GroupValue(20L, null)}, "deleteGroup");
        assertEquals("", rows("select groupid from jivegroup"));
    }

    @Test
    public void groupContent() throws Exception
    {
        user(10);
        user(11);
        user(12);
        groupWithMember(20, 10);
        m_oJive.evaluate(new Object[] {new GroupContentValue(20L, 11L)}, "createGroupContent");
        // The first member also brings in user 1 as group administrator (t); ordinary members are
        // stored with f.
        assertEquals("1|t;10|f;11|f", rows("select userid, administrator from jivegroupuser order by userid"));

        m_oJive.evaluate(new Object[] {new GroupContentValue(20L, 10L)}, "deleteGroupContent");
        assertEquals("1|t;11|f", rows("select userid, administrator from jivegroupuser order by userid"));

        m_oJive.evaluate(new Object[] {new GroupContentValue(20L, 10L)}, "createGroupContent");
        m_oJive.evaluate(new Object[] {new GroupContentValue(20L, 12L)}, "createGroupContent");
        m_oJive.evaluate(new Object[] {new GroupContentValue(20L, 11L)}, "updateGroupContent");
        // updateGroupContent keeps only the given child as member: 10 and 12 drop out while the
        // administrator row stays.
        assertEquals("1|t;11|f", rows("select userid, administrator from jivegroupuser order by userid"));
    }

    @Test
    public void groupWithAdministratorGetsNoOther() throws Exception
    {
        user(10);
        m_oJive.evaluate(new Object[] {new GroupValue(20L, "Groupe")}, "createGroup");
        execute("insert into jivegroupuser values (20, 10, true)");
        m_oJive.evaluate(new Object[] {new GroupContentValue(20L, 10L)}, "createGroupContent");
        // The group already has 10 as administrator, so adding 10 adds only a non-administrator
        // row for 10 and no row for user 1.
        assertEquals("10|f;10|t", rows("select userid, administrator from jivegroupuser order by administrator"));
    }

    @Test
    public void commonForum() throws Exception
    {
        user(10);
        user(11);
        groupWithMember(20, 10);
        m_oJive.evaluate(new Object[] {forum(100, true, null, 10L)}, "createForum");
        assertEquals("100|Forum 100|Description|7|11", rows("select * from jiveforum"));
        // Group 20, listed user 10 and moderator 11 get 0, 6 and 7; only the moderator also gets
        // 2.
        assertEquals("g20|0,6,7;u10|0,6,7;u11|0,2,6,7", perms(100));

        // Creating an id that already exists leaves the stored row unchanged.
        m_oJive.evaluate(new Object[] {new ForumValue(100L, "Autre", "Texte", 11L, true, null, null, null, null, null, null)}, "createForum");
        assertEquals("100|Forum 100|Description|7|11", rows("select * from jiveforum"));

        // A null session map keeps session 7; new moderator 10 gains 2, 11 loses it but keeps 0, 6
        // and 7 as activity tutor, and the empty group map drops g20.
        m_oJive.evaluate(new Object[] {new ForumValue(100L, "Renomme", "Nouvelle", 10L, true, Map.of(), null, null, null, new Vector<>(List.of(11L)), null)}, "updateForum");
        assertEquals("100|Renomme|Nouvelle|7|10", rows("select * from jiveforum"));
        assertEquals("u10|0,2,6,7;u11|0,6,7", perms(100));

        ForumMessageFilter oFilter = new ForumMessageFilter()
        {
        };
        // The row holds the anonymous filter class's name.
        m_oJive.addFilter(m_oJive.mForumFactory.getForum(100), oFilter);
        assertEquals("100|" + oFilter.getClass().getName(), rows("select forumid, classname from jiveforumfilter"));

        // deleteForum takes the bare id and removes the forum with its user permissions and
        // filters.
        m_oJive.evaluate(new Object[] {100L}, "deleteForum");
        assertEquals("", rows("select forumid from jiveforum union all select forumid from jiveuserperm union all select forumid from jiveforumfilter"));
    }

    @Test
    public void groupForums() throws Exception
    {
        user(10);
        user(11);
        groupWithMember(20, 10);
        // Without the common flag, the group-to-forum map names forum 200 for group 20, which gets
        // the same permissions as a common forum.
        m_oJive.evaluate(new Object[] {forum(200, false, Map.of(20L, 200L), 10L)}, "createForum");
        assertEquals("200|Forum 200|Description|7|11", rows("select * from jiveforum"));
        assertEquals("g20|0,6,7;u10|0,6,7;u11|0,2,6,7", perms(200));

        // A map pointing at new id 201 creates forum 201 beside 200; with no listed users only
        // group 20 and moderator 11 get permissions.
        m_oJive.evaluate(new Object[] {forum(201, false, Map.of(20L, 201L))}, "updateForum");
        assertEquals("200|Forum 200;201|Forum 201", rows("select forumid, name from jiveforum order by forumid"));
        assertEquals("g20|0,6,7;u11|0,2,6,7", perms(201));

        m_oJive.evaluate(new Object[] {new ForumValue(200L, "Renomme", "Nouvelle", 11L, false, Map.of(20L, "g"), null, Map.of(20L, 200L), Map.of(8L, "s"), null, null)}, "updateForum");
        // The session is taken from the new map key 8.
        assertEquals("200|Renomme|Nouvelle|8|11", rows("select * from jiveforum where forumid = 200"));
    }

    @Test
    public void noAuthorizationWithoutAdministrator() throws Exception
    {
        execute("delete from jiveuser where userid = 1");
        // Without user 1 the Cybeo authorization cannot be created.
        assertThrows(UnauthorizedException.class, DbAuthorizationFactory::createAuthorizationCybeo);
    }
}
