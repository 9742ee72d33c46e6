/*
 * Builds a ranked list of class labels: each concept IRI is resolved to its object-role dictionary
 * id, paired with the size of the matching class-hierarchy node, and the list is sorted.
 */
package de.cybenix.semspect.store.persistence;

import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.ranking.RankedLabel;
import de.cybenix.semspect.store.exploration.ExplorationManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.rdf4j.model.IRI;

public class ClassCounts {

  public static List<RankedLabel> countClasses(Set<IRI> concepts, ExplorationManager mgr) {
    List<RankedLabel> result = new ArrayList<>();
    TermDictionary dict = mgr.getDictionary();
    AbstractHierarchy hierarchy = mgr.getClassHierarchy();
    for (IRI concept: concepts) {
      long id = dict.getId(concept.toString(), TripleRole.OBJECT);
      // The count is the size of the hierarchy node for this id, and the node lookup result is
      // used directly, so every concept needs a node.
      long cnt = hierarchy.getNodeById(id).size();
      String s = dict.getTerm(id, TripleRole.OBJECT).toString();
      result.add(new RankedLabel(s,cnt));
    }
    // The order is RankedLabel's own natural ordering.
    Collections.sort(result);
    return result;
  }


}
