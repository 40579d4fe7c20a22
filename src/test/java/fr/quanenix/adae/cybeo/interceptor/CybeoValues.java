package fr.quanenix.adae.cybeo.interceptor;

import java.util.Map;
import java.util.Vector;

/**
 * Objets valeur de Cybeo, avec les seuls getters que JiveForum lit
 */
public class CybeoValues
{
    /**
     * Components are named like getters, so the generated accessors carry the getter names
     * (getId(), getLogin()) that are read from these values.
     */
    public record UserValue(Long getId, String getLogin, String getPassword, String getEmail,
                            String getFirstName, String getLastName, String getLabel)
    {
    }

    public record GroupValue(Long getGroupId, String getLabel)
    {
    }

    public record GroupContentValue(Long getGroupId, Long getChildId)
    {
    }

    /** getForumGroups et getForumSessions : leurs cles ; getGroupForum : groupe vers forum */
    public record ForumValue(Long getForumid, String getForumtitle, String getForumdescription, Long getModeratorid,
                             Boolean getCreateCommon, Map getForumGroups, Vector getForumUsers, Map getGroupForum,
                             Map getForumSessions, Vector getForumActivityTutors, Vector getForumUserTutors)
    {
    }
}
