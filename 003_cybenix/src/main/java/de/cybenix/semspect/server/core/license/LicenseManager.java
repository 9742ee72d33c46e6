/*
 * Decides which product features may be used, based on a signed license token: the server license
 * key when one is configured, otherwise the default key. Each key is parsed by LicenseParser into
 * a claims map and a LicenseFile, and exceptions from the parser are translated into the core
 * license exceptions. The jti claim is checked against the kind of license expected. The license
 * type and tier then pick one of the fixed allowance tables, which checkWithinLimit, getLimit and
 * the allowance getters consult. getAllowances and getServerAllowances re-read and re-validate the
 * key on every call.
 */
package de.cybenix.semspect.server.core.license;

import de.cybenix.semspect.server.licensing.LicenseParser;
import de.cybenix.semspect.server.licensing.exceptions.LicenseFormatException;
import de.cybenix.semspect.server.licensing.exceptions.LicenseReadException;
import de.cybenix.semspect.server.licensing.exceptions.LicenseSignatureException;
import de.cybenix.semspect.server.licensing.model.LicenseFile;
import de.cybenix.semspect.server.licensing.model.LicenseTier;
import de.cybenix.semspect.server.licensing.model.LicenseType;
import de.cybenix.semspect.server.core.exception.ConfigurationErrorException;
import de.cybenix.semspect.server.core.exception.FeatureLimitExceededException;
import de.cybenix.semspect.server.core.exception.FeatureNotAllowedException;
import de.cybenix.semspect.server.core.exception.InvalidArgumentException;
import de.cybenix.semspect.server.core.exception.LicenseExpiredException;
import de.cybenix.semspect.server.core.exception.LicenseIncompatibleException;
import de.cybenix.semspect.server.core.exception.LicenseInvalidException;
import de.cybenix.semspect.server.core.model.AllowanceDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.LicenseDTO;
import de.cybenix.utils.collections.CollectionUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.TreeMap;

import javax.annotation.Nullable;

import org.tinylog.Logger;

public class LicenseManager
    implements LicenseProvider
{

    /**
     * Allowance table for free Neo4j licenses, keyed by the feature names passed to allowanceFor
     * and the check methods. Entries mix plain on/off allowances with createPro and createLimited
     * ones that carry a number or flag.
     */
    private static final Map<String, AllowanceDTO> FREE_NEO4J_ALLOWANCES = CollectionUtils.newMapBuilder(String.class, AllowanceDTO.class)
            .ordered(true)
            .put("allowRemoteConnection", AllowanceDTO.create(true))
            .put("customCategories", AllowanceDTO.createPro(3))
            .put("deleteUserData", AllowanceDTO.create(true))
            .put("editingCreateObject", AllowanceDTO.create(false))
            .put("editingCreateRelation", AllowanceDTO.create(false))
            .put("exportCsv", AllowanceDTO.createPro(10))
            .put("exportErrorLog", AllowanceDTO.create(false))
            .put("exportImage", AllowanceDTO.createPro(false))
            .put("hideZeroObjectCategories", AllowanceDTO.create(true))
            .put("report", AllowanceDTO.create(false))
            .put("savedExplorations", AllowanceDTO.createPro(3))
            .put("shareLicense", AllowanceDTO.createLimited("sticky", 480))
            .put("showObjectIdInteractionsSetting", AllowanceDTO.create(false))
            .put("showQuery", AllowanceDTO.createPro(false))
            .put("numberOfGroupsInExploration", AllowanceDTO.createPro(7))
            .put("allowLoadIndices", AllowanceDTO.create(false))
            .put("datasourceUrl", AllowanceDTO.create(false))
            .build();

    /**
     * Holds the same entries as the free Neo4j table, copied with putAll.
     */
    private static final Map<String, AllowanceDTO> FREE_RDF_ALLOWANCES =
            CollectionUtils.newMapBuilder(String.class, AllowanceDTO.class)
                    .putAll(FREE_NEO4J_ALLOWANCES)
                    .ordered(true)
                    .build();

    /**
     * Every feature here is a plain on/off allowance. Unlike the free table, it has no
     * allowLoadIndices or datasourceUrl entry.
     */
    private static final Map<String, AllowanceDTO> PRO_NEO4J_ALLOWANCES =
            CollectionUtils.newMapBuilder(String.class, AllowanceDTO.class)
                    .ordered(true)
                    .put("allowRemoteConnection", AllowanceDTO.create(true))
                    .put("customCategories", AllowanceDTO.create(true))
                    .put("deleteUserData", AllowanceDTO.create(true))
                    .put("editingCreateObject", AllowanceDTO.create(false))
                    .put("editingCreateRelation", AllowanceDTO.create(false))
                    .put("exportCsv", AllowanceDTO.create(true))
                    .put("exportErrorLog", AllowanceDTO.create(true))
                    .put("exportImage", AllowanceDTO.create(true))
                    .put("hideZeroObjectCategories", AllowanceDTO.create(true))
                    .put("report", AllowanceDTO.create(false))
                    .put("savedExplorations", AllowanceDTO.create(true))
                    .put("shareLicense", AllowanceDTO.create(false))
                    .put("showObjectIdInteractionsSetting", AllowanceDTO.create(true))
                    .put("showQuery", AllowanceDTO.create(true))
                    .put("numberOfGroupsInExploration", AllowanceDTO.create(true))
                    .build();

    /**
     * Starts from the pro table; the later put calls override its shareLicense entry and add the
     * two entries the pro table lacks.
     */
    private static final Map<String, AllowanceDTO> SERVER_ALLOWANCES =
            CollectionUtils.newMapBuilder(String.class, AllowanceDTO.class)
                    .putAll(PRO_NEO4J_ALLOWANCES)
                    .put("shareLicense", AllowanceDTO.createLimited("limited", 10))
                    .put("allowLoadIndices", AllowanceDTO.create(true))
                    .put("datasourceUrl", AllowanceDTO.create(true))
                    .build();

    /**
     * Supplies the localized messages attached to the LicenseDTO built by getLicense.
     */
    private final de.cybenix.semspect.server.core.messages.BoundMessages source;
    private final String defaultLicenseKey;
    /**
     * A regular expression that may be null; validateKey uses it only for keys that are neither
     * default nor server keys.
     */
    private final String developerPattern;
    /**
     * Null when no server license is configured, which makes every lookup fall back to the default
     * key.
     */
    private final String serverLicenseKey;

    LicenseManager(@Nullable String serverLicenseKey,
                   String defaultLicenseKey,
                   String developerPattern,
                   de.cybenix.semspect.server.core.messages.BoundMessages source) {
        this.source = source;
        this.serverLicenseKey = serverLicenseKey;
        this.defaultLicenseKey = defaultLicenseKey;
        this.developerPattern = developerPattern;
    }

    public static LicenseManager fromRecord(final de.cybenix.semspect.server.core.messages.BoundMessages source,
                                            final de.cybenix.semspect.server.core.license2.LicenseInfo info) {
        final String defaultLicenseKey = info.getDefaultToken();
        // An absent license in the record becomes null here, which selects the default-key path.
        final String serverLicenseKey = info.getLicense().orElse(null);
        final String developerPattern = info.getAllowedJtisRegex();
        return new LicenseManager(serverLicenseKey, defaultLicenseKey, developerPattern, source);
    }

    /**
     * Reads the claims of a license.
     *
     * @return the claims of the license, wrapped in a map.
     * @throws LicenseExpiredException
     * @throws LicenseInvalidException
     */
    public static Map<String, String> loadLicenseInfo(String licenseKey, boolean baseClaimsOnly) {
        Map<String, String> claims;
        // A format error from the parser is reported as LicenseExpiredException, while I/O and
        // read errors become LicenseInvalidException.
        try {
            claims = LicenseParser.readLicenseInfo(licenseKey, baseClaimsOnly);
        } catch (LicenseFormatException ex) {
            throw new LicenseExpiredException(ex);
        } catch (IOException | LicenseReadException ex) {
            throw new LicenseInvalidException(ex);
        }
        return claims;
    }

    /**
     * Reads and parses a license.
     *
     * @return the parsed license
     * @throws LicenseExpiredException
     * @throws LicenseInvalidException
     * @throws LicenseIncompatibleException
     */
    public static LicenseFile loadLicense(String licenseKey, boolean baseClaimsOnly) {
        LicenseFile license;
        try {
            // An empty parse result counts as invalid. The licensing library's own expired
            // exception is turned into LicenseIncompatibleException, not into the core expired
            // exception.
            license = LicenseParser.readLicense(licenseKey, baseClaimsOnly).orElseThrow(LicenseInvalidException::new);
        } catch (LicenseFormatException ex) {
            throw new LicenseExpiredException(ex);
        } catch (IOException | LicenseReadException | LicenseSignatureException ex) {
            throw new LicenseInvalidException(ex);
        } catch (de.cybenix.semspect.server.licensing.exceptions.LicenseExpiredException ex) {
            throw new LicenseIncompatibleException(ex);
        }
        return license;
    }

    /**
     * Picks a table by type and then tier: RDF free and server are accepted and RDF pro is a
     * configuration error, while Neo4j accepts all three tiers. Any other type or tier throws
     * InvalidArgumentException.
     */
    public static Map<String, AllowanceDTO> allowancesFor(final LicenseFile license) {
        final Map<String, AllowanceDTO> source;
        final LicenseTier tier = license.getTier();
        if (license.getType() == LicenseType.RDF) {
            if (tier == LicenseTier.FREE) {
                source = FREE_RDF_ALLOWANCES;
            } else if (tier == LicenseTier.PRO) {
                throw new ConfigurationErrorException("Invalid rdf license");
            } else if (tier == LicenseTier.SERVER) {
                source = SERVER_ALLOWANCES;
            } else {
                throw new InvalidArgumentException(tier);
            }
        } else if (license.getType() == LicenseType.NEO4J) {
            if (tier == LicenseTier.FREE) {
                source = FREE_NEO4J_ALLOWANCES;
            } else if (tier == LicenseTier.PRO) {
                source = PRO_NEO4J_ALLOWANCES;
            } else if (tier == LicenseTier.SERVER) {
                source = SERVER_ALLOWANCES;
            } else {
                throw new InvalidArgumentException(tier);
            }
        } else {
            throw new InvalidArgumentException(license.getType());
        }
        // copy, so the shared allowance maps stay unchanged
        final Map<String, AllowanceDTO> allowances = new TreeMap<>(source);
        if (tier == LicenseTier.SERVER) {
            // add correct session limit if this is a server license
            license.getSharedLimit().ifPresentOrElse(
                    limit -> allowances.put("shareLicense", AllowanceDTO.createLimited("limited", limit)),
                    () -> allowances.put("shareLicense", AllowanceDTO.create(true)));

        }
        // The TreeMap orders keys alphabetically, so the ordered tables' insertion order is not
        // kept; the unmodifiable wrapper stops callers changing the copy.
        return Collections.unmodifiableMap(allowances);
    }

    public static AllowanceDTO allowanceFor(final String name, final LicenseFile license) {
        // Returns null when the chosen table has no entry for the name.
        return allowancesFor(license).get(name);
    }

    public static OptionalInt limitOf(String sessionLicenseKey) {
        // Parses only the base claims of the session key and returns its shared limit, which is
        // empty when the license sets none.
        return loadLicense(sessionLicenseKey, true).getSharedLimit();
    }

    private void validateKey(Map<String, String> info, boolean defaultLicense, boolean serverLicense) {
        String jti = info.get("jti");
        // When a flag is off, its check passes automatically, so only the expected kind is
        // enforced. For example, "abc-default" passes as a default key but "abc-server" does not.
        boolean validDefault = !defaultLicense || jti.endsWith("-default");
        boolean validServer = !serverLicense || jti.endsWith("-server");
        // With neither flag set, the jti must end in neither suffix and must either end in
        // "-developer" or, after trimming, match the whole developer pattern; for example,
        // "team-developer" passes.
        boolean validDeveloper = defaultLicense || serverLicense
                ? true
                : !jti.endsWith("-default") && !jti.endsWith("-server")
                && ((developerPattern != null && jti.trim().matches(developerPattern))
                        || jti.endsWith("-developer"));
        if (!validDefault || !validServer || !validDeveloper) {
            throw new LicenseIncompatibleException();
        }
    }

    public Optional<Map<String, String>> getServerLicenseInfo() {
        if (isServerLicensed()) {
            // Loads the full claim set, not only the base claims, and does not run validateKey on
            // it.
            return Optional.of(loadLicenseInfo(serverLicenseKey, false));
        }
        return Optional.empty();
    }

    public Map<String, String> getDefaultLicenseInfo() {
        // Like the server variant, this returns full claims without a jti check.
        return loadLicenseInfo(defaultLicenseKey, false);
    }

    @Override
    public LicenseDTO getLicense() {
        if (isServerLicensed()) {
            // The server key is checked as a server key and the default key as a default key, each
            // with its own message.
            return buildLicense(serverLicenseKey, false, true, source.getMessage("license.server.selected"));
        }
        return buildLicense(defaultLicenseKey, true, false, source.getMessage("license.default.selected"));
    }

    private LicenseDTO buildLicense(String key, boolean defaultLicense, boolean serverLicense, @Nullable String message) {
        // The key is parsed twice, once as a license and once as claims, so parse errors surface
        // before a jti mismatch is reported.
        LicenseFile license = loadLicense(key, true);
        Map<String, String> info = loadLicenseInfo(key, true);
        validateKey(info, defaultLicense, serverLicense);
        LicenseDTO dto = new LicenseDTO();
        dto.setLicenseInfo(info);
        dto.setMessage(message);
        // A session is required exactly when the shareLicense allowance of this license reports
        // itself as allowed.
        dto.setSessionRequired(allowanceFor("shareLicense", license).isAllowed());
        return dto;
    }

    private LicenseFile selectLicense() {
        final LicenseFile license;
        if (isServerLicensed()) {
            Logger.debug("Found server license.");
            license = serverLicense();
        } else {
            Logger.debug("Using default license.");
            license = defaultLicense();
        }
        return license;
    }

    private LicenseFile defaultLicense() {
        // The jti is validated from the base claims before the full LicenseFile is loaded, so a
        // key of the wrong kind fails with LicenseIncompatibleException.
        Map<String, String> info = loadLicenseInfo(defaultLicenseKey, true);
        validateKey(info, true, false);
        return loadLicense(defaultLicenseKey, true);
    }

    private LicenseFile serverLicense() {
        // Same order as the default path: claims are validated first, and the license is loaded
        // second.
        Map<String, String> info = loadLicenseInfo(serverLicenseKey, true);
        validateKey(info, false, true);
        return loadLicense(serverLicenseKey, true);
    }

    @Override
    public void checkAllowed(String name) {
        // A count of -1 skips the limit test, so only the allowed flag is checked.
        checkWithinLimit(name, -1);
    }

    @Override
    public void checkWithinLimit(String name, int count) {
        AllowanceDTO allowance = allowanceOf(name);
        if (!allowance.isAllowed()) {
            throw new FeatureNotAllowedException();
        }
        // A negative count or an allowance without a limit skips this test. With a limit of 3, a
        // count of 3 passes and a count of 4 throws FeatureLimitExceededException.
        if (count >= 0
                && allowance.getLimit().isPresent()
                && allowance.getLimit().get() < count) {
            throw new FeatureLimitExceededException();
        }
    }

    @Override
    public Optional<Integer> getLimit(String name) {
        return allowanceOf(name).getLimit();
    }

    @Override
    public boolean isServerLicensed() {
        // Only the presence of a server key decides this; the key itself is not parsed here.
        return serverLicenseKey != null;
    }

    @Override
    public Map<String, AllowanceDTO> getServerAllowances() {
        // Without a server key, this returns an empty map instead of the default license's
        // allowances.
        if (isServerLicensed()) {
            return allowancesFor(serverLicense());
        } else {
            return Collections.emptyMap();
        }
    }

    @Override
    public Map<String, AllowanceDTO> getAllowances() {
        // Uses the server license when present and the default license otherwise, validating the
        // chosen key each time.
        return allowancesFor(selectLicense());
    }

}
