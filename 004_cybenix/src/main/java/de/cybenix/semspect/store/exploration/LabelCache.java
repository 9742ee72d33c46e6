/*
 * Maps entity ids to the dictionary id of their rdfs:label object and turns ids into display
 * strings. The map is filled by scanning the store's label triples into a RangeValueMap, and is
 * saved and loaded with Kryo. The dictionary is not serialized, so load attaches the dictionary
 * passed to it after reading, and an instance must come from the constructor or from load before
 * getLabel is used.
 */
package de.cybenix.semspect.store.exploration;

import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.build.TripleStore;
import de.cybenix.util.BitMath;
import de.cybenix.index.posting.RangeValueMap;
import de.cybenix.serialization.kryo.KryoFileIO;
import de.cybenix.semspect.store.persistence.KryoConfig;

import java.io.Serializable;
import java.nio.file.Path;
import java.util.Iterator;

import org.github.jamm.Unmetered;

public class LabelCache implements Serializable {
    public static final String LABEL_MANAGER_KEY = "labelManager";

    private RangeValueMap labelIndex;
    @Unmetered
    private transient CompactDictionary dictionary;

    public LabelCache(TripleStore store) {
        this.dictionary = store.getDictionary();
        // Keys span from the lowest subject id up to the highest shared id. Values are label ids,
        // so the bit length of the dictionary's maximum id is enough to hold any of them.
        long minKey = dictionary.getSubjectRange().lowerEndpoint();
        long maxKey = dictionary.getSharedIdRange().upperEndpoint();
        this.labelIndex = new RangeValueMap(minKey, maxKey, BitMath.bitLength(dictionary.getMaxId()));
        buildLabels(store);
    }

    @SuppressWarnings("unused") // Kryo
    private LabelCache() {

    }

    public static LabelCache load(Path path, CompactDictionary dictionary) {
        LabelCache labelManager = (LabelCache) KryoFileIO.readOne(KryoConfig.createKryo(), path);
        // Without this, every getLabel call on a loaded instance would fail on the missing
        // dictionary.
        labelManager.dictionary = dictionary;
        return labelManager;
    }

    public void save(Path path) {
        KryoFileIO.writeOne(KryoConfig.createKryo(), path, this);
    }

    private void buildLabels(TripleStore store) {
        long labelId = store.getDictionary().findId("http://www.w3.org/2000/01/rdf-schema#label", TripleRole.PREDICATE);
        Iterator<IdTriple> labelTriples = store.matchingTriplesReverse(new IdTriple(0L, labelId, 0L));
        while (labelTriples.hasNext()) {
            IdTriple labelTriple = labelTriples.next();
            labelIndex.put(labelTriple.getSubject(), labelTriple.getObject());
        }
        labelIndex.finish();
    }

    public RangeValueMap getLabelIndex() {
        return labelIndex;
    }


    /**
     * An id outside the key range falls back to the entity's own string.
     * So does an id whose stored label id is not positive.
     */
    public String getLabel(long entityId) {
        if (entityId < labelIndex.getMinKey() || entityId > labelIndex.getMaxKey()) {
            return dictionary.getObjectString(entityId).toString();
        }

        long labelId = labelIndex.get(entityId);
        if (labelId > 0) {
            return dictionary.getObjectString(labelId).toString();
        } else {
            return dictionary.getObjectString(entityId).toString();
        }
    }
}
