/*
 * Shared string constants for token handling: the JWT claim keys, licensing contact and holder
 * texts, and the label shown for free users.
 */
package de.cybenix.semspect.server.token;

public class JwtClaims {
    public static final String CLAIM_VERSION = "ver";
    /**
     * "jti", "sub" and "exp" match the standard registered JWT claim names.
     */
    public static final String CLAIM_TOKEN_ID = "jti";
    public static final String CLAIM_PUBLISHER = "pub";
    public static final String CLAIM_REGISTRATION = "reg";
    public static final String CLAIM_SUBJECT = "sub";
    public static final String CLAIM_ORGANIZATION = "org";
    public static final String CLAIM_EMAIL = "email";
    public static final String CLAIM_SCOPE = "scope";
    public static final String CLAIM_ANNOTATIONS = "ann";
    public static final String CLAIM_SOURCE_IDS = "source_ids";
    public static final String CLAIM_EXPIRES = "exp";

    public static final String LICENSING_CONTACT = "licensing@vendor.example";
    public static final String LICENSE_HOLDER = "Example Vendor GmbH";
    public static final String FREE_USER_LABEL = "Free Version User";

    /**
     * Placeholder text used where a claim has no value.
     */
    public static final String EMPTY_VALUE = "-";
}
