package de.cybenix.index;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * An array of {@link LongArrayList}s, one per object value (implicit based on the array index). Each long value
 * packs a predicate value into its upper bits and a subject value into its lower {@link #pairBits} bits.
 */
public class LongArrayStore {

    public static int bufferSize = 24;
    /**
     * Low bits of each packed value hold the subject, which leaves 24 bits for the predicate. For
     * example, predicate 3 and subject 5 pack as (3L << 40) | 5. LongArrayIterator decodes with a
     * mask of this same width.
     */
    public static final int pairBits = 40;

    private LongArrayList[] arrays;

    public LongArrayStore(LongArrayList[] arrays) {
        this.arrays = arrays;
    }

    private LongArrayStore() {

    }

    /**
     * Read failures and an unknown class are both rethrown unchecked as IllegalStateException.
     */
    public static LongArrayStore load(String path) {
        try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(path))) {

            LongArrayStore loaded = new LongArrayStore();
            loaded.arrays = (LongArrayList[]) ois.readObject();
            return loaded;

        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the whole array with Java serialization. IO failures become IllegalStateException.
     */
    public void save(String path) {
        try {

            try(ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path))) {
                oos.writeObject(arrays);
            }

        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public LongArrayList[] getArrays() {
        return arrays;
    }
}
