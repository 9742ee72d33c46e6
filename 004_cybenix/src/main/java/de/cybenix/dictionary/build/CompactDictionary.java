/*
 * Maps RDF terms to long IDs and back by laying ten term sections end to end in one ID space:
 * predicates first, then subjects, shared terms, IRI objects, string literals and five typed
 * literal sections. initSections derives each section's offset, range and bit width from the
 * section sizes. Lookups turn a local position into a global ID by adding that offset, and take it
 * back by subtracting it. findId shortens IRIs with the backing store and searches the sections in
 * an order set by the role, and getId puts two size-bounded Guava caches in front of it. The
 * section tables and caches are transient, so the BaseDictionary constructor, load and readObject
 * each rebuild them with initCaches and initSections before any lookup.
 */
package de.cybenix.dictionary.build;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Range;
import com.google.common.collect.TreeRangeMap;

import de.cybenix.shortening.BlobFileStore;
import de.cybenix.shortening.UriShortener;
import de.cybenix.a.c.dictionary.SortedDictionary;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.util.BitMath;
import de.cybenix.rdf2.LiteralConverter;
import de.cybenix.serialization.kryo.KryoFileIO;
import de.cybenix.serialization.kryo.KryoRegistrar;
import de.cybenix.rdf.ColumnType;
import de.cybenix.rdf.DataType;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.collections.impl.bimap.mutable.HashBiMap;
import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * A dictionary that maps terms to IDs and back.
 * Every column type owns one consecutive section of IDs; lookups by term are cached.
 */
public class CompactDictionary implements TermDictionary, Serializable, AutoCloseable {
  public static final String DICTIONARY_TYPE = "compactDictionary";

  protected boolean compact;
  /**
   * Term sections. initSections stacks them in the order predicates, subjects, shared, IRI
   * objects, string literals, decimals, date-times, dates, times, booleans, so a term's global ID
   * is its 1-based position in its section plus the sizes of all sections before it.
   */
  protected TermIndex<String> subjects;
  protected TermIndex<String> predicates;
  protected TermIndex<String> iriObjects;
  protected TermIndex<String> shared;
  protected TermIndex<String> stringLiterals;
  /**
   * Filled lazily by getLanguages. Being transient, it is left out of Java serialization and is
   * collected again after a dictionary is deserialized.
   */
  private transient Set<String> languages;
  protected SortedDictionary<ExtendedNumber> extendedDecimals;
  protected SortedDictionary<DateTime> dateTimes;
  protected SortedDictionary<LocalDate> dates;
  protected SortedDictionary<LocalTime> times;
  protected SortedDictionary<Boolean> booleans;

  protected Set<String> labels;

  /**
   * Shortens IRIs before they are searched in the IRI-holding sections, so lookups in those
   * sections use the shortened form.
   */
  protected BlobFileStore backingStore;

  protected HashBiMap<Long, Long> idMap; // ID found for a predicate's term (key) -> predicate ID (value)
  protected DataType defaultType;

  /**
   * Maps the closed global ID range of each nonempty section to its type. Any ID outside all
   * ranges, such as 0 or one above size, maps to null.
   */
  protected transient TreeRangeMap<@NotNull Long, ColumnType> sectionRanges;
  /**
   * Per type, the global ID just before the section's first ID, so global = offset + local.
   */
  protected transient Map<ColumnType, Long> sectionOffsets;
  /**
   * The same ranges keyed by type. An empty section keeps the placeholder range [-1, -1].
   */
  protected transient Map<ColumnType, Range<@NotNull Long>> sectionBounds;
  /**
   * Per type, the bit length BitMath reports for the highest global ID reached once that section
   * is placed.
   */
  protected transient Map<ColumnType, Byte> sectionBytes;
  /**
   * The global ID span of the first run of "_:" terms in each IRI section, or [-1, -1] when the
   * section has none.
   */
  protected transient Range<@NotNull Long> subjectBlankNodes;
  protected transient Range<@NotNull Long> iriBlankNodes;
  protected transient Range<@NotNull Long> sharedBlankNodes;
  /**
   * Term-to-ID caches, each capped at 10000 entries. They keep misses (-1 or 0) as well as hits.
   */
  protected transient LoadingCache<String, Long> subjectCache;
  protected transient LoadingCache<String, Long> predicateCache;
  /**
   * Total number of IDs. IDs run from 1 with no gaps, so this is also the highest global ID.
   */
  protected long size;

  /**
   * Builds only the caches. The sections and section tables stay unset until the fields are filled
   * and initSections runs.
   */
  protected CompactDictionary() {
    initCaches();
  }

  /**
   * Takes over the sections and backing store of a BaseDictionary by reference, so both objects
   * share the same section instances.
   */
  protected CompactDictionary(BaseDictionary oldDict) {
    this(); // caches

    this.subjects = oldDict.subjects;
    this.predicates = oldDict.predicates;
    this.iriObjects = oldDict.iriObjects;
    this.shared = oldDict.shared;
    this.stringLiterals = oldDict.stringLiterals;
    this.extendedDecimals = oldDict.extendedDecimals;
    this.dateTimes = oldDict.dateTimes;
    this.dates = oldDict.dates;
    this.times = oldDict.times;
    this.booleans = oldDict.booleans;
    this.backingStore = oldDict.backingStore;

    // An unmodifiable view: later changes to the old dictionary's set still show through, but this
    // object cannot change it.
    this.labels = Collections.unmodifiableSet(oldDict.lowerCasedValues);

    initCaches(); // recreate

    // set section ranges
    initSections();

    // idMap maps the ID found for a predicate's term (key) to its predicate ID (value)
    this.idMap = new HashBiMap<>((int)predicates.size());
    // Must run after initSections and initCaches, because getTerm and getId resolve through them.
    // Predicates have offset 0, so local predicate i is also global ID i. A SUBJECT lookup
    // searches the shared, subject, object and literal sections and gives -1 on a miss; only found IDs
    // that differ from i are recorded.
    for (long i = 1; i <= predicates.size(); i++) {
      // getTerm resolves predicate i through its section range. The SUBJECT lookup goes through
      // subjectCache and findId, and so also fills that cache.
      long newId = getId(getTerm(i, TripleRole.PREDICATE), TripleRole.SUBJECT);
      // Example: if predicate 2's term is found as global ID 57, idMap gets 57 -> 2.
      if (newId != -1L && newId != i) {
        idMap.put(newId, i);
      }
    }
  }

  /**
   * Answers with a predicate ID. An argument that is already a recorded predicate ID comes back
   * unchanged, and a recorded found-term ID maps to its predicate. Anything else, including a
   * predicate ID with no entry, gives -1. With 57 -> 2 in idMap, both 2 and 57 give 2, and 9 gives
   * -1.
   */
  public long toGlobalId(long localId) {
    if (idMap.inverse().containsKey(localId)) {
      return localId; // local id is already global id
    }
    return idMap.getOrDefault(localId, -1L);
  }

  /**
   * The reverse direction. A predicate ID that is a value in idMap gives back its key, and every
   * other argument, keys included, is returned unchanged. With 57 -> 2, the argument 2 gives 57,
   * while 57 and 9 come back as they are.
   */
  public long toLocalId(long globalId) {
    if (!idMap.containsKey(globalId) && idMap.containsValue(globalId)) {
      return idMap.inverse().getOrDefault(globalId, -1L);
    }
    return globalId;
  }

  /**
   * The language tags of the string literals. A literal "..."@en is kept in the compact form
   * @en"..." (see normalizeLiteral), so its tag is the part between the @ and the first quote.
   * Collected once, on the first call.
   */
  public synchronized Set<String> getLanguages() {
    // Synchronized, so concurrent first calls scan the literals only once and all see the finished
    // set.
    if (languages == null) {
      Set<String> tags = new TreeSet<>();
      Iterator<String> terms = stringLiterals.iterator();
      while (terms.hasNext()) {
        String term = terms.next();
        if (term != null && term.startsWith("@")) {
          int endOfTag = term.indexOf('"');
          // A value above 1 skips terms with no quote (-1) and terms with an empty tag, where the
          // quote sits right after the @.
          if (endOfTag > 1) {
            tags.add(term.substring(1, endOfTag));
          }
        }
      }
      languages = tags;
    }
    return languages;
  }

  public static String normalizeLiteral(String s) {
    if (s != null && !s.isEmpty() && s.charAt(0) == '"' && s.charAt(s.length() - 1) != '"') {
      // this is assumed to be a literal in the form "..."@en
      int endOfValuePosition = s.lastIndexOf('"');
      s = rotate(s, endOfValuePosition + 1);
    }
    return s;
  }

  public static String normalizeIri(String s) {
    if (s != null && !s.isEmpty() && (s.charAt(0) == '^' || s.charAt(0) == '@') && s.charAt(s.length() - 1) == '"') {
      // this is assumed to be a compact IRI literal of the form @en"..." or ^http://path/type"..."
      int endOfValuePosition = s.indexOf('"');
      s = rotate(s, endOfValuePosition);
    }
    return s;
  }

  /**
   * Moves the first by characters to the end. by must lie between 0 and the length, or substring
   * throws.
   */
  protected static String rotate(String s, int by) {
    return s.substring(by) +
      s.substring(0, by);
  }

  /**
   * Load an existing dictionary from file.
   * @param dictFile the file containing the dictionary
   * @param resolverFile the file backing the URI shortener
   * @return a dictionary instance
   */
  public static CompactDictionary load(Path dictFile, Path resolverFile) {
    var kryo = KryoRegistrar.createKryo();
    CompactDictionary dict = (CompactDictionary) KryoFileIO.readOne(kryo, dictFile);
    // The caches and section tables are transient and are read on every lookup, so they are
    // rebuilt before the dictionary is returned; the backing store then gets the resolver file.
    dict.initCaches();
    dict.initSections();
    dict.backingStore.setFile(resolverFile.toFile());
    return dict;
  }

  /**
   * Each of these byte getters unboxes a sectionBytes entry, so it works only after initSections.
   * getSharedMarker returns the same value as getSharedByte.
   */
  public byte getSharedByte() {
    return sectionBytes.get(ColumnType.SHARED);
  }

  public byte getPredicateByte() {
    return sectionBytes.get(ColumnType.PREDICATE);
  }

  public byte getSharedMarker() {
    return sectionBytes.get(ColumnType.SHARED);
  }

  public byte getIriObjectByte() {
    return sectionBytes.get(ColumnType.IRI_OBJECT);
  }

  public byte getBooleanLiteralByte() {
    return sectionBytes.get(ColumnType.BOOLEAN_LITERAL);
  }

  public boolean isCompact() {
    return compact;
  }

  public TermIndex<String> getSubjects() {
    return subjects;
  }

  public TermIndex<String> getPredicates() {
    return predicates;
  }

  public TermIndex<String> getIriObjects() {
    return iriObjects;
  }

  public TermIndex<String> getShared() {
    return shared;
  }

  /**
   * The loaders call back into findId on this dictionary. A cache hit therefore returns whatever
   * findId gave for that string when it was first asked, including -1 or 0 for misses.
   */
  protected void initCaches() {
    int cacheSize = 10000;
    var subjectCacheLoader = new SubjectCacheLoader(this);
    var predicateCacheLoader = new PredicateCacheLoader(this);

    subjectCache = CacheBuilder
      .newBuilder()
      .maximumSize(cacheSize)
      .build(subjectCacheLoader);
    predicateCache = CacheBuilder
      .newBuilder()
      .maximumSize(cacheSize)
      .build(predicateCacheLoader);
  }

  /**
   * Local ID 0 means the section does not hold the term, and it becomes -1. Predicates are the
   * first section, with offset 0, so they need no shift. For others, with a string literal offset
   * of 20, local 4 becomes 24.
   */
  public long offsetId(long localId, ColumnType type) {
    if (localId == 0) {
      return -1L;
    }
    if (type.equals(ColumnType.PREDICATE)) {
      return localId;
    }
    return sectionOffsets.get(type) + localId;
  }

  /**
   * A local 0 (no bound found) widens the lower bound to Long.MIN_VALUE instead of the -1 that
   * offsetId would give.
   */
  public long lowerBound(long localId, ColumnType type) {
    if (localId == 0) {
      return Long.MIN_VALUE;
    }
    return offsetId(localId, type);
  }

  /**
   * Likewise, a local 0 opens the upper bound to Long.MAX_VALUE.
   */
  public long upperBound(long localId, ColumnType type) {
    if (localId == 0) {
      return Long.MAX_VALUE;
    }
    return offsetId(localId, type);
  }

  /**
   * Finds the section by range, subtracts its offset and reads the term. Typed literals are turned
   * back into lexical strings. IDs in no section, such as 0 or above size, give null.
   */
  public CharSequence getObjectString(long dictId) {
    var type = sectionRanges.get(dictId);
    if (type == null) {
      return null;
    }
    long localId = getLocalId(dictId);
    switch (type) {
      case SHARED: return shared.getTerm(localId);
      case SUBJECT: return subjects.getTerm(localId);
      case PREDICATE: return predicates.getTerm(localId);
      case IRI_OBJECT: return iriObjects.getTerm(localId);
      case STRING_LITERAL: return stringLiterals.getTerm(localId);
      case DATE_TIME_LITERAL: return LiteralConverter.toLexicalForm(dateTimes.getTerm(localId), DataType.DATE_TIME);
      case DATE_LITERAL: return LiteralConverter.toLexicalForm(dates.getTerm(localId), DataType.DATE);
      case TIME_LITERAL: return LiteralConverter.toLexicalForm(times.getTerm(localId), DataType.TIME);
      case EXTENDED_DECIMAL_LITERAL: return LiteralConverter.toLexicalForm(extendedDecimals.getTerm(localId), DataType.EXTENDED_DECIMAL);
      case BOOLEAN_LITERAL: return LiteralConverter.toLexicalForm(booleans.getTerm(localId), DataType.BOOLEAN);
      default: return null;
    }
  }

  /**
   * The role is ignored: the ID alone decides the section.
   */
  @Override
  public CharSequence getTerm(long id, TripleRole role) {
    return getObjectString(id);
  }

  private ColumnType getSectionType(long dictId) {
    return sectionRanges.get(dictId);
  }

  /**
   * Null gives -1. PREDICATE lookups try predicateCache first. Misses of every role end in
   * subjectCache, whose loader calls findId with SUBJECT, so an OBJECT lookup also searches the
   * shared and subject sections before IRI objects and literals. Any other role throws.
   */
  @Override
  public long getId(CharSequence term, TripleRole kind) {
    if (term == null) {
      return -1;
    }
    switch (kind) {
      case PREDICATE: {
        long stableId = predicateCache.getUnchecked(term.toString());
        if (stableId > 0) {
          return stableId;
        }
      }
      // A PREDICATE lookup with no positive result falls through to here and goes on to the
      // subject cache.
      case OBJECT:
      case SUBJECT:
        break;
      default: throw new IllegalArgumentException();
    }

    // find via cache
    long stableId = subjectCache.getUnchecked(term.toString());
    if (stableId <= 0) return stableId;

    return stableId;
  }

  public long countObjects() {
    return getNumberOfObjects();
  }

  /**
   * Null or empty terms give 0, which no section uses; misses give -1. The role sets the search
   * order. SUBJECT tries the shared and subject sections before IRI objects and literals, and
   * OBJECT goes the other way round. PREDICATE first looks up the shortened IRI among the
   * predicates.
   */
  public long findId(String term, TripleRole kind) {
    if (term == null || term.isEmpty()) {
      return 0L;
    }

    switch (kind) {
      case SUBJECT: {
        long subjectId = findSharedOrSubject(term);
        if (subjectId == -1L) {
          subjectId = findObjectOrLiteral(term);
        }
        return subjectId;
      }
      case PREDICATE: {
        String sUri = backingStore.shortenWithoutStore(term);
        long localId = predicates.idOf(sUri);
        if (localId != 0L) {
          return offsetId(localId, ColumnType.PREDICATE);
        } else {
          // On a predicate miss the shortened form is searched like a subject, so a term stored
          // only in another section still resolves.
          long subjectId = findSharedOrSubject(sUri);
          if (subjectId == -1L) {
            subjectId = findObjectOrLiteral(sUri);
          }
          return subjectId;
        }
      }
      case OBJECT: {
        long objectId = findObjectOrLiteral(term);
        if (objectId == -1L) {
          objectId = findSharedOrSubject(term);
        }
        return objectId;
      }
      default: throw new IllegalArgumentException();
    }
  }

  /**
   * Terms quoted at either end are literals and never sit in these sections, so they get -1 at
   * once. Shared is searched before subjects, and each hit is shifted by its own section offset.
   */
  private long findSharedOrSubject(String term) {
    String sUri = backingStore.shortenWithoutStore(term);
    long sharedId = shared.idOf(sUri);
    if (sUri.charAt(0) != '"'
        && sUri.charAt(sUri.length() - 1) != '"') {
      if (sharedId != 0L) {
        return offsetId(sharedId, ColumnType.SHARED);
      }
      long subjectId = subjects.idOf(sUri);
      if (subjectId != 0L) {
        return offsetId(subjectId, ColumnType.SUBJECT);
      }
    }
    return -1L;
  }

  /**
   * A quote at either end marks a literal. It is searched with the raw term in the section for its
   * LiteralConverter type; other terms are shortened and searched in shared, then IRI objects. A
   * literal absent from its section gives local 0 and so -1 through offsetId, and so does a
   * literal type with no section.
   */
  private long findObjectOrLiteral(String term) {
    if (term.charAt(0) == '"' || term.charAt(term.length() - 1) == '"') {
      // this is a literal, retrieve accordingly
      var type = LiteralConverter.getLiteralType(term);
      switch (type) {
        case STRING: return offsetId(stringLiterals.idOf(term), ColumnType.STRING_LITERAL);
        case EXTENDED_DECIMAL: return offsetId(extendedDecimals.indexOfString(term), ColumnType.EXTENDED_DECIMAL_LITERAL);
        case DATE_TIME: return offsetId(dateTimes.indexOfString(term), ColumnType.DATE_TIME_LITERAL);
        case DATE: return offsetId(dates.indexOfString(term), ColumnType.DATE_LITERAL);
        case TIME: return offsetId(times.indexOfString(term), ColumnType.TIME_LITERAL);
        case BOOLEAN: return offsetId(booleans.indexOfString(term), ColumnType.BOOLEAN_LITERAL);
        default: break;
      }
    } else {
      // this is a resource
      String sUri = backingStore.shortenWithoutStore(term);
      long iriId = shared.idOf(sUri);
      if (iriId != 0L) {
        return offsetId(iriId, ColumnType.SHARED);
      }
      iriId = iriObjects.idOf(sUri);
      if (iriId != 0L) {
        return offsetId(iriId, ColumnType.IRI_OBJECT);
      }
    }
    return -1L;
  }

  /**
   * IRI sections and string literals come back as strings, while typed sections return the stored
   * value itself, such as a DateTime, so results compare by value rather than by lexical form.
   */
  public Comparable<?> getLiteralValue(long id) {
    long localId = getLocalId(id);
    switch (getSectionType(id)) {
      case SHARED:
      case SUBJECT:
      case IRI_OBJECT:
      case STRING_LITERAL: return getTerm(id, TripleRole.OBJECT).toString();
      case PREDICATE: return getTerm(id, TripleRole.PREDICATE).toString();
      case DATE_TIME_LITERAL: return dateTimes.getTerm(localId);
      case DATE_LITERAL: return dates.getTerm(localId);
      case TIME_LITERAL: return times.getTerm(localId);
      case EXTENDED_DECIMAL_LITERAL: return extendedDecimals.getTerm(localId);
      case BOOLEAN_LITERAL: return booleans.getTerm(localId);
      default: return null;
    }
  }

  /**
   * Example: with the subject section offset at 3, global 5 is subject 2.
   */
  public long getLocalId(long globalId) {
    return globalId - sectionOffsets.get(getSectionType(globalId));
  }

  /**
   * The cast follows the kind, so a term of another class throws ClassCastException. IRI terms are
   * searched only among IRI objects, without shortening, and not in the shared or subject
   * sections.
   */
  public long idOf(Object term, TermKind kind) {
    switch (kind) {
      case IRI: return offsetId(iriObjects.idOf((String) term), ColumnType.IRI_OBJECT);
      case STRING_LITERAL: return offsetId(stringLiterals.idOf((String) term), ColumnType.STRING_LITERAL);
      case EXTENDED_DECIMAL_LITERAL: {
        var e = LiteralConverter.toNumeric(term);
        return offsetId(extendedDecimals.idOf(e), ColumnType.EXTENDED_DECIMAL_LITERAL);
      }
      case DATE_TIME_LITERAL: return offsetId(dateTimes.idOf((DateTime) term), ColumnType.DATE_TIME_LITERAL);
      case DATE_LITERAL: return offsetId(dates.idOf((LocalDate) term), ColumnType.DATE_LITERAL);
      case TIME_LITERAL: return offsetId(times.idOf((LocalTime) term), ColumnType.TIME_LITERAL);
      case BOOLEAN_LITERAL: return offsetId(booleans.idOf((Boolean) term), ColumnType.BOOLEAN_LITERAL);
      default: throw new IllegalArgumentException();
    }
  }

  /**
   * The upper bound of a term is the first term greater than or equal to it (getIdIfPresent), the
   * lower bound the last term less than or equal to it (addOrGetId). A local 0 opens the bound to
   * the long extreme.
   */
  public long upperBoundOf(Comparable<?> term, TermKind kind) {
    switch (kind) {
      case STRING_LITERAL: return upperBound(stringLiterals.getIdIfPresent((String) term), ColumnType.STRING_LITERAL);
      case EXTENDED_DECIMAL_LITERAL: {
        // Decimal terms are first converted to the section's numeric form. Every branch then
        // shifts its local result by the section offset through upperBound.
        var e = LiteralConverter.toNumeric(term);
        return upperBound(extendedDecimals.getIdIfPresent(e), ColumnType.EXTENDED_DECIMAL_LITERAL);
      }
      case DATE_TIME_LITERAL: return upperBound(dateTimes.getIdIfPresent((DateTime) term), ColumnType.DATE_TIME_LITERAL);
      case DATE_LITERAL: return upperBound(dates.getIdIfPresent((LocalDate) term), ColumnType.DATE_LITERAL);
      case TIME_LITERAL: return upperBound(times.getIdIfPresent((LocalTime) term), ColumnType.TIME_LITERAL);
      case BOOLEAN_LITERAL: return upperBound(booleans.getIdIfPresent((Boolean) term), ColumnType.BOOLEAN_LITERAL);
      default: throw new IllegalArgumentException();
    }
  }

  /**
   * Mirrors upperBoundOf, using addOrGetId and lowerBound, so a local 0 yields Long.MIN_VALUE.
   */
  public long lowerBoundOf(Comparable<?> term, TermKind kind) {
    switch (kind) {
      case STRING_LITERAL: return lowerBound(stringLiterals.addOrGetId((String) term), ColumnType.STRING_LITERAL);
      case EXTENDED_DECIMAL_LITERAL: {
        var e = LiteralConverter.toNumeric(term);
        return lowerBound(extendedDecimals.addOrGetId(e), ColumnType.EXTENDED_DECIMAL_LITERAL);
      }
      case DATE_TIME_LITERAL: return lowerBound(dateTimes.addOrGetId((DateTime) term), ColumnType.DATE_TIME_LITERAL);
      case DATE_LITERAL: return lowerBound(dates.addOrGetId((LocalDate) term), ColumnType.DATE_LITERAL);
      case TIME_LITERAL: return lowerBound(times.addOrGetId((LocalTime) term), ColumnType.TIME_LITERAL);
      case BOOLEAN_LITERAL: return lowerBound(booleans.addOrGetId((Boolean) term), ColumnType.BOOLEAN_LITERAL);
      default: throw new IllegalArgumentException();
    }
  }

  /**
   * All four IRI-holding sections, predicates included, report IRI. An ID in no section throws.
   */
  public DataType getDataType(long objectId) {
    var type = getSectionType(objectId);
    if (type == null) {
      throw new IllegalArgumentException("The given object ID is invalid: " + objectId);
    }
    switch (type) {
      case SHARED:
      case SUBJECT:
      case PREDICATE:
      case IRI_OBJECT: return DataType.IRI;
      case STRING_LITERAL: return DataType.STRING;
      case DATE_TIME_LITERAL: return DataType.DATE_TIME;
      case DATE_LITERAL: return DataType.DATE;
      case TIME_LITERAL: return DataType.TIME;
      case EXTENDED_DECIMAL_LITERAL: return DataType.EXTENDED_DECIMAL;
      case BOOLEAN_LITERAL: return DataType.BOOLEAN;
      default: throw new IllegalArgumentException("The given object ID is invalid: " + objectId);
    }
  }

  @Override
  public boolean isLiteral(long objectId) {
    // Every literal section is placed after the string literal offset, so one comparison covers
    // them all.
    return objectId > getSectionOffset(ColumnType.STRING_LITERAL);
  }

  /**
   * Objects.equals turns an ID in no section, whose type is null, into false.
   */
  public boolean isShared(long objectId) {
    return Objects.equals(sectionRanges.get(objectId), ColumnType.SHARED);
  }

  @Override
  public long getSize() {
    return size;
  }

  /**
   * Types absent from the map, which happens only before initSections, count as offset 0.
   */
  public long getSectionOffset(ColumnType column) {
    return sectionOffsets.getOrDefault(column, 0L);
  }

  @Override
  public long getSharedAndSubjectCount() {
    return shared.size() + subjects.size();
  }

  public long getSubjectCount() {
    return subjects.size();
  }

  public long getIriObjectCount() {
    return iriObjects.size();
  }

  @Override
  public long getPredicateCount() {
    return predicates.size();
  }

  /**
   * Counts the shared, IRI-object and literal sections. These are exactly the global IDs from the
   * shared offset + 1 up to size that isValidTriple accepts as objects; subjects and predicates
   * are left out.
   */
  @Override
  public long getNumberOfObjects() {
    return shared.size() + iriObjects.size() + stringLiterals.size() + extendedDecimals.size() + dateTimes.size() + dates.size() + times.size() + booleans.size();
  }

  /**
   * Spans the subject and shared sections, because shared directly follows subjects and ends where
   * IRI objects start. Example: 3 predicates, 5 subjects and 2 shared terms give [4, 10].
   */
  public Range<@NotNull Long> getSubjectRange() {
    return Range.closed(sectionOffsets.get(ColumnType.SUBJECT) + 1, sectionOffsets.get(ColumnType.IRI_OBJECT));
  }

  /**
   * Only the shared section, or [-1, -1] when it is empty.
   */
  public Range<@NotNull Long> getSharedRange() {
    return sectionBounds.get(ColumnType.SHARED);
  }

  /**
   * Spans the shared and IRI-object sections, from the shared offset + 1 up to the string literal
   * offset.
   */
  public Range<@NotNull Long> getSharedIdRange() {
    return Range.closed(sectionOffsets.get(ColumnType.SHARED) + 1, sectionOffsets.get(ColumnType.STRING_LITERAL));
  }

  @Override
  public long getSharedCount() {
    return shared.size();
  }

  public TermIndex<String> getStringLiterals() {
    return stringLiterals;
  }

  public SortedDictionary<ExtendedNumber> getExtendedDecimals() {
    return extendedDecimals;
  }

  public SortedDictionary<DateTime> getDateTimes() {
    return dateTimes;
  }

  public SortedDictionary<LocalDate> getDates() {
    return dates;
  }

  public SortedDictionary<LocalTime> getTimes() {
    return times;
  }

  public SortedDictionary<Boolean> getBooleans() {
    return booleans;
  }

  private void writeObject(ObjectOutputStream out) throws IOException {
    out.defaultWriteObject();
  }

  private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    in.defaultReadObject();
    // Section tables and caches are transient and are rebuilt after default deserialization.
    initCaches();
    initSections();
  }

  protected void initSections() {
    // Layout example: with 3 predicates, 0 subjects and 2 shared terms, predicates get offset 0
    // and [1, 3], subjects get offset 3 and no range, and shared gets offset 3 and [4, 5].
    // Reordering these lists moves every ID, and isLiteral, getSubjectRange, getSharedIdRange and
    // isValidTriple rely on this order.
    var sections = List.of(predicates, subjects, shared, iriObjects, stringLiterals, extendedDecimals, dateTimes, dates, times, booleans);
    var types = List.of(
      ColumnType.PREDICATE, ColumnType.SUBJECT, ColumnType.SHARED, ColumnType.IRI_OBJECT, ColumnType.STRING_LITERAL,
      ColumnType.EXTENDED_DECIMAL_LITERAL, ColumnType.DATE_TIME_LITERAL, ColumnType.DATE_LITERAL, ColumnType.TIME_LITERAL, ColumnType.BOOLEAN_LITERAL);

    long offset = 0;
    sectionRanges = TreeRangeMap.create();
    sectionOffsets = new HashMap<>();
    sectionBytes = new HashMap<>();

    for (int i = 0; i < sections.size(); i++) {
      var section = sections.get(i);
      var type = types.get(i);

      // An empty section still gets an offset, equal to the running total, but no range, so no ID
      // ever resolves to it.
      if (section.size() > 0) {
        long startId = offset + 1;
        sectionOffsets.put(type, (startId - 1));
        offset = offset + section.size();
        sectionRanges.put(Range.closed(startId, offset), type);
      } else {
        sectionOffsets.put(type, offset);
      }
      // Recorded after the section is added, so it covers the highest ID of this section and every
      // earlier one.
      sectionBytes.put(type, BitMath.bitLength(offset));
    }
    size = offset;

    sectionBounds = new HashMap<>();
    // Every type first gets [-1, -1], and nonempty sections then overwrite it with their real
    // range.
    types.forEach(t -> sectionBounds.put(t, Range.closed(-1L, -1L)));
    sectionRanges.asMapOfRanges().forEach((r, t) -> sectionBounds.put(t, r));

    // Runs last because findBlankNodeRange adds the offsets computed above.
    subjectBlankNodes = findBlankNodeRange("_:", ColumnType.SUBJECT);
    sharedBlankNodes = findBlankNodeRange("_:", ColumnType.SHARED);
    iriBlankNodes = findBlankNodeRange("_:", ColumnType.IRI_OBJECT);
  }

  /**
   * Walks the section in iteration order, counting 1-based local IDs, and takes only the first
   * unbroken run of terms starting with the prefix. Example: the terms a, _:x, _:y, b with offset
   * 3 give locals 2 to 3, so [5, 6]. If the run reaches the section's end, its last term ends the
   * range.
   */
  private Range<@NotNull Long> findBlankNodeRange(String prefix, ColumnType column) {
    TermIndex<String> section;
    switch (column) {
      case SHARED: section = shared; break;
      case SUBJECT: section = subjects; break;
      case IRI_OBJECT: section = iriObjects; break;
      default: throw new IllegalArgumentException();
    }
    Iterator<String> values = section.iterator();
    long counter = 1;
    long startId = -1;
    while (values.hasNext()) {
      var val = values.next();
      if (val.startsWith(prefix)) {
        startId = counter;
        break;
      }
      counter++;
    }
    long endId = -1;
    while (values.hasNext()) {
      var val = values.next();
      if (!val.startsWith(prefix)) {
        endId = counter;
        break;
      }
      counter++;
    }
    if (startId != -1 && endId == -1) {
      // the blank nodes reach up to the end of the section
      endId = counter;
    }
    if (startId != -1 && endId != -1) {

      startId = startId + getSectionOffset(column);
      endId = endId + getSectionOffset(column);

      return Range.closed(startId, endId);
    }
    return Range.closed(-1L, -1L);
  }

  /**
   * Only shared, subject and IRI-object IDs can be blank nodes. IDs in other sections or in none
   * give false.
   */
  public boolean isBlankNode(long identifier) {
    var type = sectionRanges.get(identifier);

    if (type == null) {
      return false;
    }

    switch (type) {
      case SHARED: return sharedBlankNodes.contains(identifier);
      case SUBJECT: return subjectBlankNodes.contains(identifier);
      case IRI_OBJECT: return iriBlankNodes.contains(identifier);
      default: return false;
    }
  }

  public Range<@NotNull Long> getSectionRange(ColumnType s) {
    return sectionBounds.getOrDefault(s, Range.closed(-1L, -1L));
  }

  /**
   * A component of 0 is unbound and is skipped. Subjects must fall in the subject or shared
   * section, predicates in the predicate range, and objects anywhere from the shared section to
   * the last literal.
   */
  public boolean isValidTriple(IdTriple t) {
    boolean valid = true;
    if (t.getSubject() != 0) {
      valid = valid && (t.getSubject() >= (getSectionOffset(ColumnType.SUBJECT) + 1)
              && t.getSubject() <= getSectionOffset(ColumnType.IRI_OBJECT));
    }
    if (t.getPredicate() != 0) {
      valid = valid && (getSectionRange(ColumnType.PREDICATE)).contains(t.getPredicate());
    }
    if (t.getObject() != 0) {
      valid = valid && (t.getObject() >= (getSectionOffset(ColumnType.SHARED) + 1)
              && t.getObject() <= size);
    }
    return valid;
  }

  public long getMaxId() {
    return size;
  }

  /**
   * Kryo writes the non-transient fields. load rebuilds the caches and section tables after
   * reading.
   */
  public void save(Path path) {
    var kryo = KryoRegistrar.createKryo();
    KryoFileIO.writeOne(kryo, path, this);
  }

  public Range<@NotNull Long> getSubjectBlankNodes() {
    return this.subjectBlankNodes;
  }

  public Range<@NotNull Long> getIriBlankNodes() {
    return this.iriBlankNodes;
  }

  public Range<@NotNull Long> getSharedBlankNodes() {
    return this.sharedBlankNodes;
  }

  public UriShortener getBackingStore() {
    return this.backingStore;
  }

  public Set<String> getLabels() {
    return this.labels;
  }

  @Override
  public void close() throws IOException {
    backingStore.close();
  }

}
