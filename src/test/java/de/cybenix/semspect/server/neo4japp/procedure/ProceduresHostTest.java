/*
 * Checks that three sets of procedure names agree: the public static String constants of
 * ProcedureNames except PREFIX, the names on the @Procedure annotations of Procedures' public
 * methods, and the names an in-process Neo4j host lists under PREFIX once Procedures is
 * registered. The host is then given a one-edge fixture, and two procedures are called through the
 * Cypher that ProcedureNames builds. Each call must yield exactly one row: either status 200, or
 * the program's data_access_failed row carrying the signature file message.
 */
package de.cybenix.semspect.server.neo4japp.procedure;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.neo4j.configuration.connectors.BoltConnector;
import org.neo4j.graphdb.GraphDatabaseService;
import org.neo4j.graphdb.Transaction;
import org.neo4j.harness.Neo4j;
import org.neo4j.harness.Neo4jBuilders;
import org.neo4j.procedure.Procedure;

/**
 * The procedures in a real Neo4j 4.4 host: every name of {@link ProcedureNames} is registered, and
 * a call over a tiny graph answers with its rows; without a licence the guarded call stops at the
 * program's own check.
 */
class ProceduresHostTest {

    @Test
    void registersEveryProcedureAndAnswersBehindTheLicenceCheck() throws Exception {
        Set<String> declared = new TreeSet<>();
        // getFields returns only public fields; PREFIX is excluded because it is the common
        // prefix, not a procedure name.
        for (Field field : ProcedureNames.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class
                    && !field.getName().equals("PREFIX")) {
                declared.add((String) field.get(null));
            }
        }
        Set<String> annotated = new TreeSet<>();
        for (var method : Procedures.class.getMethods()) {
            Procedure procedure = method.getAnnotation(Procedure.class);
            if (procedure != null) {
                // An annotation with an empty name falls back to its value attribute, so
                // procedures declared either way are counted.
                annotated.add(procedure.name().isEmpty() ? procedure.value() : procedure.name());
            }
        }
        // TreeSets keep both sides sorted, so a mismatch prints in a readable order.
        assertEquals(declared, annotated);

        // Bolt is disabled since calls go through the embedded database service; the host is
        // closed by try-with-resources.
        try (Neo4j neo4j = Neo4jBuilders.newInProcessBuilder()
                .withConfig(BoltConnector.enabled, false)
                .withProcedure(Procedures.class)
                .withFixture("CREATE (:Person {name: 'Ada'})-[:WORKS_AT]->(:Company {name: 'Acme'})")
                .build()) {
            GraphDatabaseService db = neo4j.defaultDatabaseService();

            Set<String> listed = new HashSet<>();
            // The transaction is never committed; SHOW PROCEDURES only reads.
            try (Transaction tx = db.beginTx()) {
                tx.execute("SHOW PROCEDURES YIELD name WHERE name STARTS WITH $prefix",
                        Map.of("prefix", ProcedureNames.PREFIX))
                        .forEachRemaining(row -> listed.add((String) row.get("name")));
            }
            // Equality also fails if the host lists a procedure under the prefix that
            // ProcedureNames does not declare.
            assertEquals(declared, new TreeSet<>(listed));

            List<Map<String, Object>> version = call(db, ProcedureNames.callGetBackendVersion());
            assertAnswersOrStopsAtTheLicence(version);

            List<Map<String, Object>> categories = call(db, ProcedureNames.callGetCategories());
            assertAnswersOrStopsAtTheLicence(categories);
        }
    }

    /** One row: the result (status 200), or the program's own error row from its licence check. */
    private static void assertAnswersOrStopsAtTheLicence(List<Map<String, Object>> rows) {
        // The supplier builds the failure message only when an assertion fails.
        assertEquals(1, rows.size(), rows::toString);
        Map<String, Object> row = rows.get(0);
        // Status comes back from Cypher as a Long, so it is compared with a boxed Long; any other
        // value must be the licence error row.
        if (!Long.valueOf(200).equals(row.get("status"))) {
            assertEquals("data_access_failed", row.get("statusText"), rows::toString);
            assertTrue(String.valueOf(row.get("body")).contains("Signature properties file not found."), rows::toString);
        }
    }

    private static List<Map<String, Object>> call(GraphDatabaseService db, String cypher) {
        try (Transaction tx = db.beginTx()) {
            // toList reads every row while the transaction is still open; the result cannot be
            // read after the transaction closes.
            return tx.execute(cypher).stream().toList();
        }
    }
}
