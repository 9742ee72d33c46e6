/*
 * Combines Component, Described, Entity2 and Labelled into one type without adding members.
 */
package de.cybenix.semspect.server.core.model;

public interface ModelNode extends Component, Described, Entity2, Labelled {

}
