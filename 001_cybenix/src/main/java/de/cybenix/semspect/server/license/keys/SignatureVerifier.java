package de.cybenix.semspect.server.license.keys;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECPublicKey;
import java.util.Base64;

/**
 * Checks detached ECDSA signatures over strings with the same key files used for license tokens.
 */
public abstract class SignatureVerifier {

	/**
	 * Use to verify data using an ECDSA public key
	 * 
	 * @param data
	 *            The string of data to verify
	 * @param signature
	 *            The signature of this data <b>B64</b> encoded
	 * @param keyId
	 *            The id of the key to look for in the default key directory
	 * @return Whether the signature is valid
	 */
	public static boolean verify(String data, String signature, String keyId)
			throws IOException, InvalidKeyException, NoSuchAlgorithmException,
			SignatureException {
		return verify(data, signature, keyId, null);
	}

	/**
	 * Use to verify data using an ECDSA public key
	 * 
	 * @param data
	 *            The data to verify
	 * @param signature
	 *            B64 Encoded signature
	 * @param keyId
	 *            Key id to look the key for in the directory
	 * @return Whether the signature is valid
	 */
	public static boolean verify(String data, String signature, String keyId,
			String keyDirectory) throws IOException, InvalidKeyException,
			NoSuchAlgorithmException, SignatureException {
		// Retrieve key file.
		File keyFile = KeyFiles.findKeyFile(keyId, keyDirectory);
		// A missing key surfaces as an unchecked exception. The file is not checked for existence
		// here.
		if (keyFile == null) {
			throw new RuntimeException("Key file not found");
		}

		// Load public key for verification
		ECPublicKey publicKey =
			(ECPublicKey) com.auth0.jwt.a.a(keyFile.getPath(), "EC");

		// Create verifier
		Signature sig = Signature.getInstance("SHA512withECDSA");
		sig.initVerify(publicKey);
		// The signer must have signed the UTF-8 bytes of the same string.
		sig.update(data.getBytes(StandardCharsets.UTF_8));

		// The basic Base64 decoder throws IllegalArgumentException on malformed input. The decoded
		// bytes must be a DER-encoded ECDSA signature.
		return sig.verify(Base64.getDecoder().decode(signature));
	}
}
