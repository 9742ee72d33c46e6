/*
 * Maps every RDF term held by the dictionary to one global numeric ID by placing its sections end
 * to end: predicates first, then subjects, shared terms, IRI objects and the typed literal
 * sections, each with its own local IDs starting at 1. rebuildRanges derives the section offsets,
 * the range-to-section map, the blank-node spans and the byte widths from the section sizes. Every
 * ID translation, type check and bounds query reads that derived state, so it must be rebuilt
 * after construction or loading before any other call. String-to-ID lookups go through two bounded
 * caches whose loaders call back into this dictionary. Terms used both as predicate and as subject
 * or object are linked in idRemap so either ID can be turned into the other.
 */
package de.cybenix.dictionary;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.LoadingCache;
import com.google.common.collect.Range;
import com.google.common.collect.TreeRangeMap;

import de.cybenix.core.model.triple.TripleComponent;
import de.cybenix.core.model.triple.Triple2;
import de.cybenix.core.util.BitWidths;
import de.cybenix.core.util.types.ComponentRole;
import de.cybenix.core.util.types.DataType;
import de.cybenix.core.util.io.DictionaryFileIo;
import de.cybenix.core.util.io.DictionaryFormats;
import de.cybenix.dictionary.section.LiteralDictionary;
import de.cybenix.rdf.XsdLiterals;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

import org.eclipse.collections.impl.bimap.mutable.HashBiMap;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.LocalTime;

/**
 * In-Memory dictionary that assigns compact numeric IDs for each component of RDF triples
 */
public class CompactDictionary implements Dictionary, Serializable {

    public static final String COMPACT_DICTIONARY_NAME = "compactDictionary";
    
    protected boolean ready;
    protected IdSection<String> subjects;
    protected IdSection<String> predicates;
    protected IdSection<String> iriObjects;
    protected IdSection<String> shared;
    protected IdSection<String> stringLiterals;
    protected LiteralDictionary<BigDecimal> bigDecimals;
    protected LiteralDictionary<DateTime> dateTimes;
    protected LiteralDictionary<LocalDate> dates;
    protected LiteralDictionary<LocalTime> times;
    protected LiteralDictionary<Boolean> booleans;
    /**
     * Keys are the subject/object-side global ID of a term, values the predicate ID of the same
     * term; filled by the BaseDictionary constructor and serialized with the sections.
     */
    protected HashBiMap<Long, Long> idRemap;
    protected DataType defaultDataType;
    /**
     * Transient fields from here on are derived by rebuildRanges and initCaches, not stored; a
     * global ID maps to the section whose closed range contains it.
     */
    protected transient TreeRangeMap<Long, ComponentRole> sectionRanges;
    protected transient Map<ComponentRole, Long> sectionOffsets;
    protected transient Map<ComponentRole, Range<Long>> sectionBounds;
    /**
     * Global ID span of the blank nodes in each section, or [-1, -1] when the section has none,
     * which no valid ID (always at least 1) falls into.
     */
    protected transient Range<Long> subjectBlankRange;
    protected transient Range<Long> iriBlankRange;
    protected transient Range<Long> sharedBlankRange;
    protected transient LoadingCache<String, Long> subjectCache;
    protected transient LoadingCache<String, Long> predicateCache;
    /**
     * Byte widths are computed by BitWidths.widthFor from the highest global ID reached at the end
     * of the named section or sections.
     */
    protected byte subjectBytes;
    protected byte predicateBytes;
    protected byte sharedBytes;
    /**
     * Highest global ID in use, equal to the sum of all section sizes and therefore to size().
     */
    protected long totalCount;
    protected byte iriBytes;
    protected byte literalBytes;

    /**
     * Only the caches are set here; sections are assigned afterwards, and rebuildRanges must run
     * before lookups.
     */
    protected CompactDictionary() {
        this.initCaches();
    }

    protected CompactDictionary(BaseDictionary baseDictionary) {
        this();
        this.subjects = baseDictionary.subjects;
        this.predicates = baseDictionary.predicates;
        this.iriObjects = baseDictionary.iriObjects;
        this.shared = baseDictionary.shared;
        this.stringLiterals = baseDictionary.stringLiterals;
        this.bigDecimals = baseDictionary.bigDecimals;
        this.dateTimes = baseDictionary.dateTimes;
        this.dates = baseDictionary.dates;
        this.times = baseDictionary.times;
        this.booleans = baseDictionary.booleans;
        this.initCaches();
        this.rebuildRanges();
        // For each predicate, its string is looked up again through the subject cache, which also
        // searches shared terms, IRI objects and literals. A hit means the term has a second
        // global ID elsewhere. Example: predicate 2 "ex:knows" also stored as a subject with
        // global ID 5 gives idRemap {5 -> 2}.
        this.idRemap = new HashBiMap<>((int) predicates.size());
        for (long id = 1; id <= predicates.size(); id++) {
            long global = this.lookupId(this.lookupString(id, TripleComponent.PREDICATE), TripleComponent.SUBJECT);
            // -1 means the term is used only as a predicate and needs no entry.
            if (global != -1L && global != id) {
                idRemap.put(global, id);
            }
        }
    }

    /**
     * Maps a subject/object-side ID to the predicate ID of the same term. A predicate ID that is
     * already a value in the map is returned unchanged, and any other ID gives -1. With idRemap {5
     * -> 2}: 5 gives 2, 2 gives 2, 7 gives -1.
     */
    public long toCanonicalId(long id) {
        if (idRemap.inverse().containsKey(id)) {
            return id;
        }
        return idRemap.getOrDefault(id, -1L);
    }

    /**
     * Inverse of toCanonicalId: a predicate ID that has a remap entry becomes its
     * subject/object-side ID, and anything else passes through unchanged. With idRemap {5 -> 2}: 2
     * gives 5, while 5 and 7 stay as they are.
     */
    public long toOriginalId(long id) {
        if (!idRemap.containsKey(id) && idRemap.containsValue(id)) {
            return idRemap.inverse().getOrDefault(id, -1L);
        }
        return id;
    }

    public static String rotateTrailingQuote(String input) {
        if (
                input != null && !input.isEmpty() && input.charAt(0) == '"' &&
                        input.charAt(input.length() - 1) != '"') {
            int quoteIndex = input.lastIndexOf('"');
            return rotateString(input, quoteIndex + 1);
        }
        return input;
    }

    public static String rotateLeadingTag(String input) {
        if (input != null && !input.isEmpty()) {
            char firstChar = input.charAt(0);
            if ((firstChar == '^' || firstChar == '@') && input.charAt(input.length() - 1) == '"') {
                int quoteIndex = input.indexOf('"');
                return rotateString(input, quoteIndex);
            }
        }
        return input;
    }

    protected static String rotateString(String input, int rotationPoint) {
        return input.substring(rotationPoint) + input.substring(0, rotationPoint);
    }

    /**
     * Caches and range maps are transient, so they are re-created after reading before the
     * dictionary is returned.
     */
    public static CompactDictionary loadFrom(Path path) {
        CompactDictionary dictionary = (CompactDictionary) DictionaryFileIo.read(
                DictionaryFormats.binary(), path);
        dictionary.initCaches();
        dictionary.rebuildRanges();
        return dictionary;
    }

    public byte getSubjectBytes() {
        return subjectBytes;
    }

    public byte getPredicateBytes() {
        return predicateBytes;
    }

    public byte getSharedBytes() {
        return sharedBytes;
    }

    public byte getIriBytes() {
        return iriBytes;
    }

    public byte getLiteralBytes() {
        return literalBytes;
    }

    public boolean isReady() {
        return ready;
    }

    public IdSection<String> getSubjects() {
        return subjects;
    }

    public IdSection<String> getPredicates() {
        return predicates;
    }

    public IdSection<String> getIriObjects() {
        return iriObjects;
    }

    public IdSection<String> getShared() {
        return shared;
    }

    /**
     * Each cache holds at most 10,000 entries and keeps a reference to this dictionary, so entries
     * are computed by calling back into its lookup methods.
     */
    protected void initCaches() {
        var maxCacheSize = 10_000L;
        SubjectCacheLoader subjectLoader = new SubjectCacheLoader(this);
        PredicateIdLoader predicateLoader = new PredicateIdLoader(this);
        this.subjectCache = CacheBuilder.newBuilder().maximumSize(maxCacheSize).build(subjectLoader);
        this.predicateCache = CacheBuilder.newBuilder().maximumSize(maxCacheSize).build(predicateLoader);
    }

    /**
     * A local ID of 0 means "not found" and maps to -1. Predicates have offset 0, so their local
     * and global IDs are equal. Any other role must name a non-empty section, because offsets are
     * recorded only for those. Example: with 3 predicates and 4 subjects, shared local ID 2 has
     * global ID 7 + 2 = 9.
     */
    public long toGlobalId(long id, ComponentRole role) {
        if (id == 0) {
            return -1L;
        } else if (role.equals(ComponentRole.PREDICATE)) {
            return id;
        } else {
            return sectionOffsets.get(role) + id;
        }
    }

    /**
     * A missing value (local ID 0) leaves the range open downwards, so a range query then starts
     * at the smallest possible ID.
     */
    public long toLowerBound(long id, ComponentRole role) {
        if (id == 0) {
            return Long.MIN_VALUE;
        }
        return toGlobalId(id, role);
    }

    /**
     * A missing value (local ID 0) leaves the range open upwards.
     */
    public long toUpperBound(long id, ComponentRole role) {
        if (id == 0) {
            return Long.MAX_VALUE;
        } else {
            return toGlobalId(id, role);
        }
    }

    /**
     * Resolves the section from the global ID, subtracts its offset and reads the local entry.
     * Typed literal values are turned back into lexical form through XsdLiterals.format. IDs
     * outside every section return null.
     */
    public CharSequence getLexicalValue(long id) {
        var role = sectionRanges.get(id);
        if (role == null) {
            return null;
        }
        long localId = getLocalId(id);
        switch (role) {
            case SHARED:
                return shared.getValue(localId);
            case SUBJECT:
                return subjects.getValue(localId);
            case PREDICATE:
                return predicates.getValue(localId);
            case IRI_OBJECT:
                return iriObjects.getValue(localId);
            case STRING_LITERAL:
                return stringLiterals.getValue(localId);
            case DATE_TIME_LITERAL:
                return XsdLiterals.format(dateTimes.getValue(localId), DataType.DATE_TIME);
            case DATE_LITERAL:
                return XsdLiterals.format(dates.getValue(localId), DataType.DATE);
            case TIME_LITERAL:
                return XsdLiterals.format(times.getValue(localId), DataType.TIME);
            case BIG_DECIMAL_LITERAL:
                return XsdLiterals.format(bigDecimals.getValue(localId), DataType.BIG_DECIMAL);
            case BOOLEAN_LITERAL:
                return XsdLiterals.format(booleans.getValue(localId), DataType.BOOLEAN);
        }
        return null;
    }

    @Override
    public CharSequence lookupString(long id, TripleComponent position) {
        return getLexicalValue(id);
    }

    private ComponentRole sectionOf(long id) {
        return sectionRanges.get(id);
    }

    @Override
    public long lookupId(CharSequence charSequence, TripleComponent component) {
        if (charSequence == null) {
            return -1;
        }
        // The PREDICATE case has no break on purpose. A term missing from the predicate cache
        // falls through and is searched as a subject, which in turn falls back to objects. The
        // result is -1 when nothing matches.
        switch (component) {
            case PREDICATE:
                var predId = predicateCache.getUnchecked(charSequence.toString());
                if (predId > 0)
                    return predId;
            case OBJECT:
            case SUBJECT:
                var subjId = subjectCache.getUnchecked(charSequence.toString());
                if (subjId > 0)
                    return subjId;
                return subjId;
        }
        throw new IllegalArgumentException();
    }

    public long getObjectCount() {
        return getNumberOfObjects();
    }

    /**
     * Null or empty input returns 0, not -1. Every role first searches its own sections and then
     * falls back to the others, so a term is found wherever it is stored. Predicate local IDs are
     * already global.
     */
    public long findId(String requestedValue, TripleComponent componentRole) {
        if (requestedValue == null || requestedValue.isEmpty()) {
            return 0L;
        }
        switch (componentRole) {
            case SUBJECT:
                long subjectId = findSubjectId(requestedValue);
                if (subjectId == -1) {
                    subjectId = findObjectId(requestedValue);
                }
                return subjectId;
            case PREDICATE:
                long predicateId = predicates.getId(requestedValue);
                if (predicateId != 0L) {
                    return toGlobalId(predicateId, ComponentRole.PREDICATE);
                }
                long sid = findSubjectId(requestedValue);
                if (sid == -1) {
                    sid = findObjectId(requestedValue);
                }
                return sid;
            case OBJECT:
                long objectId = findObjectId(requestedValue);
                if (objectId == -1) {
                    objectId = findSubjectId(requestedValue);
                }
                return objectId;
        }
        throw new IllegalArgumentException();
    }

    /**
     * Strings that begin or end with a quote are literals and can never be subjects, so they
     * return -1 at once. Shared terms are tried before the subject-only section, and a local ID of
     * 0 counts as absent.
     */
    private long findSubjectId(String requestedValue) {
        long sharedId = shared.getId(requestedValue);
        if (requestedValue.charAt(0) != '"' && requestedValue.charAt(requestedValue.length() - 1) != '"') {
            if (sharedId != 0L) {
                return toGlobalId(sharedId, ComponentRole.SHARED);
            }
            long id = subjects.getId(requestedValue);
            if (id != 0L) {
                return toGlobalId(id, ComponentRole.SUBJECT);
            }
        }
        return -1L;
    }

    /**
     * Non-literals are searched in shared terms and then in IRI objects. Literals are routed by
     * the datatype XsdLiterals detects to the matching literal section. Types without a section,
     * and absent values (local ID 0, which toGlobalId turns into -1), give -1.
     */
    private long findObjectId(String requestedValue) {
        if (requestedValue.charAt(0) != '"' && requestedValue.charAt(requestedValue.length() - 1) != '"') {
            long sharedId = shared.getId(requestedValue);
            if (sharedId != 0L) {
                return toGlobalId(sharedId, ComponentRole.SHARED);
            }
            long iriId = iriObjects.getId(requestedValue);
            if (iriId != 0L) {
                return toGlobalId(iriId, ComponentRole.IRI_OBJECT);
            }
        } else {
            // some kind of literal
            DataType dataType = XsdLiterals.literalType(requestedValue);
            switch (dataType) {
                case STRING:
                    return toGlobalId(stringLiterals.getId(requestedValue), ComponentRole.STRING_LITERAL);
                case BIG_DECIMAL:
                    return toGlobalId(bigDecimals.getId(requestedValue), ComponentRole.BIG_DECIMAL_LITERAL);
                case DATE_TIME:
                    return toGlobalId(dateTimes.getId(requestedValue), ComponentRole.DATE_TIME_LITERAL);
                case DATE:
                    return toGlobalId(dates.getId(requestedValue), ComponentRole.DATE_LITERAL);
                case TIME:
                    return toGlobalId(times.getId(requestedValue), ComponentRole.TIME_LITERAL);
                case BOOLEAN:
                    return toGlobalId(booleans.getId(requestedValue), ComponentRole.BOOLEAN_LITERAL);
            }
        }
        return -1L;
    }

    /**
     * Returns the string form for IRI, shared, subject and string-literal IDs, and the stored
     * typed object for the other literal sections, so results of one datatype compare by value.
     * objectId must fall inside a section.
     */
    public Comparable<?> getTypedValue(long objectId) {
        long localId = getLocalId(objectId);
        var role = sectionOf(objectId);
        switch (role) {
            case SHARED:
            case SUBJECT:
            case IRI_OBJECT:
            case STRING_LITERAL:
                return lookupString(objectId, TripleComponent.OBJECT).toString();
            case PREDICATE:
                return lookupString(objectId, TripleComponent.PREDICATE).toString();
            case DATE_TIME_LITERAL:
                return dateTimes.getValue(localId);
            case DATE_LITERAL:
                return dates.getValue(localId);
            case TIME_LITERAL:
                return times.getValue(localId);
            case BIG_DECIMAL_LITERAL:
                return bigDecimals.getValue(localId);
            case BOOLEAN_LITERAL:
                return booleans.getValue(localId);
        }
        return null;
    }

    /**
     * The ID's section offset is subtracted. Example: with 3 predicates and 4 subjects, global ID
     * 6 is subject 3.
     */
    public long getLocalId(long id) {
        var role = sectionOf(id);
        return id - sectionOffsets.get(role);
    }

    /**
     * value must already have the Java type of its kind, except for decimals, which XsdLiterals
     * converts. Absent values give -1 through toGlobalId, and kinds without a case throw.
     */
    protected long findIdOf(Object value, TermKind kind) {
        switch (kind) {
            case STRING_LITERAL:
                return toGlobalId(stringLiterals.getId((String) value), ComponentRole.STRING_LITERAL);
            case IRI:
                return toGlobalId(iriObjects.getId((String) value), ComponentRole.IRI_OBJECT);
            case BIG_DECIMAL_LITERAL:
                BigDecimal bd = XsdLiterals.toBigDecimal(value);
                return toGlobalId(bigDecimals.getId(bd), ComponentRole.BIG_DECIMAL_LITERAL);
            case DATE_TIME_LITERAL:
                return toGlobalId(dateTimes.getId((DateTime) value), ComponentRole.DATE_TIME_LITERAL);
            case DATE_LITERAL:
                return toGlobalId(dates.getId((LocalDate) value), ComponentRole.DATE_LITERAL);
            case TIME_LITERAL:
                return toGlobalId(times.getId((LocalTime) value), ComponentRole.TIME_LITERAL);
            case BOOLEAN_LITERAL:
                return toGlobalId(booleans.getId((Boolean) value), ComponentRole.BOOLEAN_LITERAL);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Builds the upper global ID bound for a range query on a literal section. A zero local ID
     * from lookupIdOrZero becomes Long.MAX_VALUE. IRIs have no ordering here and throw.
     */
    public long findUpperBound(Comparable<?> value, TermKind kind) {
        switch (kind) {
            case STRING_LITERAL:
                return toUpperBound(stringLiterals.lookupIdOrZero((String) value), ComponentRole.STRING_LITERAL);
            case BIG_DECIMAL_LITERAL:
                BigDecimal bd = XsdLiterals.toBigDecimal(value);
                return toUpperBound(bigDecimals.lookupIdOrZero(bd), ComponentRole.BIG_DECIMAL_LITERAL);
            case DATE_TIME_LITERAL:
                return toUpperBound(dateTimes.lookupIdOrZero((DateTime) value), ComponentRole.DATE_TIME_LITERAL);
            case DATE_LITERAL:
                return toUpperBound(dates.lookupIdOrZero((LocalDate) value), ComponentRole.DATE_LITERAL);
            case TIME_LITERAL:
                return toUpperBound(times.lookupIdOrZero((LocalTime) value), ComponentRole.TIME_LITERAL);
            case BOOLEAN_LITERAL:
                return toUpperBound(booleans.lookupIdOrZero((Boolean) value), ComponentRole.BOOLEAN_LITERAL);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Lower-bound counterpart of findUpperBound, using lookupId. A zero local ID becomes
     * Long.MIN_VALUE.
     */
    public long findLowerBound(Comparable<?> value, TermKind kind) {
        switch (kind) {
            case STRING_LITERAL:
                return toLowerBound(stringLiterals.lookupId((String) value), ComponentRole.STRING_LITERAL);
            case BIG_DECIMAL_LITERAL:
                BigDecimal bd = XsdLiterals.toBigDecimal(value);
                return toLowerBound(bigDecimals.lookupId(bd), ComponentRole.BIG_DECIMAL_LITERAL);
            case DATE_TIME_LITERAL:
                return toLowerBound(dateTimes.lookupId((DateTime) value), ComponentRole.DATE_TIME_LITERAL);
            case DATE_LITERAL:
                return toLowerBound(dates.lookupId((LocalDate) value), ComponentRole.DATE_LITERAL);
            case TIME_LITERAL:
                return toLowerBound(times.lookupId((LocalTime) value), ComponentRole.TIME_LITERAL);
            case BOOLEAN_LITERAL:
                return toLowerBound(booleans.lookupId((Boolean) value), ComponentRole.BOOLEAN_LITERAL);
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * Every ID in a shared, subject, predicate or IRI-object section reports DataType.IRI. IDs
     * outside every section throw instead of returning null.
     */
    public DataType dataTypeOf(long objectId) {
        var role = sectionOf(objectId);
        if (role == null) {
            throw new IllegalArgumentException("The given object ID is invalid: " + objectId);
        }
        switch (role) {
            case SHARED:
            case SUBJECT:
            case PREDICATE:
            case IRI_OBJECT:
                return DataType.IRI;
            case STRING_LITERAL:
                return DataType.STRING;
            case DATE_TIME_LITERAL:
                return DataType.DATE_TIME;
            case DATE_LITERAL:
                return DataType.DATE;
            case TIME_LITERAL:
                return DataType.TIME;
            case BIG_DECIMAL_LITERAL:
                return DataType.BIG_DECIMAL;
            case BOOLEAN_LITERAL:
                return DataType.BOOLEAN;
            default:
                throw new IllegalArgumentException("The given object ID is invalid: " + objectId);
        }
    }

    @Override
    public boolean isLiteral(long objectId) {
        // Literal sections come after IRI objects in the layout, so any ID past the end of the IRI
        // section is a literal. Example: 3 predicates, 4 subjects, 2 shared and 5 IRI objects put
        // the cut at 14, so 15 and above are literals.
        return objectId > predicates.size() + getSubjectAndSharedCount() + iriObjects.size();
    }

    public boolean isShared(long objectId) {
        // Objects.equals handles IDs outside every section, whose role is null.
        return Objects.equals(sectionRanges.get(objectId), ComponentRole.SHARED);
    }

    @Override
    public long size() {
        // Shared terms are counted both as subjects and as objects, so they are subtracted once.
        // The result equals totalCount.
        return getSubjectAndSharedCount() + getNumberOfObjects() + getPredicateCount() - getSharedCount();
    }

    public long getOffset(ComponentRole role) {
        // Roles whose section is empty have no offset and report 0.
        return sectionOffsets.getOrDefault(role, 0L);
    }

    @Override
    public long getSubjectAndSharedCount() {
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

    @Override
    public long getNumberOfObjects() {
        return (
                shared.size() + iriObjects.size() +
                        stringLiterals.size() +
                        bigDecimals.size() +
                        dateTimes.size() +
                        dates.size() +
                        times.size() +
                        booleans.size());
    }

    public Range<Long> getSubjectSharedRange() {
        // Spans the subject and shared sections, which are adjacent in the layout. Example: 3
        // predicates, 4 subjects and 2 shared give [4, 9]. With both sections empty, the bounds
        // would invert, which Range.closed rejects.
        return Range.closed(
                predicates.size() + 1,
                predicates.size() + getSubjectAndSharedCount());
    }

    public Range<Long> getSharedRange() {
        // Null when there are no shared terms.
        return sectionBounds.get(ComponentRole.SHARED);
    }

    /**
     * Shared terms are immediately followed by IRI objects, so this covers every non-literal
     * object ID. Both sections must be non-empty for their bounds to exist.
     */
    public Range<Long> getSharedIriRange() {
        // entity IDs are 1-based
        return Range.closed(
                sectionBounds.get(ComponentRole.SHARED).lowerEndpoint(),
                sectionBounds.get(ComponentRole.IRI_OBJECT).upperEndpoint());
    }

    @Override
    public long getSharedCount() {
        return shared.size();
    }

    public IdSection<String> getStringLiterals() {
        return stringLiterals;
    }

    public LiteralDictionary<BigDecimal> getBigDecimals() {
        return bigDecimals;
    }

    public LiteralDictionary<DateTime> getDateTimes() {
        return dateTimes;
    }

    public LiteralDictionary<LocalDate> getDates() {
        return dates;
    }

    public LiteralDictionary<LocalTime> getTimes() {
        return times;
    }

    public LiteralDictionary<Boolean> getBooleans() {
        return booleans;
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
    }

    /**
     * Only the derived range state is rebuilt here; loadFrom also re-creates the caches.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        this.rebuildRanges();
    }

    /**
     * Sections are laid out in a fixed order that isLiteral, getSubjectSharedRange,
     * getSharedIriRange and matches all rely on. An empty section gets no offset or range, and the
     * next one starts right after the previous non-empty one. Example: 3 predicates, 4 subjects, 2
     * shared, 5 IRI objects and 6 strings give 1-3, 4-7, 8-9, 10-14 and 15-20.
     */
    protected void rebuildRanges() {
        this.sectionRanges = TreeRangeMap.create();
        this.sectionOffsets = new HashMap<>();
        long offset = 0L;
        if (predicates.size() > 0L) {
            sectionOffsets.put(ComponentRole.PREDICATE, offset);
            offset += predicates.size();
            sectionRanges.put(Range.closed(1L, predicates.size()), ComponentRole.PREDICATE);
        }
        // At this point offset is the highest predicate ID, so the width covers every predicate.
        this.predicateBytes = BitWidths.widthFor(offset);
        // offset is number of predicates --> first subject ID is predicates.size() + 1 = offset + 1
        if (subjects.size() > 0L) {
            sectionOffsets.put(ComponentRole.SUBJECT, offset);
            long subjectEnd = offset + subjects.size();
            sectionRanges.put(Range.closed(offset + 1, subjectEnd), ComponentRole.SUBJECT);
            offset += subjects.size();
        }
        if (shared.size() > 0L) {
            sectionOffsets.put(ComponentRole.SHARED, offset);
            long sharedEnd = offset + shared.size();
            sectionRanges.put(Range.closed(offset + 1, sharedEnd), ComponentRole.SHARED);
            offset += shared.size();
        }
        // offset is now the highest shared ID, the largest ID any subject can have.
        this.sharedBytes = BitWidths.widthFor(offset);
        // shared bytes are also subject bytes (subjects may be shared terms, which have the bigger IDs)
        this.subjectBytes = BitWidths.widthFor(offset);
        if (iriObjects.size() > 0L) {
            sectionOffsets.put(ComponentRole.IRI_OBJECT, offset);
            long iriEnd = offset + iriObjects.size();
            sectionRanges.put(Range.closed(offset + 1, iriEnd), ComponentRole.IRI_OBJECT);
            offset += iriObjects.size();
        }
        // Width covers every non-literal object ID, up to the end of the IRI section.
        this.iriBytes = BitWidths.widthFor(offset);
        if (stringLiterals.size() > 0L) {
            sectionOffsets.put(ComponentRole.STRING_LITERAL, offset);
            long stringObjectEnd = offset + stringLiterals.size();
            sectionRanges.put(Range.closed(offset + 1, stringObjectEnd), ComponentRole.STRING_LITERAL);
            offset += stringLiterals.size();
        }
        if (bigDecimals.size() > 0L) {
            sectionOffsets.put(ComponentRole.BIG_DECIMAL_LITERAL, offset);
            long bigDecimalEnd = offset + bigDecimals.size();
            sectionRanges.put(Range.closed(offset + 1, bigDecimalEnd), ComponentRole.BIG_DECIMAL_LITERAL);
            offset += bigDecimals.size();
        }
        if (dateTimes.size() > 0L) {
            sectionOffsets.put(ComponentRole.DATE_TIME_LITERAL, offset);
            long dateTimeEnd = offset + dateTimes.size();
            sectionRanges.put(Range.closed(offset + 1, dateTimeEnd), ComponentRole.DATE_TIME_LITERAL);
            offset += dateTimes.size();
        }
        if (dates.size() > 0L) {
            sectionOffsets.put(ComponentRole.DATE_LITERAL, offset);
            long dateEnd = offset + dates.size();
            sectionRanges.put(Range.closed(offset + 1, dateEnd), ComponentRole.DATE_LITERAL);
            offset += dates.size();
        }
        if (times.size() > 0L) {
            sectionOffsets.put(ComponentRole.TIME_LITERAL, offset);
            long timeEnd = offset + times.size();
            sectionRanges.put(Range.closed(offset + 1, timeEnd), ComponentRole.TIME_LITERAL);
            offset += times.size();
        }
        if (booleans.size() > 0L) {
            sectionOffsets.put(ComponentRole.BOOLEAN_LITERAL, offset);
            long booleanEnd = offset + booleans.size();
            sectionRanges.put(Range.closed(offset + 1, booleanEnd), ComponentRole.BOOLEAN_LITERAL);
            offset += booleans.size();
        }
        // Width covers the highest ID overall, at the end of the last literal section.
        this.literalBytes = BitWidths.widthFor(offset);
        this.totalCount = offset;
        this.sectionBounds = new HashMap<>();
        // Inverts the range map so each section's span can be looked up by role.
        sectionRanges.asMapOfRanges().forEach((range, role) -> sectionBounds.put(role, range));
        // Blank ranges are computed last, because blankNodeRange adds offsets from sectionOffsets,
        // which must be complete by then.
        this.subjectBlankRange = blankNodeRange("_:", ComponentRole.SUBJECT);
        this.sharedBlankRange = blankNodeRange("_:", ComponentRole.SHARED);
        this.iriBlankRange = blankNodeRange("_:", ComponentRole.IRI_OBJECT);
    }

    /**
     * Finds the first run of values starting with prefix, in section iteration order, and returns
     * it as a global ID span. Only that one run is captured, so blank nodes are assumed to be
     * stored together. Example: values [a, _:x, _:y, b] give local 2..3, plus the section offset.
     */
    private Range<Long> blankNodeRange(String prefix, ComponentRole role) {
        IdSection<String> section = switch (role) {
            case SHARED -> shared;
            case SUBJECT -> subjects;
            case IRI_OBJECT -> iriObjects;
            default -> throw new IllegalArgumentException();
        };
        // pos is the 1-based local position of the value just read.
        Iterator<String> it = section.valueIterator();
        long pos = 1;
        long lowerBlank = -1;
        while (it.hasNext()) {
            String v = it.next();
            if (v.startsWith(prefix)) {
                lowerBlank = pos;
                break;
            }
            pos++;
        }
        // pos is not advanced for the first non-blank value, so upperBlank records the position of
        // the last blank one.
        long upperBlank = -1;
        while (it.hasNext()) {
            String v = it.next();
            if (!v.startsWith(prefix)) {
                upperBlank = pos;
                break;
            }
            pos++;
        }
        if (lowerBlank != -1 && upperBlank == -1) {
            // the blank nodes run up to the end of the section
            upperBlank = pos;
        }
        if (lowerBlank == -1 || upperBlank == -1) {
            // [-1, -1] contains no valid ID, so isBlankNode returns false for this section.
            return Range.closed(-1L, -1L);
        } else {
            return Range.closed(lowerBlank + getOffset(role), upperBlank + getOffset(role));
        }
    }

    /**
     * Only shared, subject and IRI-object sections can hold blank nodes. IDs in other sections, or
     * outside every section, are never blank.
     */
    public boolean isBlankNode(long id) {
        var role = sectionRanges.get(id);
        if (role == null) {
            return false;
        }
        switch (role) {
            case SHARED:
                return sharedBlankRange.contains(id);
            case SUBJECT:
                return subjectBlankRange.contains(id);
            case IRI_OBJECT:
                return iriBlankRange.contains(id);
            default:
                return false;
        }
    }

    public Range<Long> getSectionRange(ComponentRole role) {
        // Empty sections get [-1, -1], which no valid ID falls into.
        return sectionBounds.getOrDefault(role, Range.closed(-1L, -1L));
    }

    /**
     * A component of 0 acts as a wildcard and is not checked. The subject must lie in the subject
     * or shared sections, the predicate in the predicate section, and the object anywhere from the
     * first shared ID up to totalCount. Example: with the layout of rebuildRanges, subject 4..9,
     * predicate 1..3 and object 8..20 match.
     */
    public boolean matches(Triple2 triple2) {
        boolean matches = true;
        if (triple2.getSubject() != 0) {
            matches = matches && triple2.getSubject() >= getSectionRange(ComponentRole.SUBJECT).lowerEndpoint() &&
                    triple2.getSubject() <= predicates.size() + getSubjectAndSharedCount();
        }
        if (triple2.getPredicate() != 0) {
            matches = matches && getSectionRange(ComponentRole.PREDICATE).contains(triple2.getPredicate());
        }
        if (triple2.getObject() != 0) {
            matches = matches && triple2.getObject() >= getSectionRange(ComponentRole.SHARED).lowerEndpoint() &&
                    triple2.getObject() <= totalCount;
        }
        return matches;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void saveTo(Path path) {
        DictionaryFileIo.write(DictionaryFormats.binary(), path, this);
    }

    public Range<Long> getSubjectBlankRange() {
        return subjectBlankRange;
    }

    public Range<Long> getIriBlankRange() {
        return iriBlankRange;
    }

    public Range<Long> getSharedBlankRange() {
        return sharedBlankRange;
    }
}
