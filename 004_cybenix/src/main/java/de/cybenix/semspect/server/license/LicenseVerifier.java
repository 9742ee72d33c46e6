package de.cybenix.semspect.server.license;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import de.cybenix.semspect.server.license.signature.PemUtils;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.exceptions.TokenExpiredException;
import com.auth0.jwt.interfaces.Claim;
import com.auth0.jwt.interfaces.DecodedJWT;

import de.cybenix.semspect.server.license.errors.LicenseVerificationException;
import de.cybenix.semspect.server.license.errors.LicenseExpiredException;
import de.cybenix.semspect.server.license.model.License;
import de.cybenix.semspect.server.license.signature.KeyFiles;

import java.io.File;
import java.security.interfaces.ECPublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import lombok.SneakyThrows;

import org.tinylog.Logger;

public class LicenseVerifier {

    private LicenseVerifier() {}

    /**
     * <p>
     * Returns the verified License scopes of a given license token
     * </p>
     *
     * @param licenseToken the license token to analyze
     * @param checkExpiry  wheter or not to check the token for expiry
     * @return Optional of the scope
     */
    public static Optional<License> scopeOf(String licenseToken, boolean checkExpiry) {
        // A null dirname is passed on unchanged to the key file lookup.
        return LicenseVerifier.scopeOf(licenseToken, null, checkExpiry);
    }

    /**
     * <p>
     * Returns the verified License scopes of a given license token
     * </p>
     *
     * @param licenseToken the license token to analyze
     * @param dirname      the directory name to scan for the public key file
     * @param checkExpiry  wheter or not to check the token for expiry
     * @return Optional of the scope
     */
    public static Optional<License> scopeOf(String licenseToken, String dirname, boolean checkExpiry) {
        // verifiedToken throws on invalid tokens, so an empty result means only that the scope
        // claim is missing.
        Claim token = verifiedToken(licenseToken, dirname, checkExpiry).getClaim("scope");

        String tScope = token.asString();
        if (tScope == null) {
            Logger.debug("No scope found");
            return Optional.empty();
        }
        return Optional.of(License.parse(tScope));
    }

    /**
     * <p>
     * Returns the Claims of the given token
     * </p>
     *
     * @param licenseToken the license token to analyze
     * @param checkExpiry  wheter or not to check the token for expiry
     * @return map of the claims
     */
    public static Map<String, String> claimsOf(String licenseToken, boolean checkExpiry) {
        return LicenseVerifier.claimsOf(licenseToken, null, checkExpiry);
    }

    /**
     * <p>
     * Returns the Claims of the given token
     * </p>
     *
     * @param licenseToken the license token to analyze
     * @param dirname      the directory name to scan for the public key file
     * @param checkExpiry  wheter or not to check the token for expiry
     * @return map of the claims
     */
    public static Map<String, String> claimsOf(String licenseToken, String dirname, boolean checkExpiry) {
        Map<String, String> metaData = new TreeMap<>();
        DecodedJWT t = LicenseVerifier.verifiedToken(licenseToken, dirname, checkExpiry);

        metaData.put("pub", t.getClaim("pub").asString());
        metaData.put("reg", t.getClaim("reg").asString());
        // Milliseconds are divided down to seconds, e.g. 1700000000123 ms gives "1700000000".
        metaData.put("exp", Long.toString(t.getExpiresAt().getTime() / 1000)); // Expiry (in epoch seconds)
        metaData.put("jti", t.getId()); // Token ID
        metaData.put("email", "contact@vendor.example");

        return metaData;
    }

    /**
     * The cache is keyed by the raw token string. A hit skips decoding and the signature check.
     */
    private static final Map<String, DecodedJWT> tokenCache = new HashMap<>();

    /**
     * SneakyThrows lets the checked license exceptions propagate without a throws clause.
     */
    @SneakyThrows
    public static DecodedJWT verifiedToken(String licenseToken, String dirname, boolean checkExpiry) {
        DecodedJWT cacheToken = tokenCache.get(licenseToken);
        // Cached tokens are reused only until their exp passes. An expired token cached with
        // checkExpiry false never hits here, so it is verified again on every call.
        if (cacheToken != null && cacheToken.getExpiresAt().after(new Date())) {
            return cacheToken;
        }

        DecodedJWT t;
        try {
            t = JWT.decode(licenseToken);
        } catch (JWTDecodeException e) {
            throw new LicenseVerificationException(e);
        }

        // The kid header selects which public key file is used.
        String keyname = t.getKeyId();

        File keyFile = KeyFiles.getKeyFile(keyname, dirname);
        if (keyFile == null || !keyFile.exists()) {
            throw new LicenseVerificationException("Token key file not found");
        }
        ECPublicKey publicKey = (ECPublicKey) PemUtils.readPublicKeyFromFile(keyFile.getAbsolutePath(), "EC");
        // Verification needs only the public key, so no private key is given.
        Algorithm alg = Algorithm.ECDSA512(publicKey, null);
        try {
            JWTVerifier v = JWT.require(alg).build();
            v.verify(licenseToken);
        } catch (TokenExpiredException e) {
            if (checkExpiry) throw new LicenseExpiredException(e.getExpiredOn());
        } catch (JWTVerificationException e) {
            throw new LicenseVerificationException(e);
        }
        tokenCache.put(licenseToken, t);
        return t;
    }
}
