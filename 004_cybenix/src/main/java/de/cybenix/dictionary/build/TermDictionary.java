/*
 * Declares lookups from terms to numeric ids per triple role and back, counts per role group, a
 * total size and a literal test for ids.
 */
package de.cybenix.dictionary.build;

import de.cybenix.core.index.triples.TripleRole;

public interface TermDictionary {

  long getId(CharSequence term, TripleRole role);

  long getSharedAndSubjectCount();
  long getSharedCount();
  long getNumberOfObjects();
  long getPredicateCount();
  long getSize();

  CharSequence getTerm(long id, TripleRole role);

  boolean isLiteral(long id);
}
