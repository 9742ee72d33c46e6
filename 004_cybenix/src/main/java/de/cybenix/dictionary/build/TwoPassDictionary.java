/*
 * Collects terms into temporary layered sections while input is read, then reorganizes them into
 * built sections. encodeTerm shortens IRIs, assigns section positions and tags most of them with a
 * TermKind. sealTemporaryDictionaries and compressSections flush pending entries, and
 * mergeTwoPassDictionary builds the shared, predicate, object IRI, subject and string sections in
 * that order. Each temporary section is nulled after its merge step, so the temporary getters then
 * return null.
 */
package de.cybenix.dictionary.build;

import de.cybenix.build.BuildConfig;
import de.cybenix.a.c.dictionary.LayeredDictionary;
import de.cybenix.a.c.dictionary.MemoryDictionary;
import de.cybenix.a.c.dictionary.SortedDictionary;
import de.cybenix.a.c.dictionary.FrontCodedStringBuilder;
import de.cybenix.a.k.iterator.PredicateIterator;
import de.cybenix.shortening.BlobFileStore;
import de.cybenix.shortening.StoringShortener;
import de.cybenix.rdf.DataType;
import de.cybenix.rdf2.LiteralConverter;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.a.k.log.LogContext;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

/**
 * A mutable two-pass dictionary whose temporary sections are reorganized afterwards.
 * After reorganization, {@link #createDictionary()} produces a CompactDictionary.
 */
public class TwoPassDictionary extends BaseDictionary
{
	private final BuildConfig config;

	private LayeredDictionary subjects2;
	private LayeredDictionary predicates2;
	private LayeredDictionary objectIris;
	private MemoryDictionary sharedSectionMap;
	private StoringShortener iriShortener;

	private LayeredDictionary stringLiterals2;

	public TwoPassDictionary(final BuildConfig config)
	{
		super();
		this.config = config;
		this.subjects2 = new LayeredDictionary();
		this.predicates2 = new LayeredDictionary();
		this.sharedSectionMap = new MemoryDictionary();
		this.objectIris = new LayeredDictionary();
		this.stringLiterals2 = new LayeredDictionary();
		this.extendedDecimals = new SortedDictionary<>(DataType.EXTENDED_DECIMAL);
		this.dateTimes = new SortedDictionary<>(DataType.DATE_TIME);
		this.dates = new SortedDictionary<>(DataType.DATE);
		this.times = new SortedDictionary<>(DataType.TIME);
		this.booleans = new SortedDictionary<>(DataType.BOOLEAN);
		// The file store serves as the backing store and as the IRI shortener used by encodeTerm.
		final BlobFileStore store = new BlobFileStore(config.getStore().getIriShorteningThresholdLength(),
				config.getStore().getScheme(),
				config.getStore().getDirectory().toFile());
		backingStore = store;
		iriShortener = store;
		// The inherited fields point at the temporary sections during the first pass; merging
		// replaces them with built sections.
		subjects = subjects2;
		predicates = predicates2;
		iriObjects = objectIris;
		shared = sharedSectionMap;
		stringLiterals = stringLiterals2;
	}

	public long encodeTerm(final String value, final TripleRole role)
	{
		switch (role)
		{
			case SUBJECT:
				// Every new term marks the dictionary as not compact until the merge finishes.
				this.compact = false;
				final String subjectShortValue = iriShortener.shortenAndStore(value);
				// The kind goes in the low bits. TermKind has seven values, so three bits are
				// used, and position 5 encodes as 5 << 3 | 0 = 40 for IRI.
				return TermKind.IRI.encode(subjects2.indexOf(subjectShortValue));
			case PREDICATE:
				this.compact = false;
				final String predicateShortValue = iriShortener.shortenAndStore(value);
				// Predicates are returned as plain positions without a kind tag.
				return predicates2.indexOf(predicateShortValue);
			case OBJECT:
				this.compact = false;
				this.defaultType = LiteralConverter.getLiteralType(value);
				switch (defaultType)
				{
					case IRI:
						final String iriObjectShortValue = iriShortener.shortenAndStore(value);
						return TermKind.IRI.encode(objectIris.indexOf(iriObjectShortValue));
					case BOOLEAN:
						return TermKind.BOOLEAN_LITERAL.encode(booleans.parseAndAdd((CharSequence) value));
					case DATE:
						return TermKind.DATE_LITERAL.encode(dates.parseAndAdd((CharSequence) value));
					case TIME:
						return TermKind.TIME_LITERAL.encode(times.parseAndAdd((CharSequence) value));
					case DATE_TIME:
						return TermKind.DATE_TIME_LITERAL.encode(dateTimes.parseAndAdd((CharSequence) value));
					case EXTENDED_DECIMAL:
						return TermKind.EXTENDED_DECIMAL_LITERAL.encode(extendedDecimals.parseAndAdd((CharSequence) value));
					case STRING:
						addLowerCased(value);
						// String literals also feed the language-tag set. Position 5 becomes 41
						// here, since STRING_LITERAL has ordinal 1.
						return TermKind.STRING_LITERAL.encode(stringLiterals2.indexOf(value));
				}
		}
		// Reached when the role or the detected literal type has no case above, because the inner
		// switch falls out of the outer one.
		throw new IllegalArgumentException();
	}

	public void clear()
	{
		subjects2.clear();
		predicates2.clear();
		objectIris.clear();
		sharedSectionMap.clear();
		stringLiterals2.clear();

		extendedDecimals.clear();
		dateTimes.clear();
		dates.clear();
		times.clear();
		booleans.clear();
	}

	private void compactTemporary()
	{
		// Seals each temporary section in place, then rebuilds the literal indexes without
		// building merged sections.
		sharedSectionMap.seal();
		subjects2.seal();
		objectIris.seal();
		predicates2.seal();
		stringLiterals2.seal();
		compactLiteralDictionaries();
	}

	private void compactLiteralDictionaries()
	{
		extendedDecimals.rebuildIndex();
		dateTimes.rebuildIndex();
		dates.rebuildIndex();
		times.rebuildIndex();
		booleans.rebuildIndex();
	}

	public void sealTemporaryDictionaries()
	{
		// Flushes pending entries of the four layered sections; the shared map is not flushed
		// here.
		predicates2.flushPending();
		objectIris.flushPending();
		stringLiterals2.flushPending();
		subjects2.flushPending();
	}

	public void compressSections(final ExecutorService executorService)
	{
		LogContext.current().info("Compressing temporary dictionary sections...");
		final List<Future<?>> futures = new ArrayList<>();
		futures.add(executorService.submit(new SectionFlushTask(predicates2)));
		futures.add(executorService.submit(new SectionFlushTask(objectIris)));
		futures.add(executorService.submit(new SectionFlushTask(stringLiterals2)));
		futures.add(executorService.submit(new SectionFlushTask(subjects2)));
		try
		{
			for (final Future<?> future : futures)
			{
				// Waits in submission order, and the first failing task ends the wait.
				future.get();
			}
		}
		catch (InterruptedException | OutOfMemoryError ex)
		{
			// An interrupt or an OutOfMemoryError while waiting stops all tasks and rethrows
			// wrapped. A task failure rethrows its cause wrapped and leaves the executor running.
			executorService.shutdownNow();
			throw new RuntimeException(ex);
		}
		catch (ExecutionException ex)
		{
			throw new RuntimeException(ex.getCause());
		}
	}

	public void mergeTwoPassDictionary()
	{
		LogContext.current().info("Reorganizing temporary two-pass dictionary...");

		// Pending entries must be flushed first so that every section holds all terms.
		sealTemporaryDictionaries();

		int step = 1;
		final int steps = 5;
		LogContext.current().info(String.format("(%d/%d) Generating shared dictionary section...", step++, steps));
		checkMemory(objectIris);
		// The shared section holds object IRIs that also occur as subjects; a lookup result of
		// zero means absent.
		final PredicateIterator<String> iterator = new PredicateIterator<>(objectIris.iterator(), item -> subjects2.lookup(item) != 0);

		// The intersection cannot exceed the smaller section, so that size bounds the builder.
		final FrontCodedStringBuilder builder = new FrontCodedStringBuilder(Math.min(this.subjects2.size(), this.objectIris.size()));
		builder.addStrings(iterator);
		// Must run before the object IRI and subject steps, whose filters consult shared.
		this.shared = builder.buildDictionary();
		// Each released temporary section is nulled so its memory can be reclaimed before the next
		// checkMemory.
		this.sharedSectionMap = null;

		LogContext.current().info(String.format("(%d/%d) Merging compressed predicate dictionary sections...", step++, steps));
		checkMemory(predicates2);
		this.predicates = predicates2.build(config.getSubjectCodec());
		this.predicates2 = null;

		LogContext.current().info(String.format("(%d/%d) Merging compressed IRI object dictionary sections...", step++, steps));
		checkMemory(objectIris);
		// Keeps only IRIs absent from shared (idOf returns zero), so a shared IRI is stored once.
		this.iriObjects = objectIris.buildFiltered(config.getSubjectCodec(), s -> shared.idOf(s) == 0);
		this.objectIris = null;

		LogContext.current().info(String.format("(%d/%d) Merging compressed subject dictionary sections...", step++, steps));
		checkMemory(subjects2);
		this.subjects = subjects2.buildFiltered(config.getSubjectCodec(), s -> shared.idOf(s) == 0);
		this.subjects2 = null;

		// step is not incremented here, so the last message reads 5/5.
		LogContext.current().info(String.format("(%d/%d) Merging compressed string literal dictionary sections...", step, steps));
		checkMemory(stringLiterals2);
		this.stringLiterals = stringLiterals2.build( config.getObjectCodec());
		this.stringLiterals2 = null;

		compactLiteralDictionaries();
		// The dictionary becomes compact again only here, after the literal indexes are rebuilt.
		this.compact = true;
		LogContext.current().info("Reorganization of temporary two-pass dictionary finished.");
	}

	public CompactDictionary createDictionary()
	{
		return new CompactDictionary(this);
	}

	public LayeredDictionary getTemporarySubjects()
	{
		// Returns null once mergeTwoPassDictionary has run, like the other temporary getters.
		return subjects2;
	}

	public LayeredDictionary getTemporaryPredicates()
	{
		return predicates2;
	}

	public LayeredDictionary getObjectIris()
	{
		return objectIris;
	}

	public MemoryDictionary getSharedSectionMap()
	{
		return sharedSectionMap;
	}

	public LayeredDictionary getTemporaryStringLiterals()
	{
		return stringLiterals2;
	}

	public StoringShortener getIriShortener()
	{
		return iriShortener;
	}
}
