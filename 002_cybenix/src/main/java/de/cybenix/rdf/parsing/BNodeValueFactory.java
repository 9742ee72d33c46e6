package de.cybenix.rdf.parsing;

import org.eclipse.rdf4j.model.BNode;
import org.eclipse.rdf4j.model.impl.SimpleValueFactory;
import org.eclipse.rdf4j.model.util.Values;

/**
 * Produces ids for unlabelled blank nodes. Labelled ones keep their label unchanged.
 */
class BNodeValueFactory extends SimpleValueFactory {

    final ParseTask task;

    BNodeValueFactory(ParseTask task) {
        super();
        this.task = task;
    }

    @Override
    public BNode createBNode(String nodeID) {
        return super.createBNode(nodeID);
    }

    // Blank node ids are prefixed with the partition id so they stay unique across partitions
    @Override
    public BNode createBNode() {
        // For example, partition 3 yields "3_0", "3_1" and so on.
        return Values.bnode(task.partitionId + "_" + task.blankNodeCounter.getAndIncrement());
    }
}
