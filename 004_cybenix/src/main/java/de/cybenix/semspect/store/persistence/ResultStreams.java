/*
 * Turns id triples into string statements and collects class and type names from hierarchy nodes
 * and dictionary terms. The class hierarchy maps ids to nodes, and the dictionary renders ids as
 * text. Two logging helpers walk every class node and log the object string of its first id,
 * together with its IRI or literal predicate names from a property index.
 */
package de.cybenix.semspect.store.persistence;

import com.google.common.collect.Streams;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.StringTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.bitmap.quad.OrderedQuad;
import de.cybenix.bitmap.quad.StringQuad;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.classhierarchy.PropertyHierarchyMode;
import de.cybenix.classhierarchy.PropertyNode;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.semspect.store.indices.property.PropertyIndex;
import de.cybenix.semspect.store.indices.property.SubsumptionScope;

import java.util.Collection;
import java.util.Iterator;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ResultStreams {
  public static Stream<StringTriple> streamStatements(
    Iterator<? extends IdTriple> triples,
    ClassHierarchy hierarchy,
    TermDictionary dict
  ) {
    // The stream is lazy: each triple is converted only when consumed, and consuming the stream
    // advances the source iterator.
    return Streams.stream(triples)
      .map(triple -> toStatement(triple, hierarchy, dict));
  }


  public static StringQuad toStatement(IdTriple t, ClassHierarchy hierarchy, TermDictionary dict) {
    var quad = new OrderedQuad();
    quad.copyFrom(t);
    // replace the predicate by the first id of its hierarchy node
    long systemId = hierarchy.getAllNodeMap().get(t.getPredicate()).getIds().iterator().next();
    quad.setPredicate(systemId);
    // Subject and object keep their original ids, and only the swapped predicate differs when the
    // quad is rendered through the dictionary.
    return quad.toStringQuad(dict);
  }


  public static Collection<String> classNames(Stream<Long> resourceIds, ClassHierarchy hierarchy) {
    // Ids are resolved through the full node map, and the label names of all matching nodes are
    // then merged.
    return collectTypeNames(resourceIds.map(i -> hierarchy.getAllNodeMap().get(i)));
  }


  public static Collection<String> collectTypeNames(
    Stream<PropertyNode> classNodes) {
    // Label names from all nodes go into one set, so a name shared by several nodes appears once.
    return classNodes
      .flatMap(node -> node.getLabelNames().stream())
      .collect(Collectors.toSet());
  }

  public static Collection<String> objectStrings(Stream<Long> classIds, RdfClassHierarchy hierarchy, TermDictionary dict) {
    // Ids with no alias entry are skipped, and each found node contributes all of its ids rendered
    // in the object role, so one class id can yield several strings.
    return classIds
      .map(id -> hierarchy.getNodesByAlias().get(id)).filter(Objects::nonNull)
      .flatMap(node -> node.getIds().stream())
      .map(i -> dict.getTerm(i, TripleRole.OBJECT).toString())
      .collect(Collectors.toSet());
  }


  public static void printIndexedClasses(RdfClassHierarchy classHierarchy,
                                         CompactDictionary dictionary,
                                         PropertyIndex propertyIndex,
                                         SubsumptionScope scope,
                                         PropertyHierarchyMode phMode) {
    for (ClassNode node : classHierarchy.getNodesByAlias().values()) {
      // Only the first id of each node is rendered, using the compact dictionary's object form.
      long id = node.getIds().iterator().next();
      String type = dictionary.getObjectString(id).toString();
      LogContext.current().log("CLASS: " +type);

      // Predicate names come from the property index for this class string, under the given scope
      // and hierarchy mode.
      Set<String> predicates = propertyIndex.getIriPredicateNames(type,
        scope, phMode);
      LogContext.current().log(predicates);
    }
  }


  public static void printIndexedClassesAlt(RdfClassHierarchy classHierarchy,
                                         CompactDictionary dictionary,
                                         PropertyIndex propertyIndex,
                                         SubsumptionScope scope,
                                         PropertyHierarchyMode phMode) {
    for (ClassNode node : classHierarchy.getNodesByAlias().values()) {
      long id = node.getIds().iterator().next();
      String type = dictionary.getObjectString(id).toString();
      LogContext.current().log("CLASS: "+type);

      // The only difference from printIndexedClasses is that this calls getLiteralPredicateNames instead of
      // getIriPredicateNames.
      Set<String> predicates = propertyIndex.getLiteralPredicateNames(type,
        scope, phMode);
      LogContext.current().log(predicates);
    }
  }


}
