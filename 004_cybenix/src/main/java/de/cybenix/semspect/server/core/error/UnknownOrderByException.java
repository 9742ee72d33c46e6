/*
 * Unchecked exception naming the unrecognized order-by value in its message.
 */
package de.cybenix.semspect.server.core.error;

public class UnknownOrderByException extends RuntimeException {

    public UnknownOrderByException(String orderByValue){
        super(String.format("Unknown order by value %s", orderByValue));
    }
}
