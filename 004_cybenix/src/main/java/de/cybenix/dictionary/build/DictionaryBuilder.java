/*
 * Collects the distinct terms of a triple set in mutable in-memory sections during one pass and
 * gives each term a long ID, tagged with its kind, as it arrives. encodeComponent is called for
 * each subject, predicate and object, and each call clears the compact flag. Afterwards
 * finishOnePass or reorganize moves IRIs seen both as subject and as IRI object into the shared
 * section, then seals and re-indexes all sections in parallel on a daemon thread pool. reorganize
 * also records each temporary entry's final ID in TempIdColumns and has the TripleList rewrite its
 * IDs. generateSections then replaces every string section with a codec-built dictionary and wraps
 * the builder in a CompactDictionary.
 */
package de.cybenix.dictionary.build;

import de.cybenix.build.BuildConfig;
import de.cybenix.a.c.mapping.EntryList;
import de.cybenix.a.c.dictionary.DictionaryFactory;
import de.cybenix.a.c.dictionary.MemoryDictionary;
import de.cybenix.a.c.dictionary.SortedDictionary;
import de.cybenix.shortening.BlobFileStore;
import de.cybenix.shortening.StoringShortener;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.store.dictionary.TermEncoder;
import de.cybenix.rdf2.LiteralConverter;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.rdf.ColumnType;
import de.cybenix.rdf.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * Builds the dictionary for an RDF triple set from temporary one-pass sections.
 *
 * The dictionary is split into the following sections:
 *
 * - Subjects
 * - Predicates
 * - IRI object values
 * - Shared subject/object values
 * - String literal object values
 * - Extended decimal object values
 * - Date time object values
 * - Date object values
 * - Time object values
 * - Boolean object values
 */
public class DictionaryBuilder extends BaseDictionary implements TermEncoder {

    //<editor-fold desc="Fields">

    private final BuildConfig context;

    /**
     * Mutable data structure for unique IRIs in subjects.
     */
    private MemoryDictionary tempSubjects;

    /**
     * Mutable data structure for unique IRIs in predicates.
     */
    private MemoryDictionary tempPredicates;

    /**
     * Mutable data structure for unique IRIs in objects.
     */
    private MemoryDictionary tempIriObjects;

    /**
     * Mutable data structure for unique IRIs both in subjects and objects.
     */
    private MemoryDictionary sharedObjects;

    /**
     * Shortener applied to IRIs before they are added to a section.
     */
    private final StoringShortener iriShortener;

    /**
     * Mutable data structure for unique string literals.
     */
    private MemoryDictionary tempStringLiterals;

    /**
     * The pool has one thread per available processor, and its daemon threads cannot keep the JVM
     * alive. It is shut down at the end of reorganize, so after that any further sortSections call
     * has its tasks rejected by invokeAll.
     */
    private final ExecutorService threadPool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), runnable -> {
        Thread thread = Executors.defaultThreadFactory().newThread(runnable);
        thread.setDaemon(true);
        return thread;
    });

    //</editor-fold>

    /**
     * Creates a new dictionary.
     */
    public DictionaryBuilder(BuildConfig context) {
        // Each section starts empty; the IRI and string sections are MemoryDictionary instances
        // and the typed literal sections are SortedDictionary instances keyed by their DataType.
        this.context = context;

        tempSubjects = new MemoryDictionary();
        tempPredicates = new MemoryDictionary();

        sharedObjects = new MemoryDictionary();
        tempIriObjects = new MemoryDictionary();

        tempStringLiterals = new MemoryDictionary();

        // Typed sections are filled through parseAndAdd while encoding and are not replaced by
        // generateSections, so they stay in this form in the final dictionary.
        extendedDecimals = new SortedDictionary<>(DataType.EXTENDED_DECIMAL);
        dateTimes = new SortedDictionary<>(DataType.DATE_TIME);
        dates = new SortedDictionary<>(DataType.DATE);
        times = new SortedDictionary<>(DataType.TIME);
        booleans = new SortedDictionary<>(DataType.BOOLEAN);

        // One BlobFileStore acts as both the backing store and the IRI shortener, configured with
        // the store's shortening threshold length, scheme and directory.
        var blobStore = new BlobFileStore(context.getStore().getIriShorteningThresholdLength(), context.getStore().getScheme(), context.getStore().getDirectory().toFile());
        backingStore = blobStore;
        iriShortener = blobStore;

        /* One-pass dicts */
        subjects = tempSubjects;
        // The inherited section fields point at the same mutable objects as the temp fields, so
        // inherited lookups see terms as soon as they are added; generateSections later points
        // them at the built sections.
        predicates = tempPredicates;
        iriObjects = tempIriObjects;
        shared = sharedObjects;
        stringLiterals = tempStringLiterals;
    }

    /**
     * Registers one triple component in the section chosen by its role and returns its index; any
     * call marks the dictionary as not compact. Subject, predicate and IRI object strings are
     * first passed through the shortener, so those sections hold the shortened form.
     */
    @Override
    public long encodeComponent(String component, TripleRole role) {
        String shortenedId;

        switch (role) {
            case SUBJECT -> {
                compact = false;
                shortenedId = iriShortener.shortenAndStore(component);
                // Subject indexes are tagged with the IRI kind, while the predicate index below is
                // returned without a kind tag.
                return TermKind.IRI.encode(tempSubjects.indexOf(shortenedId));
            }
            case PREDICATE -> {
                compact = false;
                shortenedId = iriShortener.shortenAndStore(component);
                return tempPredicates.indexOf(shortenedId);
            }
            case OBJECT -> {
                compact = false;
                // The literal type detected from the lexical form is stored in defaultType and
                // picks the section; for example, a component classified as DATE is parsed into
                // dates and tagged DATE_LITERAL.
                defaultType = LiteralConverter.getLiteralType(component);
                return switch (defaultType) {
                    case IRI -> {
                        shortenedId = iriShortener.shortenAndStore(component);
                        yield TermKind.IRI.encode(tempIriObjects.indexOf(shortenedId));
                    }
                    case STRING -> {
                        // The raw string goes to addLowerCased and is then indexed unchanged,
                        // without shortening.
                        addLowerCased(component);
                        yield TermKind.STRING_LITERAL.encode(tempStringLiterals.indexOf(component));
                    }
                    // Typed values are parsed from their CharSequence form, and the index returned
                    // by parseAndAdd is tagged with the matching literal kind.
                    case EXTENDED_DECIMAL ->
                            TermKind.EXTENDED_DECIMAL_LITERAL.encode(extendedDecimals.parseAndAdd((CharSequence) component));
                    case DATE_TIME ->
                            TermKind.DATE_TIME_LITERAL.encode(dateTimes.parseAndAdd((CharSequence) component));
                    case DATE ->
                            TermKind.DATE_LITERAL.encode(dates.parseAndAdd((CharSequence) component));
                    case TIME ->
                            TermKind.TIME_LITERAL.encode(times.parseAndAdd((CharSequence) component));
                    case BOOLEAN ->
                            TermKind.BOOLEAN_LITERAL.encode(booleans.parseAndAdd((CharSequence) component));
                    // A detected type that has no section here is rejected.
                    default -> throw new IllegalArgumentException();
                };
            }
        }
        // Reached only for a role with no case in the switch above.
        throw new IllegalArgumentException();
    }

    /**
     * Reads the kind tag from the ID and looks the value up in the section for that kind; IRI IDs
     * are resolved against the IRI object section, and kinds without a case give null.
     */
    public TypedTerm decodeTerm(long encodedId) {
        TermKind kind = TermKind.decodeKind(encodedId);

        return switch (kind) {
            case IRI -> new TypedTerm(tempIriObjects.getString(encodedId), kind);
            case STRING_LITERAL -> new TypedTerm(tempStringLiterals.getString(encodedId), kind);
            case EXTENDED_DECIMAL_LITERAL -> new TypedTerm(extendedDecimals.getTerm(encodedId), kind);
            case DATE_TIME_LITERAL -> new TypedTerm(dateTimes.getTerm(encodedId), kind);
            case DATE_LITERAL -> new TypedTerm(dates.getTerm(encodedId), kind);
            case TIME_LITERAL -> new TypedTerm(times.getTerm(encodedId), kind);
            case BOOLEAN_LITERAL -> new TypedTerm(booleans.getTerm(encodedId), kind);
            default -> null;
        };
    }

    /**
     * Finds an already typed value through idOf in the section for its kind and tags the result
     * with that kind. The term's runtime type must match the kind, for example LocalDate for
     * DATE_LITERAL, or the cast throws ClassCastException.
     */
    protected long encodeLiteral(Object term, TermKind type) {
        long id;

        switch (type) {
            case IRI -> id = iriObjects.idOf((String) term);
            case STRING_LITERAL -> id = stringLiterals.idOf((String) term);
            case EXTENDED_DECIMAL_LITERAL -> id = extendedDecimals.idOf((ExtendedNumber) term);
            case DATE_TIME_LITERAL -> id = dateTimes.idOf((DateTime) term);
            case DATE_LITERAL -> id = dates.idOf((LocalDate) term);
            case TIME_LITERAL -> id = times.idOf((LocalTime) term);
            case BOOLEAN_LITERAL -> id = booleans.idOf((Boolean) term);
            default -> throw new IllegalArgumentException();
        }

        // Uses the inherited IRI and string section fields, so after generateSections the lookup
        // goes to the built sections.
        return type.encode(id);
    }

    /**
     * Completes the dictionary for one full pass through the triple resource.
     */
    public void finishOnePass() {
        String subject;

        /* Collect IRIs that occur both as subject and as object into the shared section */
        for (var iterator = tempSubjects.unsortedIterator(); iterator.hasNext(); ) {
            subject = iterator.next();
            // A subject is shared when it is non-empty, does not start with a double quote and
            // lookup in the IRI object section returns non-zero; for example, an IRI that is the
            // subject of one triple and the object of another lands here.
            if (!subject.isEmpty() && subject.charAt(0) != '"' && tempIriObjects.lookup(subject) != 0) {
                sharedObjects.indexOf(subject);
            }
        }
        // Removal runs in its own loop after collection, so the subject section is not changed
        // while it is iterated; afterwards each shared IRI is held only in the shared section.
        for (var iterator = sharedObjects.unsortedIterator(); iterator.hasNext(); ) {
            subject = iterator.next();
            tempSubjects.remove(subject);
            tempIriObjects.remove(subject);
        }

        // Sorting comes after the split so that each sealed section holds its final content;
        // compact is set only once every section has been sealed.
        sortSections();
        compact = true;
    }

    /**
     * Empties every temporary and typed section but keeps the objects, so it must run before
     * generateSections nulls the temp references. The shortener and its store are not touched.
     */
    public void clear() {
        tempSubjects.clear();
        tempPredicates.clear();
        tempIriObjects.clear();
        sharedObjects.clear();
        tempStringLiterals.clear();

        extendedDecimals.clear();
        dateTimes.clear();
        dates.clear();
        times.clear();
        booleans.clear();
    }

    /**
     * Sorts all temporary one-pass dictionary sections in parallel.
     */
    private void sortSections() {
        LogContext.current().info("Sorting temporary one-pass dictionary sections...");

        // One task per section: the five string sections are sealed and the five typed sections
        // rebuild their index. Each task touches a different object, so they run concurrently.
        List<Callable<Object>> threadPoolTasks = new ArrayList<>();
        threadPoolTasks.add(Executors.callable(() -> {
            sharedObjects.seal();
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            tempSubjects.seal();
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            tempIriObjects.seal();
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            tempPredicates.seal();
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            tempStringLiterals.seal();
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            extendedDecimals.rebuildIndex();
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            dateTimes.rebuildIndex();
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            dates.rebuildIndex();
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            times.rebuildIndex();
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            booleans.rebuildIndex();
        }));

        try {
            // invokeAll blocks until every task has ended, and get rethrows a task's failure as
            // ExecutionException, which is then wrapped unchecked.
            for (Future<Object> future : threadPool.invokeAll(threadPoolTasks)) {
                future.get();
            }
        } catch (InterruptedException | OutOfMemoryError e) {
            // On interruption, or on an OutOfMemoryError raised in this thread, the pool is
            // stopped at once before the error is rethrown wrapped.
            threadPool.shutdownNow();
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }

        LogContext.current().info("Sorting finished.");
    }

    /**
     * Remaps triples that already hold temporary IDs. It copies every temporary entry into an
     * EntryList column, splits off the shared IRIs, sorts the sections, maps each copied value to
     * its final ID, and lets the triples rewrite their IDs from those columns. Its three parallel
     * phases each finish before the next starts.
     */
    public void reorganize(TripleList triples) {
        LogContext.current().info("Reorganizing temporary one-pass dictionary...");

        // Columns holding the entries of the temporary sections
        EntryList<String> subjectEntries = new EntryList<>(subjects.size());
        // Columns are presized from the current section sizes, read through the inherited fields,
        // which still point at the temporary sections.
        EntryList<String> predicateEntries = new EntryList<>(predicates.size());
        EntryList<String> iriObjectEntries = new EntryList<>(iriObjects.size());
        EntryList<String> stringLiteralEntries = new EntryList<>(stringLiterals.size());
        EntryList<ExtendedNumber> extendedDecimalEntries = new EntryList<>(extendedDecimals.size());
        EntryList<DateTime> dateTimeEntries = new EntryList<>(dateTimes.size());
        EntryList<LocalDate> dateEntries = new EntryList<>(dates.size());
        EntryList<LocalTime> timeEntries = new EntryList<>(times.size());
        EntryList<Boolean> booleanEntries = new EntryList<>(booleans.size());

        // Threaded column generation from temporary builds
        List<Callable<Object>> threadPoolTasks = new ArrayList<>();
        // Only this task touches the subject, IRI object and shared sections. It copies the
        // subjects, fills the shared section, copies the IRI objects and only then removes shared
        // IRIs, so both copies still contain the shared values.
        threadPoolTasks.add(Executors.callable(() -> {
            String subject;

            // The subject column is filled from the section before any removal, so it also holds
            // IRIs that end up in the shared section.
            for (var iterator = tempSubjects.unsortedIterator(); iterator.hasNext(); ) {
                subject = iterator.next();
                subjectEntries.add(subject);

                if (!subject.isEmpty() && subject.charAt(0) != '"' && tempIriObjects.lookup(subject) != 0) {
                    sharedObjects.indexOf(subject);
                }
            }

            // The shared section is complete here because the subject loop has finished.
            var iterator = sharedObjects.unsortedIterator();
            // IRI object entries are copied before the shared values are removed from the
            // temporary sections.
            tempIriObjects.unsortedIterator().forEachRemaining(iriObjectEntries::add);

            while (iterator.hasNext()) {
                subject = iterator.next();
                tempSubjects.remove(subject);
                tempIriObjects.remove(subject);
            }

        }));
        // Each remaining task copies exactly one section that no other task reads, so the copies
        // need no coordination.
        threadPoolTasks.add(Executors.callable(() -> {
            tempPredicates.unsortedIterator().forEachRemaining(predicateEntries::add);
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            tempStringLiterals.unsortedIterator().forEachRemaining(stringLiteralEntries::add);
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            extendedDecimals.unsortedIterator().forEachRemaining(extendedDecimalEntries::add);
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            dateTimes.unsortedIterator().forEachRemaining(dateTimeEntries::add);
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            dates.unsortedIterator().forEachRemaining(dateEntries::add);
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            times.unsortedIterator().forEachRemaining(timeEntries::add);
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            booleans.unsortedIterator().forEachRemaining(booleanEntries::add);
        }));

        // Executing threaded column generation
        try {
            for (Future<Object> future : threadPool.invokeAll(threadPoolTasks)) {
                future.get();
            }
        } catch (InterruptedException | OutOfMemoryError e) {
            threadPool.shutdownNow();
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }

        // Sort the temporary sections
        sortSections();

        // Initialize final sections
        initSections();

        // Threaded mapping of temporary entries to final IDs
        threadPoolTasks = new ArrayList<>();
        // With the sections now sorted, each copied value is resolved to its final ID, which is
        // stored as that entry's count. Subject, predicate and IRI object strings are resolved by
        // findId according to their role.
        threadPoolTasks.add(Executors.callable(() -> {
            for (long j = 0; j < subjectEntries.size(); j++) {
                subjectEntries.setCount(j, findId((subjectEntries.getValue(j)), TripleRole.SUBJECT));
            }
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            for (long j = 0; j < predicateEntries.size(); j++) {
                predicateEntries.setCount(j, findId((predicateEntries.getValue(j)), TripleRole.PREDICATE));
            }
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            for (long j = 0; j < iriObjectEntries.size(); j++) {
                iriObjectEntries.setCount(j, findId((iriObjectEntries.getValue(j)), TripleRole.OBJECT));
            }
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            for (long j = 0; j < stringLiteralEntries.size(); j++) {
                // String literals are resolved by lookup in the sealed temporary string section
                // and offset by the string literal column type.
                stringLiteralEntries.setCount(j, offsetId(tempStringLiterals.lookup((stringLiteralEntries.getValue(j))), ColumnType.STRING_LITERAL));
            }
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            for (long j = 0; j < extendedDecimalEntries.size(); j++) {
                // Typed values are resolved through idOf with the kind of their section.
                extendedDecimalEntries.setCount(j, idOf(extendedDecimalEntries.getValue(j), TermKind.EXTENDED_DECIMAL_LITERAL));
            }
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            for (long j = 0; j < dateTimeEntries.size(); j++) {
                dateTimeEntries.setCount(j, idOf(dateTimeEntries.getValue(j), TermKind.DATE_TIME_LITERAL));
            }
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            for (long j = 0; j < dateEntries.size(); j++) {
                dateEntries.setCount(j, idOf(dateEntries.getValue(j), TermKind.DATE_LITERAL));
            }
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            for (long j = 0; j < timeEntries.size(); j++) {
                timeEntries.setCount(j, idOf(timeEntries.getValue(j), TermKind.TIME_LITERAL));
            }
        }));
        threadPoolTasks.add(Executors.callable(() -> {
            for (long j = 0; j < booleanEntries.size(); j++) {
                booleanEntries.setCount(j, idOf(booleanEntries.getValue(j), TermKind.BOOLEAN_LITERAL));
            }
        }));

        // Executing threaded mapping of temporary IDs to final IDs
        try {
            for (Future<Object> future : threadPool.invokeAll(threadPoolTasks)) {
                future.get();
            }
        } catch (InterruptedException | OutOfMemoryError e) {
            threadPool.shutdownNow();
            throw new RuntimeException(e);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        }

        // The filled columns form the temporary-to-final ID mapping handed to the triple list.
        var tempIdColumns = new TempIdColumns(
                subjectEntries, predicateEntries, iriObjectEntries, stringLiteralEntries, extendedDecimalEntries,
                dateTimeEntries, dateEntries, timeEntries, booleanEntries);

        // shutdown accepts no new tasks; this is the pool's last use in the builder, and running
        // tasks are already finished here.
        threadPool.shutdown();

        LogContext.current().info("Reorganization of temporary one-pass dictionary finished.");
        LogContext.current().info("Replacing temporary IDs in triples by final IDs...");
        triples.encodeParallel(tempIdColumns);

        // Marked compact only after the triples hold the final IDs.
        compact = true;
    }

    public CompactDictionary generateSections() {
        // There are five steps, one per string section; the typed sections keep their
        // SortedDictionary form.
        int stepNr = 1;
        int totalSteps = 5;

        LogContext.current().info(String.format("(%d/%d) Generating subject dictionary section...", stepNr++, totalSteps));
        {
            // Each step follows the same order. First checkMemory runs on the temporary section.
            // Then a factory is sized from its entry count and filled from it, the inherited field
            // is switched to the built section, and the temp reference is dropped so its memory
            // can be reclaimed.
            checkMemory(tempSubjects);
            var subjectFactory = DictionaryFactory.create(context.getSubjectCodec(), tempSubjects.size());
            subjectFactory.addAll(tempSubjects.unsortedIterator());
            subjects = subjectFactory.build();
            tempSubjects = null;
        }

        LogContext.current().info(String.format("(%d/%d) Generating predicate dictionary section...", stepNr++, totalSteps));
        {
            checkMemory(tempPredicates);
            // The predicate, IRI object and shared sections are built with the subject codec; only
            // string literals below use the object codec.
            var predicateFactory = DictionaryFactory.create(context.getSubjectCodec(), tempPredicates.size());
            predicateFactory.addAll(tempPredicates.unsortedIterator());
            predicates = predicateFactory.build();
            tempPredicates = null;
        }

        LogContext.current().info(String.format("(%d/%d) Generating IRI objects dictionary section...", stepNr++, totalSteps));
        {
            checkMemory(tempIriObjects);
            var iriObjectFactory = DictionaryFactory.create(context.getSubjectCodec(), tempIriObjects.size());
            iriObjectFactory.addAll(tempIriObjects.unsortedIterator());
            iriObjects = iriObjectFactory.build();
            tempIriObjects = null;
        }

        LogContext.current().info(String.format("(%d/%d) Generating shared dictionary section...", stepNr++, totalSteps));
        {
            checkMemory(sharedObjects);
            var sharedFactory = DictionaryFactory.create(context.getSubjectCodec(), sharedObjects.size());
            sharedFactory.addAll(sharedObjects.unsortedIterator());
            shared = sharedFactory.build();
            sharedObjects = null;
        }

        // stepNr is not incremented on the last step, so it is logged as 5/5.
        LogContext.current().info(String.format("(%d/%d) Generating string literal dictionary section...", stepNr, totalSteps));
        {
            var stringLiteralFactory = DictionaryFactory.create(context.getObjectCodec(), tempStringLiterals.size());
            checkMemory(tempStringLiterals);
            stringLiteralFactory.addAll(tempStringLiterals.unsortedIterator());
            stringLiterals = stringLiteralFactory.build();
            tempStringLiterals = null;
        }

        LogContext.current().info("Plain Front Coding (PFC) dictionary section successfully generated.");

        // The CompactDictionary is built from this builder, whose inherited fields now hold the
        // generated sections.
        return new CompactDictionary(this);
    }

    //<editor-fold desc="Getters">

    public MemoryDictionary getTempSubjects() {
        // Null once generateSections has run; the same holds for the other temp section getters
        // below.
        return tempSubjects;
    }

    public MemoryDictionary getTempPredicates() {
        return tempPredicates;
    }

    public MemoryDictionary getTempIriObjects() {
        return tempIriObjects;
    }

    public MemoryDictionary getSharedObjects() {
        return sharedObjects;
    }

    public MemoryDictionary getTempStringLiterals() {
        return tempStringLiterals;
    }

    public StoringShortener getIriShortener() {
        // The shortener stays set after generateSections, unlike the temporary sections.
        return iriShortener;
    }

    //</editor-fold>

}
