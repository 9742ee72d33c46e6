package de.cybenix.semspect.server.neo4japp.data;

import de.cybenix.semspect.server.core.exception.InvalidNameException;
import de.cybenix.semspect.server.core.util.validation.PatternValidator;
import de.cybenix.semspect.server.core.util.validation.Verifier;

import java.util.function.BiFunction;
import java.util.regex.Pattern;

/**
 * Checks names against a set of naming rules.
 */
public class PropertyNameVerifier implements Verifier {

    /**
     * Handed to the exception so the message can list these separators; they are the non-word
     * characters the pattern permits.
     */
    private static final String[] separators = {" ", "-", ":", "\\", "."};
    /**
     * Matches one allowed character: a word character (Unicode-aware because of
     * UNICODE_CHARACTER_CLASS), space, hyphen, colon, backslash or dot.
     */
    private static final Pattern allowedPattern = Pattern.compile("[\\w \\-:\\\\.]", Pattern.UNICODE_CHARACTER_CLASS);
    private static final BiFunction<String, String, InvalidNameException> validatorFactory =
            (name, pattern) -> new InvalidNameException(name, pattern, separators);

    private final PatternValidator<InvalidNameException> validator;

    PropertyNameVerifier(final PatternValidator<InvalidNameException> validator) {
        this.validator = validator;
    }

    public static PropertyNameVerifier create() {
        return new PropertyNameVerifier(
                PatternValidator.create(allowedPattern, validatorFactory));
    }

    /**
     * Checks whether a given name matches all naming rules.
     *
     * @throws InvalidNameException if the given name violates any of the naming rules.
     */
    public void validate(final String newName) {
        validator.validate(newName);
    }

    @Override
    public void verify(final Object value) {
        // A value that is not a String fails here with ClassCastException.
        validate((String) value);
    }
}
