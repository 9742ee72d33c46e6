/*
 * Chooses the active license, checks it and turns it into named allowances. The server token comes
 * from configuration when one is set, otherwise the default token is used. Each token is verified
 * through LicenseTokens and its jti claim must carry the suffix matching its role. The license's
 * distribution and feature set then pick one of the static allowance tables. Nothing is cached:
 * every allowance query reloads and re-verifies the token, so checkLimit and getAllowances fail
 * with the license exceptions whenever the configured token is bad.
 */
package de.cybenix.semspect.server.core.license;

import de.cybenix.semspect.server.licensing.LicenseTokens;
import de.cybenix.semspect.server.licensing.error.ExpiredTokenException;
import de.cybenix.semspect.server.licensing.error.InvalidScopeException;
import de.cybenix.semspect.server.licensing.error.InvalidTokenException;
import de.cybenix.semspect.server.licensing.error.UnsupportedTokenVersionException;
import de.cybenix.semspect.server.license.model.License;
import de.cybenix.semspect.server.license.model.DistributionType;
import de.cybenix.semspect.server.license.model.FeatureSet;
import de.cybenix.semspect.server.core.license2.LicenseConfig;
import de.cybenix.semspect.server.core.error.FeatureLimitExceededException;
import de.cybenix.semspect.server.core.error.FeatureNotAllowedException;
import de.cybenix.semspect.server.core.error.ServerError;
import de.cybenix.semspect.server.core.error.LicenseExpiredException;
import de.cybenix.semspect.server.core.error.LicenseVersionException;
import de.cybenix.semspect.server.core.error.InvalidLicenseException;
import de.cybenix.semspect.server.core.messages.MessageLookup;
import de.cybenix.semspect.server.core.model.AllowanceDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.LicenseDTO;
import de.cybenix.utils.collect.CollectionUtils;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.TreeMap;

import javax.annotation.Nullable;

import org.tinylog.Logger;

public class LicenseManager implements LicenseAllowances {

	private final MessageLookup messages;
	private final String defaultLicense;
	private final String developerJtiPattern;
	private final String serverLicense;

	/**
	 * Free-tier table for the Neo4j distribution, built unmodifiable; its entries are also the
	 * starting point for the RDF free table.
	 */
	private static final Map<String, AllowanceDTO> NEO4J_FREE_ALLOWANCES = CollectionUtils.mapBuilder(String.class, AllowanceDTO.class)
		.setUnmodifiable(true)
		.put(ALLOW_REMOTE_CONNECTION, AllowanceDTO.create(true))
		.put(CUSTOM_CATEGORIES, AllowanceDTO.createPro(3))
		.put(DELETE_USER_DATA, AllowanceDTO.create(true))
		.put(EDITING_CREATE_OBJECT, AllowanceDTO.create(false))
		.put(EDITING_CREATE_RELATION, AllowanceDTO.create(false))
		.put(EXPORT_CSV, AllowanceDTO.createPro(10))
		.put(EXPORT_ERROR_LOG, AllowanceDTO.create(false))
		.put(EXPORT_IMAGE, AllowanceDTO.createPro(false))
		.put(HIDE_ZERO_OBJECT_CATEGORIES, AllowanceDTO.create(true))
		.put(REPORT, AllowanceDTO.create(false))
		.put(SAVED_EXPLORATIONS, AllowanceDTO.createPro(3))
		.put(SHARE_LICENSE, AllowanceDTO.createLimited("sticky", 480))
		.put(SHOW_OBJECT_ID_INTERACTIONS_SETTING, AllowanceDTO.create(false))
		.put(SHOW_QUERY, AllowanceDTO.createPro(false))
		.put(NUMBER_OF_GROUPS_IN_EXPLORATION, AllowanceDTO.createPro(7))
		.put(ALLOW_LOAD_INDICES, AllowanceDTO.create(false))
		.put(DATASOURCE_URL, AllowanceDTO.create(false))
		.build();

	/**
	 * As built here, the RDF free table holds exactly the Neo4j free entries.
	 */
	private static final Map<String, AllowanceDTO> RDF_FREE_ALLOWANCES = CollectionUtils.mapBuilder(String.class, AllowanceDTO.class)
		.putAll(NEO4J_FREE_ALLOWANCES)

		// Allows everything not listed here.
		.setUnmodifiable(true)
		.build();
	/**
	 * Used for SERVER licenses of both distributions; allowancesFor always replaces its
	 * SHARE_LICENSE entry with one derived from the license's session count.
	 */
	private static final Map<String, AllowanceDTO> SERVER_ALLOWANCES = CollectionUtils.mapBuilder(String.class, AllowanceDTO.class)
		// Allows everything not listed here.
		.setUnmodifiable(true)
		.put(ALLOW_REMOTE_CONNECTION, AllowanceDTO.create(true))
		.put(CUSTOM_CATEGORIES, AllowanceDTO.create(true))
		.put(DATASOURCE_URL, AllowanceDTO.create(true))
		.put(DELETE_USER_DATA, AllowanceDTO.create(true))
		.put(EDITING_CREATE_OBJECT, AllowanceDTO.create(false))
		.put(EDITING_CREATE_RELATION, AllowanceDTO.create(false))
		.put(EXPORT_CSV, AllowanceDTO.create(true))
		.put(EXPORT_ERROR_LOG, AllowanceDTO.create(true))
		.put(EXPORT_IMAGE, AllowanceDTO.create(true))
		.put(HIDE_ZERO_OBJECT_CATEGORIES, AllowanceDTO.create(true))
		.put(ALLOW_LOAD_INDICES, AllowanceDTO.create(true))
		.put(REPORT, AllowanceDTO.create(false))
		.put(SAVED_EXPLORATIONS, AllowanceDTO.create(true))
		.put(SHARE_LICENSE, AllowanceDTO.createLimited("limited", 10))
		.put(SHOW_OBJECT_ID_INTERACTIONS_SETTING, AllowanceDTO.create(true))
		.put(SHOW_QUERY, AllowanceDTO.create(true))
		.put(NUMBER_OF_GROUPS_IN_EXPLORATION, AllowanceDTO.create(true))
		.build();

	/**
	 * A null serverLicense means no server license, which makes hasServerLicense false and sends
	 * every lookup to defaultLicense.
	 */
	LicenseManager(@Nullable String serverLicense, String defaultLicense, String developerJtiPattern, MessageLookup messages) {
		this.messages = messages;
		this.serverLicense = serverLicense;
		this.defaultLicense = defaultLicense;
		this.developerJtiPattern = developerJtiPattern;
	}

	public static LicenseManager create(MessageLookup messages, LicenseConfig config) {

		String defaultLicense = config.getDefaultLicenseToken();
		// An absent configured token becomes null here, the marker hasServerLicense tests.
		String serverLicense = config.getLicenseToken().orElse(null);
		String developerJtiPattern = config.getAllowedJtisRegex();

		return new LicenseManager(serverLicense, defaultLicense, developerJtiPattern, messages);
	}

	/**
	 * Loads a license from a token as a {@link Map}.
	 *
	 * @param token Any well-formed JWT.
	 * @return The license as a map.
	 */
	public static Map<String, String> loadLicenseInfo(String token, boolean verify) {
		try {
			return LicenseTokens.claimsOf(token, verify);
		} catch (ExpiredTokenException e) {
			// Token errors are translated into the server's own license exceptions: expiry becomes
			// LicenseExpiredException, unreadable or invalid tokens become
			// InvalidLicenseException.
			throw new LicenseExpiredException(e);
		} catch (IOException | InvalidTokenException e) {
			throw new InvalidLicenseException(e);
		}
	}

	public static License loadLicense(String token, boolean verify) {
		try {
			// A token that verifies but yields no scope is treated as invalid, and an unsupported
			// token version becomes LicenseVersionException.
			return LicenseTokens.scopeOf(token, verify).orElseThrow(InvalidLicenseException::new);
		} catch (ExpiredTokenException e) {
			throw new LicenseExpiredException(e);
		} catch (IOException | InvalidTokenException | InvalidScopeException e) {
			throw new InvalidLicenseException(e);
		} catch (UnsupportedTokenVersionException e) {
			throw new LicenseVersionException(e);
		}
	}

	/**
	 * @param l The {@link License} to check allowances for.
	 * @return The allowances granted by the license's distribution and feature set.
	 */
	@SuppressWarnings("deprecation")
	public static Map<String, AllowanceDTO> allowancesFor(License l) {
		final Map<String, AllowanceDTO> featureMap;
		final FeatureSet featureSet = l.getFeatureSet();

		// Only RDF and NEO4J distributions with FREE or SERVER feature sets have tables; every
		// other combination throws ServerError.
		if (l.getDistribution() == DistributionType.RDF) {
			featureMap = switch (featureSet) {
				case FREE -> RDF_FREE_ALLOWANCES;
				case SERVER -> SERVER_ALLOWANCES;
				default -> throw new ServerError(featureSet);
			};
		} else if (l.getDistribution() == DistributionType.NEO4J) {
			featureMap = switch (featureSet) {
				case FREE -> NEO4J_FREE_ALLOWANCES;
				case SERVER -> SERVER_ALLOWANCES;
				default -> throw new ServerError(featureSet);
			};
		} else {
			throw new ServerError(l.getDistribution());
		}

		// The chosen static table is copied into a sorted map, so the per-license change below
		// never touches the shared constants; callers get an unmodifiable view.
		final TreeMap<String, AllowanceDTO> ret = new TreeMap<>(featureMap);

		// Server licenses take the share license limit from their session count, if one is set.
		if (featureSet == FeatureSet.SERVER) {
			// A SERVER license with 25 sessions gets SHARE_LICENSE limited to 25; one without a
			// session count gets it allowed with no limit.
			l.getSessions().ifPresentOrElse(
					limit -> ret.put(SHARE_LICENSE, AllowanceDTO.createLimited("limited", limit)),
					() -> ret.put(SHARE_LICENSE, AllowanceDTO.create(true)));
		}

		return Collections.unmodifiableMap(ret);
	}

	public static AllowanceDTO allowanceFor(String allowance, License l) {
		// Builds the whole map for one entry and returns null for a name the chosen table does not
		// list.
		return allowancesFor(l).get(allowance);
	}

	@SuppressWarnings("deprecation")
	public static OptionalInt getServerLimit(String serverLicense) {
		// Verifies the token and returns its session count, empty when the license sets none.
		return loadLicense(serverLicense, true).getSessions();
	}

	private void verifyJti(Map<String, String> claims, boolean isFree, boolean isServer) {
		String jti = claims.get("jti");

		// Since && binds tighter than ||, the last clause reads as: pattern missing or not
		// matching the trimmed jti, and no "-developer" suffix. A free license must end in
		// "-default" and a server license in "-server". Any other license fails if it ends in
		// either of those suffixes. Otherwise it passes only when the jti ends in "-developer" or
		// the configured pattern matches, so "x-developer" passes and "x-default" fails.
		if ((isFree && !jti.endsWith("-default"))
			|| (isServer && !jti.endsWith("-server"))
			|| (!isFree && !isServer
				&& (jti.endsWith("-default")
					|| jti.endsWith("-server")
					|| (developerJtiPattern == null || !jti.trim().matches(developerJtiPattern)) && !jti.endsWith("-developer")))) {

			throw new LicenseVersionException();
		}
	}

	public Optional<Map<String, String>> getServerLicenseInfo() {
		if (hasServerLicense()) {
			// Reads the claims with verification turned off, unlike buildLicense and the allowance
			// path, which pass true.
			return Optional.of(loadLicenseInfo(serverLicense, false));
		}
		return Optional.empty();
	}

	public Map<String, String> getDefaultLicenseInfo() {
		return loadLicenseInfo(defaultLicense, false);
	}

	@Override
	public LicenseDTO getLicense() {
		if (hasServerLicense()) {
			// The server token wins whenever one is configured; the default token is only reported
			// when none is.
			return buildLicense(serverLicense, false, true, messages.getMessage("license.server.selected"));
		} else {
			return buildLicense(defaultLicense, true, false, messages.getMessage("license.default.selected"));
		}
	}

	private LicenseDTO buildLicense(String license, boolean isFree, boolean isServer, @Nullable String selectionMessage) {
		// The returned License is discarded; this call only makes scope or version problems throw
		// before the claims are read.
		loadLicense(license, true);
		final Map<String, String> claims = loadLicenseInfo(license, true);

		// The jti check runs before any DTO is built, so a token in the wrong role never reaches
		// the caller.
		verifyJti(claims, isFree, isServer);

		final LicenseDTO result = new LicenseDTO();
		result.setLicenseInfo(claims);
		result.setMessage(selectionMessage);
		return result;
	}

	private License loadActiveLicense() {
		if (hasServerLicense()) {
			Logger.debug("Found server license.");
			return loadServerLicense();
		} else {
			Logger.debug("Using default license.");
			return loadDefaultLicense();
		}
	}

	private License loadDefaultLicense() {
		// The default token must carry a "-default" jti before its scope is loaded.
		verifyJti(loadLicenseInfo(defaultLicense, true), true, false);

		return loadLicense(defaultLicense, true);
	}

	private License loadServerLicense() {
		// The server token must carry a "-server" jti before its scope is loaded.
		verifyJti(loadLicenseInfo(serverLicense, true), false, true);

		return loadLicense(serverLicense, true);
	}

	@Override
	public void checkNotAllowed(String allowanceName) {
		// A negative count skips the limit comparison, so only the allowed flag is checked.
		checkLimit(allowanceName, -1);
	}

	@Override
	public void checkLimit(String allowanceName, int checked) {
		// Each check reloads the active license through getAllowances, so license errors surface
		// here as well as the two feature exceptions.
		AllowanceDTO allowance = getAllowance(allowanceName);
		if (!allowance.isAllowed()) {
			throw new FeatureNotAllowedException();
		}
		// The limit is inclusive: with a limit of 10, a count of 10 passes and 11 throws
		// FeatureLimitExceededException.
		if (checked >= 0 && allowance.getLimit().isPresent()) {
			if (allowance.getLimit().get() < checked) {
				throw new FeatureLimitExceededException();
			}
		}
	}

	@Override
	public Optional<Integer> getLimit2(String allowanceName) {
		// Reads the optional limit of the active license's allowance, reloading the license on
		// each call.
		return getAllowance(allowanceName).getLimit();
	}

	// -------------------------------------------------------------------------
	// ------------------------------------------------------------ Server stuff

	@Override
	public boolean hasServerLicense() {
		return serverLicense != null;
	}

	@Override
	public Map<String, AllowanceDTO>  getServerAllowances() {
		// Without a server license the result is an empty map rather than the default license's
		// allowances.
		if (hasServerLicense()) {
			return allowancesFor(loadServerLicense());
		}
		return Collections.emptyMap();
	}

	// -------------------------------------------------------------------------
	// ------------------------------------------------------------- Allowances

	@Override
	public Map<String, AllowanceDTO>  getAllowances() {
		// Recomputed from the verified active token on every call, so changing the token strings
		// would affect the next query.
		return allowancesFor(loadActiveLicense());
	}
}
