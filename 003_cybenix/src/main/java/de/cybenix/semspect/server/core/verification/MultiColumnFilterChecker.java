/*
 * Walks a tree lookup and rejects any predecessor count whose filter contains a multi-column
 * filter with a column for which isPredefinedKeyF holds. Tree visits drive the walk, and filter
 * visits answer whether a subtree's filter contains such a column. Leaves end a branch, wrappers
 * pass to their target, and a rejection throws TreeStateInvalidException.
 */
package de.cybenix.semspect.server.core.verification;

import de.cybenix.semspect.server.core.exception.TreeStateInvalidException;
import de.cybenix.semspect.server.core.util.Nothing;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.propertyfilter.EmptyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterGroup;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.MultiColumnFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterTerm;
import de.cybenix.semspect.server.core.model.treestate.Hop;
import de.cybenix.semspect.server.core.model.treestate.ObjectRef;
import de.cybenix.semspect.server.core.model.tree.PredecessorCount;
import de.cybenix.semspect.server.core.model.treestate.TreeLookup;
import de.cybenix.semspect.server.core.model.tree.TreeNode;
import de.cybenix.semspect.server.core.model.tree.TreeVisitor;

class MultiColumnFilterChecker implements TreeVisitor<Void>, FilterVisitor<Boolean> {
  @Override
  public Void visitDefinition(TreeLookup definition) {
    return definition.getRoot().accept(this);
  }

  @Override
  public Void visitFolder(TreeNode folder) {
    return folder.accept(this);
  }

  @Override
  public Void visitLeaf(ObjectRef leaf) {
    // Leaves have nothing further to check, so the walk stops here.
    return Nothing.nothing();
  }

  @Override
  public Void visitPredecessorCount(PredecessorCount predecessorCount) {
    // The filter is checked before the children, so an offending count fails without visiting
    // anything below it.
    if (predecessorCount.filter().accept(this)) {
      throw new TreeStateInvalidException("Multi column filter on predecessor count not allowed.");
    }
    predecessorCount.children().forEach(this::visitFolder);
    return Nothing.nothing();
  }

  @Override
  public Void visitWrapper(Hop wrapper) {
    return wrapper.getTarget().accept(this);
  }

  @Override
  public Boolean visitFilterNode(PropertyFilter filter) {
    return filter.accept(this);
  }

  @Override
  public Boolean visitLeafFilter(EmptyFilter emptyFilter) {
    return false;
  }

  @Override
  public Boolean visitFilterList(FilterGroup group) {
    // True if any member answers true; an empty group gives false, and matching stops at the first
    // hit.
    return group.stream().anyMatch(this::visitFilterNode);
  }

  @Override
  public Boolean visitPropertyFilterTerm(PropertyFilterTerm term) {
    return false;
  }

  @Override
  public Boolean visitDossierFilter(MultiColumnFilter f) {
    // An empty column list gives false; terms and empty filters never trigger a rejection.
    return f.getColumns().stream().anyMatch(PropertyDefinition::isPredefinedKeyF);
  }
}
