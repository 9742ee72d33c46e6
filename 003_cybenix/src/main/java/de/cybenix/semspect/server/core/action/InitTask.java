/*
 * Single-method contract for a task that returns no result.
 */
package de.cybenix.semspect.server.core.action;

public interface InitTask {

    void perform();
}
