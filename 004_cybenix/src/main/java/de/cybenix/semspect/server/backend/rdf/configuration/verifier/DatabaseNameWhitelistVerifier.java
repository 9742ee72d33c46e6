package de.cybenix.semspect.server.backend.rdf.configuration.verifier;

import de.cybenix.semspect.server.core.support.verification.PatternVerifier;
import de.cybenix.semspect.server.core.error.IllegalDatabaseNameException;
import de.cybenix.semspect.server.core.validation.Check;

import java.util.function.BiFunction;
import java.util.regex.Pattern;

/**
 * Used to verifiy whether a given database name is allowed to be used by SemSpect Exploration. An exception
 * will be thrown otherwise.
 */
public class DatabaseNameWhitelistVerifier implements Check {

    /**
     * These are the special characters passed to the exception; they match the non-alphanumeric
     * members of the pattern below, so a change to one should be made to both.
     */
    private static final String[] ALLOWED_SPECIAL_CHARACTERS = {"_", ".", "-", "~"};

    /**
     * The pattern matches one character: ASCII letters, digits, underscore, dot, hyphen or tilde.
     * The hyphen is escaped so it is literal rather than a range.
     */
    private static final Pattern DATABASE_NAME_WHITELIST = Pattern.compile("[a-zA-Z0-9_.\\-~]");

    private static final BiFunction<String, String, IllegalDatabaseNameException> INVALID_CUSTOM_CATEGORY_LABEL_EXCEPTION_SUPPLIER =
        (name, character) -> new IllegalDatabaseNameException(name, character, ALLOWED_SPECIAL_CHARACTERS);

    private final PatternVerifier<IllegalDatabaseNameException> delegate = PatternVerifier.of(
        DATABASE_NAME_WHITELIST,
        INVALID_CUSTOM_CATEGORY_LABEL_EXCEPTION_SUPPLIER
    );

    private final String databaseName;

    public DatabaseNameWhitelistVerifier(final String databaseName) {
        this.databaseName = databaseName;
    }

    @Override
    public void verify() {
        delegate.checkChars(databaseName);
    }
}
