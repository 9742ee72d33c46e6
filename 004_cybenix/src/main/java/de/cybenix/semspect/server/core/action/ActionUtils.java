package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.context.Route;
import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.model.CategoryElement;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.SavedExploration;
import de.cybenix.semspect.server.core.model.SessionDTO;
import de.cybenix.semspect.server.core.model.SessionSettings;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateExpansionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.dossier.RowCategory;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierDefinition;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.PropertyDefinition;
import de.cybenix.semspect.server.core.model.dossier.item.ConnectionDossierItem;
import de.cybenix.semspect.server.core.model.dossier.item.RelationDossierItem;
import de.cybenix.semspect.server.core.model.function.ConnectionFunction;
import de.cybenix.semspect.server.core.model.function.RelationFunction;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilterCondition;
import de.cybenix.semspect.server.core.model.query.Query;
import de.cybenix.semspect.server.core.model.request.ConnectionRequest;
import de.cybenix.semspect.server.core.model.request.ConnectionRequestBuilder;
import de.cybenix.semspect.server.core.model.request.RelationRequest;
import de.cybenix.semspect.server.core.model.request.RelationRequestBuilder;
import de.cybenix.semspect.server.core.store.dossier.category.CategoryFactory;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.store.dossier.definition.PredecessorStore;
import de.cybenix.semspect.server.core.store.dossier.definition.RelationDefinitionStore;
import de.cybenix.semspect.server.core.store.query.QueryFactory;
import de.cybenix.semspect.server.core.support.PropertyFilterBuilder;
import de.cybenix.semspect.server.core.support.PropertyFilterUtils;
import de.cybenix.semspect.server.core.support.RelationDetailsResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.tinylog.Logger;

/**
 * Static helpers that turn dossier items into store requests, plus tree state pruning and filter
 * pattern building.
 */
public class ActionUtils {

  /**
   * Filter field definitions by the given row category.
   *
   * @param definitions definitions to be filtered
   * @param category    category with the properties to use as filter
   * @param viewService store providing the properties of a definition
   * @return ids of field definitions matching the given row category
   */
  public static Set<DossierPropertyId> filterPropertyIds(final List<DossierDefinition> definitions,
                                                  final RowCategory category,
                                                  final RelationDefinitionStore viewService) {
    // The result is a set, so a property found in several definitions is listed once; an empty
    // list gives an empty set.
    return definitions.stream()
        .flatMap(viewService::getProperties)
        .filter(category::contains)
        .map(PropertyDefinition::getId)
        .collect(Collectors.toSet());
  }

  /**
   * Builds the request for a connection item. The item's property filters are merged into its
   * ConnectionFunction in place, so the item is changed too.
   */
  public static ConnectionRequest buildConnectionModel(final ConnectionDossierItem item,
                                                                final QueryFactory views,
                                                                final DefinitionStore definitions) {
    final ConnectionFunction fn = item.getNode().getFunctions().get(ConnectionFunction.class);
    final Query<?> spec = fetchConnectionObjects(item, views, fn);
    final Optional<PropertyDefinition> sortBy = item.getOrderBy().map(definitions::getPropertyDefinition);
    final ConnectionRequestBuilder model = new ConnectionRequestBuilder();
    // No order is set when the item has no orderBy.
    if (sortBy.isPresent()) {
      final OrderByDirection direction = item.getOrderDirection();

      Logger.debug("Ordering by {} in direction {}", sortBy.get(), direction);

      model.orderBy(sortBy.get(), direction);
    }

    if (!item.getPropertyFilters().isEmpty()) {
      Logger.debug("Found property filter to apply. Overwriting property filter");
      // The new filter starts from the function's current filter and the item's conditions are
      // applied on top of it.
      final PropertyFilter flt = PropertyFilterBuilder.of(fn.getPropertyFilter()).build();

      PropertyFilterUtils.applyTo(flt, item.getPropertyFilters()).finish();
      fn.setPropertyFilter(flt);
    }

    return model
        .withFunction(fn)
        .page(item.getOffset(), item.getLimit())
        .build(spec);
  }

  /**
   * Requests the predecessor count column only when the function has a predecessor function.
   */
  private static Query<?> fetchConnectionObjects(ConnectionDossierItem item,
                                                                      QueryFactory view,
                                                                      ConnectionFunction fn) {
    final Query<?> spec =
        view.createQuery(fn.getTargetCategory(),
            item.getCategory(),
        fn.getPredecessorFunction().isPresent()
            ? new String[]{"GET_OBJECT_ID", "GET_PREDECESSOR_COUNT"}
            : new String[]{"GET_OBJECT_ID"});
    return spec;
  }

  /**
   * Builds the request for a relation item: properties are restricted to the row category, the
   * filter is resolved, and the fixed connection columns are added.
   */
  public static RelationRequest buildRelationModel(
      final RelationDossierItem item,
      final QueryFactory views,
      final DefinitionStore definitions,
      final RelationDefinitionStore viewService,
      final CategoryFactory mutableCategoryCreator,
      final PredecessorStore predecessorRepository,
      final Route requestOrigin) {
    Logger.debug("Fetching relation details for {}", item);
    final RelationFunction fn = item.getRelation();
    final Set<DossierPropertyId> ids =
        ActionUtils.filterPropertyIds(
            Collections.singletonList((DossierDefinition) viewService.getDefinition(fn.getRelationId())),
            item.getCategory(),
            viewService);
    Logger.debug("Filtered properties of {} are {}", fn, ids);

    final Optional<PropertyDefinition> sortBy = item.getOrderBy().map(viewService::getPropertyDefinition);

    // Throws BadRequestException for any route other than the three connection details routes.
    final RelationRequestBuilder model = selectRelationModelFactory(item, requestOrigin);

    if (sortBy.isPresent()) {
      final OrderByDirection direction = item.getOrderDirection();

      Logger.debug("Ordering by {} in direction {}", sortBy.get(), direction);

      model.orderBy(sortBy.get(), direction);
    }

    if (!item.getPropertyFilters().isEmpty()) {
      Logger.debug("Found property filter to apply. Overwriting property filter");
      final PropertyFilter flt = PropertyFilterBuilder.of(fn.getPropertyFilter()).build();

      PropertyFilterUtils.applyTo(flt, item.getPropertyFilters()).finish();
      fn.setPropertyFilter(flt);
    }
    final RelationDetailsResolver dossierEntry =
        new RelationDetailsResolver(
            item,
            views,
            mutableCategoryCreator,
            predecessorRepository,
            definitions);

    // Runs after the item's filters are merged, so the resolver sees the combined filter.
    fn.setPropertyFilter(dossierEntry.resolveFilter(fn.getPropertyFilter()));

    final Set<DossierPropertyId> finalId =
        dossierEntry.resolveProperties(ids);
    // add default set of relation properties
    addDefaultProperties(finalId);

    return model
        .withFunction(fn)
        .page(item.getOffset(), item.getLimit())
        .build(finalId);
  }

  private static RelationRequestBuilder selectRelationModelFactory(
      final RelationDossierItem item,
      final Route requestOrigin) {

    // The query and CSV builders are scoped to the item's category; the plain details route uses
    // an unscoped builder.
    if (requestOrigin.equals(Route.GET_CONNECTION_DETAILS_QUERY)) {
      return RelationRequestBuilder.forQuery(item.getCategory());
    } else if (requestOrigin.equals(Route.GET_CONNECTION_DETAILS_CSV)) {
      return RelationRequestBuilder.forCsv(item.getCategory());
    } else if (requestOrigin.equals(Route.GET_CONNECTION_DETAILS))  {
      return RelationRequestBuilder.create();
    }

    throw new BadRequestException("Not supported for route: " + requestOrigin);

  }

  private static void addDefaultProperties(final Set<DossierPropertyId> finalId) {
    Stream.of(
        ConnectionDossierPropertyId.LEFT_OBJECT,
        ConnectionDossierPropertyId.LEFT_LABEL_OBJECT,
        ConnectionDossierPropertyId.RIGHT_OBJECT,
        ConnectionDossierPropertyId.RIGHT_LABEL_OBJECT,
        ConnectionDossierPropertyId.RELATION)
        .forEach(finalId::add);
  }

  static SessionDTO toSessionDTO(final SessionSettings session) {
    return new SessionDTO()
        .setSessionId(session.getSessionId().asString())
        .setSessionTimeout(session.getSessionTimeout())
        .setWarnBeforeSessionTimeout(session.getWarnBeforeSessionTimeout())
        .setSessionIsSticky(session.isSessionSticky())
        .setSessionExpiresInSeconds(session.getSessionExpiresInSeconds());
  }

  /**
   * Rejects an exploration whose root state node is not a child of its category. The state tree is
   * pruned in place as a side effect.
   */
  static void validateRootNode(final SavedExploration fn) {
    if (pruneTreeState(
        fn.getDto().getState(),
        fn.toCategory().getChildren()
            .map(CategoryElement::getIdentifier)
            .map(Identifier::asString)
            .collect(Collectors.toSet())).isEmpty()) {
      throw new BadRequestException("Root not contained in relevant ids");
    }
  }

  /**
   * Keeps a node only if its id is in availableProperties, recursively. A dropped node takes its
   * whole subtree with it. Example: root A expands to B (available) and C (not), C expands to D
   * (available); the result is A with only B, and D is lost with C. The passed tree is changed in
   * place.
   */
  static Optional<TreeStateNodeDTO> pruneTreeState(final TreeStateNodeDTO state,
                                                   final Set<String> availableProperties) {
    // An unavailable root gives empty, and validateRootNode relies on this.
    if (!availableProperties.contains(state.getId())) {
      return Optional.empty();
    }

    final List<TreeStateExpansionDTO> expansions = new ArrayList<>();
    for (final TreeStateExpansionDTO expansion : state.getExpansions()) {
      final Optional<TreeStateNodeDTO> pruned = pruneTreeState(expansion.getTarget(), availableProperties);
      if (pruned.isPresent()) {
        expansion.setTarget(pruned.get());
        expansions.add(expansion);
      }
    }

    // Replaced with the kept list, so removed expansions are gone from the caller's tree as well.
    state.setExpansions(expansions);
    return Optional.of(state);
  }

  /**
   * Builds the match pattern for a filter condition. Example: value "a.b", not regex, whole word,
   * case insensitive gives "(?i)\b\Qa.b\E\b". An invalid regex value throws
   * PatternSyntaxException.
   */
  public static Pattern compilePattern(final PropertyFilterCondition condition) {
    final String startingPoint = condition.getValue();
    final String builtRegex;
    if (condition.isRegex()) {
      //  no string quoting
      builtRegex = "(" + startingPoint + ")";
    } else {
      // Plain text is quoted, so characters like "." match literally.
      builtRegex = Pattern.quote(startingPoint);
    }

    String nextIteration;
    if (condition.isWholeWord()) {
      // whole word
      nextIteration = "\\b" + builtRegex + "\\b";
    } else {
      nextIteration = builtRegex;
    }

    String penultimateIteration;
    if (!condition.isCaseSensitive()) {
      // case insensitive
      penultimateIteration = "(?i)" + nextIteration;
    } else {
      penultimateIteration = nextIteration;
    }

    return Pattern.compile(penultimateIteration);
  }
}
