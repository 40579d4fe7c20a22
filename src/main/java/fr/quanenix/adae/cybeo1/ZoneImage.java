/*
 * Builds an HTML link that opens a URL in a new window around an image tag. The tag's size, border
 * and spacing come from the constructor, and the two URLs and the alt text are escaped.
 */
package fr.quanenix.adae.cybeo1;

import java.util.Locale;

/**
 * Zone HTML d'une image, a la taille donnee, liee a son fichier
 */
public class ZoneImage
{
    private final String m_sCommentaire;
    private final int m_iBordure;
    private final int m_iEspace;
    private final int m_iHauteur;
    private final int m_iLargeur;

    public ZoneImage(Locale oLocale, int iBordure, String sCommentaire, int iEspace, int iHauteur, int iLargeur)
    {
        m_iBordure = iBordure;
        // A null comment becomes empty, so escape never receives null from it. The URLs passed to
        // toString must not be null.
        m_sCommentaire = sCommentaire == null ? "" : sCommentaire;
        m_iEspace = iEspace;
        m_iHauteur = iHauteur;
        m_iLargeur = iLargeur;
    }

    public String toString(String sUrlImage, String sUrlOnClick)
    {
        return "<a href=\"" + escape(sUrlOnClick) + "\" target=\"_blank\"><img src=\"" + escape(sUrlImage)
            + "\" height=\"" + m_iHauteur + "\" width=\"" + m_iLargeur + "\" border=\"" + m_iBordure
            + "\" hspace=\"" + m_iEspace + "\" alt=\"" + escape(m_sCommentaire) + "\"></a>";
    }

    /** Echappe un texte pour le HTML */
    static String escape(String sText)
    {
        // & must be replaced first; otherwise the &lt; made from a < would become &amp;lt;.
        return sText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
