package de.cybenix.semspect.store.persistence;

import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.TermDictionary;

public class IdMapper {

  // maps an id of one dictionary to the id of the same term in another dictionary
  public static long translate(TermDictionary from, TermDictionary to, long id, TripleRole role) {
    // The same role is used for both lookups, so an object id maps only to an object id.
    CharSequence term = from.getTerm(id, role);
    return to.getId(term,role);
  }

}
