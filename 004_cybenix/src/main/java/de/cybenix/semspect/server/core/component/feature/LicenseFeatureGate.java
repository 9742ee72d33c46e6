package de.cybenix.semspect.server.core.component.feature;

import de.cybenix.semspect.server.core.config.lookup.ConfigurationLookup;
import de.cybenix.semspect.server.core.license.LicenseAllowances;
import de.cybenix.semspect.server.core.error.FeatureDisabledException;
import de.cybenix.semspect.server.core.error.SemspectDisabledException;
import de.cybenix.semspect.server.core.model.AllowanceDTO;
import de.cybenix.semspect.server.core.model.Locator;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.RootScope;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.FeatureSettings;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.Role;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.Settings;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.User;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Stream;

import org.tinylog.Logger;

/**
 * Combines license information and user-, role- and server-specific settings
 * to determine whether a feature should indeed be enabled for an operation
 * execution.
 */
public class LicenseFeatureGate implements FeatureGate {

    /**
     * Sentinel feature name that makes featureSelector read FeatureSettings.getSemspect instead of
     * the features map; a disabled result raises SemspectDisabledException rather than
     * FeatureDisabledException.
     */
    private static final String ROOT_FEATURE = "";

    // Feature settings of the server configuration
    private final Settings settings;

    // Semspect License
    private final LicenseAllowances license;

    // The current user
    private final RootScope user;

    // The roles of the current user
    private final Collection<Locator> roles;

    /**
     * Does not validate anything; create is the path that also logs license mismatches.
     */
    LicenseFeatureGate (Settings settings,
                               LicenseAllowances license,
                               RootScope user,
                               Collection<Locator> roles) {
        this.settings = settings;
        this.license = license;
        this.user = user;
        this.roles = roles;
    }


    /**
     * Settings are read from the configuration once here and kept for the lifetime of the gate.
     */
    public static LicenseFeatureGate create(ConfigurationLookup config,
                                            LicenseAllowances license,
                                            RootScope user,
                                            Collection<Locator> roles) {
        final LicenseFeatureGate instance = new LicenseFeatureGate(
                config.getConfiguration().getSettings(), license, user, roles);
        instance.validateLicense();
        return instance;
    }

    /**
     * Only logs warnings and never throws, so a configuration that conflicts with the license
     * still loads. Skipped entirely unless a server license is present.
     */
    void validateLicense() {
        if (!license.hasServerLicense()) {
            Logger.debug("Not a server license. Do not validate it.");
            return;
        }

        final Map<String, AllowanceDTO> allowances = license.getServerAllowances();

        // configPath is joined with "->" in the message, e.g. a user "u1" enabling "export" is
        // reported as settings->users->u1->export.
        final BiConsumer<String, Boolean> logFeature = (feature, enabled) ->
                logFeature(allowances, enabled, feature, "settings", "features", feature);
        settings.getFeatures().forEach(logFeature);

        Consumer<User> logUserFeature = user -> user.getFeatures().forEach((feature, enabled) ->
                logFeature(allowances, enabled, feature, "settings", "users", user.getUser(), feature));
        settings.getUsers().forEach(logUserFeature);

        Consumer<Role> logRoleFeature = role -> role.getFeatures().forEach((feature, enabled) ->
                logFeature(allowances, enabled, feature, "settings", "roles", role.getRole(), feature));
        settings.getRoles().forEach(logRoleFeature);
    }

    private static void logFeature(Map<String, AllowanceDTO> allowances,
                                   boolean enabled,
                                   String feature,
                                   String...configPath) {
        checkFeature(allowances, enabled, feature, configPath).ifPresent(Logger::warn);
    }

    /**
     * Returns a warning when the feature is absent from the allowances, whatever its configured
     * value, or when the configuration enables a feature the license disallows. Disabling a
     * disallowed feature yields no warning.
     */
    static Optional<String> checkFeature(Map<String, AllowanceDTO> allowances,
                                          boolean enabled,
                                          String feature,
                                          String...configPath) {
        final AllowanceDTO allowance = allowances.get(feature);
        if (allowance == null) {
            return Optional.of(String.format("Feature %s in config not set in server license.",
                    String.join("->", configPath)));
        } else if (enabled && !allowance.isAllowed()) {
            return Optional.of(String.format("Feature %s in config is disabled in server license. The value set in the config will be ignored.",
                    String.join("->", configPath)));
        }
        return Optional.empty();
    }

    /**
     * Only requires the root flag to be enabled for this user; no other feature is checked.
     */
    @Override
    public void resetAll() {
        ensureEnabled(ROOT_FEATURE);
    }

    /**
     * The license check runs before the configuration check, so the configuration is consulted
     * only if it returns normally.
     */
    @Override
    public void unlock(String feature) {
        license.checkNotAllowed(feature);
        ensureEnabled(feature);
    }

    @Override
    public void setLimit(String feature, int limit) {
        // Same order as unlock: license limit first, then the configuration.
        license.checkLimit(feature, limit);
        ensureEnabled(feature);
    }

    @Override
    public Map<String, AllowanceDTO> getAllowances() {
        // Copied into a TreeMap, so the result is sorted by feature name and replaceAll leaves the
        // license's map unchanged.
        final TreeMap<String, AllowanceDTO> allowances = new TreeMap<>(license.getAllowances());
        // Allowed only if both license and configuration allow it; tag and limit are kept, with
        // absent values stored as null.
        allowances.replaceAll((feature, allowanceDTO) -> new AllowanceDTO(
                allowanceDTO.isAllowed() && isEnabled(feature),
                allowanceDTO.getTag().orElse(null),
                allowanceDTO.getLimit().orElse(null)));
        return allowances;
    }

    /**
     * Checks whether the feature is enabled for the current user. The user settings take precedence
     * over the settings of the user's roles, which take precedence over the server settings.
     * A feature without any setting is enabled.
     *
     * @param feature the feature to check. Pass the empty string "" to check the semspect flag.
     *
     * @throws SemspectDisabledException if "" is passed as feature and the semspect flag is disabled.
     * @throws FeatureDisabledException if any other feature is passed and it is disabled.
     */
    public void ensureEnabled (String feature){
        if (isEnabled(feature)) {
            Logger.debug("Feature {} enabled for user {} with roles {}", feature, user, roles);
            return;
        }
        if (ROOT_FEATURE.equals(feature)) {
            throw new SemspectDisabledException();
        } else {
            throw new FeatureDisabledException(feature);
        }
    }

    /**
     * Levels are tried in the order user, roles, server, and the first level with any setting
     * decides; e.g. user false and role true gives false. Inside one level, combinePolicies ORs
     * all matching entries, so two roles set to false and true give true. No setting anywhere
     * gives true.
     */
    boolean isEnabled(String feature){
        final Optional<Boolean> userPolicy = userPolicy(user, featureSelector(feature));
        final Optional<Boolean> rolePolicy = rolePolicy(roles, featureSelector(feature));
        final Optional<Boolean> serverPolicy = featureSelector(feature).apply(settings);
        return Stream.of(userPolicy, rolePolicy, serverPolicy)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .findFirst()
                .orElse(true);
    }

    /**
     * Uses the settings to find the feature flag set for a user
     * or combines them if multiple are configured with or.
     *
     * Returns Optional.empty if no policy is configured.
     *
     * @param user the user that feature flags lookup should be performed
     * @param featureSelector used to select the feature flag in a FeatureSettings object that is provided
     *                        in the current settings.
     * @return same policy as {@link #combinePolicies(List, Predicate, Function)}, applied on
     * User configurations in the current settings.
     */
    Optional<Boolean> userPolicy(RootScope user,
                                 Function<User, Optional<Boolean>> featureSelector) {
        // Entries are matched by equality of user.getIdentifier() with getUser(), so the
        // identifier must not be null. Duplicate entries for one user are ORed like roles.
        return combinePolicies(settings.getUsers(),
                u -> user.asString().equals(u.getUser()), featureSelector);
    }

    /**
     * Uses the settings to find the feature flag set for all roles, a user has
     * or combines them if multiple are configured with or.
     *
     * Returns Optional.empty if no policy is configured.
     *
     * @param roles role locators lookup should be performed
     * @param featureSelector used to select the feature flag in a FeatureSettings object that is provided
     *                        in the current settings.
     * @return same policy as {@link #combinePolicies(List, Predicate, Function)}, applied on
     * Role configurations in the current settings.
     */
    Optional<Boolean> rolePolicy(Collection<Locator> roles,
                                 Function<Role, Optional<Boolean>> featureSelector) {
        // Both settings should be used if several roles are enabled (OR combination).
        return combinePolicies(settings.getRoles(),
                r -> roles.contains(ModelFactory.locatorOf(r.getRole())),
                featureSelector);
    }

    /**
     * Returns a function that selects a feature flag within a FeatureSettings
     * (User, Role, or Server configuration).
     *
     * @param feature name of a feature flag.
     *                 root flag is retrieved if feature is set to "".
     * @return a function to select the feature. It returns empty if the flag is not set
     * and the state of the feature as Boolean otherwise.
     */
    <T extends FeatureSettings> Function<T, Optional<Boolean>> featureSelector(String feature) {
        // Both branches return empty when the flag is unset, which lets the next precedence level
        // decide.
        if (ROOT_FEATURE.equals(feature)) {
            return FeatureSettings::getSemspect;
        } else {
            // A key mapped to null is treated the same as an absent key.
            return featureNode -> Optional.ofNullable(featureNode.getFeatures().get(feature));
        }
    }

    /**
     * Searches for a feature setting in the given settings coming from users or roles
     * and combines all found settings with or.
     *
     * Returns Optional.empty if no matching setting is found.
     *
     * @param settings User or role settings.
     * @param predicate for users and roles to determine which configurations belong to the user and her/his roles.
     * @param selector to select the feature.
     * @return the combined result from all found configurations or empty if none is found.
     */
    static <T extends FeatureSettings> Optional<Boolean> combinePolicies (List<T> settings,
                                                                          Predicate<T> predicate,
                                                                          Function<T, Optional<Boolean>> selector) {
        // All matching settings are combined with OR.
        return settings.stream()
                .filter(predicate)
                .map(selector)
                .filter(Optional::isPresent)
                .map(Optional::get)
                .reduce((a, b) -> a|b);
    }
}
