/*
 * Static helpers for building hierarchies: one turns the accessor's triple filter into a set of
 * subject ids for the meta vocabularies, the other turns a class node's ids into the term strings
 * used as node keys.
 */
package de.cybenix.hierarchy;

import de.cybenix.build.TripleAccessor;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.TermDictionary;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.rdf.TripleFilter;
import de.cybenix.rdf2.LiteralConverter;
import de.cybenix.rdf2.OwlMetaTerms;
import de.cybenix.rdf2.RdfMetaTerms;
import de.cybenix.rdf2.RdfsMetaTerms;

import java.util.Collections;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class HierarchyUtils {

  public static Set<Long> getConsideredSubjects(TripleAccessor accessor) {
    // With the all-triples filter an immutable empty set is returned; any filter other than the
    // two checked returns a mutable empty set instead.
    if (accessor.getConsideredTriples().equals(TripleFilter.ALL_TRIPLES)) {
      return Collections.emptySet();
    }
    Set<Long> consideredSubjects = new UnifiedSet<>();
    TermDictionary dictionary = accessor.getDictionary();
    if (accessor.getConsideredTriples().equals(TripleFilter.WITHOUT_RDF_RDFS_OWL_META_STATEMENTS)) {
      // Looks each term up in the subject role and drops ids not above zero, so terms without a
      // positive id do not appear.
      Function<Stream<String>, Set<Long>> termIdsFilter = terms -> terms
          .map(t -> dictionary.getId(t, TripleRole.SUBJECT))
          .filter(id -> id > 0L)
          .collect(Collectors.toSet());
      // RDF, RDFS and OWL meta terms and XSD datatype names are merged, so a term found in several
      // lists appears once.
      consideredSubjects.addAll(termIdsFilter.apply(RdfMetaTerms.RDF_META_TERMS.stream()));
      consideredSubjects.addAll(termIdsFilter.apply(RdfsMetaTerms.RDFS_META_TERMS.stream()));
      consideredSubjects.addAll(termIdsFilter.apply(OwlMetaTerms.OWL_META_TERMS.stream()));
      consideredSubjects.addAll(termIdsFilter.apply(LiteralConverter.xsdDatatypeNames.stream()));
    }
    return consideredSubjects;
  }

  public static Set<String> getInstanceNames(ClassNode node, TermDictionary dictionary) {
    // Looks each id up in the object role; ids mapping to the same string collapse into one entry.
    return node.getIds().stream().map(id -> dictionary.getTerm(id.longValue(), TripleRole.OBJECT).toString())
        .collect(Collectors.toSet());
  }

}
