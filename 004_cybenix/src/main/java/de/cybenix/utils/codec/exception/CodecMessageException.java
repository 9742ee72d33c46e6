/*
 * Unchecked exception that carries only a text describing the codec issue.
 */
package de.cybenix.utils.codec.exception;

public class CodecMessageException extends RuntimeException {
	public CodecMessageException(String issue) {
		super(issue);
	}
}
