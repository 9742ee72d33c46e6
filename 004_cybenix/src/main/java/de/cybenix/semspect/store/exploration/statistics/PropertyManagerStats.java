/*
 * Computes, once at construction, summary numbers about the properties in a property index
 * relative to a class hierarchy. The constructor stores the index and the hierarchy and calls
 * init, which fills the two property counts and the two distributions; the getters only return
 * these stored values. Each distribution holds one sample per alias key of the hierarchy: the
 * number of literal or IRI predicates found for that key's class node together with all its
 * descendants. The index and hierarchy fields are transient and are read only during init.
 */
package de.cybenix.semspect.store.exploration.statistics;

import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.semspect.store.indices.property.SubsumptionScope;
import de.cybenix.semspect.store.indices.property.PropertyIndex;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class PropertyManagerStats {
    private transient PropertyIndex propertyManager;
    private transient RdfClassHierarchy rch;

    private long numberOfObjectProperties;
    private long numberOfDataProperties;
    private DescriptiveStats numberOfDataPropertyNodeIDsPerRDFClass;
    private DescriptiveStats numberOfObjectPropertyNodeIDsPerRDFClassNode;

    /**
     * Runs no init, so both counts stay zero and both distributions stay null.
     */
    private PropertyManagerStats() {
    }

    public PropertyManagerStats(final PropertyIndex propertyManager,
                                final RdfClassHierarchy rch) {
        this.propertyManager = propertyManager;
        this.rch = rch;
        init();
    }

    private void init() {
        numberOfObjectProperties = propertyManager.getEquivalentAndAncestorNames().size();

        numberOfDataProperties = propertyManager.getAssertedDataPropertyNames().size();

        // The key's node is looked up again inside the lambda, so a node reachable under two
        // aliases adds its count twice; for example, one node with aliases A and B and 3 literal
        // predicates adds the sample 3 two times.
        numberOfDataPropertyNodeIDsPerRDFClass =
                new DescriptiveStats(new DescriptiveStatistics(
                        rch.getNodesByAlias()
                                .keySet()
                                .stream()
                                .mapToDouble(id -> {
                                    final ClassNode classNode = rch.getNodesByAlias().get(id);
                                    // Because the scope includes descendants, a parent's count
                                    // also covers the predicates of its subclasses.
                                    return propertyManager.getLiteralPredicates(classNode, SubsumptionScope.OF_GIVEN_AND_ALL_DESCENDANTS).size();
                                }).toArray()
                ));

        numberOfObjectPropertyNodeIDsPerRDFClassNode =
                new DescriptiveStats(new DescriptiveStatistics(
                        rch.getNodesByAlias()
                                .keySet()
                                .stream()
                                .mapToDouble(id -> {
                                    final ClassNode classNode = rch.getNodesByAlias().get(id);
                                    return propertyManager.getIriPredicates(classNode, SubsumptionScope.OF_GIVEN_AND_ALL_DESCENDANTS).size();
                                }).toArray()
                ));
    }

    public long getNumberOfObjectProperties() {
        return numberOfObjectProperties;
    }

    public long getNumberOfDataProperties() {
        return numberOfDataProperties;
    }

    public DescriptiveStats getNumberOfDataPropertyNodeIDsPerRDFClass() {
        return numberOfDataPropertyNodeIDsPerRDFClass;
    }

    public DescriptiveStats getNumberOfObjectPropertyNodeIDsPerRDFClassNode() {
        return numberOfObjectPropertyNodeIDsPerRDFClassNode;
    }
}
