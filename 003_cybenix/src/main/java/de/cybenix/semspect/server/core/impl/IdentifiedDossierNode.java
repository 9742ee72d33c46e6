/*
 * A dossier node that carries only an Identifier, which it passes to AbstractIdentified; it adds
 * no behaviour of its own.
 */
package de.cybenix.semspect.server.core.impl;

import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierNode;

public class IdentifiedDossierNode extends AbstractIdentified implements DossierNode {
    public IdentifiedDossierNode(Identifier id) {
        super(id);
    }
}
