/*
 * Expands query results whose object is a container into one triple per member. It asks the
 * CtcIndices for triples matching the class node and pattern and looks up each triple's object in
 * the ContainerIndex, skipping objects without an entry. For each member it passes the consumer a
 * triple with the original subject and predicate and the member id as object.
 */
package de.cybenix.semspect.store.indices.container;

import de.cybenix.bitvector.CompactIntSequence;
import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.semspect.store.indices.property.CtcIndices;

import java.util.function.Consumer;
import java.util.function.LongConsumer;

public class ContainerIterator {

    private final ClassNode classNode;
    private final CtcIndices index;
    private final ContainerIndex containerIndex;
    private final IdTriple pattern;

    public ContainerIterator(ClassNode classNode, CtcIndices index, ContainerIndex containerIndex, IdTriple pattern) {
        this.classNode = classNode;
        this.index = index;
        this.containerIndex = containerIndex;
        this.pattern = pattern;
    }

    public void forEach(Consumer<IdTriple> consumer){
        // A single IdTriple is reused for every callback, so a consumer that keeps results must
        // copy them before the next call.
        IdTriple result = new IdTriple();
        result.setPredicate(pattern.getPredicate());

        final SizedTripleIterator triples = index.queryAcrossContainers(classNode, pattern, false, null);

        while (triples.hasNext()){
            final IdTriple triple = (IdTriple) triples.next();
            final long subject = triple.getSubject();
            final long object = triple.getObject();
            result.setSubject(subject);
            result.setPredicate(triple.getPredicate());

            final CompactIntSequence members = containerIndex.getContainers().get((int) object);

            if (members == null)
                continue;

            members.iterator()
                    .forEachRemaining((LongConsumer) l -> {
                        result.setObject(l);
                        consumer.accept(result);
                    });
        }
    }
}
