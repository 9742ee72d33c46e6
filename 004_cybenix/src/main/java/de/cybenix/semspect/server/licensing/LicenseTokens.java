package de.cybenix.semspect.server.licensing;

import com.auth0.jwt.interfaces.DecodedJWT;

import de.cybenix.semspect.server.license.LicenseVerifier;
import de.cybenix.semspect.server.license.claims.LicenseClaims;
import de.cybenix.semspect.server.license.errors.LicenseException;
import de.cybenix.semspect.server.license.errors.LicenseExpiredException;
import de.cybenix.semspect.server.license.errors.LicenseKeyException;
import de.cybenix.semspect.server.license.errors.LicenseVerificationException;
import de.cybenix.semspect.server.license.model.License;
import de.cybenix.semspect.server.licensing.error.ExpiredTokenException;
import de.cybenix.semspect.server.licensing.error.InvalidScopeException;
import de.cybenix.semspect.server.licensing.error.InvalidTokenException;
import de.cybenix.semspect.server.licensing.error.UnsupportedTokenVersionException;

import java.io.IOException;
import java.util.Map;
import java.util.Optional;

/**
 * Reads license tokens through {@link LicenseVerifier} (signature checked against the key files) and
 * reports each kind of failure as its own checked exception.
 */
public final class LicenseTokens {

    private LicenseTokens() {}

    /**
     * @param token       the license token (JWT)
     * @param checkExpiry whether an expired token is rejected
     * @return the token's claims
     */
    public static Map<String, String> claimsOf(String token, boolean checkExpiry)
            throws IOException, ExpiredTokenException, InvalidTokenException {
        try {
            return LicenseVerifier.claimsOf(token, checkExpiry);
        } catch (Exception e) {
            throw translate(e);
        }
    }

    /**
     * @param token       the license token (JWT)
     * @param checkExpiry whether an expired token is rejected
     * @return the license scope of the token, empty if the token has none
     */
    public static Optional<License> scopeOf(String token, boolean checkExpiry)
            throws IOException, ExpiredTokenException, InvalidTokenException, InvalidScopeException,
            UnsupportedTokenVersionException {
        final DecodedJWT verified;
        try {
            verified = LicenseVerifier.verifiedToken(token, null, checkExpiry);
        } catch (Exception e) {
            throw translate(e);
        }
        String scope = verified.getClaim(LicenseClaims.SCOPE).asString();
        if (scope == null) {
            return Optional.empty();
        }
        String[] parts = scope.split(LicenseClaims.SEPARATOR);
        if (parts.length == 4 && !License.SUPPORTED_VERSION.equals(parts[0])) {
            throw new UnsupportedTokenVersionException("Unsupported license version " + parts[0]);
        }
        try {
            return Optional.of(License.parse(scope));
        } catch (Exception e) {
            if (e instanceof LicenseException || e instanceof LicenseKeyException) {
                throw new InvalidScopeException(e);
            }
            throw e;
        }
    }

    private static RuntimeException translate(Exception e)
            throws IOException, ExpiredTokenException, InvalidTokenException {
        if (e instanceof LicenseExpiredException) {
            throw new ExpiredTokenException(e);
        }
        if (e instanceof LicenseVerificationException) {
            throw new InvalidTokenException(e);
        }
        if (e instanceof IOException) {
            throw (IOException) e;
        }
        if (e instanceof RuntimeException) {
            throw (RuntimeException) e;
        }
        throw new InvalidTokenException(e);
    }
}
