/*
 * Factory for the configuration checks in this package. Static methods wrap lists, elements and
 * named values into verifiers, while instance methods build the composite groups and the server
 * and category configuration validators. The stored ErrorMode only affects the keep-alive
 * consistency check; every other factory returns the same checks regardless of it.
 */
package de.cybenix.semspect.server.core.util.validation.config;

import de.cybenix.semspect.server.core.exception.ConfigurationErrorException;
import de.cybenix.semspect.server.core.exception.SemspectException;
import de.cybenix.semspect.server.core.validation.CompositeVerifier;
import de.cybenix.semspect.server.core.support.verification.FailureMode;
import de.cybenix.semspect.server.core.validation.Validator;
import de.cybenix.semspect.server.core.validation.Verifiable;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.Configuration;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.Role;
import de.cybenix.semspect.server.core.model.datatransferobject.configuration.server.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * Contains methods to create {@link Verifier}s and configuration {@link Validator}s.
 */
public class Verifiers {

    // how inconsistent keep-alive settings are handled
    private final ErrorMode mode;

    /**
     * The mode is passed to every KeepAliveVerifier this instance creates.
     */
    public Verifiers(ErrorMode mode) {
        this.mode = mode;
    }

    /**
     * Each function is applied to the object right away, so the checks are built before verify
     * runs. They stop at the first failure, and any runtime exception is rewrapped with the given
     * name and object.
     */
    public static <T> NamedVerifier ofFunctions(String name, T object, List<Function<T, Verifier>> verifiers) {
        return new NamedVerifier(
                name,
                object,
                new CompositeVerifier(
                        verifiers.stream()
                                .map(func -> func.apply(object))
                                .collect(Collectors.toList()),
                        FailureMode.THROW_ON_FIRST_FAILURE)
        );
    }

    /**
     * The functions receive the supplier rather than a value, so the checks can read the value
     * when they run; the object argument is only carried into the error.
     */
    public static <T> NamedVerifier ofSuppliers(String name, Object object, Supplier<T> supplier, List<Function<Supplier<T>, Verifier>> verifiers) {
        return new NamedVerifier(
                name,
                object,
                new CompositeVerifier(
                        verifiers.stream()
                                .map(func -> func.apply(supplier))
                                .collect(Collectors.toList()),
                        FailureMode.THROW_ON_FIRST_FAILURE)
        );
    }

    /**
     * Reports every item whose key occurs more than once, addressed by its index between the
     * prefix and suffix.
     */
    public static <T, V> DuplicateVerifier<T, V> duplicates(String objectName, String pathPrefix, String pathSuffix, List<T> items, Function<T, V> extractor) {
        return new DuplicateVerifier<>(objectName, pathPrefix, pathSuffix, items, extractor);
    }

    /**
     * Runs one check per extracted value and reports each failing index together with its value.
     */
    public static <T, V> ElementwiseVerifier<T, V> elements(String listName, String pathPrefix, String pathSuffix, List<T> items, Function<T, V> extractor, Function<V, Verifier> contentIsValid) {
        return new ElementwiseVerifier<>(listName, pathPrefix, pathSuffix, items, extractor, contentIsValid);
    }

    /**
     * Builds one verifier per item, grouped in collect-exceptions mode.
     */
    public static <T> CollectionVerifier<T> each(Collection<T> items, Function<T, Verifier> verifierFactory) {
        return new CollectionVerifier<>(items, verifierFactory);
    }

    public CompositeVerifier allOf(Verifier... verifiers) {
        // The array is copied into a new ArrayList, so the composite gets its own list.
        return groupOf(new ArrayList<>(Arrays.asList(verifiers)));
    }

    public CompositeVerifier groupOf(List<Verifiable<?>> verifiers) {
        // Uses COLLECT_EXCEPTIONS, unlike the THROW_ON_FIRST_FAILURE mode of ofFunctions and
        // ofSuppliers.
        return new CompositeVerifier(verifiers, FailureMode.COLLECT_EXCEPTIONS);
    }

    /**
     * User names are compared exactly, so entries differing only in case count as distinct.
     */
    public UniqueNamesVerifier<User> uniqueUserNames() {
        return new UniqueNamesVerifier<>(
                config -> config.getSettings().getUsers(),
                User::getUser,
                names -> new ConfigurationErrorException("Found duplicate configuration for user names " + names)
        );
    }

    public UniqueNamesVerifier<Role> uniqueRoleNames() {
        return new UniqueNamesVerifier<>(
                config -> config.getSettings().getRoles(),
                Role::getRole,
                names -> new ConfigurationErrorException("Found duplicate configuration for role names " + names)
        );
    }

    /**
     * Passes 0 as the minimum, matching the zero bound that PositiveVerifier tests.
     */
    public PositiveVerifier sessionKeepAliveMinutes() {
        return new PositiveVerifier(
                "license->session-keep-alive-in-minutes",
                0,
                config -> config.getLicense().getSessionKeepAliveMinutes()
        );
    }

    public PositiveVerifier initialKeepAlive() {
        return new PositiveVerifier(
                "license->initialKeepAlive",
                0,
                config -> config.getLicense().getInitialKeepAlive()
        );
    }

    public KeepAliveVerifier keepAliveConsistency() {
        // Uses the mode given to this Verifiers instance.
        return new KeepAliveVerifier(mode);
    }

    public Validator<Configuration, ? extends SemspectException> configVersion(long version) {
        // A configuration whose version differs from the given value fails.
        return new ConfigVersionVerifier(version);
    }

    public Validator<de.cybenix.semspect.server.core.model.datatransferobject.configuration.category.Configuration, ? extends SemspectException> categoryRegexes() {
        // A new verifier is created per call; it keeps no state between runs.
        return new RegexVerifier();
    }
}
