/*
 * Holds an array of long lists and writes it to, or reads it from, a file with Java object
 * serialization. LongArrayIterator reads list i as the packed values of subject i + 1. Each value
 * packs a predicate above bit `shift` and an object below it. load and save wrap any I/O or class
 * failure in an IllegalStateException.
 */
package de.cybenix.index;

import it.unimi.dsi.fastutil.longs.LongArrayList;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class BitmapStore {

    public static int defaultBlockSize = 24;

    /**
     * Bit shift of the upper value packed into a long.
     */
    public static final int shift = Integer.SIZE + Long.BYTES;

    private LongArrayList[] data;

    public BitmapStore(LongArrayList[] data) {
        this.data = data;
    }

    private BitmapStore() {
    }

    public static BitmapStore load(String filename) {
        try (var file = new FileInputStream(filename);
             var input = new ObjectInputStream(file)) {
            var index = new BitmapStore();
            index.data = (LongArrayList[]) input.readObject();
            return index;
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public void save(String filename) {
        try (var output = new ObjectOutputStream(new FileOutputStream(filename))) {
            output.writeObject(data);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public LongArrayList[] getData() {
        return data;
    }
}
