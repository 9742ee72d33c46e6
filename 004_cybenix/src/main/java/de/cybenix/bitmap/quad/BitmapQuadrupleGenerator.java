/*
 * Turns SPO-ordered bitmap triples into quadruples and builds sorted indexes from them. The
 * constructor checks the SPO order and calls init, which looks up the reification vocabulary ids
 * and sizes the shared TemporaryQuadruples table. The first generate or generateLazy call fills
 * that table once, and the temporaryGenerated flag stops it being filled again. Each call re-sorts
 * the shared table when the requested order differs from its current one, then streams its
 * iterator into a builder. In the table, each complete reification becomes a quad whose fourth
 * value is the statement's subject id.
 */
package de.cybenix.bitmap.quad;

import de.cybenix.core.index.triples.BitmapTriples;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleOrder;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.rdf.ColumnType;
import de.cybenix.store.index.TripleIndex;
import de.cybenix.store.index.TripleIndexBuilder;
import de.cybenix.store.triples.quad.TripleBuilder;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;

public class BitmapQuadrupleGenerator {

    private final BitmapTriples triples;
    /**
     * When true, reification triples stay in the table as plain quads next to the reification
     * quads built from them.
     */
    private final boolean disableReificationRemoval;
    private final CompactDictionary dictionary;
    private int rdfTypeId;
    private int statementId;
    /**
     * Each set holds the predicate ids, from either vocabulary, that supply one component of a
     * reified statement.
     */
    private final Set<Integer> subjectPredicates = new UnifiedSet<>();
    private final Set<Integer> predicatePredicates = new UnifiedSet<>();
    private final Set<Integer> objectPredicates = new UnifiedSet<>();
    /**
     * The union of the three sets above, used to test whether a triple belongs to a reification.
     */
    private final Set<Integer> reificationIds = new UnifiedSet<>();
    private TemporaryQuadruples quads;
    private boolean temporaryGenerated = false;
    /**
     * Scratch state for the subject being scanned; a component id of 0 means it has not been seen
     * yet for that subject.
     */
    private int currentSubject = 0;
    private int subjectId;
    private int predicateId;
    private int objectId;
    private int spareValue;

    public BitmapQuadrupleGenerator(CompactDictionary dict, BitmapTriples triples, boolean disableReificationRemoval) {
        this.dictionary = dict;
        this.triples = triples;
        this.disableReificationRemoval = disableReificationRemoval;
        // Reification detection needs all triples of one subject to arrive together, which SPO
        // order gives.
        if (!(triples.schema().equals(TripleOrder.SPO)))
            throw new IllegalStateException("The bitmap triples must have SPO triple component order.");
        this.init();
    }

    public void init(){
        // rdf category ids necessary for detection
        rdfTypeId = (int) dictionary.findId("http://www.w3.org/1999/02/22-rdf-syntax-ns#type", TripleRole.PREDICATE);
        // These two ids form the rdf:type rdf:Statement annotation quad added for each reification
        // that is found.
        statementId = (int) dictionary.findId("http://www.w3.org/1999/02/22-rdf-syntax-ns#Statement", TripleRole.OBJECT);
        long rdfSubjectId, rdfPredicateId, rdfObjectId, owlSubjectId, owlPredicateId, owlObjectId;

        // reification predicate detection
        rdfSubjectId = this.dictionary.findId("http://www.w3.org/1999/02/22-rdf-syntax-ns#subject", TripleRole.PREDICATE);
        rdfPredicateId = this.dictionary.findId("http://www.w3.org/1999/02/22-rdf-syntax-ns#predicate", TripleRole.PREDICATE);
        rdfObjectId = this.dictionary.findId("http://www.w3.org/1999/02/22-rdf-syntax-ns#object", TripleRole.PREDICATE);
        // The RDF and OWL predicates share the same three roles, so one reification may mix both
        // vocabularies.
        subjectPredicates.add((int) rdfSubjectId);
        predicatePredicates.add((int) rdfPredicateId);
        objectPredicates.add((int) rdfObjectId);

        owlSubjectId = this.dictionary.findId("http://www.w3.org/2002/07/owl#annotatedSource", TripleRole.PREDICATE);
        owlPredicateId = this.dictionary.findId("http://www.w3.org/2002/07/owl#annotatedProperty", TripleRole.PREDICATE);
        owlObjectId = this.dictionary.findId("http://www.w3.org/2002/07/owl#annotatedTarget", TripleRole.PREDICATE);
        subjectPredicates.add((int) owlSubjectId);
        predicatePredicates.add((int) owlPredicateId);
        objectPredicates.add((int) owlObjectId);

        reificationIds.add((int) rdfSubjectId);
        reificationIds.add((int) rdfPredicateId);
        reificationIds.add((int) rdfObjectId);
        reificationIds.add((int) owlSubjectId);
        reificationIds.add((int) owlPredicateId);
        reificationIds.add((int) owlObjectId);

        int size;
        // With removal, each reification drops at least its three component triples and adds two
        // quads (6 triples → at most 4 rows). Without removal nothing is dropped, hence twice the
        // triple count.
        if (disableReificationRemoval)
            size = (int) (triples.count() * 2); // allocate space for the double amount of quads
        else
            size = (int) triples.count();       // reification quad removal ensures that the quadruple table is not larger than the triple table
        this.quads = new TemporaryQuadruples(size);
    }

    /**
     * Generates an index ordered by the given sort order from SPO {@link BitmapTriples}.
     */
    public TripleIndex generateLazy(SortOrder sortOrder) {

        // build the temporary quadruples once
        if(!temporaryGenerated){
            // Built only on the first call; later calls reuse the same rows under a different row
            // order.
            buildTemporaryQuadruples();
            temporaryGenerated = true;
        }

        // if aux table wrongly sorted -> re-sort
        if(!sortOrder.equals(quads.getSortOrder())){
            // Only the order permutation is rewritten; the column arrays keep their insertion
            // layout.
            quads.sortParallel(sortOrder);
        }

        // One byte code for each of the four sort components, in sort order.
        byte[] componentIds = getComponentIds(sortOrder);

        TripleIndexBuilder builder = new TripleIndexBuilder(
                sortOrder, componentIds[0], componentIds[1], componentIds[2], componentIds[3]
        );

        // iterate over temporary structure and build the bitmap triples index
        quads.iterator().forEachRemaining(builder::add);

        // return the built index
        return builder.build();
    }

    public OrderedIndex generate(SortOrder sortOrder) {

        // build the temporary quadruples once
        if(!temporaryGenerated){
            LogContext.current().info(String.format("Generating %s temporary quadruples from SPO bitmap triples...", sortOrder.toString()));
            buildTemporaryQuadruples();
            temporaryGenerated = true;
            LogContext.current().info("Temporary quadruples successfully generated.");
        }

        LogContext.current().info(String.format("Generating %s bitmap quadruples from temporary quadruples...", sortOrder.toString()));
        OrderedIndex index = generateEager(sortOrder);
        LogContext.current().info("Bitmap quadruples successfully generated.");
        return index;

    }

    private OrderedIndex generateEager(SortOrder sortOrder) {

        if(!sortOrder.equals(quads.getSortOrder())){
            quads.sortParallel(sortOrder);
        }

        // The section offset of the leading component's dictionary section is passed to the
        // builder as the graph id.
        long graphId = getGraphId(sortOrder);
        // Entry 0 goes unused here because the builder receives graphId for the leading position.
        byte[] componentIds = getComponentIds(sortOrder); // {-, B, C, D}

        Iterator<OrderedQuad> it = quads.iterator();
        TripleBuilder builder = new TripleBuilder(sortOrder, componentIds[1], componentIds[2], componentIds[3], graphId);

        builder.addAll(it);

        return builder.finish();
    }

    private long getGraphId(SortOrder sortOrder) {
        // STATEMENT is handled like SUBJECT; OBJECT uses the SHARED section offset.
        switch (sortOrder.getComponents()[0]) {
            case SUBJECT:
            case STATEMENT:
                return dictionary.getSectionOffset(ColumnType.SUBJECT);
            case PREDICATE:
                return dictionary.getSectionOffset(ColumnType.PREDICATE);
            case OBJECT:
                return dictionary.getSectionOffset(ColumnType.SHARED);
        }
        // Reached only for a component with no case above.
        throw new IllegalStateException();
    }

    private byte[] getComponentIds(SortOrder sortOrder) {
        byte[] componentIds = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Subject and statement components take the shared byte; objects take the
            // boolean-literal byte.
            switch (sortOrder.getComponents()[i]) {
                case SUBJECT:
                case STATEMENT:
                    componentIds[i] = (dictionary.getSharedByte()); break;
                case PREDICATE:
                    componentIds[i] = (dictionary.getPredicateByte()); break;
                case OBJECT:
                    componentIds[i] = (dictionary.getBooleanLiteralByte()); break;
            }
        }
        return componentIds;
    }

    private void buildTemporaryQuadruples() {
        // Walks every triple the empty pattern matches, in the SPO order checked by the
        // constructor.
        final SizedTripleIterator it = triples.matches(new IdTriple());
        while(it.hasNext()){
            final IdTriple t = (IdTriple) it.next();
            // Partial reification components are discarded when the subject changes, so they never
            // combine across statements.
            if(t.getSubject() != currentSubject){ // reset reification detection temp variables
                currentSubject = (int) t.getSubject();
                subjectId = 0;
                predicateId = 0;
                objectId = 0;
            }

            boolean reificationPart = reificationIds.contains((int) t.getPredicate());

            // raw triples are retained unless they are part of a reification that is removed
            if(disableReificationRemoval || !reificationPart){
                quads.add((int) t.getSubject(), (int) t.getPredicate(), (int) t.getObject(), 0);
            }

            // if the triple is part of a reification
            if(reificationPart){

                // update temporary component information
                if(subjectPredicates.contains((int) t.getPredicate())){
                    subjectId = (int) t.getObject();
                }else if(predicatePredicates.contains((int) t.getPredicate())){
                    predicateId = (int) t.getObject();
                }else if(objectPredicates.contains((int) t.getPredicate())) {
                    objectId = (int) t.getObject();
                }else{
                    throw new IllegalStateException();
                }

                // if we found out that all triple components of a potential reification are complete...
                if(subjectId != 0 && predicateId != 0 && objectId != 0){

                    // add a reification quad to the table
                    int tempPredicate = (int) dictionary.toGlobalId(predicateId);
                    // A result of -1 from toGlobalId means no global mapping exists, so the local
                    // predicate id is kept.
                    predicateId = (tempPredicate != -1) ? tempPredicate : predicateId;

                    // The reified statement is stored with the reifying subject as its fourth
                    // value, followed by a type annotation with fourth value 0.
                    quads.add(subjectId, predicateId, objectId, currentSubject);

                    // add a statement type annotation to the table
                    quads.add(currentSubject, rdfTypeId, statementId, 0);

                    // reset component temp variables
                    subjectId = 0;
                    // Clearing all three lets a second reification under the same subject be
                    // detected.
                    predicateId = 0;
                    objectId = 0;
                }
            }
        }
    }

}
