/*
 * Holds one ValueList element, its owning list and a mutable long that starts at zero.
 */
package de.cybenix.dictionary.build;

class Slot
{
	final Object object;
	long value;
	final ValueList owner;

	Slot(final ValueList owner, final Object object)
	{
		this.owner = owner;
		this.object = object;
		this.value = 0;
	}

}
