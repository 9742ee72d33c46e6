/*
 * Base for dictionary builders that collects lowercased language tags and checks each dictionary's
 * deep size against the figure MemoryUtils reports, forcing one GC before failing.
 */
package de.cybenix.dictionary.build;

import de.cybenix.memory.LowMemoryException;
import de.cybenix.rdf2.LiteralConverter;
import de.cybenix.util.MemoryUtils;
import de.cybenix.a.c.dictionary.FrontCodedDictionary;
import de.cybenix.a.k.log.LogContext;

import java.util.Locale;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.github.jamm.MemoryMeter;

/**
 * Base class with shared helpers for building dictionaries.
 */
public abstract class BaseDictionary extends CompactDictionary
{
	protected Set<String> lowerCasedValues;

	protected BaseDictionary()
	{
		super();
		this.lowerCasedValues = new UnifiedSet<>(500);
	}

	/**
	 * Synchronized because the UnifiedSet does no locking of its own. A value without a language
	 * tag adds nothing, and lowercasing with Locale.ROOT keeps tags independent of the default
	 * locale.
	 */
	protected synchronized void addLowerCased(final String value)
	{
		LiteralConverter.getLanguageTag(value).map(tag -> tag.toLowerCase(Locale.ROOT)).ifPresent(lowerCasedValues::add);
	}

	protected void checkMemory(final FrontCodedDictionary d)
	{
		final long sizeMb = MemoryMeter.builder().build().measureDeep(d) / 1048576;
		final long availableMb = MemoryUtils.usedMemoryMb();
		// The figure must be at least twice the deep size: a 300 MB dictionary passes only if the
		// figure is at least 600 MB. The same test runs again after the GC and the pause.
		if (sizeMb * 2 > availableMb)
		{
			LogContext.current().debug("Low memory detected ({} MB available). Forcing GC...", availableMb);
			System.gc();
			try
			{
				Thread.sleep(100);
			}
			catch (final InterruptedException ignored)
			{
				// Restores the interrupt flag and still runs the second check.
				Thread.currentThread().interrupt();
			}
			final long availableAfterGcMb = MemoryUtils.usedMemoryMb();
			LogContext.current().debug("Available memory after GC: {} MB", availableAfterGcMb);
			if (sizeMb * 2 > availableAfterGcMb)
			{
				throw new LowMemoryException(availableAfterGcMb);
			}
		}
	}
}
