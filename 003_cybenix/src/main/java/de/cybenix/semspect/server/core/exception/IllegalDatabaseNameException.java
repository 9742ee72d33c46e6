/*
 * Illegal-characters failure whose message spells out the non-alphanumeric characters a database
 * name may contain.
 */
package de.cybenix.semspect.server.core.exception;

@SuppressWarnings("unused")
public class IllegalDatabaseNameException extends IllegalCharactersException {
    public IllegalDatabaseNameException(String input, String illegalCharacters, String... allowedCharacters) {
        super(formatMessage(input, illegalCharacters, allowedCharacters), input, illegalCharacters);
    }

    /**
     * Static so it can run inside the super call. Allowed _ and - join into "_", "-", and an empty
     * array leaves an empty pair of quotes.
     */
    static String formatMessage(String input, String illegalCharacters, String[] allowedCharacters) {
        String allowed = String.join("\", \"", allowedCharacters);
        return String.format("The database name \"%s\" contains illegal characters: \"%s\". The only non alphanumeric characters allowed are \"%s\"", input, illegalCharacters, allowed);
    }
}
