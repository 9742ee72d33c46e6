/*
 * Holds the state shared by index managers: a class hierarchy, an object index, a dictionary, and
 * the considered classes kept as two views, IRIs and dictionary ids, which setIris and setIds keep
 * in step. The dictionary must be set before setIris, setIds or loading a NodeSetHolder, because
 * each of them translates through it. loadSerialized restores parts from deserialized objects by
 * runtime type. A CtcConnectionManager must be loaded before a BaseCtcIndex so that the index can
 * be attached to it. The query helpers expand a property to its hierarchy nodes and gather the
 * triple iterators that have matches.
 */
package de.cybenix.semspect.store.indices.property;

import static de.cybenix.a.k.log.LogContext.current;

import de.cybenix.core.index.triples.IdTriple;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.classhierarchy.ClassHierarchyMode;
import de.cybenix.classhierarchy.InverseMode;
import de.cybenix.classhierarchy.RdfClassHierarchy;
import de.cybenix.classhierarchy.ClassHierarchy;
import de.cybenix.a.k.log.LogContext;
import de.cybenix.a.k.log.Priority;
import de.cybenix.index.iter.SizedTripleIterator;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.query.Index;
import de.cybenix.rdf.MaterializationMode;
import de.cybenix.rdf2.RdfSupport;
import de.cybenix.semspect.store.indices.NodeSetHolder;
import de.cybenix.semspect.store.indices.ctc.BaseCtcIndex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.collections.impl.set.mutable.UnifiedSet;
import org.eclipse.rdf4j.model.IRI;
import org.github.jamm.Unmetered;

public abstract class AbstractIndexManager {
    @Unmetered
    protected final ClassHierarchy hierarchy;
    @Unmetered
    protected final RepresentativeIndex objectIndex;
    protected Set<IRI> iris;
    protected BaseCtcIndex indicesIDManager;
    @Unmetered
    protected CompactDictionary dictionary;
    @Unmetered
    protected RdfClassHierarchy context;
    protected Set<Long> ids;

    /**
     * The dictionary, iris, ids and indicesIDManager stay null until the setters or loadSerialized
     * fill them.
     */
    AbstractIndexManager(RdfClassHierarchy context, ClassHierarchy hierarchy, RepresentativeIndex objectIndex) {
        this.context = context;
        this.objectIndex = objectIndex;
        this.hierarchy = hierarchy;
    }

    public Set<IRI> getIris() {
        return iris;
    }

    /**
     * Replaces both views. ids is rebuilt from scratch as the object-role dictionary id of each
     * IRI's string form, so the dictionary must already be set.
     */
    public void setIris(Set<IRI> iris) {
        this.iris = iris;
        ids = new UnifiedSet<>();
        iris.forEach(iri -> ids.add(dictionary.getId((CharSequence) iri.toString(), TripleRole.OBJECT)));
    }

    /**
     * Keeps the given set as the id view, then rebuilds the IRIs from each id's object string. Ids
     * of zero or below are skipped, so iris can hold fewer elements than ids.
     */
    public void setIds(Set<Long> ids) {
        this.ids = ids;
        iris = new UnifiedSet<>(ids.size());
        ids.forEach(l -> {
            if (l <= 0) return;
            iris.add(RdfSupport.VALUE_FACTORY.createIRI(dictionary.getObjectString(l).toString()));
        });
    }

    public Set<Long> getIds() {
        return ids;
    }

    public CompactDictionary getDictionary() {
        return dictionary;
    }

    public void setDictionary(CompactDictionary dictionary) {
        this.dictionary = dictionary;
    }

    /**
     * @param propertyId
     *         Property id for which to return the property nodes that represent the property
     * @return Iterator of node ids representing the given property and all its descendants.
     */
    protected Iterator<Long> iteratePropertyNodeIds(long propertyId) {
        if (current().isEnabled(Priority.DEBUG)) {
            LogContext.current().debug("Getting property node IDs of property for querying: " + dictionary.getObjectString(propertyId));
        }

        // Non-positive ids give an empty iterator before any hierarchy lookup is made.
        if (propertyId <= 0) {
            return Collections.emptyIterator();
        }
        // Maps the dictionary id to its hierarchy node. The related nodes then cover the node
        // itself and its descendants, in both their inverse and non-inverse forms.
        var id = hierarchy.getNodeMap().get(propertyId);
        var nodeIds = hierarchy.getRelatedNodes(id,
                                                ClassHierarchyMode.GIVEN_AND_DESCENDANT_NODES,
                                                InverseMode.INVERSE_AND_NON_INVERSE);
        if (current().isEnabled(Priority.DEBUG)) {
            LogContext.current().debug("Obtained given and descendant property nodes:");
            nodeIds.forEach(e -> {
                var property = hierarchy.getAllNodeMap().get(e);
                LogContext.current().debug(property.getFirstLabel());
            });
        }
        return nodeIds.iterator();
    }


    /**
     * Dispatches on runtime type, so the order of loading matters: the BaseCtcIndex branch reads
     * whatever connection manager is present at that moment.
     */
    protected void loadSerialized(Object o) {
        if (o instanceof CtcConnectionManager ctcIdManager) {
            current().info("Loading CtC connection manager...");

            // A connection manager is accepted only when this instance is a CtcIndices; otherwise
            // an IllegalStateException is thrown.
            if (!(this instanceof CtcIndices ctcIndices)) {
                throw new IllegalStateException("CtC Connection Manager can only be loaded by the CtC Indices Manager class");
            }

            // The context is transient in the connection manager, so it is reattached before the
            // manager is stored.
            ctcIdManager.setContext(context);
            ctcIndices.idManager = ctcIdManager;
        } else if (o instanceof BaseCtcIndex) {
            current().info("Loading indices ID manager...");
            indicesIDManager = (BaseCtcIndex) o;

            // Stays null when this is not a CtcIndices or no connection manager has been loaded
            // yet, and attach then receives null.
            CtcConnectionManager ctcIdManager = null;
            if (this instanceof CtcIndices ctcIndices) {
                ctcIdManager = ctcIndices.idManager;
            }

            indicesIDManager.attach(context, objectIndex, ctcIdManager);
        } else if (o instanceof NodeSetHolder) {
            current().info("Loading considered RDF class IDs...");

            // Unlike setIds, no ids are filtered out here.
            ids = ((NodeSetHolder) o).getNodeSet();
            iris = ids.stream().map(l -> dictionary.getObjectString(l).toString())
                    .map(RdfSupport.VALUE_FACTORY::createIRI).collect(Collectors.toSet());
        } else {
            throw new IllegalArgumentException("Unknown serialized object: " + o.getClass());
        }
    }

    public RdfClassHierarchy getContext() {
        return context;
    }

    public ClassHierarchy getReasoner() {
        return hierarchy;
    }

    /**
     * Needs indicesIDManager to have been loaded first.
     */
    public MaterializationMode getIndexType() {
        return indicesIDManager.getIndexType();
    }

    public BaseCtcIndex getIndicesIDManager() {
        return indicesIDManager;
    }

    public Set<Long> getIdSet() {
        return ids;
    }

    public RepresentativeIndex getObjectIndex() {
        return objectIndex;
    }

    /**
     * Collects iterators for the given triple pattern that match at least one element.
     */
    public List<SizedTripleIterator<IdTriple>> collectIterators(IdTriple triple, Stream<? extends Index> indices) {
        // Results keep the stream's order. An index that returns null or an exhausted iterator
        // contributes nothing, and calling hasNext does not consume an element.
        List<SizedTripleIterator<IdTriple>> iterators = new ArrayList<>();
        indices.forEach(index -> {
            SizedTripleIterator<IdTriple> matches = index.matches(triple);
            if (matches != null && matches.hasNext()) {
                iterators.add(matches);
            }
        });
        return iterators;
    }

    /**
     * Builds a new triple that passes the key's object first and its subject last, with the
     * predicate unchanged.
     */
    protected IdTriple copyKey(IdTriple key) {
        return new IdTriple(key.getObject(), key.getPredicate(), key.getSubject());
    }
}
