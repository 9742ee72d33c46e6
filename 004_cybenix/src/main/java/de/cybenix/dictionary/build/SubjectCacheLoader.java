/*
 * Guava cache loader behind subjectCache: each miss calls findId with the SUBJECT role, so shared
 * and subject sections are searched before IRI objects and literals.
 */
package de.cybenix.dictionary.build;

import com.google.common.cache.CacheLoader;

import de.cybenix.core.index.triples.TripleRole;

import javax.annotation.Nonnull;

class SubjectCacheLoader extends CacheLoader<String, Long> {

  final CompactDictionary dictionary;

  SubjectCacheLoader(CompactDictionary dictionary) {
    this.dictionary = dictionary;
  }

  @Nonnull
  @Override
  public Long load(@Nonnull String iri) {
    return dictionary.findId(iri, TripleRole.SUBJECT);
  }
}
