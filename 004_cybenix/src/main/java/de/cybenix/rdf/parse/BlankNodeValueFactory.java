package de.cybenix.rdf.parse;

import org.eclipse.rdf4j.model.BNode;
import org.eclipse.rdf4j.model.impl.SimpleValueFactory;
import org.eclipse.rdf4j.model.util.Values;

class BlankNodeValueFactory extends SimpleValueFactory {
    final ParseTask owner;

    BlankNodeValueFactory(ParseTask owner) {
        super();
        this.owner = owner;
    }

    @Override
    public BNode createBNode(String nodeID) {
        /*
        Caution: if an RDF file already contains "well-formatted" IDs, there is a chance that they clash.
        Since we have prefixed generated IDs with a task index, we most cases we can be sure that such a clash will not
        occur.
         */
        return super.createBNode(nodeID);
    }

    /**
     * IDs are "taskIndex_counter", so tasks never collide; the fourth node of task 2 is "2_3".
     */
    @Override
    public BNode createBNode() {
        return Values.bnode(owner.taskIndex + "_" + owner.blankNodeCounter.getAndIncrement());
    }
}
