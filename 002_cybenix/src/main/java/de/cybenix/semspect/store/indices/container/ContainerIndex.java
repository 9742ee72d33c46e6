/*
 * Serves RDF container lookups built by ContainerIndexBuilder: a map from container id to its
 * member ids in order, a bitmap of list heads treated as sequences, and the predicates that point
 * to sequence or non-sequence containers. The dictionary and aggregator are transient and are
 * supplied again by load, which then calls init to recompute the Alt and Bag instance sets that
 * exist only in memory. formatContainer renders a container as text and getValues returns its
 * typed member values. Both pick the container type in the same order: sequence bitmap, then Bag,
 * then Alt, falling back to SEQ.
 */
package de.cybenix.semspect.store.indices.container;

import de.cybenix.core.rdf.triple.TripleComponent;
import de.cybenix.core.aggregation.Aggregator;
import de.cybenix.core.aggregation.LongSet;
import de.cybenix.core.array.CompactIntArray;
import de.cybenix.dictionary.CompactDictionary;
import de.cybenix.rdf.XsdLiterals;
import de.cybenix.semspect.store.exploration.table.LanguageFilter;
import de.cybenix.semspect.store.persistence.KryoConfig;

import de.cybenix.core.util.io.DictionaryFileIo;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.Set;

import javax.annotation.Nullable;

import org.roaringbitmap.RoaringBitmap;

public class ContainerIndex implements Serializable {

    public static final String INDEX_NAME = "rdfContainerIndex";

    /**
     * Turns member ids into strings and typed values, so it must be set before any formatting or
     * value lookup.
     */
    private transient CompactDictionary dictionary;

    private transient Aggregator aggregator;

    /**
     * Ids of rdf:Alt instances, recomputed by init rather than kept with the index data.
     */
    private transient LongSet altContainers;

    private transient LongSet bagContainers;

    /**
     * Map from container id to members id in exact order.
     */
    private Int2ObjectMap<CompactIntArray> containerMembers;

    /**
     * Checked before the Bag and Alt sets, so an id in this bitmap is reported as SEQ even if it
     * is also typed Bag or Alt.
     */
    private RoaringBitmap sequenceIds;


    /**
     * Predicates whose objects are containers that are not sequences.
     */
    private Set<Long> nonSeqSubjects;

    /**
     * Predicates whose objects are sequence containers.
     */
    private Set<Long> seqSubjects;

    private ContainerIndex() {
        // kryo
    }

    /**
     * @param containerMembers Map from container id to members ids in exact order.
     * @param sequenceIds      Set of integer ids that are ordered containers.
     */
    public ContainerIndex(CompactDictionary dictionary,
                          Aggregator aggregator,
                          Int2ObjectMap<CompactIntArray> containerMembers,
                          RoaringBitmap sequenceIds,
                          Set<Long> nonSeqSubjects,
                          Set<Long> seqSubjects) {
        this.dictionary = dictionary;
        this.aggregator = aggregator;
        this.containerMembers = containerMembers;
        this.sequenceIds = sequenceIds;
        this.nonSeqSubjects = nonSeqSubjects;
        this.seqSubjects = seqSubjects;
        init();
    }

    /**
     * Must run after dictionary and aggregator are assigned, because both are needed to resolve
     * the class IRIs into instance sets.
     */
    private void init() {
        this.altContainers = aggregator.instancesOf("http://www.w3.org/1999/02/22-rdf-syntax-ns#Alt", dictionary);
        this.bagContainers = aggregator.instancesOf("http://www.w3.org/1999/02/22-rdf-syntax-ns#Bag", dictionary);
    }

    /**
     * The non-transient fields come from the file, the two collaborators are attached afterwards,
     * and init runs last because it depends on them.
     */
    public static ContainerIndex load(Path path, CompactDictionary dictionary, Aggregator aggregator) {
        ContainerIndex index = (ContainerIndex) DictionaryFileIo.read(KryoConfig.createKryo(), path);
        index.dictionary = dictionary;
        index.aggregator = aggregator;
        index.init();
        return index;
    }

    public void save(Path path) {
        DictionaryFileIo.write(KryoConfig.createKryo(), path, this);
    }

    public Int2ObjectMap<CompactIntArray> getContainerMembers() {
        return containerMembers;
    }

    public RoaringBitmap getSequenceIds() {
        return sequenceIds;
    }

    public boolean isNonSeqSubject(long id) {
        return nonSeqSubjects.contains(id);
    }

    public boolean isSeqSubject(long id) {
        return seqSubjects.contains(id);
    }

    public Set<Long> getNonSeqSubjects() {
        return nonSeqSubjects;
    }

    public Set<Long> getSeqSubjects() {
        return seqSubjects;
    }

    /**
     * Returns null for an id with no members entry, which keeps non-containers apart from empty
     * containers; an empty SEQ renders as "[  ]".
     */
    public String formatContainer(int id) {
        CompactIntArray members = containerMembers.get(id);
        if (members == null) {
            return null;
        }
        if (sequenceIds.contains(id)) {
            return formatMembers(members, ContainerType.SEQ);
        }

        if (bagContainers.contains(id)) {
            return formatMembers(members, ContainerType.BAG);
        }

        if (altContainers.contains(id)) {
            return formatMembers(members, ContainerType.ALT);
        }

        // default to seq
        return formatMembers(members, ContainerType.SEQ);
    }

    /**
     * Unlike formatContainer, this yields typed values and applies the optional language filter;
     * null again means the id has no container entry.
     */
    public ContainerList getValues(int containerIntId, @Nullable LanguageFilter filter) {
        CompactIntArray members = containerMembers.get(containerIntId);
        if (members == null) {
            return null;
        }

        ContainerType containerType = getContainerType(containerIntId);
        return collectValues(members, containerType, filter);
    }

    public ContainerType getContainerType(int containerId) {
        if (sequenceIds.contains(containerId)) {
            return ContainerType.SEQ;
        }

        if (bagContainers.contains(containerId)) {
            return ContainerType.BAG;
        }

        if (altContainers.contains(containerId)) {
            return ContainerType.ALT;
        }

        // default to seq
        return ContainerType.SEQ;
    }

    /**
     * Example: a Bag with members a, b, c gives "{ a , b , c }" and an Alt with x, y gives "( x /
     * y )". No separator follows the last member, so a single member gives "[ a ]".
     */
    private String formatMembers(CompactIntArray members, ContainerType type) {
        StringBuilder ret = new StringBuilder();
        switch (type) {
            case SEQ -> ret.append("[ ");
            case ALT -> ret.append("( ");
            case BAG -> ret.append("{ ");
        }

        for (long i = 0; i < members.size(); i++) {
            ret.append(dictionary.lookupString(members.get(i), TripleComponent.OBJECT));
            if (i < members.size() - 1) {
                switch (type) {
                    case SEQ, BAG -> ret.append(" , ");
                    case ALT -> ret.append(" / ");
                }
            }
        }
        switch (type) {
            case SEQ -> ret.append(" ]");
            case ALT -> ret.append(" )");
            case BAG -> ret.append(" }");
        }
        return ret.toString();
    }

    private ContainerList collectValues(CompactIntArray members,
                                        ContainerType type,
                                        @Nullable LanguageFilter filter) {
        // The capacity is the full member count even though the filter may drop values, and the
        // long size is narrowed to int for the ArrayList.
        ContainerList res = new ContainerList((int) members.size(), type);

        for (long i = 0; i < members.size(); i++) {
            Comparable<?> value = dictionary.getTypedValue(members.get(i));
            // The filter sees the raw typed value. Strings are normalized only after they pass,
            // and other values are added unchanged.
            if (filter == null || filter.accepts(value)) {
                if (value instanceof String) {
                    res.add(XsdLiterals.normalizeLiteral(value.toString()));
                } else {
                    res.add(value);
                }
            }
        }
        return res;
    }
}
