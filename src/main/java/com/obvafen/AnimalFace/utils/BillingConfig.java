/*
 * Builds the billing public key from fixed parts, and keeps one random payload key so a later
 * purchase payload can be checked against it. Call generatePayLoadKey before equalsPayLoad,
 * because the check compares against the last key generated.
 */
package com.obvafen.AnimalFace.utils;

import java.util.UUID;

public class BillingConfig {
    private BillingConfig() {}

    /**
     * Shared by every caller, and null until generatePayLoadKey first runs.
     */
    private static UUID mUuid;

    // Filler inserted into the key parts; stripped after joining
    private static final String SECRET_KEY_PART_1 = "YOUR_SECRET_KEY_PART_1";
    private static final String SECRET_KEY_PART_2 = "YOUR_SECRET_KEY_PART_2";
    private static final String SUB_KEY_1 = "YOUR_BASE64_KEY_PART_1";
    private static final String SUB_KEY_2 = "YOUR_BASE64_KEY_PART_2";
    private static final String SUB_KEY_3 = "YOUR_BASE64_KEY_PART_3";
    private static final String SUB_KEY_4 = "YOUR_BASE64_KEY_PART_4";
    private static final String SUB_KEY_5 = "YOUR_BASE64_KEY_PART_5";
    private static final String SUB_KEY_6 = "YOUR_BASE64_KEY_PART_6";
    private static final String SUB_KEY_7 = "YOUR_BASE64_KEY_PART_7";
    private static final String SUB_KEY_8 = "YOUR_BASE64_KEY_PART_8";

    public static String getBase64Encoded() {
        // Each filler string is removed only after all eight parts are joined, so a filler that
        // runs across two parts is removed too.
        String base64Key = String.format("%s%s%s%s%s%s%s%s", SUB_KEY_1, SUB_KEY_2, SUB_KEY_3, SUB_KEY_4,
                SUB_KEY_5, SUB_KEY_6, SUB_KEY_7, SUB_KEY_8).replace(SECRET_KEY_PART_1, "")
                .replace(SECRET_KEY_PART_2, "");
        return base64Key;
    }

    public static final UUID generatePayLoadKey() {
        // Each call replaces the previous key, so only the most recent payload can match.
        mUuid = UUID.randomUUID();
        return mUuid;
    }

    public static final boolean equalsPayLoad(String payload) {
        // Returns false when no key has been made or the payload is null. Otherwise it matches
        // only the UUID's standard hyphenated text form.
        return mUuid != null && payload != null ? mUuid.toString().equals(payload) : false;
    }
}
