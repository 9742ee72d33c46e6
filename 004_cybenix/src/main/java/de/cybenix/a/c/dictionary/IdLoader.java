package de.cybenix.a.c.dictionary;

import com.google.common.cache.CacheLoader;

import javax.annotation.Nonnull;

class IdLoader extends CacheLoader<String, Long> {

    final LayeredDictionary owner;

    IdLoader(LayeredDictionary owner) {
        this.owner = owner;
    }

    @Nonnull
    public Long loadId(@Nonnull String key) {
        long result = owner.lookup(key);
        long id = result;
        // 0 means the term is in no layer. It is then added to pending, the dictionary is marked
        // unsorted, and the pending id, counted after the block entries, is what gets cached.
        if (result == 0L) {
            owner.valid = false;
            id = owner.blockEntryCount() + owner.pending.indexOf(key);
        }
        return id;
    }

    @Nonnull
    @Override
    public Long load(@Nonnull String key) {
        // The cache calls this on a miss.
        return loadId(key);
    }
}
