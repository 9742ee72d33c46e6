/*
 * Label holding a message value that becomes text only through a MessageSource; it cannot be
 * mapped to a label set.
 */
package de.cybenix.semspect.server.core.model.label;

import de.cybenix.semspect.server.core.exception.ModelException;
import de.cybenix.semspect.server.core.model.Text;
import de.cybenix.semspect.server.core.messages.MessageSource;

import java.util.Optional;
import java.util.Set;

public class LiteralLabel implements Label2<String> {
	private final String value;

	LiteralLabel(String value) {
		this.value = value;
	}

	/**
	 * Formats the stored value for the given text and arguments; a null result from format becomes
	 * an empty Optional.
	 */
	public Optional<String> resolve(MessageSource messageSource, Text text, Object... args) {
		return Optional.ofNullable(messageSource.format(value, text, args));
	}

	@Override
	public <T> T accept(LabelVisitor<T> visitor) {
		return visitor.visit(this);
	}

	/**
	 * Every call throws ModelException, so literal labels must be resolved instead of being turned
	 * into sets.
	 */
	@Override
	public Set<String> toLabelSet(String label) {
		throw new ModelException("Can't map to label set");
	}
}
