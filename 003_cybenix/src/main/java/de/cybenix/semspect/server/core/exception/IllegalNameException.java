/*
 * Uses the same message scheme as for database names, but for a general name.
 */
package de.cybenix.semspect.server.core.exception;

public class IllegalNameException extends IllegalCharactersException {
    public IllegalNameException(String input, String illegalCharacters, String... allowedCharacters) {
        super(formatMessage(input, illegalCharacters, allowedCharacters), input, illegalCharacters);
    }

    /**
     * Joins the allowed characters with quote-comma-quote: {".", "_"} prints as ".", "_" inside
     * the outer quotes. It is static because it runs before super.
     */
    static String formatMessage(String input, String illegalCharacters, String[] allowedCharacters) {
        String allowed = String.join("\", \"", allowedCharacters);
        return String.format("The name \"%s\" contains illegal characters: \"%s\". The only non alphanumeric characters allowed are \"%s\"", input, illegalCharacters, allowed);
    }
}
