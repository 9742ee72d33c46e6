/*
 * Builds a dictionary in two passes. First, encodeTerm gives each subject, predicate and object
 * term an ID in a per-kind builder section, and tags subject and object IDs with their TermKind.
 * Then reorganize compresses the builder sections. It extracts IRIs that occur both as subject and
 * as IRI object into a shared section, merges the remaining sections with the configured
 * encodings, and marks the dictionary ready. compressSections can compress the same sections in
 * parallel beforehand, and createDictionary passes this builder to a CompactDictionary.
 */
package de.cybenix.dictionary;

import de.cybenix.dictionary.section.FrontCodedDictionaryBuilder;
import de.cybenix.dictionary.section.LiteralDictionary;
import de.cybenix.dictionary.section.SectionBuilder;
import de.cybenix.dictionary.section.SharedIndexBuilder;
import de.cybenix.core.model.triple.TripleComponent;
import de.cybenix.iterate.PredicateIterator;
import de.cybenix.rdf.XsdLiterals;
import de.cybenix.core.util.types.DataType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.tinylog.Logger;

public class DictionaryBuilder extends BaseDictionary {

  /**
   * Chooses the compression modes reorganize uses: the IRI mode for predicates, IRI objects and
   * subjects, and the string mode for string literals.
   */
  private final EncodingSettings encodings;

  // two pass construction
  private SectionBuilder subjects2;
  private SectionBuilder predicates2;
  private SectionBuilder iriObjects2;
  /**
   * Serves as the inherited shared section until reorganize assigns a front-coded section to
   * shared and sets this field to null.
   */
  private SharedIndexBuilder sharedIndex;
  private SectionBuilder stringLiterals2;

  public DictionaryBuilder(EncodingSettings encodings) {
    this.encodings = encodings;

    subjects2 = new SectionBuilder();
    predicates2 = new SectionBuilder();
    sharedIndex = new SharedIndexBuilder();
    iriObjects2 = new SectionBuilder();
    stringLiterals2 = new SectionBuilder();
    bigDecimals = new LiteralDictionary<>(DataType.BIG_DECIMAL);
    dateTimes = new LiteralDictionary<>(DataType.DATE_TIME);
    dates = new LiteralDictionary<>(DataType.DATE);
    times = new LiteralDictionary<>(DataType.TIME);
    booleans = new LiteralDictionary<>(DataType.BOOLEAN);

    // Pointing the inherited fields at the builder sections lets the base class read them during
    // the first pass; reorganize later overwrites them with merged sections.
    this.subjects = subjects2;
    this.predicates = predicates2;
    this.iriObjects = iriObjects2;
    this.shared = sharedIndex;
    this.stringLiterals = stringLiterals2;
  }

  public long encodeTerm(String value, TripleComponent component) {
    switch (component) {
      case SUBJECT:
        // Any new term clears readiness; only reorganize sets ready back to true.
        this.ready = false;
        return TermKind.IRI.encode(subjects2.getOrAddId(value));
      case PREDICATE:
        this.ready = false;
        // Predicate IDs are returned untagged, unlike subject and object IDs.
        return predicates2.getOrAddId(value);
      case OBJECT:
        this.ready = false;
        // The detected type is also kept in defaultDataType, and it selects the section and the
        // TermKind tag for the object's ID.
        this.defaultDataType = XsdLiterals.literalType(value);
        switch (this.defaultDataType) {
          case IRI: return TermKind.IRI.encode(iriObjects2.getOrAddId(value));
          case STRING: return TermKind.STRING_LITERAL.encode(stringLiterals2.getOrAddId(value));
          case BIG_DECIMAL: return TermKind.BIG_DECIMAL_LITERAL.encode(bigDecimals.getOrAddId(value));
          case DATE_TIME: return TermKind.DATE_TIME_LITERAL.encode(dateTimes.getOrAddId(value));
          case DATE: return TermKind.DATE_LITERAL.encode(dates.getOrAddId(value));
          case TIME: return TermKind.TIME_LITERAL.encode(times.getOrAddId(value));
          case BOOLEAN: return TermKind.BOOLEAN_LITERAL.encode(booleans.getOrAddId(value));
          // An unlisted type only breaks the inner switch, then falls through to the outer default
          // and reaches the exception, as does any other component.
          default: break;
        }
      default: break;
    }
    throw new IllegalArgumentException();
  }

  /**
   * Uses the builder fields, which reorganize sets to null, so it applies only before reorganize.
   */
  public void clear() {
    subjects2.clear();
    predicates2.clear();
    iriObjects2.clear();
    sharedIndex.clear();
    stringLiterals2.clear();
    bigDecimals.clear();
    dateTimes.clear();
    dates.clear();
    times.clear();
    booleans.clear();
  }

  private void flushSections() {
    sharedIndex.flush();
    subjects2.flush();
    iriObjects2.flush();
    predicates2.flush();
    stringLiterals2.flush();
    flushLiteralSections();
  }

  private void flushLiteralSections() {
    bigDecimals.flush();
    dateTimes.flush();
    dates.flush();
    times.flush();
    booleans.flush();
  }

  /**
   * Compresses the four builder sections one after another on the calling thread; the shared index
   * and the typed literal dictionaries are not compressed here.
   */
  public void finishTemporarySections() {
    predicates2.compress();
    iriObjects2.compress();
    stringLiterals2.compress();
    subjects2.compress();
  }

  /**
   * Returns once the submitted compression tasks have finished; the executor is left running.
   */
  public void compressSections(ExecutorService executorService) {
    Logger.debug("Compressing temporary dictionary sections...");
    List<Future<?>> futures = new ArrayList<>();
    futures.add(executorService.submit(new SectionCompressionTask(predicates2)));
    futures.add(executorService.submit(new SectionCompressionTask(iriObjects2)));
    futures.add(executorService.submit(new SectionCompressionTask(stringLiterals2)));
    futures.add(executorService.submit(new SectionCompressionTask(subjects2)));
    try {
      // Futures are awaited in submission order; the first failure or interrupt stops the executor
      // with shutdownNow and is rethrown wrapped in a RuntimeException.
      for (Future<?> future : futures) {
        future.get();
      }
    } catch (InterruptedException | ExecutionException | OutOfMemoryError e) {
      executorService.shutdownNow();
      throw new RuntimeException(e);
    }
  }

  public void reorganize() {
    Logger.info("Reorganizing temporary two-pass dictionary...");
    finishTemporarySections();
    int phase = 1;
    int phases = 5;
    Logger.info(String.format("(%d/%d) Generating shared dictionary section...", phase++, phases));
    // An IRI object goes into the shared section only if the subject section also holds it, since
    // getIdOrZero returns 0 for an absent subject.
    PredicateIterator<String> sharedIter = new PredicateIterator<>(iriObjects2.iterator2(),
        string -> subjects2.getIdOrZero(string) != 0);
    // The intersection cannot exceed the smaller section, so that size is the capacity; for
    // example, 1000 subjects and 400 IRI objects give 400.
    FrontCodedDictionaryBuilder temp = new FrontCodedDictionaryBuilder(Math.min(subjects2.size(), iriObjects2.size()));
    temp.addAll(sharedIter);
    shared = temp.build();
    // Each builder field is set to null once its section is merged, so the matching getter returns
    // null after reorganize.
    sharedIndex = null;
    Logger.info(String.format("(%d/%d) Merging compressed predicate dictionary sections...", phase++, phases));
    predicates = predicates2.merge(encodings.getIriEncoding());
    predicates2 = null;
    Logger.info(String.format("(%d/%d) Merging compressed IRI object dictionary sections...", phase++, phases));
    // Must run after shared is built, because the filter keeps only IRIs whose shared ID is 0,
    // that is, absent from shared; subjects are filtered the same way.
    iriObjects = iriObjects2.mergeFiltered(encodings.getIriEncoding(),
        string -> shared.getId(string) == 0L);
    iriObjects2 = null;
    Logger.info(String.format("(%d/%d) Merging compressed subject dictionary sections...", phase++, phases));
    subjects = subjects2.mergeFiltered(encodings.getIriEncoding(), string -> shared.getId(string) == 0L);
    subjects2 = null;
    Logger.info(String.format("(%d/%d) Merging compressed string literal dictionary sections...", phase++, phases));
    stringLiterals = stringLiterals2.merge(encodings.getStringEncoding());
    stringLiterals2 = null;
    // Typed literal dictionaries are flushed rather than merged, and only after that is the
    // dictionary marked ready.
    flushLiteralSections();
    this.ready = true;
    Logger.info("Reorganization of temporary two-pass dictionary finished.");
  }

  public CompactDictionary createDictionary() {
    return new CompactDictionary(this);
  }

  public SectionBuilder getSubjects2() {
    return subjects2;
  }

  public SectionBuilder getPredicates2() {
    return predicates2;
  }

  public SectionBuilder getIriObjects2() {
    return iriObjects2;
  }

  public SharedIndexBuilder getSharedIndex() {
    return sharedIndex;
  }

  public SectionBuilder getStringLiterals2() {
    return stringLiterals2;
  }
}
