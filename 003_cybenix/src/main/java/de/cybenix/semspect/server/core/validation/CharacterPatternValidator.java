/*
 * Rejects strings that contain characters the pattern does not match. Each character is tested on
 * its own, and every offending character is reported once, in first-seen order, through the
 * exception factory the caller supplies.
 */
package de.cybenix.semspect.server.core.validation;

import de.cybenix.semspect.server.core.exception.IllegalCharactersException;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.regex.Pattern;

public class CharacterPatternValidator<E extends IllegalCharactersException> implements Validator {
	private final Pattern pattern;
	private final BiFunction<String, String, E> exceptionFactory;

	public CharacterPatternValidator(Pattern pattern, BiFunction<String, String, E> exceptionFactory) {
		this.pattern = pattern;
		this.exceptionFactory = exceptionFactory;
	}

	public static <E extends IllegalCharactersException> CharacterPatternValidator<E> of(String pattern, BiFunction<String, String, E> exceptionFactory) {
		return new CharacterPatternValidator<E>(Pattern.compile(pattern), exceptionFactory);
	}

	public static <E extends IllegalCharactersException> CharacterPatternValidator<E> of(Pattern compiled, BiFunction<String, String, E> exceptionFactory) {
		return new CharacterPatternValidator<E>(compiled, exceptionFactory);
	}

	/**
	 * The pattern must match a one-character string as a whole. For input "a-b_c" with pattern
	 * [a-z], "-" and "_" fail, so the factory receives ("a-b_c", "-_").
	 */
	public void checkCharacters(String input) {
		// The LinkedHashSet drops repeats and keeps first-seen order, so "a--" reports "-" only
		// once.
		Set<String> illegal = new LinkedHashSet<>();
		for (int i = 0; i < input.length(); i++) {
			String letter = input.substring(i, i + 1);
			if (!pattern.matcher(letter).matches()) {
				illegal.add(letter);
			}
		}
		// An empty input never enters the loop and so never throws.
		if (!illegal.isEmpty()) {
			throw exceptionFactory.apply(input, String.join("", illegal));
		}
	}

	@Override
	public void verify(Object toTest) {
		checkCharacters((String) toTest);
	}
}
