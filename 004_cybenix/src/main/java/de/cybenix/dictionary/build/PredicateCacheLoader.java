/*
 * Guava cache loader behind predicateCache: each cache miss resolves the IRI by calling findId
 * with the PREDICATE role on the dictionary it was built for.
 */
package de.cybenix.dictionary.build;

import com.google.common.cache.CacheLoader;

import de.cybenix.core.index.triples.TripleRole;

import javax.annotation.Nonnull;

class PredicateCacheLoader extends CacheLoader<String, Long> {

  final CompactDictionary dictionary;

  PredicateCacheLoader(CompactDictionary dictionary) {
    this.dictionary = dictionary;
  }

  @Nonnull
  @Override
  public Long load(@Nonnull String iri) {
    return dictionary.findId(iri, TripleRole.PREDICATE);
  }
}
