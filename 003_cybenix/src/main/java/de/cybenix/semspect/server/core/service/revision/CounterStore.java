/*
 * Declares per-user counter and baseline values, a bulk increment of counters, and a Counter view
 * bound to one user.
 */
package de.cybenix.semspect.server.core.service.revision;

import de.cybenix.semspect.server.core.model.UserIdentifier;

import java.util.OptionalLong;

public interface CounterStore {

    void setCounter(UserIdentifier userId, long value);

    void setBaseline(UserIdentifier userId, long revisionNo);

    void incrementAll(long val);

    OptionalLong getCounter(UserIdentifier userId);

    OptionalLong getBaseline(UserIdentifier userId);

    Counter counterFor(UserIdentifier userId);
}
