/*
 * Pairs an entry's own Identifier with a TopRelation and exposes that relation as the entry's
 * identifiable form.
 */
package de.cybenix.semspect.server.core.impl;

import de.cybenix.semspect.server.core.model.Identifiable;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.TopRelation;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;

public class DossierEntry implements DossierDefinition {
    private final Identifier id;
    private final TopRelation relation;

    public DossierEntry(Identifier id, TopRelation relation) {
        this.id = id;
        this.relation = relation;
    }

    @Override
    public Identifier getId() {
        return id;
    }

    public TopRelation getRelation() {
        return relation;
    }

    @Override
    public Identifiable asIdentifiable() {
        // Returns the relation rather than this entry, so comparisons made through asIdentifiable
        // use the relation's id, not the entry id.
        return this.getRelation();
    }
}
