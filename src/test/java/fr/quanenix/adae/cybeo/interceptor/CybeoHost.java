package fr.quanenix.adae.cybeo.interceptor;

import fr.quanenix.adae.cybeo.interceptor.CybeoValues.ForumValue;
import fr.quanenix.adae.cybeo.interceptor.CybeoValues.GroupContentValue;
import fr.quanenix.adae.cybeo.interceptor.CybeoValues.GroupValue;
import fr.quanenix.adae.cybeo.interceptor.CybeoValues.UserValue;

import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Exemple de l'hote de l'intercepteur (ce n'est pas un test) : fait la part de la couche de
 * communication de Cybeo en passant a JiveForum un utilisateur, un groupe, l'utilisateur dans le
 * groupe, puis un forum pour le groupe. Lancement : voir le README.
 */
public class CybeoHost
{
    public static void main(String[] args) throws Exception
    {
        // les messages de debug de Cybeo sur la console
        Logger.getLogger("fr.quanenix").setLevel(Level.FINE);
        // The root logger's first handler filters at INFO by default, so it must be lowered as
        // well for FINE messages to appear.
        Logger.getLogger("").getHandlers()[0].setLevel(Level.FINE);

        JiveForum oJiveForum = new JiveForum();
        // Calls run in dependency order: the user and the group exist before the membership
        // joining them, and the forum comes last because it names group 20 and user 10.
        oJiveForum.evaluate(new Object[] {new UserValue(10L, "jdupont", "secret", "jean.dupont@cybeo.fr", "Jean", "Dupont", "Jean Dupont")}, "createUser");
        oJiveForum.evaluate(new Object[] {new GroupValue(20L, "Stagiaires")}, "createGroup");
        oJiveForum.evaluate(new Object[] {new GroupContentValue(20L, 10L)}, "createGroupContent");
        // After the moderator and the common flag come the groups, the users, the group-to-forum
        // map and the sessions; both tutor vectors are null.
        oJiveForum.evaluate(new Object[] {new ForumValue(200L, "Forum des stagiaires", "Questions sur le cours", 10L, false,
            Map.of(20L, "Stagiaires"), new Vector<>(List.of(10L)), Map.of(20L, 200L), Map.of(7L, "Session 7"), null, null)}, "createForum");
    }
}
