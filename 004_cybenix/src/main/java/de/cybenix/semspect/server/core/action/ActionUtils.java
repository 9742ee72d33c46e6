/*
 * Static helpers for the action classes. They turn dossier query items into EdgeQuery and
 * NodeQuery models, copy session settings into a SessionDTO, prune a saved tree state to the nodes
 * of a category, and compile text-filter conditions into regular expressions. Both query builders
 * follow the same order: resolve an optional sort column, pick or build the model, merge any
 * request property filter into the node's or edge's filter, and set the offset and limit range
 * last. No state is kept between calls.
 */
package de.cybenix.semspect.server.core.action;

import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.model.graph.Node2;
import de.cybenix.semspect.server.core.model.Identifier;
import de.cybenix.semspect.server.core.model.CategoryDefinition;
import de.cybenix.semspect.server.core.model.SessionDTO;
import de.cybenix.semspect.server.core.model.SessionSettings;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateExpansionDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.dossier.DossierFilter;
import de.cybenix.semspect.server.core.model.dossier.definition.ConnectionDossierPropertyId;
import de.cybenix.semspect.server.core.model.dossier.definition.ResourceDefinitionHolder;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierProperty;
import de.cybenix.semspect.server.core.model.dossier.definition.DossierPropertyDescriptor;
import de.cybenix.semspect.server.core.model.dossier.query.PlainDossierQuery;
import de.cybenix.semspect.server.core.model.dossier.query.DossierEntry;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.Edge;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.AndFilter;
import de.cybenix.semspect.server.core.model.propertyfilter.FlaggedFilterCondition;
import de.cybenix.semspect.server.core.model.spec.SingleSpec;
import de.cybenix.semspect.server.core.model.query.EdgeQuery;
import de.cybenix.semspect.server.core.model.query.EdgeQueryImpl;
import de.cybenix.semspect.server.core.model.query.PathQuery;
import de.cybenix.semspect.server.core.model.query.NodeQuery;
import de.cybenix.semspect.server.core.render.DossierRenderer;
import de.cybenix.semspect.server.core.dossierbuilder.DefinitionStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierPropertyStore;
import de.cybenix.semspect.server.core.dossierbuilder.DossierViewService;
import de.cybenix.semspect.server.core.views.ViewFactory;
import de.cybenix.semspect.server.core.support.PropertyFilterResolver;
import de.cybenix.semspect.server.core.support.PropertyFilterApplier;
import de.cybenix.semspect.server.core.support.ObjectPropertyResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.tinylog.Logger;

public class ActionUtils {

  /**
   * Filter field definitions by the given row category.
   *
   * @param definitions definitions to be filtered
   * @param dossierFilter category with the properties to use as filter
   * @param viewService store providing the properties of a definition
   * @return ids of field definitions matching the given row category
   */
  public static Set<DossierProperty> filterPropertyIds(final List<ResourceDefinitionHolder> definitions,
                                                  final DossierFilter dossierFilter,
                                                  final DossierViewService viewService) {
    // Each definition holder is expanded into its descriptors through the view service, and only
    // those the dossier filter contains are kept. Their properties go into a set, so a property
    // reached through several descriptors appears once. An empty definition list yields an empty
    // set.
    return definitions.stream()
        .flatMap(viewService::streamDefinitions)
        .filter(dossierFilter::containsDefinition)
        .map(DossierPropertyDescriptor::getProperty)
        .collect(Collectors.toSet());
  }

  /**
   * Builds the paged, optionally sorted query for the connection rows of the node at the end of
   * the item's tree-state path; that node must be a FilteredNode for the cast to succeed.
   */
  public static EdgeQuery buildConnectionModel(final PlainDossierQuery item,
                                                                final ViewFactory views,
                                                                final DefinitionStore definitions) {
    FilteredNode fn = item.getTreeStatePath().getNodeResult().castTo(FilteredNode.class);
    // The value spec is derived before any property filter override, so its node type and
    // forward-target check use the node as found on the path.
    final SingleSpec spec = fetchConnectionObjects(item, views, fn);
    // The sort column comes from the DefinitionStore here, while buildRelationModel uses the
    // DossierViewService. An empty identifier leaves the model unsorted.
    final Optional<DossierPropertyDescriptor> sortBy = item.getIdentifier().map(definitions::getOrCreateColumn);
    final EdgeQueryImpl model = new EdgeQueryImpl();
    if (sortBy.isPresent()) {
      final OrderByDirection direction = item.getDirection();

      Logger.debug("Ordering by {} in direction {}", sortBy.get(), direction);

      model.orderBy(sortBy.get(), direction);
    }

    if (!item.getPropertyFilter().isEmpty()) {
      Logger.debug("Found property filter to apply. Overwriting property filter");
      // The node's current filter is resolved into an AndFilter and the request's conditions are
      // applied onto it. The node is then replaced by a copy carrying the merged filter, and that
      // copy is what setEdgeNode receives.
      final AndFilter propertyFilter = PropertyFilterResolver.of(fn.getPropertyFilter()).applyTo();

      PropertyFilterApplier.of(propertyFilter, item.getPropertyFilter()).apply();
      fn = fn.withPropertyFilter(propertyFilter);
    }

    model.range(item.getOffset(), item.getLimit());
    return model
        .setEdgeNode(fn)
        .setValueSource(spec);
  }

  /**
   * Requests object ids from the view, plus predecessor counts only when the node has a first
   * forward target.
   */
  private static SingleSpec fetchConnectionObjects(PlainDossierQuery item,
                                                                      ViewFactory view,
                                                                      FilteredNode fn) {
    return view.createView(fn.getNodeType(),
            item.getDossierFilter(),
        fn.getFirstForwardTarget().isPresent()
            ? new String[]{"GET_OBJECT_ID", "GET_PREDECESSOR_COUNT"}
            : new String[]{"GET_OBJECT_ID"});
  }

  /**
   * Builds the path query for the relation behind a dossier entry. The relation's filtered
   * properties are resolved and extended with five default connection properties, and the edge's
   * property filter is merged and rewritten before the edge becomes the query path. Unlike
   * buildConnectionModel, the edge is changed in place.
   */
  public static PathQuery buildRelationModel(
      final DossierEntry item,
      final ViewFactory views,
      final DefinitionStore definitions,
      final DossierViewService viewService,
      final DossierRenderer dossierRenderer,
      final DossierPropertyStore dossierPropertyStore,
      final RouteName requestOrigin) {
    Logger.debug("Fetching relation details for {}", item);
    final Edge edge = item.getTargetRelation();
    final Set<DossierProperty> ids =
        ActionUtils.filterPropertyIds(
            Collections.singletonList(viewService.getDefinition(edge.getRelation())),
            item.getDossierFilter(),
            viewService);
    Logger.debug("Filtered properties of {} are {}", edge, ids);

    final Optional<DossierPropertyDescriptor> sortBy = item.getIdentifier().map(viewService::getOrCreateColumn);

    // Throws BadRequestException for any route other than the three connection details routes.
    final NodeQuery model = selectRelationModelFactory(item, requestOrigin);

    if (sortBy.isPresent()) {
      final OrderByDirection direction = item.getDirection();

      Logger.debug("Ordering by {} in direction {}", sortBy.get(), direction);

      model.orderBy(sortBy.get(), direction);
    }

    if (!item.getPropertyFilter().isEmpty()) {
      Logger.debug("Found property filter to apply. Overwriting property filter");
      // The merged filter replaces the edge's own, so the rewrite step below runs on the merged
      // filter rather than on the original.
      final AndFilter propertyFilter = PropertyFilterResolver.of(edge.getPropertyFilter()).applyTo();

      PropertyFilterApplier.of(propertyFilter, item.getPropertyFilter()).apply();
      edge.setPropertyFilter(propertyFilter);
    }
    final ObjectPropertyResolver propertyResolver =
        new ObjectPropertyResolver(
            item,
            views,
            dossierRenderer,
            dossierPropertyStore,
            definitions);

    // The resolver rewrites the edge's current filter, and the result is stored back on the edge.
    edge.setPropertyFilter(propertyResolver.visitRewritten(edge.getPropertyFilter()));

    // The set from resolveAll is extended in place, so defaults it already holds are not doubled.
    final Set<DossierProperty> properties =
        propertyResolver.resolveAll(ids);
    // add default set of relation properties
    addDefaultProperties(properties);

    model.range(item.getOffset(), item.getLimit());
    return model
        .setPath(edge)
        .setProperties(properties);
  }

  /**
   * Maps the request route to a NodeQuery factory. The query and CSV routes both build from the
   * dossier filter through different factories, while the plain details route uses the default and
   * ignores the filter.
   */
  private static NodeQuery selectRelationModelFactory(
      final DossierEntry item,
      final RouteName requestOrigin) {

    if (requestOrigin.equals(RouteName.GET_CONNECTION_DETAILS_QUERY)) {
      return NodeQuery.create(item.getDossierFilter());
    } else if (requestOrigin.equals(RouteName.GET_CONNECTION_DETAILS_CSV)) {
      return NodeQuery.createFrom(item.getDossierFilter());
    } else if (requestOrigin.equals(RouteName.GET_CONNECTION_DETAILS))  {
      return NodeQuery.createDefault();
    }

    throw new BadRequestException("Not supported for route: " + requestOrigin);

  }

  private static void addDefaultProperties(final Set<DossierProperty> properties) {
    Stream.of(
        ConnectionDossierPropertyId.LEFT_OBJECT,
        ConnectionDossierPropertyId.LEFT_LABEL_OBJECT,
        ConnectionDossierPropertyId.RIGHT_OBJECT,
        ConnectionDossierPropertyId.RIGHT_LABEL_OBJECT,
        ConnectionDossierPropertyId.RELATION)
        .forEach(properties::add);
  }

  /**
   * Copies five session settings into a new DTO, with the session id in its string form.
   */
  static SessionDTO toSessionDTO(final SessionSettings session) {
    return new SessionDTO()
        .setSessionId(session.getSessionId().asString())
        .setSessionTimeout(session.getSessionTimeout())
        .setWarnBeforeSessionTimeout(session.getWarnBeforeSessionTimeout())
        .setSessionIsSticky(session.isSessionSticky())
        .setSessionExpiresInSeconds(session.getSessionExpiresInSeconds());
  }

  /**
   * Collects the string ids of every descendant of the category and prunes the DTO's tree state to
   * them. The request is rejected when the root node itself is not among those ids. Because
   * pruneTreeState changes the node it is given, a passing call also leaves that state pruned.
   */
  static void validateRootNode(final CategoryDefinition definition) {
    if (pruneTreeState(
        definition.getDto().getState(),
        definition.toCategory().getDescendants()
            .map(Node2::getIdentifier)
            .map(Identifier::asString)
            .collect(Collectors.toSet())).isEmpty()) {
      throw new BadRequestException("Root not contained in relevant ids");
    }
  }

  /**
   * Recursively keeps only nodes whose id is in the set, changing the given nodes in place. A
   * missing node drops its whole subtree, even descendants that are in the set. For example, with
   * root A expanding to B, B expanding to C, and the set {A, C}, B is dropped together with C, and
   * A comes back with no expansions.
   */
  static Optional<TreeStateNodeDTO> pruneTreeState(final TreeStateNodeDTO state,
                                                   final Set<String> availableProperties) {
    if (!availableProperties.contains(state.getId())) {
      return Optional.empty();
    }

    final List<TreeStateExpansionDTO> expansions = new ArrayList<>();
    // Surviving expansion objects are reused with their target replaced, and the rebuilt list
    // keeps their original order.
    for (final TreeStateExpansionDTO expansion : state.getExpansions()) {
      final Optional<TreeStateNodeDTO> pruned = pruneTreeState(expansion.getTarget(), availableProperties);
      if (pruned.isPresent()) {
        expansion.setTarget(pruned.get());
        expansions.add(expansion);
      }
    }

    state.setExpansions(expansions);
    return Optional.of(state);
  }

  /**
   * Builds a regex from the condition's value and three flags. For the value "a.b" with regular
   * expressions off, whole word on and match case off, the result is "(?i)\b\Qa.b\E\b", so the dot
   * matches only itself.
   */
  public static Pattern compilePattern(final FlaggedFilterCondition condition) {
    final String startingPoint = condition.getValue();
    final String builtRegex;
    // A raw expression is wrapped in a group so that an alternation such as "x|y" stays inside the
    // word boundaries added below.
    if (condition.isUseRegularExpression()) {
      //  no string quoting
      builtRegex = "(" + startingPoint + ")";
    } else {
      builtRegex = Pattern.quote(startingPoint);
    }

    String boundedRegex;
    if (condition.isMatchWholeWord()) {
      // whole word
      boundedRegex = "\\b" + builtRegex + "\\b";
    } else {
      boundedRegex = builtRegex;
    }

    String finalRegex;
    // Without the UNICODE_CASE flag, the inline (?i) flag makes Java fold only ASCII letters.
    if (!condition.isMatchCase()) {
      // case insensitive
      finalRegex = "(?i)" + boundedRegex;
    } else {
      finalRegex = boundedRegex;
    }

    // An invalid raw expression makes Pattern.compile throw PatternSyntaxException to the caller.
    return Pattern.compile(finalRegex);
  }
}
