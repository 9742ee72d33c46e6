/*
 * Fills missing subject-cache entries by resolving the string with findId as a SUBJECT, which
 * falls back to object sections and yields -1 when absent.
 */
package de.cybenix.dictionary;

import com.google.common.cache.CacheLoader;

import de.cybenix.core.model.triple.TripleComponent;

import javax.annotation.Nonnull;

class SubjectCacheLoader extends CacheLoader<String, Long> {
    final CompactDictionary dictionary;

    SubjectCacheLoader(CompactDictionary dictionary) {
        this.dictionary = dictionary;
    }

    @Override
    public @Nonnull Long load(@Nonnull String key) {
        return dictionary.findId(key, TripleComponent.SUBJECT);
    }
}
