/*
 * Builds the validators for server and category configuration and combines them into chains.
 * Static helpers wrap per-setting checks in a NamedValidator over a THROW_ON_FIRST_FAILURE chain,
 * or build list-wide duplicate and per-item checks. Instance methods gather checks into a
 * COLLECT_EXCEPTIONS chain and create configuration-level validators. Only the session warning
 * check receives the ErrorMode.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.error.SemspectException;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.Configuration;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.Role;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.User;
import de.cybenix.semspect.server.core.support.verification.FailureMode;
import de.cybenix.semspect.server.core.support.verification.SingleVerifier;
import de.cybenix.semspect.server.core.support.verification.Verifier;
import de.cybenix.semspect.server.core.support.verification.VerifierChain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

public class ValidatorFactory {
    private final ErrorMode errorMode;

    public ValidatorFactory(ErrorMode errorMode) {
        this.errorMode = errorMode;
    }

    /**
     * Each function receives the value itself to build its check. For example,
     * objectChecks("port", 8080, List.of(NotNullValidator::new)) yields one named check.
     */
    public static <T> NamedValidator objectChecks(String name, T value, List<Function<T, Check>> validators) {
        return new NamedValidator(name, value, new VerifierChain(validators
                .stream()
                .map(v -> v.apply(value))
                .collect(Collectors.toList()), FailureMode.THROW_ON_FIRST_FAILURE
        ));

    }


    /**
     * Each function receives the supplier instead of the value, so a check can read settings when
     * it runs. Here, value is used only in the NamedValueException raised on failure.
     */
    public static <T> NamedValidator suppliedChecks(String name, Object value, Supplier<T> settingsSupplier, List<Function<Supplier<T>, Check>> validators) {
        return new NamedValidator(name, value, new VerifierChain(validators
                .stream()
                .map(v -> v.apply(settingsSupplier))
                .collect(Collectors.toList()), FailureMode.THROW_ON_FIRST_FAILURE
        ));
    }

    /**
     * The values list becomes the items and getter becomes the key extractor.
     */
    public static <T, V> DuplicateValidator<T, V> duplicateCheck(String message, String itemPrefix, String itemSuffix, List<T> values, Function<T, V> getter) {
        return new DuplicateValidator<>(message, itemPrefix, itemSuffix, values, getter);
    }

    /**
     * getter extracts the value to check, and factory builds the check for it.
     */
    public static <T, V> ItemListValidator<T, V> groupCheck(String message, String itemPrefix, String itemSuffix, List<T> values, Function<T, V> getter, Function<V, Check> factory) {
        return new ItemListValidator<>(message, itemPrefix, itemSuffix, values, getter, factory);
    }

    /**
     * Copying into an ArrayList lets the Check elements fit the List<SingleVerifier<?>> parameter.
     */
    public VerifierChain collect(Check... validators) {
        return collectAll(new ArrayList<>(Arrays.asList(validators)));
    }

    public VerifierChain collectAll(List<SingleVerifier<?>> chain) {
        return new VerifierChain(chain, FailureMode.COLLECT_EXCEPTIONS);
    }

    /**
     * User names are compared as case-sensitive strings through User::getUser, and duplicates are
     * listed in the message.
     */
    public UniqueConfigValidator<User> userNameUniqueness() {
        return new UniqueConfigValidator<>(
                config -> config.getSettings().getUsers(),
                User::getUser,
                names -> new ConfigurationException("Found duplicate configuration for user names " + names)
        );
    }

    /**
     * Same check for role names through Role::getRole.
     */
    public UniqueConfigValidator<Role> roleNameUniqueness() {
        return new UniqueConfigValidator<>(
                config -> config.getSettings().getRoles(),
                Role::getRole,
                names -> new ConfigurationException("Found duplicate configuration for role names " + names)
        );
    }

    /**
     * Both keep-alive checks pass 0 as the minimum, which matches the zero-or-less test.
     */
    public PositiveIntValidator sessionKeepAliveMinutesPositive() {
        return new PositiveIntValidator("license->session-keep-alive-in-minutes", 0, config -> config.getLicense().getSessionKeepAliveMinutes());
    }

    public PositiveIntValidator initialKeepAlivePositive() {
        return new PositiveIntValidator("license->initialKeepAlive", 0, config -> config.getLicense().getInitialKeepAlive());
    }

    /**
     * The only method that uses this factory's ErrorMode.
     */
    public SessionWarningValidator sessionExpirationCheck() {
        return new SessionWarningValidator(errorMode);
    }

    public Verifier<Configuration, ? extends SemspectException> configVersion(long expectedVersion) {
        return new ConfigVersionValidator(expectedVersion);
    }

    /**
     * Takes a category configuration, which is a different type from the server Configuration used
     * by the other methods.
     */
    public Verifier<de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Configuration, ? extends SemspectException> categoryRegexCheck() {
        return new RegexValidator();
    }

    /**
     * Needs no factory state, since the check reads license state from ContextRegistry when it
     * runs.
     */
    public static LicenseExpiryValidator licenseExpiry() {
        return new LicenseExpiryValidator();
    }


}
