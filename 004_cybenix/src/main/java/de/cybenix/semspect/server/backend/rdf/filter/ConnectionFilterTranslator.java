/*
 * Narrows filter translation to one connection target. Rewritten connection properties are
 * translated only when their target kind matches this translator's target. Plain property filters
 * are translated only by the RELATION translator. All other filter kinds keep the base
 * FilterTranslator behaviour through the inherited visit methods.
 */
package de.cybenix.semspect.server.backend.rdf.filter;

import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.RewrittenConnectionPropertyId;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterCondition;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyValueFilter;
import de.cybenix.semspect.store.filter.Conjunction;

import java.util.Optional;

public class ConnectionFilterTranslator extends FilterTranslator {

    /**
     * Target kind that decides which filters this translator turns into constraints.
     */
    private final ConnectionDossierPropertyId.Target target;

    public ConnectionFilterTranslator(DossierPropertyStore propertyStore, ConnectionDossierPropertyId.Target target) {
        super(propertyStore);
        this.target = target;
    }

    @Override
    public Optional<Conjunction> translateValue(PropertyValueFilter filter) {
        if(filter.getDefinition().getProperty() instanceof RewrittenConnectionPropertyId property){
            // A rewritten property aimed at another target yields an empty result, which
            // conjunction translation then drops.
            if(!target.equals(property.getTargetKind())) return Optional.empty();

            FilterCondition condition = filter.getCondition();
            Conjunction conjunction = translateCondition(filter.getDefinition(), condition).orElse(null);
            if (conjunction == null) return Optional.empty();
            return Optional.of(new Conjunction(conjunction));
        }

        // Non-rewritten value filters go straight to translateCondition, without the base class's
        // rewritten and IRI checks, and only for the RELATION target.
        if(target.equals(ConnectionDossierPropertyId.Target.RELATION)){
            Conjunction conjunction = translateCondition(filter.getDefinition(), filter.getCondition()).orElse(null);
            if (conjunction == null) return Optional.empty();
            return Optional.of(new Conjunction(conjunction));
        }

        return Optional.empty();

    }

    @Override
    public Object visitValue(PropertyValueFilter filter) {
        return translateValue(filter);
    }
}
