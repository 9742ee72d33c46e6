/*
 * Turns a signed license JWT into a decoded token, its scope or a small map of claims. decode
 * parses the token without checking it, uses its key id to find the EC public key through
 * KeyFileLocator, verifies the ECDSA512 signature, and caches the result per token string. An
 * expired token is rejected or accepted depending on the caller's flag. freeVersionClaims builds
 * the same kind of claim map without any token.
 */
package de.cybenix.semspect.server.license.token;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import de.cybenix.semspect.server.license.signature.PemUtils;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.exceptions.TokenExpiredException;
import com.auth0.jwt.interfaces.DecodedJWT;

import de.cybenix.semspect.server.exceptions.LicenseException;
import de.cybenix.semspect.server.exceptions.LicenseParseException;
import de.cybenix.semspect.server.license.keys.KeyFileLocator;

import lombok.SneakyThrows;

import java.io.File;
import java.security.interfaces.ECPublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

public class LicenseDecoder {

    /**
     * Keyed by the raw token string and shared by every caller.
     */
    private static Map<String, DecodedJWT> tokenCache = new HashMap<>();

    private LicenseDecoder() {}

    public static Optional<String> getScope(String token, boolean rejectExpired) {
        return getScope(token, null, rejectExpired);
    }

    public static Optional<String> getScope(String token, String keysDir, boolean rejectExpired) {
        // Empty when the scope claim is absent or not a string.
        return Optional.ofNullable(decode(token, keysDir, rejectExpired).getClaim(LicenseClaims.SCOPE).asString());
    }

    public static Map<String, String> getClaims(String token, boolean rejectExpired) {
        return getClaims(token, null, rejectExpired);
    }

    public static Map<String, String> getClaims(String token, String keysDir, boolean rejectExpired) {
        Map<String, String> licenseInfoMap = new TreeMap<>();

        DecodedJWT jwt = decode(token, keysDir, rejectExpired);

        licenseInfoMap.put(LicenseClaims.PUB, jwt.getClaim(LicenseClaims.PUB).asString());
        licenseInfoMap.put(LicenseClaims.REG, jwt.getClaim(LicenseClaims.REG).asString());
        // Assumes the token carries an exp claim; the value is converted from milliseconds to
        // whole seconds.
        licenseInfoMap.put(LicenseClaims.EXP, Long.toString(jwt.getExpiresAt().getTime() / 1000));
        licenseInfoMap.put(LicenseClaims.JTI, jwt.getId());
        licenseInfoMap.put(LicenseClaims.EMAIL, LicenseClaims.SUPPORT_EMAIL);

        return licenseInfoMap;
    }

    public static Map<String, String> freeVersionClaims() {
        Map<String, String> licenseInfoMap = new TreeMap<>();
        licenseInfoMap.put(LicenseClaims.PUB, LicenseClaims.COMPANY_NAME);
        licenseInfoMap.put(LicenseClaims.REG, LicenseClaims.FREE_USER_NAME);
        // The expiry is set 30 days ahead in seconds: 30 * 24 * 3600 = 2,592,000 added to the
        // current epoch second.
        licenseInfoMap.put(LicenseClaims.EXP, Long.toString(new Date().getTime() / 1000 + 30 * 24 * 3600));
        licenseInfoMap.put(LicenseClaims.JTI, LicenseClaims.EMPTY_VALUE);
        licenseInfoMap.put(LicenseClaims.EMAIL, LicenseClaims.SUPPORT_EMAIL);
        return licenseInfoMap;
    }

    @SneakyThrows
    public static DecodedJWT decode(String jwt, String keysDir, boolean rejectExpired) {
        DecodedJWT decodedJWT = tokenCache.get(jwt);
        // A cached token that has not yet expired is returned without re-verifying it and
        // regardless of rejectExpired. Once it has expired, it falls through and is verified
        // again.
        if (decodedJWT != null && decodedJWT.getExpiresAt().after(new Date())) return decodedJWT;

        try {
            // This only parses the token; the signature is checked further down.
            decodedJWT = JWT.decode(jwt);
        } catch (JWTDecodeException e) {
            throw new LicenseParseException(e);
        }
        // The kid header selects the public key, so a token without a known kid fails here before
        // any signature check.
        File keyFile = KeyFileLocator.getKeyFile(decodedJWT.getKeyId(), keysDir);
        if (keyFile == null || !keyFile.exists()) throw new LicenseParseException("Token key file not found");

        ECPublicKey publicKey = (ECPublicKey) PemUtils.readPublicKeyFromFile(keyFile.getAbsolutePath(), "EC");
        Algorithm algorithm = Algorithm.ECDSA512(publicKey, null);
        JWTVerifier verifier = JWT.require(algorithm).build();
        try {
            verifier.verify(jwt);
        } catch (TokenExpiredException e) {
            if (rejectExpired) {
                throw new LicenseException(e);
            }
        } catch (JWTVerificationException e) {
            throw new LicenseParseException(e);
        }

        // Only tokens that reached this point, parsed and verified or accepted as expired, are
        // stored in the cache.
        tokenCache.put(jwt, decodedJWT);
        return decodedJWT;
    }

}
