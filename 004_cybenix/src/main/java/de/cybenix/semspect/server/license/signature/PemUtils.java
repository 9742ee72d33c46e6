package de.cybenix.semspect.server.license.signature;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

/**
 * Reads public keys stored as PEM files ("-----BEGIN PUBLIC KEY-----", X.509 SubjectPublicKeyInfo).
 */
public final class PemUtils {

  private PemUtils() {}

  /**
   * @param filepath  the PEM file holding the public key
   * @param algorithm the key algorithm, e.g. "EC"
   * @return the public key
   * @throws IOException if the file can't be read or holds no valid key of that algorithm
   */
  public static PublicKey readPublicKeyFromFile(String filepath, String algorithm) throws IOException {
    String pem = new String(Files.readAllBytes(Paths.get(filepath)), StandardCharsets.US_ASCII);
    StringBuilder base64 = new StringBuilder();
    for (String line : pem.split("\\R")) {
      if (!line.startsWith("-----")) {
        base64.append(line.trim());
      }
    }
    try {
      byte[] encoded = Base64.getDecoder().decode(base64.toString());
      return KeyFactory.getInstance(algorithm).generatePublic(new X509EncodedKeySpec(encoded));
    } catch (IllegalArgumentException | GeneralSecurityException e) {
      throw new IOException("Could not read public key from file " + filepath, e);
    }
  }
}
