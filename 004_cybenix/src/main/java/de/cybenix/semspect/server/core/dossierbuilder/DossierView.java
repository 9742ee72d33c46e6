/*
 * Marks a module as a dossier view and adds no members of its own.
 */
package de.cybenix.semspect.server.core.dossierbuilder;

import de.cybenix.semspect.server.core.component.Module;

public interface DossierView extends Module {
}
