package de.cybenix.semspect.server.core.service.revision;

import java.util.OptionalLong;

/**
 * The revision counter and baseline of one user.
 */
public interface Counter {

    void setCounter(long value);

    void setBaseline(long revisionNo);

    OptionalLong getCounter();

    OptionalLong getBaseline();

    void addCounter(long value);
}
