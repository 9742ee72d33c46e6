/*
 * Verifies a tree lookup by walking every node and rejecting transitive hops whose target's filter
 * yields any predecessor from PredecessorFinder. Folders, leaves and predecessor counts are all
 * walked through their children, and verify runs the same walk as acceptDefinition.
 */
package de.cybenix.semspect.server.core.verification;

import de.cybenix.semspect.server.core.exception.RestrictedPredecessorFilterException;
import de.cybenix.semspect.server.core.util.Nothing;
import de.cybenix.semspect.server.core.logic.graph.PredecessorFinder;
import de.cybenix.semspect.server.core.model.treestate.Hop;
import de.cybenix.semspect.server.core.model.treestate.ObjectRef;
import de.cybenix.semspect.server.core.model.tree.PredecessorCount;
import de.cybenix.semspect.server.core.model.treestate.TreeLookup;
import de.cybenix.semspect.server.core.model.tree.TreeNode;
import de.cybenix.semspect.server.core.model.tree.TreeVisitor;

public class PredecessorCountVerifier implements ComposableVerifier, TreeVisitor<Void> {

  public static PredecessorCountVerifier create() {
    return new PredecessorCountVerifier();
  }

  public void acceptDefinition(TreeLookup definition) {
    definition.accept(this);
  }

  @Override
  public Void visitDefinition(TreeLookup definition) {
    return definition.getRoot().accept(this);
  }

  @Override
  public Void visitFolder(TreeNode folder) {
    folder.children().forEach(child -> child.accept(this));
    return Nothing.nothing();
  }

  @Override
  public Void visitLeaf(ObjectRef leaf) {
    return visitFolder(leaf);
  }

  @Override
  public Void visitPredecessorCount(PredecessorCount predecessorCount) {
    return visitFolder(predecessorCount);
  }

  @Override
  public Void visitWrapper(Hop wrapper) {
    PredecessorCount child = wrapper.getTarget();

    // Non-transitive hops skip the check but are still walked below.
    if (wrapper.isTransitive()) {
      // Creates a fresh PredecessorFinder for each checked hop.
      if (!new PredecessorFinder().find(child.filter()).isEmpty()) {
        // Thrown on the first offending hop, ending the whole walk.
        throw new RestrictedPredecessorFilterException();
      }
    }
    return visitPredecessorCount(child);
  }

  @Override
  public void verify(TreeLookup item) {
    // Returns normally when no transitive hop has a filter with predecessors.
    acceptDefinition(item);
  }
}
