/*
 * Base for collectors that find a subject's nodes by walking the hierarchy instead of scanning
 * every node. It adds a visited set, which subclasses reset for each subject, and two hooks.
 * visitNode counts a subject at a node, and visitNodeInto adds matching nodes to a given set.
 */
package de.cybenix.semspect.store.exploration.histogram;

import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.semspect.store.exploration.categories.UserDefinedCategoryManager;

import java.util.Set;

public abstract class VisitCollector extends ResultCollector {

    /**
     * Nodes already handled for the current subject. It is null until a subclass creates it at the
     * start of a walk.
     */
    protected Set<ClassNode> visited;

    public VisitCollector(TermDictionary dictionary, Set<Long> subjects, AbstractHierarchy model, UserDefinedCategoryManager categoryManager, Set<Long> selected) {
        super(dictionary, subjects, model, categoryManager, selected);
    }

    public VisitCollector(TermDictionary dictionary, Set<Long> subjects, AbstractHierarchy model, Set<Long> selected) {
        super(dictionary, subjects, model, selected);
    }


    protected abstract void visitNode(long subject, ClassNode node);

    protected abstract void visitNodeInto(long subject, ClassNode node, Set<ClassNode> nodes);


}
