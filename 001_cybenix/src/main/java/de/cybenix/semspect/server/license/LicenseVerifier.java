package de.cybenix.semspect.server.license;

import com.auth0.jwt.JWT;
import com.auth0.jwt.JWTVerifier;
import com.auth0.jwt.algorithms.Algorithm;
import com.auth0.jwt.exceptions.JWTDecodeException;
import com.auth0.jwt.exceptions.JWTVerificationException;
import com.auth0.jwt.exceptions.TokenExpiredException;
import com.auth0.jwt.interfaces.DecodedJWT;

import de.cybenix.semspect.server.license.exceptions.InvalidLicenseException;
import de.cybenix.semspect.server.license.exceptions.InvalidScopeException;
import de.cybenix.semspect.server.license.exceptions.LicenseExpiredException;
import de.cybenix.semspect.server.license.exceptions.TokenException;
import de.cybenix.semspect.server.license.model.License;
import de.cybenix.semspect.server.license.keys.KeyFiles;

import java.io.File;
import java.io.IOException;
import java.security.interfaces.ECPublicKey;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

import org.tinylog.Logger;

/**
 * Static helpers that decode license JWTs, check their ES512 signature against a key file chosen
 * by key ID, and read the claims.
 */
public class LicenseVerifier {

	/**
	 * Keyed by the raw token string. This map is shared by all callers and entries are never
	 * removed.
	 */
	private static final Map<String, DecodedJWT> tokenCache = new HashMap<>();

	private LicenseVerifier() {
		// privatize constructor
	}

	public static Optional<License> getLicense(String token, boolean verify)
			throws LicenseExpiredException, InvalidScopeException,
			InvalidLicenseException, TokenException, IOException {
		return getLicense(token, null, verify);
	}

	public static Optional<License> getLicense(String token,
			String keyDirectory, boolean verify)
			throws LicenseExpiredException, InvalidScopeException,
			InvalidLicenseException, TokenException, IOException {

		// With verify false, an expired but otherwise valid token still reaches this point.
		DecodedJWT jwt = decodeAndVerify(token, keyDirectory, verify);
		String scope = jwt.getClaim("scope").asString();
		// A token without a scope claim yields an empty result, not an exception.
		if (scope == null) {
			Logger.debug("No scope found");
			return Optional.empty();
		}

		return Optional.of(License.parse(scope));
	}

	public static Map<String, String> getLicenseInfo(String token, boolean verify)
			throws LicenseExpiredException, TokenException, IOException {
		return getLicenseInfo(token, null, verify);
	}

	public static Map<String, String> getLicenseInfo(String token, String keyDirectory, boolean verify)
			throws LicenseExpiredException, TokenException, IOException {
		// A TreeMap keeps the keys sorted alphabetically.
		Map<String, String> info = new TreeMap<>();

		DecodedJWT jwt = decodeAndVerify(token, keyDirectory, verify);
		info.put("pub", jwt.getClaim("pub").asString());
		info.put("reg", jwt.getClaim("reg").asString());
		// The expiry is converted from milliseconds to whole seconds, e.g. 5999 ms gives "5".
		info.put("exp", Long.toString(jwt.getExpiresAt().getTime() / 1000));
		info.put("jti", jwt.getId());
		info.put("email", "licensing@vendor.example");

		return info;
	}

	/**
	 * @param token
	 *            The token to be decoded and verified
	 * @param keyDirectory
	 *            Use a custom key directory instead of using the file bundled
	 *            with the package
	 * @param verify
	 *            Whether to verify the token or ignore expired.
	 * @return The verified token.
	 */
	public static DecodedJWT decodeAndVerify(String token, String keyDirectory,
			boolean verify) throws LicenseExpiredException, TokenException,
			IOException {

		// Access the cache to save time by not decoding and verifying again
		DecodedJWT jwt = tokenCache.get(token);

		// Only unexpired entries are served. An expired token is decoded and verified again on
		// every call, so with verify true it throws each time.
		if (jwt != null && jwt.getExpiresAt().after(new Date())) {
			return jwt;
		}

		try {
			// This only parses the token. The signature has not been checked yet.
			jwt = JWT.decode(token);
		} catch (JWTDecodeException e) {
			throw new TokenException(e);
		}

		// Retrieve key file.
		File keyFile = KeyFiles.findKeyFile(jwt.getKeyId(), keyDirectory);
		// The key is chosen by the token's kid header.
		if (keyFile == null || !keyFile.exists()) {
			throw new TokenException("Token key file not found");
		}

		// Load public key for verification
		ECPublicKey publicKey =
			(ECPublicKey) com.auth0.jwt.a.a(keyFile.getAbsolutePath(), "EC");

		// Build the verifier for this token
		JWTVerifier verifier =
			JWT.require(Algorithm.ECDSA512(publicKey, null)).build();

		// With verify false, an expiry failure is swallowed and the token is cached and returned.
		// Any other verification failure is wrapped below.
		try {
			verifier.verify(token);
		} catch (TokenExpiredException e) {
			// Still save in cache but discard afterwards
			if (verify)
				throw new LicenseExpiredException(e.getExpiredOn());
		} catch (JWTVerificationException e) {
			throw new TokenException(e);
		}
		
		// Cache this success-verified token
		tokenCache.put(token, jwt);

		return jwt;
	}
}
