/*
 * Names of the claims read from license tokens, plus fixed values used to fill the claim map of
 * the free version.
 */
package de.cybenix.semspect.server.license.token;

public class LicenseClaims {
    public static final String ANN = "ann";
    public static final String EMAIL = "email";
    public static final String EXP = "exp";
    public static final String JTI = "jti";
    public static final String ORG = "org";
    public static final String PUB = "pub";
    public static final String REG = "reg";
    public static final String SCOPE = "scope";
    public static final String SOURCE_IDS = "source_ids";
    public static final String SUB = "sub";
    public static final String VER = "ver";

    /**
     * The last four values are not claim names; LicenseDecoder writes them into claim maps as
     * fixed values.
     */
    public static final String SUPPORT_EMAIL = "licensing@vendor.example";
    public static final String COMPANY_NAME = "Example Vendor Ltd";
    public static final String FREE_USER_NAME = "Free Version User";
    public static final String EMPTY_VALUE = "-";
}
