package de.cybenix.semspect.server.core.render;

import de.cybenix.semspect.server.core.mapping.cells.SortedSlotValueFormatter;
import de.cybenix.semspect.server.core.mapping.cells.SortedValueFormatter;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.LabeledEntity;
import de.cybenix.semspect.server.core.model.dossier.DossierValues;
import de.cybenix.semspect.server.core.model.spec.DossierSpec;
import de.cybenix.semspect.server.core.service.Renderable;
import de.cybenix.semspect.server.core.registry.KeyMapper;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

/**
 * Interface for dossier rendering
 */
public interface DossierRenderer extends Renderable {

    /**
     * Returns the number of objects managed by this repository.
     *
     * @return object count
     */
    long getObjectCount();

    /**
     * Returns a stream of objects of the specified type.
     *
     * @param type the object type
     * @return stream of object
     */
    Stream<LabeledEntity> streamObjects(Concept type);

    List<Concept> findCategoriesOf(Identifier entity);

    /**
     * Empty when no label is known for the id.
     */
    Optional<String> findLabel(Identifier id);

    /**
     * Only the key mapper, dossier and dossier spec are read from the context.
     */
    default String renderLabel(RenderContext context) {
        return buildLabel(context.getKeyMapper(), context.getDossier(), context.getDossierSpec());
    }

    default String renderDescription(RenderContext context) {
        return buildDescription(context.getKeyMapper(), context.getDossier(), context.getDossierSpec());
    }

    /**
     * A new formatter is created on each call, so no formatting state carries over between
     * renders.
     */
    private String buildDescription(KeyMapper resolver, DossierValues dossier, DossierSpec<?> model) {
        return new SortedValueFormatter(dossier, resolver)
                .format(model);
    }

    private String buildLabel(KeyMapper resolver, DossierValues dossier, DossierSpec<?> model) {
        return new SortedSlotValueFormatter(dossier, resolver)
                .format(model);
    }
}
