/*
 * Shared string constants: claim keys for license tokens, fixed display texts, and the separator
 * that joins license scope parts.
 */
package de.cybenix.semspect.server.license.claims;

/**
 * Contains all the JWT Token Claims used by the Server License
 */
public class LicenseClaims {
  public static final String PUBLISHER = "pub";
  public static final String VERSION_CLAIM = "ver";

  public static final String SCOPE = "scope";
  public static final String ANNOTATION = "ann";
  /**
   * "sub", "jti" and "exp" match the registered JWT claim names for subject, token ID and
   * expiration time.
   */
  public static final String SUBJECT = "sub";
  public static final String ORGANIZATION = "org";
  public static final String EMAIL = "email";
  public static final String TOKEN_ID = "jti";
  public static final String EXPIRATION = "exp";
  public static final String REGISTRATION = "reg";
  public static final String SOURCE_IDS = "source_ids";

  public static final String SUPPORT_EMAIL = "licensing@vendor.example";
  public static final String COMPANY_NAME = "Sample Software Co.";
  public static final String FREE_USER_NAME = "Free Version User";
  /**
   * License.toScopeString joins the parts with this value while License.parse splits on a literal
   * "-", so the two must stay equal.
   */
  public static final String SEPARATOR = "-";

}
