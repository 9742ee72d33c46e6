package de.cybenix.semspect.server.license.signature;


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
 * Utility class for verifying a signature for a given data via the corresponding signature and key id (name of the key
 * to be used).
 */
public abstract class SignatureVerifier {

  /**
   * Verifies the given signature for the given data via the key (key id).
   *
   * @param data      The data to be verified (String format).
   * @param signature The signature to be verified.
   * @param kid       Key id of the keyset to be used.
   * @return true if signature is valid else false.
   */
  public static boolean verifySignature(String data, String signature, String kid) throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException {
    // No directory is passed, so keys come from the bundled /keys/ resources unless the shared
    // cache was already filled.
    return verifySignatureInDirectory(data, signature, kid, null);
  }

  /**
   * Verifies the given signature for the given data via the key (key id).
   *
   * @param data           The data to be verified (String format).
   * @param signature      The signature to be verified.
   * @param kid            Key id of the keyset to be used.
   * @param directoryValue The local path to the directory containing the keys. Only specify if the server is not using
   *                       the default keys!
   * @return true if signature is valid else false.
   */
  public static boolean verifySignatureInDirectory(String data, String signature, String kid, String directoryValue) throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException {
    // Try to get public key of key class if it exists
    File kPub = KeyFiles.getKeyFile(kid, directoryValue);
    // A missing key is an unchecked exception, not a false result.
    if (kPub == null) {
      throw new RuntimeException("Key file not found");
    }
    // The file must hold an EC public key in PEM form; any other key type fails this cast.
    ECPublicKey publicKey = (ECPublicKey) PemUtils.readPublicKeyFromFile(kPub.getPath(), "EC");

    // Verify signature
    Signature verifierSignature = Signature.getInstance("SHA512withECDSA");
    verifierSignature.initVerify(publicKey);
    // The verified bytes are the UTF-8 encoding of data, so the signer must use the same encoding.
    verifierSignature.update(data.getBytes(StandardCharsets.UTF_8));

    // Standard Base64 is expected; malformed input throws IllegalArgumentException.
    byte[] signatureBytes = Base64.getDecoder().decode(signature);
    return verifierSignature.verify(signatureBytes);
  }
}
