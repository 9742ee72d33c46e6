package de.cybenix.utils.collect;

/**
 * Exception that is thrown when an the collection is empty
 */
public class EmptyCollectionException extends RuntimeException {
    /**
     * The constructor is package-private; getSingle creates this exception from within the
     * package.
     */
    public EmptyCollectionException() {
        super("Empty Collection!");
    }
}
