/*
 * Turns base64 text back into a UTF-8 string.
 */
package fr.quanenix.adae.cybeo.common.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class B64
{
    /** Decode un texte en base64 */
    public String decode(String sEncoded)
    {
        // Input that is not valid base64 makes the decoder throw IllegalArgumentException.
        return new String(Base64.getDecoder().decode(sEncoded), StandardCharsets.UTF_8);
    }
}
