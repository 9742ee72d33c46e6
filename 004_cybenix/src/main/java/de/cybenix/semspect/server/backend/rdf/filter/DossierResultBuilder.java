/*
 * Builds a labeled entity for an identifier from four parts: a caption and a description chosen by
 * the label selector, an optional image URL from the database context, and the given types. The
 * conjunction overload first reduces the conjunction to atoms through the category labeler, then
 * delegates to the collection overload.
 */
package de.cybenix.semspect.server.backend.rdf.filter;

import de.cybenix.semspect.server.backend.rdf.DatabaseContext;
import de.cybenix.semspect.server.core.model.Concept;
import de.cybenix.semspect.server.core.model.EntityImpl;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.LabeledEntity;
import de.cybenix.semspect.server.core.model.selection.Conjunction;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class DossierResultBuilder {
    private final LabelSelector labelSelector;
    private final DatabaseContext rdfBackend;
    private final CategoryLabeler categoryLabeler;


    public DossierResultBuilder(DatabaseContext rdfBackend, LabelSelector labelSelector, CategoryLabeler categoryLabeler) {
        this.rdfBackend = rdfBackend;
        this.labelSelector = labelSelector;
        this.categoryLabeler = categoryLabeler;
    }

    /**
     * Copies the node type's concepts into a new list.
     */
    public static List<Concept> collectConcepts(FilteredNode node) {
        return new ArrayList<>(node.getNodeType().conjunction().getConcepts());
    }

    public LabeledEntity buildResult(Identifier identifier, Conjunction conjunction, List<Concept> types) {
        return this.buildResult(identifier, conjunction.atomsFor(categoryLabeler), types);
    }

    public LabeledEntity buildResult(Identifier identifier, Collection<Concept> concepts, List<Concept> types) {
        String url = identifier.asString();
        // Both suppliers are passed unevaluated: the first asks the backend's caption resolver for
        // the URL, and the second supplies an empty string.
        String label = labelSelector.selectCaption(
                url,
                concepts,
                types,
                () -> rdfBackend.getCaptionResolver().apply(url),
                () -> ""
        );

        // No types are offered for the description, and the URL itself is the supplied fallback
        // text.
        String description = labelSelector.selectDescription(
                url,
                concepts,
                List.of(),
                () -> url,
                () -> ""
        );

        Optional<String> imgUrl = rdfBackend.resolveImageUrl(url);
        // A missing image URL is stored as null.
        return new EntityImpl(identifier, label, description, imgUrl.orElse(null), types);
    }
}
