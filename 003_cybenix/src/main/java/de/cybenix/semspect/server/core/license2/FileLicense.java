/*
 * Builds the server's license view from two sources: a settings properties resource whose raw text
 * must first pass a signature check, and an optional license file whose first line is validated
 * through LicenseManager. The constructor does all the work up front, so an instance exists only
 * if the settings verified and the license file is either absent or valid. The getters then return
 * the stored values. Checked I/O and crypto failures from the settings path are wrapped in
 * LicenseLoadException, while license file problems surface as ConfigurationErrorException or
 * LicenseInvalidException.
 */
package de.cybenix.semspect.server.core.license2;

import de.cybenix.semspect.server.core.exception.ConfigurationErrorException;
import de.cybenix.semspect.server.core.exception.LicenseInvalidException;
import de.cybenix.semspect.server.core.exception.LicenseLoadException;
import de.cybenix.semspect.server.core.exception.PropertiesNotFoundException;
import de.cybenix.semspect.server.core.license.LicenseManager;
import de.cybenix.semspect.server.core.util.PropertiesLoader;
import de.cybenix.semspect.server.crypto.signature.SignatureVerifier;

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

public class FileLicense implements LicenseInfo {

    private final String defaultToken;
    private final String allowedJtisRegex;
    private final String licenseContent;

    FileLicense(Path path) {
        try {
            // Settings are loaded before the license file is looked at, so a bad signature or
            // missing settings fails construction even when no license file exists. A
            // LicenseInvalidException from a failed verification is not in this catch list and
            // escapes unwrapped.
            Properties properties = loadSettings();
            defaultToken = properties.getProperty("default-license-token");
            String jtiRegex = properties.getProperty("allowed-jtis-regex");
            // A blank value counts as unset: "  " trims to "" and becomes null, so
            // getAllowedJtisRegex returns null rather than an empty pattern.
            if (jtiRegex != null) {
                jtiRegex = jtiRegex.trim();
                if (jtiRegex.isEmpty()) {
                    jtiRegex = null;
                }
            }
            allowedJtisRegex = jtiRegex;
        } catch (IOException | NoSuchAlgorithmException | InvalidKeyException | SignatureException e) {
            throw new LicenseLoadException(e);
        }
        // A missing file is allowed and leaves licenseContent null, which getLicense reports as an
        // empty Optional. A path that exists but is not a regular file or is unreadable is a
        // configuration error instead.
        if (!Files.exists(path)) {
            Logger.info("No Server license file found: {}", path);
            licenseContent = null;
        } else if (!Files.isRegularFile(path)) {
            throw new ConfigurationErrorException(String.format("Server license file is not a regular file: %s",
                    path));
        } else if (!Files.isReadable(path)) {
            throw new ConfigurationErrorException(String.format("Server license file is not readable: %s",
                    path));
        } else {
            try {
                Logger.info("Using license file: {}", path.toAbsolutePath());
                List<String> lines = Files.readAllLines(path);
                if (lines.isEmpty()) {
                    throw new LicenseInvalidException(String.format("Server license file is empty: %s",
                            path));
                }
                // Only the first line is used; any further lines are ignored.
                licenseContent = lines.get(0);
                // The stored line goes to LicenseManager for validation; any return value is not
                // kept here.
                LicenseManager.loadLicenseInfo(licenseContent, false);
            } catch (IOException e) {
                throw new ConfigurationErrorException(String.format("Server license file is not readable: %s",
                        path));
            } catch (LicenseInvalidException e) {
                throw new LicenseInvalidException(String.format("Server license file's content is invalid: %s.", path));
            }
        }
    }

    public static FileLicense open(Path path) {
        return new FileLicense(path);
    }

    private Properties loadSettings() throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        verifySignature();
        try {
            return PropertiesLoader.load("semspect_settings.properties");
        } catch (PropertiesNotFoundException e) {
            throw new FileNotFoundException("Settings properties file not found.");
        }
    }


    /*
     * Verify integrity and authenticity of the settings before loading them.
     */
    private void verifySignature() throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException {
        String keyId;
        String signature;
        try {
            Properties signatureProperties = PropertiesLoader.load("semspect_signature.properties");
            keyId = signatureProperties.getProperty("keyId");
            signature = signatureProperties.getProperty("sig");
        } catch (PropertiesNotFoundException e) {
            throw new FileNotFoundException("Signature properties file not found.");
        }
        try {
            // The signature is checked over the raw settings text from PropertiesLoader.read, and
            // loadSettings parses the same resource only after this passes. A false result falls
            // through to LicenseInvalidException.
            if (SignatureVerifier.verify(PropertiesLoader.read("semspect_settings.properties"), signature, keyId)) {
                return;
            }
        } catch (PropertiesNotFoundException e) {
            throw new FileNotFoundException("Settings properties file not found.");
        }
        throw new LicenseInvalidException();
    }

    @Override
    public String getDefaultToken() {
        return defaultToken;
    }

    @Override
    public String getAllowedJtisRegex() {
        return allowedJtisRegex;
    }


    @Override
    public Optional<String> getLicense() {
        return Optional.ofNullable(licenseContent);
    }
}
