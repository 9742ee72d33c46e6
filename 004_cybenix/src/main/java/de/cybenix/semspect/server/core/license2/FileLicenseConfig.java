/*
 * Builds the server's licensing settings once, in the constructor. It first checks the bundled
 * settings resource against a signature resource, then reads the default license token and the
 * optional JTI regex from it, and finally reads and validates the token in the given license file.
 * An instance returned by open therefore only hands back stored values, and any failure surfaces
 * as an exception instead of a half-filled object.
 */
package de.cybenix.semspect.server.core.license2;

import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.error.DataAccessException;
import de.cybenix.semspect.server.core.error.InvalidLicenseException;
import de.cybenix.semspect.server.core.error.ResourceNotFoundException;
import de.cybenix.semspect.server.core.license.LicenseManager;
import de.cybenix.semspect.server.core.support.Resources;
import de.cybenix.semspect.server.license.signature.SignatureVerifier;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import org.tinylog.Logger;

public class FileLicenseConfig implements LicenseConfig {

  private final String defaultLicenseToken;
  /**
   * Null when the settings lack the key or its value is only whitespace; otherwise trimmed, so "
   * a.* " is stored as "a.*".
   */
  private final String allowedJtisRegex;
  /**
   * First line of the license file, or null when the file does not exist; getLicenseToken wraps it
   * in an Optional.
   */
  private final String licenseToken;
  private final Path licenseFile;

  FileLicenseConfig(Path licenseFile) {
    this.licenseFile = licenseFile;
    try {
      // A failed verification throws InvalidLicenseException, which is unchecked and not named in
      // this catch, so it leaves the constructor unchanged.
      final Properties properties = loadSettings();
      this.defaultLicenseToken = properties.getProperty("default-license-token");
      // the regex property is optional; a blank value counts as absent
      String jtis = properties.getProperty("allowed-jtis-regex");
      if (jtis != null) {
        jtis = jtis.trim();
        this.allowedJtisRegex = jtis.isEmpty() ? null : jtis;
      } else {
        this.allowedJtisRegex = null;
      }
    } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
      throw new DataAccessException(e);
    }

    // A missing file is not an error and leaves the token null, but an existing path that is not a
    // regular file or is unreadable aborts construction.
    if (!Files.exists(licenseFile)) {
      Logger.info("No Server license file found: {}", licenseFile);
      this.licenseToken = null;
    } else if (!Files.isRegularFile(licenseFile)) {
      throw new ConfigurationException(String.format("Server license file is not a regular file: %s", licenseFile));
    } else if (!Files.isReadable(licenseFile)) {
      throw new ConfigurationException(String.format("Server license file is not readable: %s", licenseFile));
    } else {
      try {
        Logger.info("Using license file: {}", licenseFile.toAbsolutePath());
        List<String> lines = Files.readAllLines(licenseFile);
        if (lines.isEmpty()) {
          throw new InvalidLicenseException(String.format("Server license file is empty: %s", licenseFile));
        }
        // Only the first line is taken as the token; any further lines are ignored.
        this.licenseToken = lines.get(0);
        // will throw exception if server token is invalid
        LicenseManager.loadLicenseInfo(this.licenseToken, false);
      } catch (IOException e) {
        throw new ConfigurationException(String.format("Server license file is not readable: %s", licenseFile));
      } catch (InvalidLicenseException e) {
        throw new InvalidLicenseException(String.format("Server license file's content is invalid: %s.", licenseFile));
      }
    }
  }

  public static FileLicenseConfig open(Path licenseFile) {
    return new FileLicenseConfig(licenseFile);
  }

  private Properties loadSettings() throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException {
    verifySignature();
    try {
      return Resources.loadProperties("semspect_settings.properties");
    } catch (ResourceNotFoundException e) {
      throw new FileNotFoundException("Settings properties file not found.");
    }
  }

  /**
   * Passes the raw text of the settings resource, with the key id and signature, to
   * SignatureVerifier; loadSettings reads that same resource as properties only after this
   * returns.
   */
  private void verifySignature() throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException {
    final String keyId, signature;
    try {
      Properties signatureProperties = Resources.loadProperties("semspect_signature.properties");
      keyId = signatureProperties.getProperty("keyId");
      signature = signatureProperties.getProperty("sig");
    } catch (ResourceNotFoundException e) {
      throw new FileNotFoundException("Signature properties file not found.");
    }

    try {
      final String settingsData = Resources.readText("semspect_settings.properties");
      final boolean verified = SignatureVerifier.verifySignature(settingsData, signature, keyId);
      if (!verified) {
        throw new InvalidLicenseException("License Invalid");
      }
    } catch (ResourceNotFoundException e) {
      throw new FileNotFoundException("Settings properties file not found.");
    }
  }

  @Override
  public String getDefaultLicenseToken() {
    return defaultLicenseToken;
  }

  @Override
  public String getAllowedJtisRegex() {
    return allowedJtisRegex;
  }

  @Override
  public Optional<String> getLicenseToken() {
    return Optional.ofNullable(licenseToken);
  }


  @Override
  public Path getLicenseFile() {
    return licenseFile;
  }
}
