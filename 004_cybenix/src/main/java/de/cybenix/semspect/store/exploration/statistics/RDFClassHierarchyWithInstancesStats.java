/*
 * Extends the class-hierarchy summary with instance counts: distributions of instance-set sizes
 * per node and per level, and the number of distinct individuals with and without punned classes.
 * Both classes declare a private init, so the superclass constructor runs its own init first, and
 * the call in this constructor then runs this one. The totals come from a RoaringBitmap union,
 * first over the top-level classes below the first root node minus the punned and set classes,
 * then adding the punned classes' instances. As a result, each individual counts once however many
 * classes hold it.
 */
package de.cybenix.semspect.store.exploration.statistics;

import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.hierarchy.EmptyKeyedLongSet;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.hierarchy.RoaringLongSet;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.rdf2.RdfVocabulary;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;
import org.roaringbitmap.RoaringBitmap;

public class RDFClassHierarchyWithInstancesStats extends RDFClassHierarchyStats {
    /**
     * Hides the superclass's private field of the same name; the constructor sets both to the same
     * hierarchy object.
     */
    private transient AbstractHierarchy rch;
    private transient TermDictionary dic;

    private long totalNumberOfIndividuals;
    private long totalNumberOfIndividualsWithPunning;
    private DescriptiveStats numberOfInstancesTotalStats;
    private List<HierarchyLevelWithValue> numberOfInstancesPerClassLevelStats;

    private RDFClassHierarchyWithInstancesStats() {
    }

    public RDFClassHierarchyWithInstancesStats(final TermDictionary dic,
                                               final AbstractHierarchy rch) {
        super(rch);
        this.dic = dic;
        this.rch = rch;

        init();
    }

    private void init() {
        numberOfInstancesPerClassLevelStats = new ArrayList<>(rch.getHierarchyDepth());
        for (int i = 1; i <= rch.getHierarchyDepth(); i++) {
            // Maps each node on the level to its instance set through getNode and samples the set
            // sizes.
            final double[] counts = rch.getNodesBetweenDepths(i, i)
                    .stream()
                    .map(rch::getNode)
                    .mapToDouble(Set::size)
                    .toArray();
            final DescriptiveStats stats = new DescriptiveStats(new DescriptiveStatistics(counts));
            final HierarchyLevelWithValue level = new HierarchyLevelWithValue(i, stats);
            numberOfInstancesPerClassLevelStats.add(level);
        }

        final double[] counts = rch.getNodes()
                .values()
                .stream()
                .mapToDouble(Set::size)
                .toArray();
        numberOfInstancesTotalStats = new DescriptiveStats(new DescriptiveStatistics(counts));

        LogContext.current().info("Computing total number of individuals...");
        final RoaringBitmap bitmap = new RoaringBitmap();
        // Union the instances of the top-level classes, leaving out the punned and set classes
        final ClassNode rootClassNode = rch.getRootNodes().iterator().next();
        // Only the first root the iterator returns is used; with no roots, next throws
        // NoSuchElementException.
        for (ClassNode classNode : rootClassNode.getSubNodes()) {
            // A subnode's first id stands for it when looking up its term in the dictionary.
            final long rootNodeId = classNode.getIds().iterator().next();
            final var term = dic.getTerm(rootNodeId, TripleRole.OBJECT).toString();
            if (RdfVocabulary.RDF_PUNNED.contains(term)
                || RdfVocabulary.RDF_SET.contains(term)) {
                continue;
            }
            final var instances = rch.getNode(classNode);
            // Only RoaringLongSet instances can be merged; an EmptyKeyedLongSet adds nothing, and
            // any other type aborts the whole statistics construction with IllegalStateException.
            if (instances instanceof RoaringLongSet) {
                bitmap.or(((RoaringLongSet) instances).getBitmap());
            } else if (instances instanceof EmptyKeyedLongSet) {
                continue;
            } else {
                throw new IllegalStateException("Only Roaring Bitmap implementation supported for class instances.");
            }
        }
        // Read before the punned classes are added; overlapping classes count once, so {1,2} and
        // {2,3} give 3.
        totalNumberOfIndividuals = bitmap.getLongCardinality();
        // Add the instances of the punned classes
        for (String puned : RdfVocabulary.RDF_PUNNED) {
            final long classIDToRemove = dic.getId(puned, TripleRole.OBJECT);
            final var classNodeToRemove = rch.getNodesById().get(classIDToRemove);
            final var instances = rch.getNode(classNodeToRemove);
            // The emptiness test comes first here, so an empty set of any type is skipped, whereas
            // the top-level loop above tests the EmptyKeyedLongSet type.
            if (instances.isEmpty()) {
                continue;
            } else if (instances instanceof RoaringLongSet) {
                bitmap.or(((RoaringLongSet) instances).getBitmap());
            } else {
                throw new IllegalStateException("Only Roaring Bitmap implementation supported for class instances.");
            }
        }
        // The union only grows, so this is never below the count without punning; adding a punned
        // set {3,4} to {1,2,3} gives 4.
        totalNumberOfIndividualsWithPunning = bitmap.getLongCardinality();
    }

    public DescriptiveStats getNumberOfInstancesTotalStats() {
        return numberOfInstancesTotalStats;
    }

    public List<HierarchyLevelWithValue> getNumberOfInstancesPerClassLevelStats() {
        return numberOfInstancesPerClassLevelStats;
    }

    /**
     * @return number of individuals considering the RDF classes (without punning)
     */
    public long getTotalNumberOfIndividualsWithoutPunning() {
        return totalNumberOfIndividuals;
    }

    /**
     * @return number of individuals considering all the individuals and RDF classes
     */
    public long getTotalNumberOfIndividuals() {
        // Returns the count taken after the punned classes were merged in.
        return totalNumberOfIndividualsWithPunning;
    }
}
