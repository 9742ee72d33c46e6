/*
 * Static helpers that connect dossier definitions to the exploration store. They read English
 * rdfs:label and rdfs:comment literals and turn table entries into DescribedElement nodes.
 * Depending on the kind of QueryRef, they run a parsed SELECT query, a class-individuals lookup or
 * a CONSTRUCT predecessor query. Query objects come from QueryBuilder, and property IRIs for
 * definition levels come from PropertyIriResolver through resolveIri. The class holds no state, so
 * its methods can be called in any order.
 */
package de.cybenix.semspect.server.backend.rdf.dossier;

import de.cybenix.common.data.model.Position;
import de.cybenix.rdf.XsdLiterals;
import de.cybenix.semspect.server.backend.rdf.store.QueryBuilder;
import de.cybenix.semspect.server.core.exception.ConfigurationException;
import de.cybenix.semspect.server.core.service.dossier.category.CategoryService;
import de.cybenix.semspect.server.core.service.dossier.presentation.DossierPresenter;
import de.cybenix.semspect.server.core.model.Category;
import de.cybenix.semspect.server.core.model.DescribedElement;
import de.cybenix.semspect.server.core.model.FacetFactory;
import de.cybenix.semspect.server.core.model.query.ClassRef;
import de.cybenix.semspect.server.core.model.query.ConceptRef;
import de.cybenix.semspect.server.core.model.query.QueryRef;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionLevel;
import de.cybenix.semspect.store.query.model.ConstructQuery;
import de.cybenix.semspect.store.query.model.SelectQuery;
import de.cybenix.semspect.store.exploration.ExplorationManager;
import de.cybenix.semspect.store.exploration.view.center.Center;
import de.cybenix.semspect.store.exploration.view.center.Relation;
import de.cybenix.semspect.store.exploration.api.highlight.HighlightingMaps;
import de.cybenix.semspect.store.exploration.table.LanguageRangeBuilder;
import de.cybenix.semspect.store.exploration.table.TableEntry;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import org.apache.jena.vocabulary.RDFS;
import org.eclipse.collections.impl.map.mutable.UnifiedMap;
import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class ExplorationQueries {

    public static Optional<String> getLabel(ExplorationManager explorationManager, String iri) {
        return lookupLiteral(explorationManager, iri, RDFS.label.toString());
    }

    /**
     * Merges the outgoing and incoming highlight maps into one map with the same keys, so a key
     * present in both ends up with the union of both value sets. Values are copied into fresh
     * UnifiedSets, so the sets inside the input maps are not changed. The initial capacity is the
     * sum of both map sizes, which is an upper bound on the number of distinct keys.
     */
    public static Map<String, Set<String>> combineAdjacency(HighlightingMaps map) {
        UnifiedMap<String, Set<String>> unifiedMap = new UnifiedMap<>(map.getOutgoingHighlights().size() + map.getIncomingHighlights().size());

        map.getOutgoingHighlights().forEach((key, value) -> {
            Set<String> presentValue = unifiedMap.computeIfAbsent(key, k -> new UnifiedSet<>(value.size()));
            presentValue.addAll(value);
        });

        map.getIncomingHighlights().forEach((key, value) -> {
            Set<String> presentValue = unifiedMap.computeIfAbsent(key, k -> new UnifiedSet<>(value.size()));
            presentValue.addAll(value);
        });

        return unifiedMap;
    }

    public static Optional<String> getComment(ExplorationManager explorationManager, String iri) {
        return lookupLiteral(explorationManager, iri, RDFS.comment.toString());
    }

    /**
     * Asks the store for the annotation under an English language range of weight 1.0. When a set
     * comes back, only the first element in its iteration order is used, and it is post-processed
     * by XsdLiterals.unquoteToLastQuote before being returned. A missing annotation gives an empty
     * result.
     */
    public static Optional<String> lookupLiteral(ExplorationManager explorationManager, String iri, String property) {
        final LanguageRangeBuilder languageRangeBuilder = new LanguageRangeBuilder();
        languageRangeBuilder.addLanguage(Locale.ENGLISH, 1.0);

        Optional<TreeSet<String>> labels = explorationManager.getAnnotation(iri, property, languageRangeBuilder.build());
        if (labels.isPresent()) {
            String label = labels.get().iterator().next();
            label = XsdLiterals.unquoteToLastQuote(label);
            return Optional.of(label);
        } else {
            return Optional.empty();
        }
    }

    public static Optional<DefinitionLevel> findFirstIndividual(Collection<DefinitionLevel> levels) {
        return levels.stream().filter(l -> l.isIndividual()).findFirst();
    }

    /**
     * includeLabel reaches the visitor as its individual flag. When it is true, an individual
     * level resolves to the individual-IRI marker; when it is false, it yields empty. Every other
     * level resolves the same way either way.
     */
    public static Optional<String> resolveIri(DefinitionLevel level, boolean includeLabel, DossierPresenter resolver) {
        return level.accept(new PropertyIriResolver(includeLabel, resolver));
    }

    /**
     * There are three outcomes. With no property IRI, the node's own IRI is the text. If the entry
     * has no values for that property, the text is empty. Otherwise the values are joined by ", ",
     * so a list [a, b] becomes "a, b".
     */
    static String formatValues(String iri, @Nullable String propertyIri, Map<String, List<Comparable<?>>> explorationValues) {
        if (Objects.isNull(propertyIri)) {
            return iri;
        } else {
            if (!explorationValues.containsKey(propertyIri)) {
                return "";
            }

            return explorationValues.get(propertyIri).stream().map(Object::toString).collect(Collectors.joining(", "));
        }
    }

    /**
     * Evaluates the outgoing table entry for iri restricted to iriSet, then reads the label and
     * the comment from the same property-to-values map. A null labelIri or commentIri makes that
     * field fall back to the IRI itself.
     */
    static DescribedElement createNode(ExplorationManager explorationManager, String iri, @Nullable String labelIri, @Nullable String commentIri, List<Category> categories, Set<String> iriSet) {
        final boolean outgoing = true;
        TableEntry entry = explorationManager.evaluate(iri, iriSet, outgoing);
        String label = formatValues(iri, labelIri, entry.getPropertyToObjectListMap());
        String comment = formatValues(iri, commentIri, entry.getPropertyToObjectListMap());
        return new DescribedElement(FacetFactory.toId(iri), label, comment, categories);
    }

    /**
     * A ConceptRef is compiled into a SELECT query and executed. A ClassRef skips query building
     * and lists the individuals of its class IRI directly. Any other reference type is rejected
     * with IllegalArgumentException, and limit is passed through unchanged.
     */
    static Center buildQuery(QueryRef reference, ExplorationManager exploration, CategoryService categories, DossierPresenter labelResolver, int limit) {
        if (reference instanceof ConceptRef) {
            return exploration.executeParsed(toSelectQuery(reference, exploration, categories, labelResolver), limit);
        } else if (reference instanceof ClassRef) {
            return exploration.queryIndividuals(((ClassRef) reference).getConcept().getIri(), limit);
        } else {
            throw new IllegalArgumentException("Exploration node description class not supported: " + reference.getClass());
        }
    }

    /**
     * Only a ConceptRef can produce predecessors: the CONSTRUCT query from createPredecessorQuery
     * is run as a graph query that returns a Relation.
     */
    static Relation buildPredecessorQuery(QueryRef reference, ExplorationManager exploration, CategoryService categories, DossierPresenter labelResolver, int limit) {
        if (reference instanceof ConceptRef) {
            return exploration.executeGraphQuery(toConstructQuery(reference, exploration, categories, labelResolver), limit);
        }
        throw new IllegalArgumentException("Exploration node description class not supported for predecessor query: " + reference.getClass());
    }

    /**
     * True only when the reference has filters and at least one of them reports isFilter. Filters
     * that are present but all report isFilter as false count as no filter.
     */
    static boolean hasFilter(QueryRef reference) {
        if (!reference.hasFilters()) {
            return false;
        } else {
            return !reference.streamFilters().filter(f -> f.isFilter()).findAny().isEmpty();
        }
    }

    /**
     * Each call builds a new QueryBuilder, so no builder state is shared between queries.
     */
    public static SelectQuery toSelectQuery(QueryRef reference, ExplorationManager exploration, CategoryService categories, DossierPresenter labelResolver) {
        return new QueryBuilder(exploration, categories, labelResolver, reference).createQuery();
    }

    public static ConstructQuery toConstructQuery(QueryRef reference, ExplorationManager exploration, CategoryService categories, DossierPresenter labelResolver) {
        return new QueryBuilder(exploration, categories, labelResolver, reference).createPredecessorQuery();
    }

    /**
     * Maps a dossier target to a table position: right object to CENTER, relation to STATEMENT and
     * left object to PREDECESSOR. Any other constant fails as a configuration error.
     */
    public static Position toPosition(ConnectionDossierPropertyId.Target target) {
        switch (target) {
            case RIGHT_OBJECT:
                return Position.CENTER;
            case RELATION:
                return Position.STATEMENT;
            case LEFT_OBJECT:
                return Position.PREDECESSOR;
            default:
                throw new ConfigurationException(target);
        }
    }

}
