package com.cms.helpers;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

public class CMSHelperFunctions {

    /**
     * The advertising id of this installation: made once from a random UUID and kept in the
     * "com.cms.kovacnica" preferences. Synchronized, as creative downloads read it off the main
     * thread.
     */
    public static synchronized String getAdvId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("com.cms.kovacnica", Context.MODE_PRIVATE);
        String advId = sharedPref.getString("com.cms.kovacnica.advId", null);
        // Only the first call creates and stores the id; later calls return the stored one.
        if (advId == null) {
            advId = UUID.randomUUID().toString();
            // Stored inside the lock, so two threads cannot create two different ids.
            sharedPref.edit().putString("com.cms.kovacnica.advId", advId).commit();
        }
        return advId;
    }

    /** SHA-1 of the text as lowercase hex. */
    public static String computeSHAHash(String text) {
        return hash("SHA-1", text);
    }

    /** MD5 of the text as lowercase hex. */
    public static String computeMD5Hash(String text) {
        return hash("MD5", text);
    }

    private static String hash(String algorithm, String text) {
        try {
            // UTF-8 bytes, so the result does not depend on the device's default charset.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02x pads to two digits and prints a negative byte unsigned: 0x0a gives "0a", -1
                // gives "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Empty when the algorithm is unavailable.
            return "";
        }
    }
}
