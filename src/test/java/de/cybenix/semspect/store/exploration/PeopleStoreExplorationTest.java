/*
 * Tests build a store from examples/people.ttl or from small Turtle files written on the fly,
 * close the store the builder returns, then open the same directory again with loadStoreFromPath
 * and query it through named users and explorations. Explorations chain: a center by class name or
 * SPARQL, relations built from it, and filters whose effect must reach relations made earlier. The
 * remaining tests drive lower-level parts directly: an iterator over an inverse property, an
 * object-ordered quadruple index, the pair set index with the edge collector, and the layered
 * dictionary. Asserted counts follow the example data, such as three persons, one a student, and
 * two cities.
 */
package de.cybenix.semspect.store.exploration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.cybenix.a.c.dictionary.LayeredDictionary;
import de.cybenix.bitmap.quad.BitmapQuadrupleGenerator;
import de.cybenix.bitmap.quad.SortOrder;
import de.cybenix.build.TripleStore;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.classhierarchy.PropertyHierarchyMode;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.input.source.RDFInput;
import de.cybenix.query.iterator.TriplePatternIterator;
import de.cybenix.rdf.NodeRole;
import de.cybenix.rdf.PassMode;
import de.cybenix.rdf.SortDirection;
import de.cybenix.rdf.TripleFilter;
import de.cybenix.semspect.store.exploration.adjacency.EdgeCollector;
import de.cybenix.semspect.store.exploration.adjacency.ExplorationOptions;
import de.cybenix.semspect.store.exploration.adjacency.NeighbourIndex;
import de.cybenix.semspect.store.exploration.adjacency.PairSetIndex;
import de.cybenix.semspect.store.exploration.histogram.ResultEntry;
import de.cybenix.semspect.store.exploration.strategy.Neighborhood;
import de.cybenix.semspect.store.persistence.StorePaths;
import de.cybenix.semspect.store.exploration.traversal.CenterExploration;
import de.cybenix.semspect.store.exploration.traversal.Direction;
import de.cybenix.semspect.store.exploration.traversal.Exploration;
import de.cybenix.semspect.store.filter.IndividualSetConstraint;
import de.cybenix.semspect.store.report.model.EdgeDirection;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Builds the store from the example data and checks its meta graph, categories and their relations on the loaded store. */
class PeopleStoreExplorationTest {

    private static final String EX = "http://example.org/";

    @TempDir
    Path dir;

    @Test
    void metaGraphAndCategoriesMatchTheExampleData() throws Exception {
        // The built store is closed at once so its files are complete and released before the meta
        // graph is read and the directory is loaded again.
        StoreBuilder.buildStore(RDFInput.fromPath(Paths.get("examples/people.ttl")), dir,
                PassMode.ONE_PASS, TripleFilter.ALL_TRIPLES).close();

        // triple() renders a line without its closing dot, so contains matches it whatever follows
        // in the file.
        String metaGraph = Files.readString(StorePaths.metaGraphFile(dir));
        assertTrue(metaGraph.contains(triple("Person", "knows", "Student")), metaGraph);
        assertTrue(metaGraph.contains(triple("Student", "knows", "Person")), metaGraph);
        assertTrue(metaGraph.contains(triple("Person", "livesIn", "City")), metaGraph);
        assertTrue(metaGraph.contains(triple("Student", "livesIn", "City")), metaGraph);
        assertFalse(metaGraph.contains(triple("Student", "knows", "Student")), metaGraph);
        // This prefix matches any triple whose subject is City with a predicate in the example
        // namespace, so cities must have no outgoing class edges.
        assertFalse(metaGraph.contains("<" + EX + "City> <" + EX), metaGraph);

        try (ExplorationStore store = StoreBuilder.loadStoreFromPath(dir)) {
            // The instance ids of a class are Long ids, also when copied out into an array.
            Set<Long> persons = store.getClassHierarchy().getNodeByName(EX + "Person", store.getDictionary());
            // Both toArray forms, into a typed Long array and into Object[], must give the same
            // members as the set itself.
            assertEquals(Set.copyOf(persons), Set.of(persons.toArray(new Long[0])));
            assertEquals(Set.copyOf(persons), Set.of(persons.toArray()));
            // The loaded class set keeps its key, the class IRI.
            assertEquals(EX + "Person", store.getClassHierarchy().getNodeByName(EX + "Person", store.getDictionary()).getKey());

            ExplorationManager user = store.createUser("test");
            // The second argument is kept above every expected count: 1000 here, 3000 for the 2500
            // instances further down.
            assertEquals(3, user.getCenterByName(EX + "Person", 1000).size());
            assertEquals(1, user.getCenterByName(EX + "Student", 1000).size());
            assertEquals(2, user.getCenterByName(EX + "City", 1000).size());

            // Collectors.toMap throws on a repeated name, so this also requires each class to
            // appear once in the histogram.
            Map<String, Long> histogram = user.getCenterByName(EX + "Person", 1000).getHistograms()
                    .getClassHistogram().stream().collect(Collectors.toMap(ResultEntry::getName, ResultEntry::getCount));
            // Student appears in the Person histogram with count 1, so the student is one of the
            // three persons.
            assertEquals(Map.of(EX + "Person", 3L, EX + "Student", 1L), histogram);

            // Persons reach two cities through livesIn and two persons through knows; a city reaches no one.
            Map<String, Map<String, Long>> out = Neighborhood.countsByLabel(
                    user.getCenterByName(EX + "Person", 1000).getReachableCategories(), EdgeDirection.OUT);
            // countsByLabel maps target category to edge label to count, here for outgoing edges
            // of the Person center.
            assertEquals(2L, out.get(EX + "City").get(EX + "livesIn"));
            assertEquals(2L, out.get(EX + "Person").get(EX + "knows"));
            Map<String, Map<String, Long>> in = Neighborhood.countsByLabel(
                    user.getCenterByName(EX + "City", 1000).getReachableCategories(), EdgeDirection.IN);
            // Counted inward at the cities, livesIn gives 3, one per person, against 2 when
            // counted outward to distinct cities.
            assertEquals(3L, in.get(EX + "Person").get(EX + "livesIn"));

            // Expanding persons along livesIn gives the two cities; along knows, the two known persons.
            assertEquals(2, user.getCenterByName(EX + "Person", 1000)
                    .createRelation(EX + "City", EX + "livesIn", Direction.OUT).size());
            assertEquals(Set.of(EX + "alice", EX + "bob"), Set.copyOf(user.getCenterByName(EX + "Person", 1000)
                    .createRelation(EX + "Person", EX + "knows", Direction.OUT).getNodeNames()));
            // Persons living in Berlin are alice and carol, the baseline for the empty result of
            // the next query.
            assertEquals(Set.of(EX + "alice", EX + "carol"), Set.copyOf(user.getCenterForString("PREFIX ex: <" + EX + "> "
                    + "SELECT ?p WHERE { ?p a ex:Person . ?p ex:livesIn ex:berlin }", 1000).getNodeNames()));
            // a constant in two triples keeps both conditions: no one lives in Berlin and knows Berlin
            assertEquals(Set.of(), Set.copyOf(user.getCenterForString("PREFIX ex: <" + EX + "> "
                    + "SELECT ?p WHERE { ?p a ex:Person . ?p ex:livesIn ex:berlin . ?p ex:knows ex:berlin }", 1000).getNodeNames()));
        }
    }

    @Test
    void turtleFileStartingWithCommentLoadsAllPartitions() throws Exception {
        // The file opens with a comment line before @prefix; all 2500 Person triples must survive
        // a build on 4 threads.
        StringBuilder ttl = new StringBuilder("# people\n@prefix ex: <" + EX + "> .\n");
        for (int i = 0; i < 2500; i++) {
            ttl.append("ex:p").append(i).append(" a ex:Person .\n");
        }
        Path file = Files.writeString(dir.resolve("many.ttl"), ttl);
        Path store = dir.resolve("store");
        StoreBuilder.buildStoreWithThreadCount(RDFInput.fromPath(file), store, null,
                PassMode.ONE_PASS, TripleFilter.ALL_TRIPLES, 4).close();

        try (ExplorationStore loaded = StoreBuilder.loadStoreFromPath(store)) {
            assertEquals(2500, loaded.createUser("test").getCenterByName(EX + "Person", 3000).size());
        }
    }

    @Test
    void relationTableFollowsAFilterOnTheRelation() throws Exception {
        StoreBuilder.buildStore(RDFInput.fromPath(Paths.get("examples/people.ttl")), dir,
                PassMode.ONE_PASS, TripleFilter.ALL_TRIPLES).close();
        try (ExplorationStore store = StoreBuilder.loadStoreFromPath(dir)) {
            Exploration cities = store.createUser("test").getCenterByName(EX + "Person", 1000)
                    .createRelation(EX + "City", EX + "livesIn", Direction.OUT);
            // Three rows before filtering, matching the three incoming livesIn edges counted
            // above.
            assertEquals(3, cities.queryForProperty(null, null, null, false, 0, 10).size());
            // Keeping only Berlin leaves the rows of alice and carol.
            cities.applyFilter(new IndividualSetConstraint(Set.of(EX + "berlin"), false));
            assertEquals(2, cities.queryForProperty(null, null, null, false, 0, 10).size());
            // From the cities to the persons living there, a row's city shows only the properties of cities.
            Exploration residents = store.createUser("residents").getCenterByName(EX + "City", 1000)
                    .createRelation(EX + "Person", EX + "livesIn", Direction.IN);
            // The key set must be exactly rdfs:label, so no Person property such as livesIn
            // appears among the predecessor values.
            assertEquals(Set.of("http://www.w3.org/2000/01/rdf-schema#label"), residents.queryForProperty(null, null, null,
                    false, 0, 10).get(0).getPredecessorValues().getPropertyToObjectListMap().keySet());
        }
    }

    @Test
    void bidirectionalRelationFollowsAFilterOnItsCenterBothWays() throws Exception {
        StoreBuilder.buildStore(RDFInput.fromPath(Paths.get("examples/people.ttl")), dir,
                PassMode.ONE_PASS, TripleFilter.ALL_TRIPLES).close();
        try (ExplorationStore store = StoreBuilder.loadStoreFromPath(dir)) {
            // One thread updates relations in turn, more threads through parallel tasks.
            for (int threads : new int[]{1, 2}) {
                store.setThreadCount(threads);
                CenterExploration persons = store.createUser("test" + threads).getCenterByName(EX + "Person", 1000);
                // The relation exists before the filter is applied, so the check is that a later
                // filter on the center updates a relation already built.
                Exploration known = persons.createRelation(EX + "Person", EX + "knows", Direction.BIDIRECTIONAL);
                // bob knows no one, but alice knows bob.
                persons.applyFilter(new IndividualSetConstraint(Set.of(EX + "bob"), false));
                // With both directions, alice is reached through her knows edge toward bob, and
                // she is the only one listed.
                assertEquals(List.of(EX + "alice"), known.getNodeNames(), "threads " + threads);
            }
        }
    }

    @Test
    void relationOfARelationFollowsAFilterOnTheFirstCenterWithSeveralThreads() throws Exception {
        StoreBuilder.buildStore(RDFInput.fromPath(Paths.get("examples/people.ttl")), dir,
                PassMode.ONE_PASS, TripleFilter.ALL_TRIPLES).close();
        try (ExplorationStore store = StoreBuilder.loadStoreFromPath(dir)) {
            store.setThreadCount(2);
            CenterExploration persons = store.createUser("test").getCenterByName(EX + "Person", 1000);
            // Two hops: persons to their cities, then back to the persons living there; the filter
            // is applied afterwards to the first center only.
            Exploration neighbours = persons.createRelation(EX + "City", EX + "livesIn", Direction.OUT)
                    .createRelation(EX + "Person", EX + "livesIn", Direction.IN);
            // bob lives in Paris, where no one else lives.
            persons.applyFilter(new IndividualSetConstraint(Set.of(EX + "bob"), false));
            // The second hop shrinks to bob only if the filter passes through the middle relation
            // with two threads.
            assertEquals(List.of(EX + "bob"), neighbours.getNodeNames());
        }
    }

    @Test
    void inversePropertyTriplesComeInPsoOrder() throws Exception {
        // knownBy is declared the inverse of knows and has no triples of its own, so every knownBy
        // triple the iterator yields derives from that declaration.
        Path file = Files.writeString(dir.resolve("inverse.ttl"), "@prefix ex: <" + EX + "> .\n"
                + "ex:knownBy <http://www.w3.org/2002/07/owl#inverseOf> ex:knows .\n"
                + "ex:a ex:knows ex:z .\nex:b ex:knows ex:y .\nex:c ex:knows ex:x .\n");
        Path store = dir.resolve("store");
        StoreBuilder.buildStore(RDFInput.fromPath(file), store, PassMode.ONE_PASS, TripleFilter.ALL_TRIPLES).close();
        try (ExplorationStore loaded = StoreBuilder.loadStoreFromPath(store)) {
            ClassHierarchy properties = loaded.getPropertyHierarchy();
            // Starts at the knownBy node of the property hierarchy and reads in
            // predicate-subject-object order.
            TriplePatternIterator knownBy = new TriplePatternIterator(loaded.getDataset(), properties,
                    properties.getNodesByName().get(EX + "knownBy"), TripleOrder.PSO, PropertyHierarchyMode.EQUIVALENT_PREDS);
            List<Long> subjects = new ArrayList<>();
            while (knownBy.hasNext()) {
                subjects.add(knownBy.nextTriple().getSubject());
            }
            // x, y and z know no one but are known by c, b and a: PSO order gives them by subject.
            assertEquals(3, subjects.size());
            // Sorting leaves the list unchanged only if subject ids come in ascending order.
            assertEquals(subjects.stream().sorted().collect(Collectors.toList()), subjects);
        }
    }

    @Test
    void quadruplesInOpsOrderHoldEveryTripleByObject() throws Exception {
        StoreBuilder.buildStore(RDFInput.fromPath(Paths.get("examples/people.ttl")), dir,
                PassMode.ONE_PASS, TripleFilter.ALL_TRIPLES).close();
        try (ExplorationStore store = StoreBuilder.loadStoreFromPath(dir)) {
            TripleStore dataset = store.getDataset();
            List<Long> objects = new ArrayList<>();
            // A default IdTriple serves as the pattern; its results are the reference list the
            // object-first index must match.
            dataset.getTriples().matches(new IdTriple()).forEachRemaining(t -> objects.add(((IdTriple) t).getObject()));
            // The object-first index keeps every triple, ordered by object.
            List<Long> opsObjects = new ArrayList<>();
            new BitmapQuadrupleGenerator(dataset.getDictionary(), dataset.getTriples(), false).generate(SortOrder.OPS)
                    .queryAll().forEachRemaining(t -> opsObjects.add(((IdTriple) t).getObject()));
            // Equality with the sorted reference requires the same number of triples and ascending
            // objects, so the OPS index neither loses nor repeats one.
            assertEquals(objects.stream().sorted().collect(Collectors.toList()), opsObjects);
        }
    }

    @Test
    void pairSetIndexAndEdgeCollectorKeepEachEntryOnce() {
        PairSetIndex pairs = new PairSetIndex(4);
        // The entry is an ordered triple: the reversed tuple 3, 2, 1 is not found.
        pairs.add(1, 2, 3);
        assertTrue(pairs.contains(1, 2, 3));
        assertFalse(pairs.contains(3, 2, 1));
        // Position 5 is found from source 1 and again as a target: one OUT edge in either order.
        for (SortDirection order : SortDirection.values()) {
            ExplorationOptions options = new ExplorationOptions(null, null, Direction.OUT, 7, Set.of(), new NeighbourIndex(Direction.OUT, 1));
            // Arguments: 5 as the first list, an empty set, 1 as the source list, and a neighbour
            // function returning 5 for any id; collect must give one edge for each sort direction.
            assertEquals(1, new EdgeCollector(IntArrayList.of(5), new IntOpenHashSet(), IntArrayList.of(1),
                    id -> IntArrayList.of(5).iterator(), null, NodeRole.STATEMENT, options).collect(order).size(), order.name());
        }
    }

    @Test
    void layeredDictionaryGivesBackATermAddedAfterAFlush() {
        LayeredDictionary terms = new LayeredDictionary();
        // alice is added and flushed first, so bob is the first term added after a flush.
        terms.indexOf(EX + "alice");
        terms.flushPending();
        long bob = terms.indexOf(EX + "bob");
        assertEquals(EX + "bob", terms.getString(bob));
        // The lookup holds both ways: id to string and string back to the same id.
        assertEquals(bob, terms.idOf(EX + "bob"));
    }

    /**
     * No closing dot is added, so contains matches a line regardless of how it ends.
     */
    private static String triple(String subject, String predicate, String object) {
        return "<" + EX + subject + "> <" + EX + predicate + "> <" + EX + object + ">";
    }
}
