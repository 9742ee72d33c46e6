/*
 * Builds a term dictionary in one pass. encodeTerm gives each term a temporary id in a
 * SharedIndexBuilder section (subjects, predicates, IRI objects, strings) or in a
 * LiteralDictionary (typed literals), and tags subject and object ids with a TermKind. Afterwards
 * moveSharedTerms or reorganize moves IRIs found as both subject and object into a shared section
 * and sorts every section on a thread pool; reorganize also maps each temporary id to its final id
 * and rewrites a TripleList. buildSections then writes the five string sections and wraps the
 * builder in a CompactDictionary.
 */
package de.cybenix.dictionary;

import de.cybenix.core.dictionary.array.ArrayDictionary;
import de.cybenix.dictionary.section.LiteralDictionary;
import de.cybenix.dictionary.section.SectionWriter;
import de.cybenix.dictionary.section.SharedIndexBuilder;
import de.cybenix.rdf.XsdLiterals;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;
import org.tinylog.Logger;

public class DictionaryBuilder2 extends BaseDictionary {

	/**
	 * Supplies the IRI and string encodings that buildSections passes to SectionWriter.create.
	 */
	private final EncodingSettings store;
	/**
	 * Temporary sections filled by encodeTerm; sharedTerms only receives IRIs found in both
	 * subjects3 and iriObjects3. buildSections sets each to null once its final section is
	 * written, and the getters below then return null.
	 */
	private SharedIndexBuilder subjects3, predicates3, iriObjects3, sharedTerms, stringLiterals3;
	/**
	 * One worker per available processor. reorganize and buildSections shut the pool down, as
	 * does any interruption or failed task. After that, sortSections and reorganize can no longer submit tasks and are
	 * rejected by the executor.
	 */
	private final ExecutorService threadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors());


	/**
	 * The typed literal sections are assigned straight to inherited fields and stay in use after
	 * buildSections, which replaces only the five string sections.
	 */
	public DictionaryBuilder2(EncodingSettings store) {

		this.store = store;

		// temporary sections for lookups and prefix queries
		subjects3 = new SharedIndexBuilder();
		predicates3 = new SharedIndexBuilder();
		sharedTerms = new SharedIndexBuilder();
		iriObjects3 = new SharedIndexBuilder();
		stringLiterals3 = new SharedIndexBuilder();

		// typed literal sections
		bigDecimals = new LiteralDictionary<>(de.cybenix.core.rdf.types.DataType.BIG_DECIMAL);
		dateTimes = new LiteralDictionary<>(de.cybenix.core.rdf.types.DataType.DATE_TIME);
		dates = new LiteralDictionary<>(de.cybenix.core.rdf.types.DataType.DATE);
		times = new LiteralDictionary<>(de.cybenix.core.rdf.types.DataType.TIME);
		booleans = new LiteralDictionary<>(de.cybenix.core.rdf.types.DataType.BOOLEAN);

		// the base dictionary works on the temporary sections
		super.subjects = subjects3;
		super.predicates = predicates3;
		super.iriObjects = iriObjects3;
		super.shared = sharedTerms;
		super.stringLiterals = stringLiterals3;
	}

	/**
	 * Returns a temporary id and clears ready, which only moveSharedTerms and reorganize set
	 * again. Subject and object ids carry a TermKind tag; predicate ids are the plain section id,
	 * which is why TripleList subtracts 1 from the predicate directly. For objects,
	 * XsdLiterals.literalType picks the section, and the type is also kept in the inherited
	 * defaultDataType.
	 */
	public long encodeTerm(String term, de.cybenix.core.model.triples.TripleComponent component) {

		switch (component) {
			case SUBJECT:
				this.ready = false;
				return TermKind.IRI.encode(subjects3.getOrAddId(term));

			case PREDICATE:
				this.ready = false;
				return predicates3.getOrAddId(term);

			case OBJECT:
				this.ready = false;
				defaultDataType = XsdLiterals.literalType(term);
				switch (defaultDataType) {
					case IRI:
						return TermKind.IRI.encode(iriObjects3.getOrAddId(term));

					case STRING:
						return TermKind.STRING_LITERAL.encode(stringLiterals3.getOrAddId(term));

					case BIG_DECIMAL:
						return TermKind.BIG_DECIMAL_LITERAL.encode(bigDecimals.getOrAddId(term));

					case DATE_TIME:
						return TermKind.DATE_TIME_LITERAL.encode(dateTimes.getOrAddId(term));

					case DATE:
						return TermKind.DATE_LITERAL.encode(dates.getOrAddId(term));

					case TIME:
						return TermKind.TIME_LITERAL.encode(times.getOrAddId(term));

					case BOOLEAN:
						return TermKind.BOOLEAN_LITERAL.encode(booleans.getOrAddId(term));
				}
		}

		// Reached by any component other than the three handled. An object whose literal type has
		// no case above also ends up here, because OBJECT has no break after the inner switch.
		throw new IllegalArgumentException();

	}

	/**
	 * The TermKind decoded from id selects the section, and the whole tagged id is passed to that
	 * section's getString or getValue. A kind with no case here yields null rather than an
	 * exception.
	 */
	public TypedValue decodeTerm(long id) {

		final TermKind kind = TermKind.kindOf(id);
		switch (kind) {
			case IRI:
				return new TypedValue(iriObjects3.getString(id), kind);

			case STRING_LITERAL:
				return new TypedValue(stringLiterals3.getString(id), kind);

			case BIG_DECIMAL_LITERAL:
				return new TypedValue(bigDecimals.getValue(id), kind);

			case DATE_TIME_LITERAL:
				return new TypedValue(dateTimes.getValue(id), kind);

			case DATE_LITERAL:
				return new TypedValue(dates.getValue(id), kind);

			case TIME_LITERAL:
				return new TypedValue(times.getValue(id), kind);

			case BOOLEAN_LITERAL:
				return new TypedValue(booleans.getValue(id), kind);

			default:
				return null;
		}
	}

	/**
	 * Looks up an already parsed value in the inherited section for kind, casting term to the type
	 * that section stores, then tags the result with kind.encode. Because it reads the
	 * BaseDictionary fields, it searches the temporary sections before buildSections and the
	 * written ones after it. A term of the wrong class for kind throws ClassCastException, and an
	 * unhandled kind throws IllegalArgumentException.
	 */
	protected long encodeTermValue(Object term, TermKind kind) {
		long currentId;
		switch (kind) {
			case IRI:
				currentId = iriObjects.getId((String) term);
				break;

			case STRING_LITERAL:
				currentId = stringLiterals.getId((String) term);
				break;

			case BIG_DECIMAL_LITERAL:
				currentId = bigDecimals.getId((BigDecimal) term);
				break;

			case DATE_TIME_LITERAL:
				currentId = dateTimes.getId((DateTime) term);
				break;

			case DATE_LITERAL:
				currentId = dates.getId((LocalDate) term);
				break;

			case TIME_LITERAL:
				currentId = times.getId((LocalTime) term);
				break;

			case BOOLEAN_LITERAL:
				currentId = booleans.getId((Boolean) term);
				break;

			default:
				throw new IllegalArgumentException();
		}

		currentId = kind.encode(currentId);
		return currentId;
	}


	/**
	 * Finds all IRIs that occur in the subject and the IRI-objects sections and
	 * moves them into the shared section.
	 */
	public void moveSharedTerms() {

		// The first pass only collects shared IRIs. Removal waits for the second loop, so
		// subjects3 is not changed while its iterator is open.
		final Iterator<String> subjectIt = subjects3.iterator();
		while (subjectIt.hasNext()) {
			String term = subjectIt.next();
			if (term.isEmpty() || term.charAt(0) == '"') continue; // skip empty terms and literals
			// lookupIdOrZero gives 0 for a term that is absent, so any nonzero id means the
			// subject IRI also occurs as an object.
			long idIndex = iriObjects3.lookupIdOrZero(term);
			if (idIndex != 0) { // term is in both sections
				sharedTerms.getOrAddId(term);
			}
		}

		final Iterator<String> sharedIt = sharedTerms.iterator();
		while (sharedIt.hasNext()) {
			String term = sharedIt.next();
			subjects3.remove(term);
			iriObjects3.remove(term);
		}

		// Sorting comes after the removals, so each section is sorted with only the terms it
		// keeps. ready is set only once sortSections returns, so a failed sort leaves it false.
		this.sortSections();

		this.ready = true;
	}

	/**
	 * Remove everything in the dictionary.
	 * */
	public void clear() {
		// Leaves ready, the thread pool and the inherited fields unchanged. After buildSections
		// the five nulled builders make this throw NullPointerException.
		subjects3.clear();
		predicates3.clear();
		iriObjects3.clear();
		sharedTerms.clear();
		stringLiterals3.clear();
		bigDecimals.clear();
		dateTimes.clear();
		dates.clear();
		times.clear();
		booleans.clear();
	}

	/**
	 * Each of the ten sections is sorted by its own task, and no two tasks share a section.
	 * invokeAllChecked blocks until every sort has finished. Interruption or running out of memory
	 * shuts the pool down and rethrows the error wrapped in a RuntimeException, so no further sort
	 * can run on this builder.
	 */
	private void sortSections() {

		Logger.info("Sorting temporary one-pass dictionary sections...");

		List<Callable<Object>> sectionSorterTasks = new ArrayList<>();
		sectionSorterTasks.add(Executors.callable(new Runnable() {
			public void run() {
				sharedTerms.sort();
			}
		}));
		sectionSorterTasks.add(Executors.callable(new Runnable() {
			public void run() {
				subjects3.sort();
			}
		}));
		sectionSorterTasks.add(Executors.callable(new Runnable() {
			public void run() {
				iriObjects3.sort();
			}
		}));
		sectionSorterTasks.add(Executors.callable(new Runnable() {
			public void run() {
				predicates3.sort();
			}
		}));
		sectionSorterTasks.add(Executors.callable(new Runnable() {
			public void run() {
				stringLiterals3.sort();
			}
		}));
		sectionSorterTasks.add(Executors.callable(new Runnable() {
			public void run() {
				bigDecimals.sort();
			}
		}));
		sectionSorterTasks.add(Executors.callable(new Runnable() {
			public void run() {
				dateTimes.sort();
			}
		}));
		sectionSorterTasks.add(Executors.callable(new Runnable() {
			public void run() {
				dates.sort();
			}
		}));
		sectionSorterTasks.add(Executors.callable(new Runnable() {
			public void run() {
				times.sort();
			}
		}));
		sectionSorterTasks.add(Executors.callable(new Runnable() {
			public void run() {
				booleans.sort();
			}
		}));

		try {
			// invoke all tasks in parallel
			invokeAllChecked(sectionSorterTasks);
		} catch (InterruptedException | OutOfMemoryError e) {
			threadPool.shutdownNow();
			throw new RuntimeException(e);
		}

		Logger.info("Sorting finished.");
	}

	/**
	 * ExecutorService.invokeAll returns only after every task has completed, so the loop only
	 * inspects results. The first failed task makes get throw ExecutionException; the pool is then
	 * shut down and that task's own exception is rethrown in a RuntimeException, so later failures
	 * go unreported.
	 */
	private void invokeAllChecked(List<Callable<Object>> tasks) throws InterruptedException {
		for (Future<Object> future : threadPool.invokeAll(tasks)) {
			try {
				future.get();
			} catch (ExecutionException e) {
				threadPool.shutdownNow();
				throw new RuntimeException(e.getCause());
			}
		}
	}

	/**
	 * Runs three phases one after another on the pool. First it copies each section into an
	 * ArrayDictionary in temporary-id order while moving shared terms, then it sorts, and then it
	 * overwrites every entry with the term's final id. The copy must come before sortSections,
	 * because afterwards iteration order is sorted order and no longer matches the temporary ids.
	 * The filled arrays then drive triples.replaceIdsParallel.
	 */
	public void reorganize(TripleList triples) {

		Logger.info("Reorganizing temporary one-pass dictionary...");

		// temporary id -> term, later temporary id -> final id
		final ArrayDictionary<String> subjectDict = new ArrayDictionary<>(subjects.size());
		// The sizes come from the inherited fields, which here still point at the temporary
		// sections, so each array's size matches that section's term count.
		final ArrayDictionary<String> predicateDict = new ArrayDictionary<>(predicates.size());
		final ArrayDictionary<String> iriDict = new ArrayDictionary<>(iriObjects.size());
		final ArrayDictionary<String> stringDict = new ArrayDictionary<>(stringLiterals.size());
		final ArrayDictionary<BigDecimal> decimalDict = new ArrayDictionary<>(bigDecimals.size());
		final ArrayDictionary<DateTime> datetimeDict = new ArrayDictionary<>(dateTimes.size());
		final ArrayDictionary<LocalDate> dateDict = new ArrayDictionary<>(dates.size());
		final ArrayDictionary<LocalTime> timeDict = new ArrayDictionary<>(times.size());
		final ArrayDictionary<Boolean> booleanDict = new ArrayDictionary<>(booleans.size());

		final List<Callable<Object>> reorganizeTasks = new ArrayList<>();

		// This is the only task that touches subjects3, iriObjects3 and sharedTerms, so the
		// shared-term work of moveSharedTerms happens here while each other task reads a single
		// section.
		Callable<Object> taskSubjectsShared = Executors.callable(new Runnable() {
			public void run() {
				final Iterator<String> subjectIt = subjects3.iterator();
				while (subjectIt.hasNext()) {
					String term = subjectIt.next();
					// The add comes before the skip below so every subject keeps its slot.
					// replaceIds reads slot id-1, so temporary subject id 3 stays at slot 2 even
					// if an earlier subject was empty.
					subjectDict.add(term);
					if (term.isEmpty() || term.charAt(0) == '"') continue; // skip empty terms and literals
					long idIndex = iriObjects3.lookupIdOrZero(term);
					if (idIndex != 0) { // term is in both sections
						sharedTerms.getOrAddId(term);
					}
				}
				final Iterator<String> sharedIt = sharedTerms.iterator();

				// collect all IRI objects before the shared terms are removed
				final Iterator<String> iriIt = iriObjects3.iterator();
				while (iriIt.hasNext()) {
					iriDict.add(iriIt.next());
				}

				while (sharedIt.hasNext()) {
					String term = sharedIt.next();
					subjects3.remove(term);
					iriObjects3.remove(term);
				}
			}
		});
		reorganizeTasks.add(taskSubjectsShared);

		reorganizeTasks.add(Executors.callable(new Runnable() {
			public void run() {
				final Iterator<String> predicateIt = predicates3.iterator();
				while (predicateIt.hasNext()) {
					predicateDict.add(predicateIt.next());
				}
			}
		}));

		Callable<Object> taskStrings = Executors.callable(new Runnable() {
			public void run() {
				final Iterator<String> it = stringLiterals3.iterator();
				while (it.hasNext()) {
					stringDict.add(it.next());
				}
			}
		});
		reorganizeTasks.add(taskStrings);

		reorganizeTasks.add(Executors.callable(new Runnable() {
			public void run() {
				final Iterator<BigDecimal> bigDecIt = bigDecimals.iterator();
				while (bigDecIt.hasNext()) {
					decimalDict.add(bigDecIt.next());
				}
			}
		}));
		reorganizeTasks.add(Executors.callable(new Runnable() {
			public void run() {
				final Iterator<DateTime> dateTimeIt = dateTimes.iterator();
				while (dateTimeIt.hasNext()) {
					datetimeDict.add(dateTimeIt.next());
				}
			}
		}));
		reorganizeTasks.add(Executors.callable(new Runnable() {
			public void run() {
				final Iterator<LocalDate> dateIt = dates.iterator();
				while (dateIt.hasNext()) {
					dateDict.add(dateIt.next());
				}
			}
		}));
		reorganizeTasks.add(Executors.callable(new Runnable() {
			public void run() {
				final Iterator<LocalTime> timeIt = times.iterator();
				while (timeIt.hasNext()) {
					timeDict.add(timeIt.next());
				}
			}
		}));
		reorganizeTasks.add(Executors.callable(new Runnable() {
			public void run() {
				final Iterator<Boolean> booleanIt = booleans.iterator();
				while (booleanIt.hasNext()) {
					booleanDict.add(booleanIt.next());
				}
			}
		}));

		// The copy tasks must all finish before sorting, since sortSections reorders the same
		// sections they iterate.
		try {
			invokeAllChecked(reorganizeTasks);
		} catch (InterruptedException | OutOfMemoryError e) {
			threadPool.shutdownNow();
			throw new RuntimeException(e);
		}

		// Sorting and rebuildRanges complete before the lookups below run against the sorted
		// sections.
		this.sortSections();
		this.rebuildRanges();

		// After sorting and moving shared terms, the IDs have changed. We need to update the corresponding IDs in the triples.

		final List<Callable<Object>> idReplacementTasks = new ArrayList<>();

		idReplacementTasks.add(Executors.callable(new Runnable() {
			public void run() {
				for (long i = 0; i < subjectDict.size(); i++) {
					subjectDict.set(i, Long.valueOf(findId(subjectDict.get(i), de.cybenix.core.model.triples.TripleComponent.SUBJECT)));
				}
			}
		}));
		idReplacementTasks.add(Executors.callable(new Runnable() {
			public void run() {
				for (long i = 0; i < predicateDict.size(); i++) {
					predicateDict.set(i, Long.valueOf(findId(predicateDict.get(i), de.cybenix.core.model.triples.TripleComponent.PREDICATE)));
				}
			}
		}));
		idReplacementTasks.add(Executors.callable(new Runnable() {
			public void run() {
				for (long i = 0; i < iriDict.size(); i++) {
					iriDict.set(i, Long.valueOf(findId(iriDict.get(i), de.cybenix.core.model.triples.TripleComponent.OBJECT)));
				}
			}
		}));
		idReplacementTasks.add(Executors.callable(new Runnable() {
			public void run() {
				for (long i = 0; i < stringDict.size(); i++) {
					// String literals are looked up directly in stringLiterals3 with
					// lookupIdOrZero and converted by toGlobalId for the STRING_LITERAL role;
					// typed literals instead go through findIdOf with a TermKind.
					stringDict.set(i, Long.valueOf(toGlobalId(stringLiterals3.lookupIdOrZero(stringDict.get(i)), de.cybenix.core.rdf.types.ComponentRole.STRING_LITERAL)));
				}
			}
		}));
		idReplacementTasks.add(Executors.callable(new Runnable() {
			public void run() {
				for (long i = 0; i < decimalDict.size(); i++) {
					decimalDict.set(i, Long.valueOf(findIdOf(decimalDict.get(i), TermKind.BIG_DECIMAL_LITERAL)));
				}
			}
		}));
		idReplacementTasks.add(Executors.callable(new Runnable() {
			public void run() {
				for (long i = 0; i < datetimeDict.size(); i++) {
					datetimeDict.set(i, Long.valueOf(findIdOf(datetimeDict.get(i), TermKind.DATE_TIME_LITERAL)));
				}
			}
		}));
		idReplacementTasks.add(Executors.callable(new Runnable() {
			public void run() {
				for (long i = 0; i < dateDict.size(); i++) {
					dateDict.set(i, Long.valueOf(findIdOf(dateDict.get(i), TermKind.DATE_LITERAL)));
				}
			}
		}));
		idReplacementTasks.add(Executors.callable(new Runnable() {
			public void run() {
				for (long i = 0; i < timeDict.size(); i++) {
					timeDict.set(i, Long.valueOf(findIdOf(timeDict.get(i), TermKind.TIME_LITERAL)));
				}
			}
		}));
		idReplacementTasks.add(Executors.callable(new Runnable() {
			public void run() {
				for (long i = 0; i < booleanDict.size(); i++) {
					booleanDict.set(i, Long.valueOf(findIdOf(booleanDict.get(i), TermKind.BOOLEAN_LITERAL)));
				}
			}
		}));

		try {
			// invoke all tasks in parallel
			invokeAllChecked(idReplacementTasks);
		} catch (InterruptedException | OutOfMemoryError e) {
			threadPool.shutdownNow();
			throw new RuntimeException(e);
		}

		// Built only after every replacement task has returned, so each array now holds final ids.
		final DictionaryArrays da = new DictionaryArrays(
				subjectDict, predicateDict, iriDict, stringDict, decimalDict,
				datetimeDict, dateDict, timeDict, booleanDict);

		// replaceIdsParallel runs on a parallel stream, which uses the common fork-join pool
		// rather than this one, so the pool can be shut down before it.
		threadPool.shutdown();

		Logger.info("Reorganization of temporary one-pass dictionary finished.");

		Logger.info("Replacing temporary IDs in triples by final IDs...");
		triples.replaceIdsParallel(da);

		// ready becomes true only after the triple ids have been rewritten; any earlier exception
		// leaves it false.
		this.ready = true;
	}

	/**
	 * The pool is shut down first, since no tasks follow. The five string sections are written in
	 * turn. SectionWriter gets the IRI encoding for subjects, predicates, IRI objects and shared
	 * terms and the string encoding for string literals. finish() replaces the inherited field,
	 * and the temporary builder is nulled before the next section. The typed literal dictionaries
	 * are kept as they are.
	 */
	public CompactDictionary buildSections() {
		SectionWriter subjW, predW, iriW, sharedW, stringW;
		threadPool.shutdown();

		// currentSection is post-incremented in each log call, so the messages read 1/5 up to 5/5.
		int currentSection = 1;
		final int sections = 5;

		Logger.info(String.format("(%d/%d) Generating subject dictionary section...", currentSection++, sections));
		subjW = SectionWriter.create(this.store.getIriEncoding(), subjects3.size());
		subjW.write(subjects3.iterator());
		this.subjects = subjW.finish();
		// Dropping the reference before the System.gc hint lets this builder's memory be reclaimed
		// before the next section is built.
		subjects3 = null;
		System.gc();

		Logger.info(String.format("(%d/%d) Generating predicate dictionary section...", currentSection++, sections));
		predW = SectionWriter.create(this.store.getIriEncoding(), predicates3.size());
		predW.write(predicates3.iterator());
		this.predicates = predW.finish();
		predicates3 = null;
		System.gc();

		Logger.info(String.format("(%d/%d) Generating IRI objects dictionary section...", currentSection++, sections));
		iriW = SectionWriter.create(this.store.getIriEncoding(), iriObjects3.size());
		iriW.write(iriObjects3.iterator());
		this.iriObjects = iriW.finish();
		iriObjects3 = null;
		System.gc();

		Logger.info(String.format("(%d/%d) Generating shared dictionary section...", currentSection++, sections));
		sharedW = SectionWriter.create(this.store.getIriEncoding(), sharedTerms.size());
		sharedW.write(sharedTerms.iterator());
		this.shared = sharedW.finish();
		sharedTerms = null;
		System.gc();

		Logger.info(String.format("(%d/%d) Generating string literal dictionary section...", currentSection++, sections));
		stringW = SectionWriter.create(this.store.getStringEncoding(), stringLiterals3.size());
		stringW.write(stringLiterals3.iterator());
		this.stringLiterals = stringW.finish();
		stringLiterals3 = null;
		System.gc();

		Logger.info("Plain Front Coding (PFC) dictionary section successfully generated.");

		// CompactDictionary receives this builder, whose inherited fields now hold the written
		// sections.
		return new CompactDictionary(this);
	}

	/**
	 * Each getter returns the live temporary section, or null after buildSections.
	 */
	public SharedIndexBuilder getSubjects3() {
		return subjects3;
	}

	public SharedIndexBuilder getPredicates3() {
		return predicates3;
	}

	public SharedIndexBuilder getIriObjects3() {
		return iriObjects3;
	}

	/**
	 * Stays empty until moveSharedTerms or reorganize adds the IRIs found both as subject and as
	 * IRI object.
	 */
	public SharedIndexBuilder getSharedTerms() {
		return sharedTerms;
	}

	public SharedIndexBuilder getStringLiterals3() {
		return stringLiterals3;
	}
}
