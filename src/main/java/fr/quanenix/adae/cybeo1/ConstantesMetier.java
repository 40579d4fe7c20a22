/*
 * Maps resource type codes to MIME types by array position.
 */
package fr.quanenix.adae.cybeo1;

/**
 * A code is an index into MIME_TYPES, so only 0 to 12 are valid. RessourcesInfos.isImage, for
 * example, counts 8, 9 and 10 as images and throws ArrayIndexOutOfBoundsException for any code
 * outside that range.
 */
public class ConstantesMetier
{
    /** Type MIME de chaque code de type de ressource (colonne jiveressource.type) */
    public static final String[] MIME_TYPES =
    {
        "application/octet-stream",      // 0 : inconnu
        "text/plain",                    // 1
        "text/html",                     // 2
        "application/pdf",               // 3
        "application/msword",            // 4
        "application/vnd.ms-excel",      // 5
        "application/vnd.ms-powerpoint", // 6
        "application/zip",               // 7
        "image/gif",                     // 8
        "image/jpeg",                    // 9
        "image/png",                     // 10
        "audio/mpeg",                    // 11
        "video/mpeg"                     // 12
    };
}
