/*
 * Turns SPO-ordered bitmap triples into quadruples by folding reification statements into
 * graph-tagged rows. The first generate call scans every triple once into a QuadrupleTable,
 * recognising rdf:subject/predicate/object and owl:annotatedSource/Property/Target by their
 * dictionary IDs. Later calls reuse that table and re-sort its row order only when the requested
 * QuadOrder differs. The sorted, merged rows then feed either a QuadSourceBuilder or a
 * PosaQuadIndexBuilder, with column widths and the first-level count taken from the dictionary.
 */
package de.cybenix.rdf.bitmap.quadruples;

import de.cybenix.rdf.bitmap.quadindex.posa.PosaQuadIndex;
import de.cybenix.rdf.bitmap.quadindex.posa.PosaQuadIndexBuilder;
import de.cybenix.rdf.bitmap.quadruples.QuadSourceBuilder;
import de.cybenix.rdf.bitmap.triples.Triple2;
import de.cybenix.rdf.bitmap.triples.TripleComparator;
import de.cybenix.rdf.bitmap.triples.TripleComponent;
import de.cybenix.rdf.bitmap.triples.TripleStore;
import de.cybenix.rdf.bitmap.triples.iteration.TripleIterator;
import de.cybenix.dictionary.CompactDictionary;
import de.cybenix.rdf.model.roles.ComponentRole;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.tinylog.Logger;

public class BitmapQuadrupleGenerator {

    private final TripleStore bitmapTriples;
    private final CompactDictionary dictionary;

    /**
     * IDs of the reification predicates, filled by init from dictionary lookups.
     */
    private long subjectId, predicateId, objectId;
    private long annotatedPropertyId, annotatedSourceId, annotatedTargetId;
    private int typeId, statementId;

    // predicate IDs used for reification
    private final Set<Integer> tripleIds = new UnifiedSet<>();
    /**
     * Each of these three sets holds the two predicate IDs, one RDF and one OWL, that supply one
     * component of a reified triple.
     */
    private final Set<Integer> subjectIds = new UnifiedSet<>();
    private final Set<Integer> predicateIds = new UnifiedSet<>();
    private final Set<Integer> objectIds = new UnifiedSet<>();

    /**
     * Filled once by the triple scan and shared by both generate methods; its row order is sorted
     * in place.
     */
    private QuadrupleTable quadruples;
    /**
     * Ensures the triple scan runs only once; a second scan would append its rows after the first
     * ones.
     */
    private boolean temporaryGenerated = false;

    // state while scanning the triples of one subject
    private int currentSubject = 0;
    /**
     * Component IDs collected for the current subject. A value of 0 marks one not yet seen. All
     * three reset when the subject changes or a quadruple is emitted.
     */
    private int pendingSubject, pendingPredicate, pendingObject;
    private int spareCount;

    public BitmapQuadrupleGenerator(final CompactDictionary dictionary, final TripleStore bitmapTriples) {
        this.dictionary = dictionary;
        this.bitmapTriples = bitmapTriples;
        // The scan relies on all triples of one subject arriving consecutively, which SPO order
        // provides.
        if (!bitmapTriples.getComponentOrder().equals(TripleComparator.SPO)) {
            throw new IllegalStateException("The bitmap triples must have SPO triple component order.");
        }
        init();
    }

    /**
     * rdf:Statement is looked up in the object role because it is the value of a type triple;
     * every other lookup uses the predicate role.
     */
    public void init() {
        // init type predicate ID
        typeId = (int) dictionary.lookupId((CharSequence) "http://www.w3.org/1999/02/22-rdf-syntax-ns#type", TripleComponent.PREDICATE);
        statementId = (int) dictionary.lookupId((CharSequence) "http://www.w3.org/1999/02/22-rdf-syntax-ns#Statement", TripleComponent.OBJECT);
        // init quad component predicate IDs
        subjectId = dictionary.lookupId((CharSequence) "http://www.w3.org/1999/02/22-rdf-syntax-ns#subject", TripleComponent.PREDICATE);
        predicateId = dictionary.lookupId((CharSequence) "http://www.w3.org/1999/02/22-rdf-syntax-ns#predicate", TripleComponent.PREDICATE);
        objectId = dictionary.lookupId((CharSequence) "http://www.w3.org/1999/02/22-rdf-syntax-ns#object", TripleComponent.PREDICATE);
        // save reification IDs for fast lookup
        subjectIds.add((int) subjectId);
        predicateIds.add((int) predicateId);
        objectIds.add((int) objectId);
        // init OWL reification predicate IDs
        annotatedSourceId = dictionary.lookupId((CharSequence) "http://www.w3.org/2002/07/owl#annotatedSource", TripleComponent.PREDICATE);
        annotatedPropertyId = dictionary.lookupId((CharSequence) "http://www.w3.org/2002/07/owl#annotatedProperty", TripleComponent.PREDICATE);
        annotatedTargetId = dictionary.lookupId((CharSequence) "http://www.w3.org/2002/07/owl#annotatedTarget", TripleComponent.PREDICATE);
        // save reification IDs for fast lookup
        subjectIds.add((int) annotatedSourceId);
        predicateIds.add((int) annotatedPropertyId);
        objectIds.add((int) annotatedTargetId);
        // save all reification IDs
        tripleIds.add((int) subjectId);
        tripleIds.add((int) predicateId);
        tripleIds.add((int) objectId);
        tripleIds.add((int) annotatedSourceId);
        tripleIds.add((int) annotatedPropertyId);
        tripleIds.add((int) annotatedTargetId);
        // init sorting store
        quadruples = new QuadrupleTable((int) bitmapTriples.size());
    }

    /**
     * The temporary table is built on the first call only, so requesting several orders costs one
     * scan plus one sort per change of order.
     */
    public QuadSource generateBitmapQuadruples(QuadOrder order) {
        if (!temporaryGenerated) {
            Logger.info(String.format("Generating %s temporary quadruples from SPO bitmap triples...", order.toString()));
            generateTemporaryQuadruples();
            temporaryGenerated = true;
            Logger.info("Temporary quadruples successfully generated.");
        }
        Logger.info(String.format("Generating %s bitmap quadruples from temporary quadruples...", order.toString()));
        QuadSource result = generateQuadruples(order);
        Logger.info("Bitmap quadruples successfully generated.");

        return result;
    }

    /**
     * Same flow as generateBitmapQuadruples without logging, except that this builder receives all
     * four column widths.
     */
    public PosaQuadIndex generatePosaQuadIndex(QuadOrder order) {
        if (!temporaryGenerated) {
            generateTemporaryQuadruples();
            temporaryGenerated = true;
        }

        // Sorting only permutes the table's row-order array, so skipping it when the order already
        // matches saves a full parallel sort.
        if (!order.equals(quadruples.getCurrentOrder())) {
            quadruples.sortQuick(order);
        }

        byte[] columnBytes = columnBytes(order);
        PosaQuadIndexBuilder builder = new PosaQuadIndexBuilder(order, columnBytes[0], columnBytes[1], columnBytes[2], columnBytes[3]);
        quadruples.iterator().forEachRemaining(builder::accept);
        return builder.build();

    }

    private QuadSource generateQuadruples(QuadOrder order) {
        if (!order.equals(quadruples.getCurrentOrder())) {
            quadruples.sortQuick(order);
        }
        // The count is the dictionary offset for the role of the order's first component; a
        // predicate-first order, for example, uses the predicate offset. Any first component
        // outside the four cases throws an IllegalStateException.
        long count = countFor(order);
        byte[] columnBytes = columnBytes(order);
        Iterator<Annotation> iterator = quadruples.iterator();
        // QuadSourceBuilder takes the widths of columns 1 to 3 only; count sizes the first column
        // instead.
        QuadSourceBuilder builder = new QuadSourceBuilder(order, columnBytes[1], columnBytes[2], columnBytes[3], count);
        iterator.forEachRemaining(builder::accept);
        return builder.build();
    }

    private long countFor(QuadOrder order) {
        long count;
        switch (order.getComponents()[0]) {
            case SUBJECT:
            case STATEMENT:
                count = dictionary.getOffset(ComponentRole.SUBJECT);
                break;
            case PREDICATE:
                count = dictionary.getOffset(ComponentRole.PREDICATE);
                break;
            case OBJECT:
                count = dictionary.getOffset(ComponentRole.IRI_OBJECT);
                break;
            default:
                throw new IllegalStateException();
        }
        return count;
    }

    /**
     * Subjects and statements use the subject width, predicates the predicate width and objects
     * the literal width. Any other component leaves its byte at 0.
     */
    private byte[] columnBytes(QuadOrder order) {
        byte[] b = new byte[4];

        for (int i = 0; i < 4; i++) {
            switch (order.getComponents()[i]) {
                case SUBJECT:
                case STATEMENT:
                    b[i] = dictionary.getSubjectBytes();
                    break;
                case PREDICATE:
                    b[i] = dictionary.getPredicateBytes();
                    break;
                case OBJECT:
                    b[i] = dictionary.getLiteralBytes();
                    break;
            }
        }

        return b;
    }

    /**
     * Example: subject 42 has the triples (42, rdf:subject, 7), (42, rdf:predicate, 9), (42,
     * rdf:object, 11) and (42, ex:p, 3). The third triple emits (7, canonical 9, 11, 42) and (42,
     * type, Statement, 0). The fourth emits (42, ex:p, 3, 0). The three reification triples
     * themselves add no rows.
     */
    private void generateTemporaryQuadruples() {
        TripleIterator bitmapIter = bitmapTriples.iterate(new Triple2());
        while (bitmapIter.hasNext()) {
            Triple2 bitmapTriple = (Triple2) bitmapIter.next();

            // reset hint values for each new subject
            if (bitmapTriple.getSubject() != currentSubject) {
                currentSubject = (int) bitmapTriple.getSubject();
                pendingSubject = 0;
                pendingPredicate = 0;
                pendingObject = 0;
            }

            // init statement values depending on predicate
            int currentPredicate = (int) bitmapTriple.getPredicate();

            // The combined set is checked first, so an ordinary triple costs a single lookup.
            if (tripleIds.contains(currentPredicate)) {
                // one of the reification predicates
                if (subjectIds.contains(currentPredicate)) {
                    // collect current subject
                    pendingSubject = (int) bitmapTriple.getObject();
                } else if (predicateIds.contains(currentPredicate)) {
                    // collect current predicate
                    pendingPredicate = (int) bitmapTriple.getObject();
                } else if (objectIds.contains(currentPredicate)) {
                    // collect current object
                    pendingObject = (int) bitmapTriple.getObject();
                } else {
                    // Not reached while tripleIds is the union of the three smaller sets, as init
                    // builds it.
                    throw new IllegalStateException();
                }

                // only True if all three values have been set
                if (pendingSubject != 0 && pendingPredicate != 0 && pendingObject != 0) {
                    // build temporary quadruple first
                    int canonicalPredicate = (int) dictionary.toCanonicalId(pendingPredicate);
                    // Without a canonical predicate (-1) the collected predicate ID is kept.
                    pendingPredicate = canonicalPredicate != -1 ? canonicalPredicate : pendingPredicate;
                    // The reifying subject goes into the graph column, so its own non-reification
                    // triples, stored below with graph 0, share that ID.
                    quadruples.add(pendingSubject, pendingPredicate, pendingObject, currentSubject);
                    // then add "has type Statement" triple
                    quadruples.add(currentSubject, typeId, statementId, 0);

                    // reset hint values
                    pendingSubject = 0;
                    pendingPredicate = 0;
                    pendingObject = 0;
                }
            } else {
                // any other triple is stored in the default graph
                quadruples.add((int) bitmapTriple.getSubject(), (int) bitmapTriple.getPredicate(), (int) bitmapTriple.getObject(), 0);
            }

        }
    }
}
