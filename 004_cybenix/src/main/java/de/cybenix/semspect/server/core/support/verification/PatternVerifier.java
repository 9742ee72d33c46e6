/*
 * Tests a string one character at a time against a regex that must match a whole one-character
 * string. If any characters fail, it throws an exception built from the input and the distinct
 * failing characters.
 */
package de.cybenix.semspect.server.core.support.verification;

import de.cybenix.semspect.server.core.error.WhitelistViolationException;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.regex.Pattern;

public class PatternVerifier<E extends WhitelistViolationException> implements Verifier {

    private final Pattern pattern;
    private final BiFunction<String, String, E> exceptionFactory;

    public PatternVerifier(Pattern pattern, BiFunction<String, String, E> exceptionFactory) {
        this.pattern = pattern;
        this.exceptionFactory = exceptionFactory;
    }

    public static <E extends WhitelistViolationException>
    PatternVerifier<E> of(String regex, BiFunction<String, String, E> exceptionFactory) {
        // Compiles the regex on each call; the Pattern overload reuses an existing Pattern.
        return new PatternVerifier(Pattern.compile(regex), exceptionFactory);
    }

    public static <E extends WhitelistViolationException>
    PatternVerifier<E> of(Pattern pattern, BiFunction<String, String, E> exceptionFactory) {
        return new PatternVerifier(pattern, exceptionFactory);
    }

    /**
     * Checks every single character against the pattern and throws with the input
     * and all non-matching characters if any character does not match.
     */
    public void checkChars(String input) {
        // LinkedHashSet keeps first-seen order and drops repeats: for input a$b$% and pattern
        // [a-z], the reported characters are $%.
        Set<String> invalidChars = new LinkedHashSet<>();
        for (int i = 0; i < input.length(); i++) {
            // substring takes one UTF-16 unit, so a character outside the Basic Multilingual Plane
            // is tested as two separate halves.
            String character = input.substring(i, i + 1);
            // matches() requires the whole one-character string to match, so a class such as [a-z]
            // works per character.
            if (!pattern.matcher(character).matches()) {
                invalidChars.add(character);
            }
        }
        if (!invalidChars.isEmpty()) {
            throw this.exceptionFactory.apply(input, String.join("", invalidChars));
        }
    }

    @Override
    public void verify(Object input) {
        // Input that is not a String throws ClassCastException, and null throws
        // NullPointerException at input.length().
        checkChars((String) input);
    }
}
