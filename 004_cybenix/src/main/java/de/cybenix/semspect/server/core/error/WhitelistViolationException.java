/*
 * Bad-request exception that keeps the rejected input and its illegal characters for the getters.
 * Callers either supply their own message or get a default that names both.
 */
package de.cybenix.semspect.server.core.error;

/**
 * An exception indicating that a given string does not adhere to the whitelist
 */
public class WhitelistViolationException extends BadRequestException {

    private final String input;
    private final String illegalCharacters;

	public WhitelistViolationException(String msg, String input, String illegalCharacters) {
		super(msg);
		this.input = input;
		this.illegalCharacters = illegalCharacters;
	}

	/**
	 * For input a#b with illegal #, the default message reads Input string a#b didn't match
	 * whitelist. Illegal characters: #.
	 */
	public WhitelistViolationException(String input, String illegalCharacters){
		super("Input string " + input + " didn't match whitelist. Illegal characters: "+illegalCharacters);
		this.input = input;
		this.illegalCharacters = illegalCharacters;
	}

	public String getInput() {
		return input;
	}

	public String getIllegalCharacters() {
		return illegalCharacters;
	}
}
