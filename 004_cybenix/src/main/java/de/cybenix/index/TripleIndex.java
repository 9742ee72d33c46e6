package de.cybenix.index;

import de.cybenix.core.index.triples.BitmapTriples;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

/**
 * A triple index held in memory that serves triple requests for a fixed set of patterns.
 */
public class TripleIndex implements TripleIndex2 {

    public static final String name = "posTriples";
    /**
     * Both widths are 32, the bit size of an int.
     */
    public static final byte keyBits = Integer.BYTES * 8;
    public static final byte valueBits = Integer.BYTES * 8;

    private BitmapTriples index;

    private Set<String> supportedPatterns;

    TripleIndex(BitmapTriples index) {
        this.index = index;
        init();
    }

    /**
     * Used by load. init must still run here, because only the BitmapTriples are written to the
     * file, not supportedPatterns.
     */
    private TripleIndex() {
        init();
    }

    /**
     * Returns null after printing the stack trace when the file cannot be read or holds another
     * class, so callers must check the result.
     */
    public static TripleIndex load(String path) {
        try (FileInputStream fis = new FileInputStream(path);
             ObjectInputStream ois = new ObjectInputStream(fis)) {

            TripleIndex loaded = new TripleIndex();
            loaded.index = (BitmapTriples) ois.readObject();
            return loaded;

        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The only patterns query accepts. The set is made unmodifiable once it is filled.
     */
    private void init() {
        supportedPatterns = new UnifiedSet<>();
        supportedPatterns.add("???");
        supportedPatterns.add("?P?");
        supportedPatterns.add("?PO");
        supportedPatterns = Collections.unmodifiableSet(supportedPatterns);
    }

    /**
     * Queries the all-zero pattern on the BitmapTriples directly, without the hasPattern check
     * that query applies.
     */
    public SizedTripleIterator<IdTriple> allTriples() {
        return index.matches(new IdTriple(0, 0, 0));
    }

    /**
     * IO failures are printed, not rethrown.
     */
    public void save(String path) {
        try (ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(path))) {

            oos.writeObject(index);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public BitmapTriples getIndex() {
        return index;
    }

    @Override
    public boolean hasPattern(String pattern) {
        return supportedPatterns.contains(pattern);
    }

    /**
     * Tries to resolve a specific triple pattern of the form {@code [<subject> | ?s] [<predicate> | ?p] [<object>| ?o]}
     *
     * @param pattern the triple pattern to resolve
     * @return the iterator to process triple pattern matches
     * @throws IllegalArgumentException if the triple pattern cannot be resolved
     */
    public SizedTripleIterator<IdTriple> query(IdTriple pattern) {
        // The pattern string must equal a supported pattern exactly, not just share a prefix.
        if (hasPattern(pattern.toPattern())) {
            return index.matches(pattern);
        } else {
            throw new IllegalArgumentException("Triple pattern " + pattern.toPattern() + " cannot be resolved on this index.");
        }
    }

    @Override
    public Iterator match(IdTriple pattern) {
        return query(pattern);
    }
}
