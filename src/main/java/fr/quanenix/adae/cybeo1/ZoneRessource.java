package fr.quanenix.adae.cybeo1;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Zone HTML d'un lien vers le fichier d'une ressource, avec son commentaire et sa taille
 */
public class ZoneRessource
{
    private final Locale m_oLocale;
    private final int m_iType;
    private final int m_iTaille;
    private final String m_sCommentaire;

    /** iIdZone, iHauteur et iLargeur ne servent pas au lien */
    public ZoneRessource(Locale oLocale, int iIdZone, int iType, int iTaille, String sCommentaire, int iHauteur, int iLargeur)
    {
        // Without a locale, French formatting applies, so the size shows as 2,1 rather than 2.1.
        m_oLocale = oLocale == null ? Locale.FRENCH : oLocale;
        m_iType = iType;
        m_iTaille = iTaille;
        m_sCommentaire = sCommentaire == null ? "" : sCommentaire;
    }

    public String toString(String sUrl)
    {
        NumberFormat oFormat = NumberFormat.getNumberInstance(m_oLocale);
        oFormat.setMaximumFractionDigits(1);
        // m_iType must be a valid index into MIME_TYPES. Example: 2150 / 1024 = 2.0996, shown as
        // 2.1 with one fraction digit; 300000 gives 292.97, shown as 293.
        return "<a href=\"" + ZoneImage.escape(sUrl) + "\" type=\"" + ConstantesMetier.MIME_TYPES[m_iType]
            + "\" target=\"_blank\">" + ZoneImage.escape(m_sCommentaire) + "</a> (" + oFormat.format(m_iTaille / 1024.0) + " Ko)";
    }
}
