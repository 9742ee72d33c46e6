/*
 * Builds dossier requests from raw request parameters. Every public method ends in configureQuery,
 * which resolves the subject node from the client's tree state and converts the string parameters
 * into model values. It then fills either a fresh DossierBuilder, returned as Dossier, or a fresh
 * DossierQueryImpl, returned as DossierQuery. Methods without an id list pass an empty list, which
 * becomes an accept-all definition filter; a non-empty id list is resolved name by name through
 * the definition store. Property filter DTOs are handed to PropertyFilterMapper, and each call
 * configures a new builder instance.
 */
package de.cybenix.semspect.server.core.factory;

import de.cybenix.semspect.server.core.exception.BadRequestException;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.ObjectType;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.model.dossier.DefinitionFilter;
import de.cybenix.semspect.server.core.model.dossier.DefinitionListFilter;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.dossier.query.AbstractDossierQuery;
import de.cybenix.semspect.server.core.model.dossier.query.Dossier;
import de.cybenix.semspect.server.core.model.dossier.query.DossierBuilder;
import de.cybenix.semspect.server.core.model.dossier.query.DossierQuery;
import de.cybenix.semspect.server.core.model.dossier.query.DossierQueryImpl;
import de.cybenix.semspect.server.core.model.tree.TreeNode;
import de.cybenix.semspect.server.core.model.treestate.TreeStateMapper;
import de.cybenix.semspect.server.core.dossier.cache.DefinitionStore;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class DossierQueryFactory {
    /**
     * Turns the client's tree-state DTO into a node tree in which the subject node id is looked
     * up.
     */
    private final TreeStateMapper nodeTree;
    private final PropertyFilterMapper filterMapper;
    /**
     * Resolves the names in an id list into the definitions handed to a DefinitionListFilter.
     */
    private final DefinitionStore<?, ?> definitionLookup;

    DossierQueryFactory(TreeStateMapper nodeTree, PropertyFilterMapper filterMapper, DefinitionStore<?, ?> definitionLookup) {

        this.nodeTree = nodeTree;
        this.filterMapper = filterMapper;
        this.definitionLookup = definitionLookup;
    }

    /**
     * Dossier over all objects of the subject node, because the empty id list makes the definition
     * filter accept everything.
     */
    public Dossier createDossier(
            String subject,
            String type,
            long offset,
            long limit,
            String anchor,
            String orderDirection,
            TreeStateNodeDTO tree,
            List<AbstractFilterDTO> filters) {
        return this
                .configureQuery(
                        new DossierBuilder(),
                        subject,
                        type,
                        offset,
                        limit,
                        anchor,
                        orderDirection,
                        Collections.emptyList(),
                        tree,
                        filters);
    }

    /**
     * Delegates unchanged to createSelectedDossier, so both give the same result for the same
     * arguments.
     */
    public Dossier createDossierFor(
            String subject,
            String type,
            long offset,
            long limit,
            String anchor,
            String orderDirection,
            List<String> ids,
            TreeStateNodeDTO tree,
            List<AbstractFilterDTO> filters) {
        return this.createSelectedDossier(
                subject,
                type,
                offset,
                limit,
                anchor,
                orderDirection,
                ids,
                tree,
                filters);
    }

    /**
     * Dossier restricted to the given ids. An empty list behaves like createDossier, since
     * toConditionSet then returns the accept-all filter.
     */
    public Dossier createSelectedDossier(
            String subject,
            String type,
            long offset,
            long limit,
            String anchor,
            String orderDirection,
            List<String> ids,
            TreeStateNodeDTO tree,
            List<AbstractFilterDTO> filters) {
        return this
                .configureQuery(
                        new DossierBuilder(),
                        subject,
                        type,
                        offset,
                        limit,
                        anchor,
                        orderDirection,
                        ids,
                        tree,
                        filters);
    }

    /**
     * Same configuration as createDossier, but it fills a DossierQueryImpl and returns it as
     * DossierQuery.
     */
    public DossierQuery createDossierQuery(
            String subject,
            String type,
            long offset,
            long limit,
            String anchor,
            String orderDirection,
            TreeStateNodeDTO tree,
            List<AbstractFilterDTO> filters) {
        return this
                .configureQuery(
                        new DossierQueryImpl(),
                        subject,
                        type,
                        offset,
                        limit,
                        anchor,
                        orderDirection,
                        Collections.emptyList(),
                        tree,
                        filters);
    }

    /**
     * Delegates unchanged to buildDossierQuery.
     */
    public DossierQuery createDossierQueryWithIds(
            String subject,
            String type,
            long offset,
            long limit,
            String anchor,
            String orderDirection,
            List<String> ids,
            TreeStateNodeDTO tree,
            List<AbstractFilterDTO> filters) {
        DossierQuery dossierQuery =
                this.buildDossierQuery(
                        subject,
                        type,
                        offset,
                        limit,
                        anchor,
                        orderDirection,
                        ids,
                        tree,
                        filters);
        return dossierQuery;
    }

    /**
     * Fills a DossierQueryImpl with the id restriction. ids must not be null, because
     * toConditionSet calls isEmpty on it.
     */
    public DossierQuery buildDossierQuery(
            String subject,
            String type,
            long offset,
            long limit,
            String anchor,
            String orderDirection,
            List<String> ids,
            TreeStateNodeDTO tree,
            List<AbstractFilterDTO> filters) {
        return this
                .configureQuery(
                        new DossierQueryImpl(),
                        subject,
                        type,
                        offset,
                        limit,
                        anchor,
                        orderDirection,
                        ids,
                        tree,
                        filters);
    }

    /**
     * The bound T extends AbstractDossierQuery<T> lets one configuration serve both DossierBuilder
     * and DossierQueryImpl and still return the concrete type. type and orderDirection must be
     * accepted by ObjectType.of and OrderByDirection.getBySerializationString.
     */
    private <T extends AbstractDossierQuery<T>> T configureQuery(
            T builder,
            String subjectNodeId,
            String type,
            long offset,
            long limit,
            String anchor,
            String orderDirection,
            List<String> objectIds,
            TreeStateNodeDTO tree,
            List<AbstractFilterDTO> filterSpec) {
        // The subject is resolved before anything is set on the builder. An unknown node id
        // therefore raises BadRequestException while the builder is still untouched; for example,
        // subjectNodeId "n7" missing from the tree yields "Unknown nodeId n7".
        TreeNode subject =
                this.nodeTree
                        .fromDto(tree)
                        .findNode(ModelFactory
                                .identifierOf(subjectNodeId))
                        .orElseThrow(() -> new BadRequestException("Unknown nodeId " + subjectNodeId));

        // The value returned by the chain is discarded, and the passed-in builder itself is
        // returned. A null anchor stays null instead of being converted to an identifier.
        builder
                .withType(ObjectType.of(type))
                .withOffset(offset)
                .withLimit(limit)
                .withAnchor((anchor == null ? null : ModelFactory.identifierOf(anchor)))
                .withOrderDirection(OrderByDirection.getBySerializationString(orderDirection))
                .withDossierFilter(this.toConditionSet(objectIds))
                .withSubject(subject)
                .withPropertyFilter(this.filterMapper.toPropertyFilter(filterSpec));
        return builder;
    }

    /**
     * Empty ids return the shared DefinitionFilter.acceptAll constant. Otherwise each name is
     * mapped through getByName in list order, so ["a", "b", "a"] hands a three-element list,
     * duplicate included, to DefinitionListFilter.
     */
    private DefinitionFilter toConditionSet(List<String> ids) {
        if (ids.isEmpty()) {
            return DefinitionFilter.acceptAll;
        }

        List targets =
                ids.stream().map(this.definitionLookup::getByName).collect(Collectors.toList());
        return new DefinitionListFilter(targets);
    }
}
