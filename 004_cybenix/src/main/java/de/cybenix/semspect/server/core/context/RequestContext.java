package de.cybenix.semspect.server.core.context;

import de.cybenix.semspect.server.core.versioning.RevisionTracker;

/**
 * The services of one request. AbstractServiceContext builds the session-dependent ones; the
 * backend context supplies the rest.
 */
public interface RequestContext {

    RevisionTracker revisionTracker();
}
