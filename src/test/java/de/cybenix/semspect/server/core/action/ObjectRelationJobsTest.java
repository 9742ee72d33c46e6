package de.cybenix.semspect.server.core.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cybenix.semspect.server.backend.rdf.context.PeopleServer;
import de.cybenix.semspect.server.core.context.AccessMode;
import de.cybenix.semspect.server.core.context.RequestContext;
import de.cybenix.semspect.server.core.context.RouteName;
import de.cybenix.semspect.server.core.model.Direction;
import de.cybenix.semspect.server.core.model.IdCollection;
import de.cybenix.semspect.server.core.model.ModelFactory;
import de.cybenix.semspect.server.core.model.datatransferobject.ExpansionOptionsDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.NodeDTO;
import de.cybenix.semspect.server.core.model.datatransferobject.dossier.object.SemspectObjectDossierDTO;
import de.cybenix.semspect.server.core.model.fetch.FetchStrategy;
import de.cybenix.semspect.server.core.model.graph.FilteredNode;
import de.cybenix.semspect.server.core.model.graph.FilteredNodeImpl;
import de.cybenix.semspect.server.core.model.propertyfilter.PropertyFilter;
import de.cybenix.semspect.server.core.model.selection.Selections;
import de.cybenix.semspect.store.report.errors.IndividualInitException;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 10 and 11 over the people data, behind the licence check: actions built as DefaultActionFactory builds them. */
class ObjectRelationJobsTest {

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

    // createObjectDossierAction
    static SemspectObjectDossierDTO dossier(String id) {
        return (SemspectObjectDossierDTO) server.run(AccessMode.READ, RouteName.GET_OBJECT_DOSSIER, p -> new ObjectDossierFetchAction(
                ModelFactory.identifierOf(EX + id), p.serviceBundle().createNodeMapperWrapper().parse(List.of()), p.dossierRenderer(),
                p.dossierFieldService(), p.localizedMessages(), p.viewFactory(), p.serviceBundle()));
    }

    // DefaultActionFactory.expansionOptions
    static ExpansionOptionsActionImpl options(RequestContext p, FilteredNode node) {
        return new ExpansionOptionsActionImpl(node, p.modelQuery(), p.serviceBundle());
    }

    @Test
    void anObjectShowsItsDossierItsExpansionOptionsAndExpandsAlongARelation() {
        var alice = dossier("alice");
        assertEquals("Alice", alice.getLabel());
        Map<String, String> fields = new TreeMap<>();
        alice.getDossier().forEach(s -> s.getFields().forEach(f -> fields.put(String.valueOf(f.getId()), f.getValues().toString())));
        assertEquals("[23]", fields.get(EX + "age"), fields.toString());
        assertEquals("[Alice]", fields.get("http://www.w3.org/2000/01/rdf-schema#label"), fields.toString());
        assertTrue(fields.get("null").matches(".*Person.*Student.*"), fields.toString());
        assertThrows(IndividualInitException.class, () -> dossier("nobody"));

        // createObjectExpansionOptionsAction over objectNode(objectId)
        var options = (ExpansionOptionsDTO) server.run(AccessMode.READ, RouteName.GET_OBJECT_EXPANSION_OPTIONS, p -> options(p,
                new FilteredNodeImpl(ModelFactory.identifierOf("gen_id"), Selections.empty(),
                        new FetchStrategy(IdCollection.of(ModelFactory.identifierOf(EX + "alice"))), PropertyFilter.EMPTY, Collections.emptySet(), true)));
        Map<String, String> relations = new TreeMap<>();
        options.getCategories().forEach(c -> c.getRelations().forEach(r -> relations.merge(c.getId(),
                r.getLabel() + " " + r.getDirection() + " " + r.getObjectCount(), String::concat)));
        assertEquals(Map.of(EX + "City", "ex:livesIn OUTGOING 1", EX + "Person", "ex:knows BIDIRECTIONAL 1"), relations);

        // createExpandObjectAction: alice along livesIn, outgoing, to City
        var expanded = (NodeDTO) server.run(AccessMode.READ, RouteName.EXPAND_OBJECT, p -> new RelatedNodesAction(
                ModelFactory.identifierOf(EX + "alice"), ModelFactory.topConceptOf(EX + "livesIn"), Direction.OUTGOING,
                ModelFactory.conceptOf(EX + "City"), 1000, p.dossierRenderer(), p.localizedMessages(),
                (node, max) -> new ExpansionAction(node, node, max, p.modelQuery(), p.labeler(), p.executor(), p.viewFactory(),
                        n -> options(p, n), n -> new HistogramsActionImpl(n, p.modelQuery(), p.serviceBundle()), p.serviceBundle())));
        assertEquals(List.of("Berlin"), expanded.getObjects().stream().map(o -> o.getLabel()).toList());
        assertEquals(List.of(EX + "alice"), expanded.getPredecessorIds());
    }
}
