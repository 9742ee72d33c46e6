package de.cybenix.dictionary.build;

/**
 * A triple element value with a type.
 */
public class TypedTerm
{
	private final Object value;
	private final TermKind type;

	/**
	 * Package-private, so only classes in this package create instances.
	 */
	TypedTerm(final Object value, final TermKind type)
	{
		this.value = value;
		this.type = type;
	}

	public Object getValue()
	{
		return value;
	}

	public TermKind getType()
	{
		return type;
	}
}
