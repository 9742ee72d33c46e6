/*
 * Records an input string and the characters in it that failed validation, with either a message
 * built by the caller or a default one.
 */
package de.cybenix.semspect.server.core.exception;

import de.cybenix.semspect.server.core.error.BadRequestException;

/**
 * Extends the BadRequestException from the error package, not the one defined beside it, so it is
 * not a subtype of this package's class.
 */
public class IllegalCharactersException extends BadRequestException {

    private final String input;
    private final String illegalCharacters;

    @SuppressWarnings("WeakerAccess")
    public IllegalCharactersException(String message, String input, String illegalCharacters) {
        super(message);
        this.input = input;
        this.illegalCharacters = illegalCharacters;
    }

    /**
     * Default text: input a/b with illegal / gives "Input string a/b didn't match whitelist.
     * Illegal characters: /".
     */
    public IllegalCharactersException(String input, String illegalCharacters) {
        super("Input string " + input + " didn't match whitelist. Illegal characters: " + illegalCharacters);
        this.illegalCharacters = illegalCharacters;
        this.input = input;
    }

    public String getInput() {
        return input;
    }

    public String getIllegalCharacters() {
        return illegalCharacters;
    }
}
