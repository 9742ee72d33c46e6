package de.cybenix.utils.collect;

/**
 * Exception that is thrown when an element was expected to be unique and there are multiple
 */
public class MultipleElementsException extends RuntimeException {
    /**
     * Thrown by getSingle when the collection holds more than one element.
     */
    public MultipleElementsException() {
        super("Multiple Elements found ");
    }
}
