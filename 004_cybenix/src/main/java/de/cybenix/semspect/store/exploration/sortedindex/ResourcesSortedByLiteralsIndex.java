package de.cybenix.semspect.store.exploration.sortedindex;

import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.index.posting.RangeValueMap;
import de.cybenix.serialization.kryo.KryoFileIO;
import de.cybenix.semspect.store.persistence.KryoConfig;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.Map;

import org.github.jamm.Unmetered;

/**
 * Subjects in sorted term order with their ranks and, per data property, the subjects sorted by
 * their literal values.
 */
public class ResourcesSortedByLiteralsIndex implements Serializable {

    /**
     * The property hierarchy is not serialized; load restores it.
     */
    @Unmetered
    private transient ClassHierarchy propertyHierarchy;

    /**
     * Property node id -> its subjects in the order of their values.
     */
    private Map<Long, CompactIntSequence> propertyIndices;

    /**
     * All subjects in sorted term order.
     */
    private CompactIntSequence subjectSequence;

    /**
     * Subject id -> its position in subjectSequence.
     */
    private RangeValueMap rankMap;

    public ResourcesSortedByLiteralsIndex(ClassHierarchy propertyHierarchy, Map<Long, CompactIntSequence> propertyIndices,
                                          CompactIntSequence subjectSequence, RangeValueMap rankMap) {
        this.propertyHierarchy = propertyHierarchy;
        this.propertyIndices = propertyIndices;
        this.subjectSequence = subjectSequence;
        this.rankMap = rankMap;
    }

    private ResourcesSortedByLiteralsIndex() {
    }

    public ClassHierarchy getPropertyHierarchy() {
        return propertyHierarchy;
    }

    public Map<Long, CompactIntSequence> getPropertyIndices() {
        return propertyIndices;
    }

    public CompactIntSequence getSubjectSequence() {
        return subjectSequence;
    }

    public RangeValueMap getRankMap() {
        return rankMap;
    }

    public void save(Path path) {
        KryoFileIO.writeOne(KryoConfig.createKryo(), path, this);
    }

    public static ResourcesSortedByLiteralsIndex load(Path path, ClassHierarchy propertyHierarchy) {
        ResourcesSortedByLiteralsIndex index = (ResourcesSortedByLiteralsIndex) KryoFileIO.readOne(KryoConfig.createKryo(), path);
        index.propertyHierarchy = propertyHierarchy;
        return index;
    }
}
