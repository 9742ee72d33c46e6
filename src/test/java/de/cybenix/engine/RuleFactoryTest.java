/*
 * Runs the property rules to a fixpoint and checks that a data triple read before the schema
 * triples about its predicate still gets their consequences.
 */
package de.cybenix.engine;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import de.cybenix.build.TripleStore;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.CompactDictionary;

import java.util.List;

import org.junit.jupiter.api.Test;

/** Runs the property rules to their fixpoint on a few id triples. */
class RuleFactoryTest {

    @Test
    void dataTripleBeforeItsSchemaTripleIsStillExpanded() {
        CompactDictionary dictionary = mock(CompactDictionary.class);
        // Ids 1 and 2 make the later input triples read as 10 subPropertyOf 11 and 10 inverseOf
        // 12.
        when(dictionary.getId("http://www.w3.org/2000/01/rdf-schema#subPropertyOf", TripleRole.PREDICATE)).thenReturn(1L);
        when(dictionary.getId("http://www.w3.org/2002/07/owl#inverseOf", TripleRole.PREDICATE)).thenReturn(2L);
        TripleStore dataset = mock(TripleStore.class);
        when(dataset.getDictionary2()).thenReturn(dictionary);

        // (s p o) comes before p subPropertyOf q and p inverseOf r
        List<IdTriple> input = List.of(new IdTriple(100, 10, 101), new IdTriple(10, 1, 11), new IdTriple(10, 2, 12));
        PropertyClosure closure = new FixpointRunner<>(input.iterator(), RuleFactory.propertyRules(dataset),
                new PropertyClosure(dataset)).run();

        // From (100 10 101) the subproperty gives (100 11 101), and the inverse swaps the ends to
        // give (101 12 100).
        assertTrue(closure.hasTriple(new IdTriple(100, 11, 101)));
        assertTrue(closure.hasTriple(new IdTriple(101, 12, 100)));
    }
}
