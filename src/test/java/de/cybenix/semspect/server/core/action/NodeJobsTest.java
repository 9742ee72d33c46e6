package de.cybenix.semspect.server.core.action;

import static org.junit.jupiter.api.Assertions.assertEquals;

import de.cybenix.semspect.server.backend.rdf.context.PeopleServer;
import de.cybenix.semspect.server.core.context.AccessMode;
import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.error.IdNotInTreeStateException;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.CategoryIdsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.TreeStateNodeDTO;
import de.cybenix.semspect.server.core.model.dossier.query.PlainDossierQuery;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 9: the nodes of the exploration tree, on the people data (behind the licence check). */
class NodeJobsTest {

    static final String EX = "http://example.org/";

    @TempDir
    static Path dir;
    static PeopleServer server;

    @BeforeAll
    static void start() throws Exception {
        server = new PeopleServer(dir);
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    /** The state as the frontend sends it: Person, expanded along livesIn to City. */
    static TreeStateNodeDTO state() {
        var root = new TreeStateNodeDTO().setId("1").setCategoryIds(CategoryIdsDTO.createSingleton(EX + "Person"));
        root.addExpansion("2", EX + "livesIn", EX + "City", Direction.OUTGOING);
        return root;
    }

    /** DefaultActionFactory's treeNode. */
    static FilteredNode treeNode(RequestContext p, TreeStateNodeDTO state, String id) {
        return p.serviceBundle().createNodeModel().map(state).findNode(ModelFactory.identifierOf(id))
                .orElseThrow(() -> new IdNotInTreeStateException(id, state)).getNodeResult().castTo(FilteredNode.class);
    }

    static Function<PlainDossierQuery, DossierStreamSource> source(RequestContext p) {
        return d -> new ObjectDossierStreamSource(d, p.modelQuery(), p.definitionStore(), p.dossierFieldService(), p.viewFactory());
    }

    static ExpansionAction expansion(RequestContext p, FilteredNode source, FilteredNode target, long max) {
        return new ExpansionAction(source, target, max, p.modelQuery(), p.labeler(), p.executor(), p.viewFactory(),
                n -> new ExpansionOptionsActionImpl(n, p.modelQuery(), p.serviceBundle()),
                n -> new HistogramsActionImpl(n, p.modelQuery(), p.serviceBundle()), p.serviceBundle());
    }

    static void show(String name, java.util.function.Supplier<Object> s) {
        try { System.out.println("PROBE " + name + " " + s.get()); } catch (Throwable t) { System.out.println("PROBE " + name + " FAIL"); t.printStackTrace(System.out); }
    }

    @Test
    void probe() {
        show("DETAILS", () -> server.run(AccessMode.READ, RouteName.GET_NODE_DETAILS, p -> new NodeDetailsFetchAction(
                p.serviceBundle().createNodeQueryBuilder().buildQuery("1", "", 1, 2, EX + "age", "desc", state(), List.of()),
                source(p), p.serviceBundle())));
        show("CSV", () -> server.run(AccessMode.READ, RouteName.GET_NODE_DETAILS_CSV, p -> new DossierCsvExportAction(
                p.serviceBundle().createNodeQueryBuilder().buildQueryWithProperties("1", "", 0, -1, null, "asc", List.of(), state(), List.of()),
                source(p), p.serviceBundle())));
        show("DQUERY", () -> server.run(AccessMode.READ, RouteName.GET_NODE_DETAILS_QUERY, p -> new QueryBuildAction(
                p.serviceBundle().createNodeQueryBuilder().buildSortedQuery("2", "", 0, 10, null, "asc", List.of(), state(), List.of()),
                p.labelProvider())));
        show("QUERY", () -> server.run(AccessMode.READ, RouteName.GET_QUERY, p -> new QueryBuildAction(
                p.serviceBundle().createNodeQueryBuilder().buildQuery("2", null, 0, -1, null, "asc", state(), List.of()),
                p.labelProvider())));
        show("DESC", () -> server.run(AccessMode.READ, RouteName.GET_DESCRIPTION, p -> new NodeTreeDescriptionActionImpl(
                treeNode(p, state(), "2"), p.serviceBundle())));
        show("OPTIONS", () -> server.run(AccessMode.READ, RouteName.GET_EXPANSION_OPTIONS, p -> new ExpansionOptionsActionImpl(
                treeNode(p, state(), "2"), p.modelQuery(), p.serviceBundle())));
        show("HIST", () -> server.run(AccessMode.READ, RouteName.GET_HISTOGRAMS, p -> new HistogramsActionImpl(
                treeNode(p, state(), "1"), p.modelQuery(), p.serviceBundle())));
        show("COUNT", () -> server.run(AccessMode.READ, RouteName.GET_OBJECT_COUNT, p -> new ObjectCountFetchAction(
                treeNode(p, state(), "2"), p.modelQuery())));
        show("UPDATE", () -> server.run(AccessMode.READ, RouteName.UPDATE_NODE, p -> {
            var n = treeNode(p, state(), "2");
            return expansion(p, n, n, 1000);
        }));
        show("EXPAND", () -> server.run(AccessMode.READ, RouteName.EXPAND_NODE, p -> {
            var state = new TreeStateNodeDTO().setId("1").setCategoryIds(CategoryIdsDTO.createSingleton(EX + "Person"));
            TreeStateNodeDTO.getNodeWithId(state, "1").orElseThrow().addExpansion("gen_id", EX + "livesIn", EX + "City", Direction.OUTGOING);
            return new ExpandNodeAction(treeNode(p, state, "gen_id"), 1000, p.labeler(), p.executor(),
                    (target, node, max) -> expansion(p, node, target, max));
        }));
        for (String o : List.of("asc", "desc")) for (String f : List.of(EX + "age", "http://www.w3.org/2000/01/rdf-schema#label"))
        show("SORT " + o + " " + f, () -> ((de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.NodeDetailsDTO) server.run(AccessMode.READ, RouteName.GET_NODE_DETAILS, p -> new NodeDetailsFetchAction(
                p.serviceBundle().createNodeQueryBuilder().buildQuery("1", "", 0, 10, f, o, state(), List.of()),
                source(p), p.serviceBundle()))).getRows().stream().map(r -> ((de.cybenix.semspect.server.core.model.datatransferobject.dossier.details.ObjectNodeDetailsCellDTO) r.get(0)).getLabel()).toList());
        show("EXPAND2", () -> server.run(AccessMode.READ, RouteName.EXPAND_NODE, p -> {
            var state = new TreeStateNodeDTO().setId("1").setCategoryIds(CategoryIdsDTO.createSingleton(EX + "Person"));
            TreeStateNodeDTO.getNodeWithId(state, "1").orElseThrow().addExpansion("gen_id", EX + "livesIn", EX + "City", Direction.OUTGOING);
            return new ExpandNodeAction(treeNode(p, state, "gen_id"), 1000, p.labeler(), p.executor(),
                    (source, node, max) -> expansion(p, source, node, max));
        }));
    }
}
