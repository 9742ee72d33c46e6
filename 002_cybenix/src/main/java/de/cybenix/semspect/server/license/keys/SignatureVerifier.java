/*
 * Checks a detached SHA512withECDSA signature over a string. It looks up the EC public key file by
 * key id through KeyFileLocator, reads it as PEM, and verifies the UTF-8 bytes of the payload
 * against the Base64-decoded signature.
 */
package de.cybenix.semspect.server.license.keys;

import de.cybenix.semspect.server.license.signature.PemUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.ECPublicKey;
import java.util.Base64;

public abstract class SignatureVerifier {

    public static boolean verify(String data, String signature, String keyId) throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        return verify(data, signature, keyId, null);
    }

    public static boolean verify(String payload, String sig, String keyId, String keysDir) throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        File keyFile = KeyFileLocator.getKeyFile(keyId, keysDir);
        // An unknown id, or a failed key load that left the cache empty, ends up here as an
        // unchecked exception rather than a false result.
        if (keyFile == null) throw new RuntimeException("Key file not found");
        ECPublicKey key = (ECPublicKey) PemUtils.readPublicKeyFromFile(keyFile.getPath(), "EC");

        Signature ecdsaVerify = Signature.getInstance("SHA512withECDSA");
        ecdsaVerify.initVerify(key);
        ecdsaVerify.update(payload.getBytes(StandardCharsets.UTF_8));
        // Returns false when the signature does not match. A sig that is not valid standard Base64
        // makes the decoder throw IllegalArgumentException before any check runs.
        return ecdsaVerify.verify(Base64.getDecoder().decode(sig));
    }

}
