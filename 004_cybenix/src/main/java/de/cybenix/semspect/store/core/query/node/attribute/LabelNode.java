package de.cybenix.semspect.store.core.query.node.attribute;

/**
 * The class (type IRI) that a restricted node must have.
 */
public class LabelNode extends AttributeNode {

    private final String label;

    public LabelNode(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
