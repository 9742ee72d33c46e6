/*
 * Turns request parameters (node id, language, paging, sort, column names, tree state and filter
 * DTOs) into dossier query objects. The public builders differ on two points only. The first is
 * whether they start from a ConcreteDossierQuery or a RelationDossierEntry. The second is whether
 * the caller's column names are kept or replaced by an empty list. Every builder ends in
 * populateQuery. It first resolves the node inside the mapped tree state, then fills the query
 * through chained with* calls, and it turns column names into writer columns.
 */
package de.cybenix.semspect.server.core.mapping;

import de.cybenix.semspect.server.core.error.BadRequestException;
import de.cybenix.semspect.server.core.model.KeywordFactory;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.filter.AbstractFilterDTO;
import de.cybenix.semspect.server.core.model.dossier.DossierFilter;
import de.cybenix.semspect.server.core.model.dossier.ListDossierFilter;
import de.cybenix.semspect.server.core.model.dossier.OrderByDirection;
import de.cybenix.semspect.server.core.model.dossier.query.DossierEntry;
import de.cybenix.semspect.server.core.model.dossier.query.PlainDossierQuery;
import de.cybenix.semspect.server.core.model.dossier.query.RelationDossierEntry;
import de.cybenix.semspect.server.core.model.dossier.query.ConcreteDossierQuery;
import de.cybenix.semspect.server.core.model.dossier.query.AbstractDossierQuery;
import de.cybenix.semspect.server.core.model.treestate.TreeStateMapper;
import de.cybenix.semspect.server.core.model.pattern.TreeStatePath;
import de.cybenix.semspect.server.core.dossierbuilder.DossierWriter;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class DossierQueryBuilder {
    
    /**
     * Maps the tree-state DTO into a structure that populateQuery searches for the requested node
     * id.
     */
    private final TreeStateMapper treeStateMapper;
    private final PropertyFilterBuilder filterBuilder;
    /**
     * Resolves column names into column objects for ListDossierFilter.
     */
    private final DossierWriter<?, ?> writer;

    DossierQueryBuilder(TreeStateMapper treeStateMapper, PropertyFilterBuilder filterBuilder, DossierWriter<?, ?> writer) {
        this.treeStateMapper = treeStateMapper;
        this.filterBuilder = filterBuilder;
        this.writer = writer;
    }

    /**
     * Always passes an empty column list, so the query gets DossierFilter.ACCEPT_ALL whatever the
     * caller wants to display.
     */
    public PlainDossierQuery buildQuery(String nodeId, String language, long offset, long limit,
                                  String sort, String order, TreeStateNodeDTO treeState,
                                  List<AbstractFilterDTO> filters) {
        return populateQuery(
                new ConcreteDossierQuery(),
                nodeId,
                language,
                offset,
                limit,
                sort,
                order,
                Collections.emptyList(),
                treeState,
                filters);
    }

    /**
     * Forwards every argument unchanged to buildSortedQuery, so both methods yield equal queries
     * for equal input.
     */
    public PlainDossierQuery buildQueryWithProperties(String nodeId, String language, long offset, long limit,
                                                String sort, String order,
                                                List<String> columnNames,
                                                TreeStateNodeDTO treeState,
                                                List<AbstractFilterDTO> filters) {
        return buildSortedQuery(
                nodeId,
                language,
                offset,
                limit,
                sort,
                order,
                columnNames,
                treeState,
                filters);
    }

    /**
     * Keeps the caller's column names; an empty list still falls back to ACCEPT_ALL in
     * createPropertyCriteria.
     */
    public PlainDossierQuery buildSortedQuery(String nodeId, String language, long offset, long limit,
                                        String sort, String order, List<String> columnNames,
                                        TreeStateNodeDTO treeState, List<AbstractFilterDTO> filters) {
        return populateQuery(
                new ConcreteDossierQuery(),
                nodeId,
                language,
                offset,
                limit,
                sort,
                order,
                columnNames,
                treeState,
                filters);
    }

    /**
     * Builds an entry query with every column accepted. Offset, limit and order are still
     * applied exactly as given.
     */
    public DossierEntry buildCountQuery(String nodeId, String language, long offset, long limit,
                                                   String sort, String order,
                                                   TreeStateNodeDTO treeState,
                                                   List<AbstractFilterDTO> filters) {
        // Differs from buildPagedQuery only in the empty column list passed on.
        return populateQuery(
                new RelationDossierEntry(),
                nodeId,
                language,
                offset,
                limit,
                sort,
                order,
                Collections.emptyList(),
                treeState,
                filters);
    }


    /**
     * Forwards unchanged to buildPagedQuery.
     */
    public DossierEntry buildBatchQuery(String nodeId, String language, long offset, long limit,
                                                   String sort, String order, List<String> columnNames,
                                                   TreeStateNodeDTO treeState, List<AbstractFilterDTO> filters) {
        return buildPagedQuery(
                nodeId,
                language,
                offset,
                limit,
                sort,
                order,
                columnNames,
                treeState,
                filters);
    }

    /**
     * Same population as buildSortedQuery, but into a RelationDossierEntry returned as a
     * DossierEntry.
     */
    public DossierEntry buildPagedQuery(String nodeId, String language, long offset, long limit,
                                                   String sort, String order, List<String> columnNames,
                                                   TreeStateNodeDTO treeState, List<AbstractFilterDTO> filters) {
        return populateQuery(
                new RelationDossierEntry(),
                nodeId,
                language,
                offset,
                limit,
                sort,
                order,
                columnNames,
                treeState,
                filters);
    }

    /**
     * The self-typed bound lets the with* chain and the return keep the concrete query type. The
     * object passed in is the object returned; the value of the chain itself is dropped.
     */
    private <T extends AbstractDossierQuery<T>> T populateQuery(T query, String nodeId, String language, long offset, long limit,
                                             String sort, String order, List<String> columnNames,
                                             TreeStateNodeDTO treeState, List<AbstractFilterDTO> filters) {
        // The node lookup runs before any field is set. For an id absent from the mapped tree, a
        // BadRequestException such as "Unknown nodeId n7" is thrown and the query is left
        // unpopulated.
        TreeStatePath path = treeStateMapper
                .map(treeState)
                .findNode(ModelFactory.identifierOf(nodeId))
                .orElseThrow(() -> new BadRequestException("Unknown nodeId " + nodeId));
        // A null sort becomes a null identifier, meaning no sort column; any other sort string is
        // converted with ModelFactory.identifierOf. The order string is handed to
        // getBySerializationString as given.
        query
                .withKeyword(KeywordFactory.create(language))
                .withOffset(offset)
                .withLimit(limit)
                .withIdentifier(sort == null ? null : ModelFactory.identifierOf(sort))
                .withDirection(OrderByDirection.getBySerializationString(order))
                .withDossierFilter(createPropertyCriteria(columnNames))
                .withTreeStatePath(path)
                .withPropertyFilter(filterBuilder.buildFilter(filters));
        return query;
    }

    /**
     * An empty list gives ACCEPT_ALL. Otherwise each name is looked up through writer.getColumn in
     * list order, duplicates included. For example, ["a","b"] gives a ListDossierFilter over
     * [getColumn("a"), getColumn("b")]. A null list fails at isEmpty with a NullPointerException.
     */
    private DossierFilter createPropertyCriteria(List<String> columnNames) {
        if (columnNames.isEmpty()) {
            return DossierFilter.ACCEPT_ALL;
        }
        List columns = columnNames.stream()
                .map(writer::getColumn)
                .collect(Collectors.toList());
        return new ListDossierFilter(columns);
    }
}
