package de.cybenix.dictionary.build;

/**
 * This interface provides ID based lookup of strings.
 */
public interface IdLookup
{
	long getId(String string);

	String getString(long id);
}
