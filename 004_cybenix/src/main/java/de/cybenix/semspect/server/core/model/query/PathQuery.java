/*
 * Query anchored on a single edge that gives the path followed.
 */
package de.cybenix.semspect.server.core.model.query;

import de.cybenix.semspect.server.core.model.graph.Edge;

public interface PathQuery extends Query2 {
  Edge getPath();
}
