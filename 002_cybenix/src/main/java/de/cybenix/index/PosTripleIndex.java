/*
 * Wraps a TripleStore as a TripleIndex that accepts the patterns "???", "?P?" and "?PO" and passes
 * each accepted pattern straight to the store's iterate. save serializes the store itself and load
 * restores it. Both constructors rebuild the pattern set through init. iterate and match are the
 * same operation under two signatures.
 */
package de.cybenix.index;

import de.cybenix.rdf.bitmap.triples.Triple2;
import de.cybenix.rdf.bitmap.triples.TripleStore;
import de.cybenix.rdf.bitmap.triples.iteration.TripleIterator;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class PosTripleIndex implements TripleIndex {

    public static final String name = "posTriples";
    public static final byte subjectShift = Integer.SIZE;
    public static final byte objectShift = Integer.SIZE;

    private TripleStore index;
    private Set<String> supportedPatterns;

    PosTripleIndex(TripleStore index) {
        this.index = index;
        init();
    }

    private PosTripleIndex() {
        init();
    }

    /**
     * On an I/O or class failure the trace is printed and null is returned, so callers must check
     * the result for null.
     */
    public static PosTripleIndex load(String filename) {
        try (var input = new ObjectInputStream(new FileInputStream(filename))) {
            var index = new PosTripleIndex();
            index.index = (TripleStore) input.readObject();
            return index;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void init() {
        supportedPatterns = new UnifiedSet<>();
        supportedPatterns.add("???");
        supportedPatterns.add("?P?");
        supportedPatterns.add("?PO");
        supportedPatterns = Collections.unmodifiableSet(supportedPatterns);
    }

    /**
     * Sends a new pattern with three zero components directly to the store, without the supports
     * check that match applies.
     */
    public TripleIterator<Triple2> iterateAll() {
        return index.iterate(new Triple2(0L, 0L, 0L));
    }

    /**
     * Failures are only printed; the method returns normally either way.
     */
    public void save(String filename) {
        try (var output = new ObjectOutputStream(new FileOutputStream(filename))) {
            output.writeObject(index);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public TripleStore getIndex() {
        return index;
    }

    @Override
    public boolean supports(String pattern) {
        return supportedPatterns.contains(pattern);
    }

    /**
     * The check uses the string from Triple2.getPattern, so an unsupported shape fails with an
     * IllegalArgumentException before the store is touched.
     */
    public TripleIterator<Triple2> match(Triple2 pattern) {
        if (supports(pattern.getPattern())) {
            return index.iterate(pattern);
        } else {
            throw new IllegalArgumentException("Triple pattern " + pattern.getPattern() + " cannot be resolved on this index.");
        }
    }

    @Override
    public Iterator iterate(Triple2 pattern) {
        return match(pattern);
    }
}
