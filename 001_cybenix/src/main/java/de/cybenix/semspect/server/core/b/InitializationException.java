/*
 * Bundles several QueryFailedException issues found during initialization into one unchecked
 * exception whose message lists each issue's message.
 */
package de.cybenix.semspect.server.core.b;

import java.util.List;
import java.util.stream.Collectors;

public class InitializationException extends RuntimeException {

	private final List<QueryFailedException> issues;

	public InitializationException(List<QueryFailedException> issues) {
		super("Multiple issues occurred during initialization. Reasons:\n"
				+ formatIssues(issues));
		this.issues = issues;
	}

	/**
	 * Each message gets a leading tab and the lines are joined by newlines, e.g. messages a and b
	 * become tab-a, newline, tab-b; an empty list adds nothing.
	 */
	private static String formatIssues(List<QueryFailedException> issues) {
		return issues.stream()
				.map(Throwable::getMessage)
				.map(s -> "\t" + s)
				.collect(Collectors.joining("\n"));
	}

	public List<QueryFailedException> getIssues() {
		return issues;
	}
}
