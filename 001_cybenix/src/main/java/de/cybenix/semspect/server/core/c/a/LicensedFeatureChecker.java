/*
 * Decides whether the current user, with their roles, may use a feature by combining license
 * allowances with feature switches from the server settings. create builds the checker and runs
 * validateLicense, which only logs mismatches between the configuration and a server license.
 * Checks that take a feature name ask the license first, then requireFeature; getAllowances
 * narrows the license's allowances by the same configuration decision.
 */
package de.cybenix.semspect.server.core.c.a;

import de.cybenix.semspect.server.core.b.FeatureNotAllowedException;
import de.cybenix.semspect.server.core.b.RootFeatureDisabledException;
import de.cybenix.semspect.server.core.c.d.ConfigurationHolder;
import de.cybenix.semspect.server.core.c.m.LicenseInfo;
import de.cybenix.semspect.server.core.model.AllowanceDTO;
import de.cybenix.semspect.server.core.model.ContextId;
import de.cybenix.semspect.server.core.model.RoleName;
import de.cybenix.semspect.server.core.model.UserId;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.FeatureSettings;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.Role;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.Settings;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.User;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class LicensedFeatureChecker implements FeatureAllowanceManager {

	/**
	 * Sentinel name that selects the getSemspect switch instead of the features map, and makes a
	 * denial throw RootFeatureDisabledException.
	 */
	private static final String ROOT_FEATURE = "";

	private final Settings settings;
	private final LicenseInfo license;

	private final UserId user;
	private final Collection<RoleName> roles;

	LicensedFeatureChecker(
		Settings settings,
		LicenseInfo license,
		UserId user,
		Collection<RoleName> roles
	) {
		this.settings = settings;
		this.license = license;
		this.user = user;
		this.roles = roles;
	}

	public static LicensedFeatureChecker create(
		ConfigurationHolder configurationHolder,
		LicenseInfo license,
		UserId user,
		Collection<RoleName> roles
	) {
		var checker = new LicensedFeatureChecker(configurationHolder.getConfiguration().getSettings(), license, user, roles);
		checker.validateLicense();
		return checker;
	}

	void validateLicense() {
		if (!license.isServerLicense()) {
			Logger.debug("Not a server license. Do not validate it.");
			return;
		}
		var allowances = license.getFeatureAllowances();

		settings.getFeatures().forEach((feature,enabled) -> logFeatureWarning(allowances, enabled, feature, "settings", "features", feature));
		settings.getUsers().forEach(user ->
			user.getFeatures().forEach((feature,enabled) -> logFeatureWarning(allowances, enabled, feature, "settings", "users", user.getUser(), feature))
		);
		settings.getRoles().forEach(role ->
			role.getFeatures().forEach((feature,enabled) -> logFeatureWarning(allowances, enabled, feature, "settings", "roles", role.getRole(), feature))
		);
	}

	private static void logFeatureWarning(Map<String, AllowanceDTO> allowances, boolean enabledInConfig, String feature, String... path) {
		findFeatureWarning(allowances, enabledInConfig, feature, path).ifPresent(Logger::warn);
	}

	/**
	 * Warns when the feature is absent from the license, whatever its configured value, or when
	 * the config enables it but the license disallows it; path parts join with ->, e.g.
	 * settings->features->x.
	 */
	static Optional<String> findFeatureWarning(Map<String, AllowanceDTO> allowances, boolean enabledInConfig, String feature, String... path) {
		var info = allowances.get(feature);
		if (info == null) {
			return Optional.of(String.format("Feature %s in config not set in server license.", String.join("->", path)));
		}
		if (enabledInConfig && !info.isAllowed()){
			return Optional.of(String.format(
				"Feature %s in config is disabled in server license. The value set in the config will be ignored.", String.join("->", path)
			));
		}
		return Optional.empty();
	}

	@Override
	public void validateRootFeature() {
		// Only the configuration is checked for the root feature; the license is not consulted.
		requireFeature(ROOT_FEATURE);
	}

	@Override
	public void validateFeature(String featureName) {
		// A license exception, if thrown, preempts the configuration check.
		license.checkFeature(featureName);
		requireFeature(featureName);
	}

	@Override
	public void validateFeatureWithLimit(String featureName, int limit) {
		// The limit reaches only the license check.
		license.checkFeatureWithLimit(featureName, limit);
		requireFeature(featureName);
	}

	@Override
	public Map<String, AllowanceDTO> getAllowances() {
		// Sorted copy, so the license's own map stays unchanged.
		var allowances = new TreeMap<>(license.getAllowances());
		// Allowed only if both the license and isFeatureEnabled say so; an empty tag or limit
		// becomes null.
		allowances.replaceAll((f,a) -> new AllowanceDTO(a.isAllowed() && isFeatureEnabled(f), a.getTag().orElse(null), a.getLimit().orElse(null)));
		return allowances;
	}

	/**
	 * Logs at debug when enabled; otherwise throws RootFeatureDisabledException for the sentinel
	 * and FeatureNotAllowedException naming any other feature.
	 */
	public void requireFeature(String feature) {
		if (isFeatureEnabled(feature)) {
			Logger.debug("Feature {} enabled for user {} with roles {}", feature, user, roles);
		} else if (ROOT_FEATURE.equals(feature)) {
			throw new RootFeatureDisabledException();
		} else {
			throw new FeatureNotAllowedException(feature);
		}
	}

	/**
	 * The first present value among user, role and top-level settings wins, else true. E.g. user
	 * false with role true gives false; nothing set anywhere gives true.
	 */
	boolean isFeatureEnabled(String feature) {
		var userSetting = findUserSetting(user, getFeatureSelector(feature));
		var roleSetting = findRoleSetting(roles, getFeatureSelector(feature));
		var defaultSetting = getFeatureSelector(feature).apply(settings);
		return Stream.of(userSetting, roleSetting, defaultSetting)
			.filter(Optional::isPresent)
			.map(Optional::get)
			.findFirst()
			.orElse(true);
	}

	/**
	 * Entries whose user string equals user.getId() apply, and their values are OR-combined.
	 */
	Optional<Boolean> findUserSetting(UserId user, Function<User, Optional<Boolean>> getFeatureSetting) {
		return combineSettings(
			settings.getUsers(),
			u -> user.getId().equals(u.getUser()),
			getFeatureSetting
		);
	}

	/**
	 * Roles match via ContextId.of on the role name; one enabling role outweighs any disabling
	 * ones.
	 */
	Optional<Boolean> findRoleSetting(Collection<RoleName> roles, Function<Role, Optional<Boolean>> getFeatureSetting) {
		return combineSettings(
			settings.getRoles(),
			role -> roles.contains(ContextId.of(role.getRole())),
			getFeatureSetting
		);
	}

	<T extends FeatureSettings> Function<T, Optional<Boolean>> getFeatureSelector(String feature) {
		// The root sentinel reads getSemspect; other names use the features map, where a missing
		// key gives empty.
		if (ROOT_FEATURE.equals(feature)) {
			return FeatureSettings::getSemspect;
		}
		return s -> Optional.ofNullable(s.getFeatures().get(feature));
	}

	/**
	 * ORs the present values of matching entries: [false, true] gives true, [false] gives false,
	 * none gives empty, so the caller falls through to the next level.
	 */
	static <T extends FeatureSettings> Optional<Boolean> combineSettings(List<T> settings, Predicate<T> filter, Function<T, Optional<Boolean>> getFeatureSetting) {
		return settings.stream()
			.filter(filter)
			.map(getFeatureSetting)
			.filter(Optional::isPresent)
			.map(Optional::get)
			.reduce((b1,b2) -> b1 | b2);
	}
}
