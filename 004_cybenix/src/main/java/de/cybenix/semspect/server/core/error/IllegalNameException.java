/*
 * Same message scheme as for database names, but the text speaks of a plain name. The message is
 * built statically before the superclass call.
 */
package de.cybenix.semspect.server.core.error;

/**
 * An exception, indicating that a given name
 * contains illegal characters.
 */
public class IllegalNameException extends WhitelistViolationException {

	public IllegalNameException(String safeName, String illegalCharacters, String... allowed){
		super(buildMessage(safeName,illegalCharacters,allowed),safeName,illegalCharacters);
	}

	/**
	 * With allowed ".", the last clause reads "." and additional entries are separated by quote,
	 * comma, quote. No entries leave empty quotes.
	 */
	static String buildMessage(String name, String illegal, String[] allowed){
		String allowedJoined = String.join("\", \"",allowed);
		return String.format("The name \"%s\" contains illegal characters: \"%s\". The only non alphanumeric characters allowed are \"%s\"",name,illegal,allowedJoined);
	}
}
