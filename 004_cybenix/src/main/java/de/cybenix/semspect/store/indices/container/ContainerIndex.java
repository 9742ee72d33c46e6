/*
 * Holds, for each container or list-head id, its ordered member term ids, and turns them into
 * bracketed text or typed value lists. Only the containers map, the sequence id bitmap and the two
 * predicate sets are persisted. The dictionary, the hierarchy and the Alt and Bag id sets are
 * transient, so after construction or a Kryo load the dictionary and hierarchy must be set and
 * init() run before format or getContainerType is used. The kind of a container is chosen by
 * checking sequenceIds, then Bag ids, then Alt ids, and it falls back to SEQ.
 */
package de.cybenix.semspect.store.indices.container;

import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.hierarchy.KeyedLongSet;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.rdf2.LiteralConverter;
import de.cybenix.serialization.kryo.KryoFileIO;
import de.cybenix.semspect.store.exploration.resource.table.LanguageFilter;
import de.cybenix.semspect.store.persistence.KryoConfig;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.Set;

import javax.annotation.Nullable;

import org.github.jamm.Unmetered;
import org.roaringbitmap.RoaringBitmap;

public class ContainerIndex implements Serializable {

    public static final String INDEX_NAME = "rdfCollectionIndex";

    @Unmetered
    private transient CompactDictionary dictionary;

    @Unmetered
    private transient AbstractHierarchy resources;

    @Unmetered
    private transient KeyedLongSet altIds;

    @Unmetered
    private transient KeyedLongSet bagIds;


    /**
     * Key is the container id narrowed to int; the value holds member term ids in the order the
     * builder added them.
     */
    private Int2ObjectMap<CompactIntSequence> containers;
    /**
     * Ids of list heads found from rdf:first/rdf:rest chains and from rdf:List resources; a match
     * here wins over Bag and Alt when the kind is chosen.
     */
    private RoaringBitmap sequenceIds;
    /**
     * Predicates seen pointing at a container that is not a list head; sequenceMembers holds the
     * predicates pointing at a list head.
     */
    private Set<Long> otherMembers;
    private Set<Long> sequenceMembers;

    private ContainerIndex() {
    }

    public ContainerIndex(CompactDictionary dictionary, AbstractHierarchy resources, Int2ObjectMap<CompactIntSequence> containers, RoaringBitmap sequenceIds, Set<Long> otherMembers, Set<Long> sequenceMembers) {
        this.dictionary = dictionary;
        this.resources = resources;
        this.containers = containers;
        this.sequenceIds = sequenceIds;
        this.otherMembers = otherMembers;
        this.sequenceMembers = sequenceMembers;
        init();
    }

    private void init() {
        this.altIds = resources.getNodeByName("http://www.w3.org/1999/02/22-rdf-syntax-ns#Alt", dictionary);
        this.bagIds = resources.getNodeByName("http://www.w3.org/1999/02/22-rdf-syntax-ns#Bag", dictionary);
    }

    /**
     * Reads the persisted fields from the file. It then reattaches the shared dictionary and
     * hierarchy and recomputes the Alt and Bag sets, since none of these is stored.
     */
    public static ContainerIndex loadIndex(Path indexPath, CompactDictionary dictionary, AbstractHierarchy resources) {
        final ContainerIndex index = (ContainerIndex) KryoFileIO.readOne(KryoConfig.createKryo(), indexPath);
        index.dictionary = dictionary;
        index.resources = resources;
        index.init();
        return index;
    }

    public void save(Path path) {
        KryoFileIO.writeOne(KryoConfig.createKryo(), path, this);
    }

    public Int2ObjectMap<CompactIntSequence> getContainers() {
        return containers;
    }

    public RoaringBitmap getSequenceIds() {
        return sequenceIds;
    }

    public boolean isOtherMember(long member) {
        return otherMembers.contains(member);
    }

    public boolean isSequenceMember(long member) {
        return sequenceMembers.contains(member);
    }

    public Set<Long> getOtherMembers() {
        return otherMembers;
    }

    public Set<Long> getSequenceMembers() {
        return sequenceMembers;
    }

    /**
     * Returns null for an id without an entry. Example: a Bag holding terms a and b renders as "{
     * a , b }", an Alt as "( a / b )", and an empty sequence as "[  ]".
     */
    public String format(int id) {
        final CompactIntSequence seq = containers.get(id);
        if (seq == null)
            return null;

        if (sequenceIds.contains(id))
            return formatMembers(seq, ContainerType.SEQ);
        if (bagIds.contains(id))
            return formatMembers(seq, ContainerType.BAG);
        if (altIds.contains(id))
            return formatMembers(seq, ContainerType.ALT);

        return formatMembers(seq, ContainerType.SEQ);
    }

    /**
     * Like format, but returns typed literal values, or null when the id has no entry; the kind
     * comes from getContainerType.
     */
    public ContainerValues getMemberValues(int id, @Nullable LanguageFilter filter) {
        final CompactIntSequence seq = containers.get(id);
        if (seq == null)
            return null;
        return collectValues(seq, getContainerType(id), filter);
    }

    public ContainerType getContainerType(int id) {
        if (sequenceIds.contains(id))
            return ContainerType.SEQ;
        if (bagIds.contains(id))
            return ContainerType.BAG;
        if (altIds.contains(id))
            return ContainerType.ALT;
        return ContainerType.SEQ;
    }

    /**
     * Brackets are chosen by kind, and the separator is written only between members, so n members
     * get n-1 separators.
     */
    private String formatMembers(CompactIntSequence members, ContainerType type) {
        final StringBuilder builder = new StringBuilder();
        switch (type) {
            case SEQ:
                builder.append("[ ");
                break;
            case ALT:
                builder.append("( ");
                break;
            case BAG:
                builder.append("{ ");
                break;
        }
        for (long j = 0; j < members.getSize(); j++) {
            // Each member id is rendered as an object-position term from the dictionary.
            builder.append(dictionary.getTerm(members.get(j), TripleRole.OBJECT));
            if (j < members.getSize() - 1) {
                switch (type) {

                    case SEQ:
                    case BAG:
                        builder.append(" , ");
                        break;
                    case ALT:
                        builder.append(" / ");
                        break;
                }
            }
        }
        switch (type) {
            case SEQ:
                builder.append(" ]");
                break;
            case ALT:
                builder.append(" )");
                break;
            case BAG:
                builder.append(" }");
                break;
        }
        return builder.toString();
    }

    /**
     * A null filter keeps every value. String values go through LiteralConverter.toPlainLiteral;
     * other Comparables are added as the dictionary returns them.
     */
    private ContainerValues collectValues(CompactIntSequence members, ContainerType type, @Nullable LanguageFilter filter) {
        // Capacity is the full member count, even when the filter later drops values.
        final ContainerValues values = new ContainerValues((int) members.getSize(), type);
        for (long j = 0; j < members.getSize(); j++) {
            final Comparable value = dictionary.getLiteralValue(members.get(j));
            if (filter == null || filter.acceptsValue(value)) {
                if (value instanceof String)
                    values.add(LiteralConverter.toPlainLiteral(value.toString()));
                else
                    values.add(value);
            }
        }
        return values;
    }

}
