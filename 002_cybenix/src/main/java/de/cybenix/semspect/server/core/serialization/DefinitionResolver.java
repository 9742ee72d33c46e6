/*
 * Walks dossier definition levels and property filters as one visitor and returns resolved copies.
 * Leaf definitions and value filters come back unchanged. Composite ones (DossierDefinition,
 * FilterGroup, DefinitionFilter, EntryFilter) are rebuilt around their recursively resolved
 * children. A ConnectedObjectDefinition is replaced by a definition built from a selector on the
 * left or right object of the dossier's pages. The side is taken from the mutable target field,
 * which resolveConnection sets. A connected object therefore resolves correctly only inside or
 * after a connection on the same resolver instance.
 */
package de.cybenix.semspect.server.core.serialization;

import de.cybenix.semspect.server.core.exception.ConfigurationException;
import de.cybenix.semspect.server.core.model.DossierElement;
import de.cybenix.semspect.server.core.model.category.CategoryRef;
import de.cybenix.semspect.server.core.model.dossier.definition.CategoryDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectedObjectDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId.Target;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionLevel;
import de.cybenix.semspect.server.core.model.dossier.definition.DefinitionVisitor;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.ElementDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.LabelDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.ObjectDefinition;
import de.cybenix.semspect.server.core.model.dossier.text.DossierText;
import de.cybenix.semspect.server.core.model.propertyfilter.DefinitionFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.EntryFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterGroup;
import de.cybenix.semspect.server.core.model.propertyfilter.FilterItem;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterVisitor;
import de.cybenix.semspect.server.core.model.propertyfilter.ValueFilter;
import de.cybenix.semspect.server.core.model.query.ConceptRef;
import de.cybenix.semspect.server.core.model.query.QueryRef;
import de.cybenix.semspect.server.core.model.query.RelationRef;
import de.cybenix.semspect.server.core.model.selector.Selector;
import de.cybenix.semspect.server.core.service.filter.ResolvedEntry;
import de.cybenix.semspect.server.core.service.schema.detail.CategoryDetailService;
import de.cybenix.semspect.server.core.service.schema.dossier.DossierPresenter;
import de.cybenix.semspect.server.core.service.search.SearchService;

import java.util.Collection;
import java.util.Set;
import java.util.stream.Collectors;

public class DefinitionResolver implements DefinitionVisitor, PropertyFilterVisitor {

    private final DossierText dossierModel;
    private final SearchService nodeFactory;
    private final CategoryDetailService relationResolver;
    private final DossierPresenter propertyIdResolver;
    /**
     * Side of the connection being resolved. It stays null until resolveConnection first runs and
     * is overwritten by every later connection.
     */
    private Target target;

    public DefinitionResolver(
            DossierText dossierModel,
            SearchService nodeFactory,
            CategoryDetailService relationResolver,
            DossierPresenter propertyIdResolver) {

        this.dossierModel = dossierModel;
        this.nodeFactory = nodeFactory;
        this.relationResolver = relationResolver;
        this.propertyIdResolver = propertyIdResolver;
    }

    public Set<DefinitionLevel> resolveAll(Collection<DefinitionLevel> levels) {

        // Results go into a Set, so input levels that resolve to equal values are kept once and
        // input order is lost.
        return levels.stream().map(this::resolve).collect(Collectors.toSet());
    }

    @Override
    public DefinitionLevel resolve(DefinitionLevel level) {

        return level.accept(this);
    }

    /**
     * This and the other identity overloads below return their input unchanged; those definition
     * types need no resolution.
     */
    @Override
    public DefinitionLevel resolveDefinition(ObjectDefinition instance) {

        return instance;
    }

    @Override
    public DefinitionLevel resolveDefinition(CategoryDefinition instance) {

        return instance;
    }

    @Override
    public DefinitionLevel resolveDefinition(ElementDefinition instance) {

        return instance;
    }

    @Override
    public DefinitionLevel resolveDefinition(LabelDefinition instance) {

        return instance;
    }

    @Override
    public DefinitionLevel resolveDefinition(ConnectedObjectDefinition instance) {

        // Reads target as set by resolveConnection. Any Target constant other than the two object
        // sides throws ConfigurationException, and a target that was never set makes the enum
        // switch throw NullPointerException.
        return switch (target) {
            case LEFT_OBJECT -> resolveExpandedObject(dossierModel.getPages().getLeftObject());
            case RIGHT_OBJECT -> resolveExpandedObject(dossierModel.getPages().getRightObject());
            default -> throw new ConfigurationException();
        };
    }

    private DefinitionLevel resolveExpandedObject(QueryRef expansionInformation) {

        final Selector<?> selector;

        // For a relation reference, the referenced relations are looked up and a node-list
        // selector is built over them; otherwise the selector is built from the concept's
        // identifier.
        if (expansionInformation.isRelationRef()) {
            final var relationRef = expansionInformation.castTo(RelationRef.class);
            final var relations = relationResolver.findRelations(relationRef.getRelations());
            selector = nodeFactory.select(CategoryRef.NODE_LIST, relations);
        } else {
            final var conceptRef = expansionInformation.castTo(ConceptRef.class);
            selector = nodeFactory.select(conceptRef.getConcept().getIdentifier());
        }

        return buildFromSelector(selector);
    }

    /**
     * Builds the definition level for the given selector.
     */
    private DefinitionLevel buildFromSelector(final Selector<?> selector) {

        // Each call gets a fresh builder bound to this resolver.
        return new DefinitionBuilder(this).buildDefinition(selector);
    }

    @Override
    public DefinitionLevel resolveDefinition(DossierElement instance) {

        return instance;
    }

    @Override
    public DefinitionLevel resolveConnection(ConnectionDossierPropertyId connectionDefinition) {

        // Target must be assigned before the filter is visited. Entries inside the filter may hold
        // a ConnectedObjectDefinition, and resolving one reads this field to pick the page side.
        target = propertyIdResolver.getTarget(connectionDefinition);

        return new ConnectionDefinition(connectionDefinition.getId(),
                                        propertyIdResolver.getTarget(connectionDefinition),
                                        propertyIdResolver
                                                .getFilter(connectionDefinition)
                                                .accept(this));
    }

    @Override
    public DefinitionLevel resolveDefinition(ConnectionDefinition instance) {

        return instance;
    }

    @Override
    public DefinitionLevel resolveDefinition(DossierDefinition instance) {

        // Every nested level goes back through this visitor, so connected objects at any depth are
        // resolved; collecting into a Set drops levels that resolve to equal values.
        final var levels = instance
                .getLevels()
                .stream()
                .map(level -> level.accept(this))
                .collect(Collectors.toSet());

        return new DossierDefinition(levels);
    }

    @Override
    public PropertyFilter resolvePropertyFilter(final PropertyFilter entry) {

        return entry.accept(this);
    }

    @Override
    public PropertyFilter resolveFilter(final ValueFilter filter) {

        return filter;
    }

    @Override
    public PropertyFilter resolveFilter(final FilterGroup entries) {

        // Builds a new group instead of changing the input. Each child is resolved and then cast
        // to FilterItem, with ConfigurationException as the failure supplier.
        final var result = new FilterGroup();
        entries.stream()
               .map(this::resolvePropertyFilter)
               .map(entry -> entry.castOrThrow(FilterItem.class, ConfigurationException::new))
               .forEach(result::add);

        return result;
    }

    @Override
    public DefinitionFilter resolveFilterItem(DefinitionFilter item) {

        // Only the entry's level is resolved. The original entry and the new definition are paired
        // in a ResolvedEntry, and the filter options are reused unchanged.
        final var originalEntry = item.getEntry();
        final var definition = resolve(originalEntry.getLevel());
        final var newEntry = new ResolvedEntry(originalEntry, definition);

        return new DefinitionFilter(newEntry, item.getOptions());
    }

    @Override
    public EntryFilter resolveFilter(final EntryFilter entry) {

        // Resolves each entry's level as in resolveFilterItem; collecting to a list keeps the
        // entries in their original order.
        final var resolvedEntries = entry
                .getEntries()
                .stream()
                .map(originalEntry -> {

                    final var definition = originalEntry.getLevel().accept(this);

                    return new ResolvedEntry(originalEntry, definition);
                })
                .collect(Collectors.toList());

        return new EntryFilter(resolvedEntries, entry.getOptions());
    }
}
