/*
 * Checks label names against an allowed character class and throws IllegalNameException when a
 * name is rejected.
 */
package de.cybenix.semspect.server.neo4japp.query;

import de.cybenix.semspect.server.core.exception.IllegalNameException;
import de.cybenix.semspect.server.core.validation.CharacterPatternValidator;
import de.cybenix.semspect.server.core.validation.Validator;

import java.util.function.BiFunction;
import java.util.regex.Pattern;

public class LabelNameVerifier implements Validator {

    /**
     * The allowed non-word characters, passed to every IllegalNameException the factory builds.
     */
    private static final String[] SEPARATORS = {" ", "-", ":", "\\", "."};
    /**
     * Matches one character: a word character, space, hyphen, colon, backslash or dot.
     * UNICODE_CHARACTER_CLASS lets \w accept letters such as ä; a slash is not in the class.
     */
    private static final Pattern PATTERN = Pattern.compile("[\\w \\-:\\\\.]", Pattern.UNICODE_CHARACTER_CLASS);
    private static final BiFunction<String, String, IllegalNameException> EXCEPTION_FACTORY = (n, c) -> new IllegalNameException(n, c, SEPARATORS);

    private final CharacterPatternValidator<IllegalNameException> validator;

    LabelNameVerifier(CharacterPatternValidator<IllegalNameException> validator) {
        this.validator = validator;
    }

    public static LabelNameVerifier create() {
        return new LabelNameVerifier(CharacterPatternValidator.of(PATTERN, EXCEPTION_FACTORY));
    }

    public void verifyName(String name) {
        validator.checkCharacters(name);
    }

    @Override
    public void verify(Object obj) {
        // A non-String argument fails the cast with ClassCastException before any check.
        verifyName((String) obj);
    }
}
