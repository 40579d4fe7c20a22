package fr.quanenix.adae.cybeo1;

public class RessourcesInfos
{
    /** @return vrai si le code de type de ressource est celui d'une image */
    public static boolean isImage(int iType)
    {
        return ConstantesMetier.MIME_TYPES[iType].startsWith("image/");
    }
}
