/*
 * Marker type for InitTask implementations that initialize custom category definitions.
 */
package de.cybenix.semspect.server.core.action;

public interface CategoryInitAction extends InitTask{
}
