package fr.quanenix.adae.cybeo.common.util;

public class ReflectUtils
{
    /**
     * Appelle la methode publique sans argument de ce nom sur l'objet.
     * @return son resultat, ou null si elle n'existe pas ou echoue
     */
    public static Object invokeMethod(Object oObject, String sMethod)
    {
        try
        {
            return oObject.getClass().getMethod(sMethod).invoke(oObject);
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
