/*
 * Represents the members of one class in one of three modes. RDF_CLASS uses the ID set of the
 * class's hierarchy node. RDF_CLASS_REPRESENTATIVE keeps the IDs whose representative lies in a
 * set of representative IDs. INDIVIDUALS holds an explicit set. Membership tests, size and
 * iteration all dispatch on the mode, and the representative mode filters classIds lazily into
 * materialized the first time members are listed. setCurrentClass must come before the
 * mode-dependent calls, because it loads classIds and resets the representative set. merge
 * combines two extents and moves to the lower-coded mode when the two differ.
 */
package de.cybenix.semspect.store.sets;

import de.cybenix.classhierarchy.ClassNode;
import de.cybenix.core.index.triples.TripleRole;
import de.cybenix.dictionary.build.CompactDictionary;
import de.cybenix.hierarchy.AbstractHierarchy;
import de.cybenix.hierarchy.AbstractLongSet;
import de.cybenix.hierarchy.KeyedLongSet;
import de.cybenix.index2.RepresentativeIndex;
import de.cybenix.util.CollectionFactory;
import de.cybenix.rdf2.RdfSupport;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.rdf4j.model.IRI;
import org.jetbrains.annotations.NotNull;

public class ClassExtent extends AbstractLongSet {

    final private AbstractHierarchy classHierarchy;
    final private RepresentativeIndex representativeIndex;
    final private CompactDictionary dictionary;

    private Set<Long> classIds; // superset / extent of all I that are C
    private SetMode mode = SetMode.RDF_CLASS;

    private ClassNode currentClass;
    private Set<Long> individualIds; // representatives only
    /**
     * The explicit member set in INDIVIDUALS mode; in representative mode, a cache of the filtered
     * classIds that merge clears when the representative set grows.
     */
    private Set<Long> materialized;

    private IRI iri = null;

    public ClassExtent(final AbstractHierarchy classHierarchy, final RepresentativeIndex representativeIndex,
                       final CompactDictionary dictionary) {
        this.classHierarchy = classHierarchy;
        this.representativeIndex = representativeIndex;
        this.dictionary = dictionary;
    }

    public ClassNode getCurrentClass() {
        return currentClass;
    }

    public IRI getIri() {
        return iri;
    }

    public void setCurrentClass(final ClassNode currentClass) {
        this.currentClass = currentClass;
        classIds = classHierarchy.getNode(currentClass);
        individualIds = null;

        // The IRI is built from the dictionary term, looked up in object role, of the first ID the
        // class node yields.
        final String s = dictionary.getTerm((currentClass.getIds().iterator().next()),
                TripleRole.OBJECT).toString();
        iri = RdfSupport.VALUE_FACTORY.createIRI(s);
    }

    public Set<Long> getIndividualIds() {
        if (individualIds == null) {
            final var s = representativeIndex.getClassIdsOfRepresentative(currentClass.getFirstId());
            // Copied into a new LongOpenHashSet, so merge can add to it without changing the set
            // the index returned.
            individualIds = new LongOpenHashSet(s.stream().mapToLong(x -> x).iterator());
        }
        return individualIds;
    }

    public void setIndividualIds(final Set<Long> individualIds) {
        this.individualIds = individualIds;
    }

    /*
     * Materializes members lazily depending on the mode
     */
    public Set<Long> getMembers() {
        switch (mode) {
            case INDIVIDUALS:
                return materialized;
            case RDF_CLASS_REPRESENTATIVE:
                // Built once from classIds by filtering through containsId; merge clears it when
                // the representative set changes.
                if (materialized != null) return materialized;
                materialized = CollectionFactory.newCompactLongSet(classIds.size());
                classIds.forEach(x -> {
                    if (containsId(x)) {
                        materialized.add(x);
                    }
                });
                return materialized;
            case RDF_CLASS:
                if (classIds == null) {
                    classIds = classHierarchy.getNode(currentClass);
                }
                return classIds;
            default:
                throw new IllegalStateException();
        }

    }

    public Set<Long> getMutableMembers() {
        switch (mode) {
            case INDIVIDUALS:
                // A KeyedLongSet is replaced by a compact copy before it is handed out for
                // modification.
                if (materialized instanceof KeyedLongSet) {
                    materialized = CollectionFactory.copyCompactLongSet(materialized);
                }
                return materialized;
            case RDF_CLASS_REPRESENTATIVE:
                if (materialized != null) return materialized;
                materialized = CollectionFactory.newCompactLongSet(classIds.size());
                classIds.forEach(x -> {
                    if (containsId(x)) {
                        materialized.add(x);
                    }
                });
                return materialized;
            case RDF_CLASS:
                // Copies classIds on every call without changing the mode; merge relies on this
                // and then switches to INDIVIDUALS.
                materialized = CollectionFactory.copyCompactLongSet(classIds);
                return materialized;
            default:
                throw new IllegalStateException();
        }
    }

    public void setMaterialized(final Set<Long> materialized) {
        this.materialized = materialized;
        // Storing an explicit set always switches to INDIVIDUALS mode.
        this.mode = SetMode.INDIVIDUALS;
    }

    public SetMode getMode() {
        return mode;
    }

    public void setMode(final SetMode mode) {
        this.mode = mode;
    }

    public boolean containsId(final long l) {
        return switch (mode) {
            case INDIVIDUALS -> materialized.contains(l);
            // Maps the ID to its representative and checks that representative against
            // individualIds, which must already be loaded by getIndividualIds or set.
            case RDF_CLASS_REPRESENTATIVE -> individualIds.contains(representativeIndex.getRepresentative(l));
            case RDF_CLASS -> classIds.contains(l);
        };
    }

    public long cardinality() {
        return switch (mode) {
            case INDIVIDUALS -> materialized.size();
            // Both class modes report the unfiltered size of classIds, unlike size(), which counts
            // getMembers().
            case RDF_CLASS_REPRESENTATIVE, RDF_CLASS -> classIds.size();
        };
    }

    public Set<Long> getClassIds() {
        return classIds;
    }

    public Set<Long> asIndividuals() {
        // Returns null in RDF_CLASS mode and this extent otherwise.
        return getMode().equals(SetMode.RDF_CLASS) ? null : this;
    }

    public void merge(final ClassExtent other) {
        // An extent without a class takes over the other's class, copies of its sets and its mode.
        if (currentClass == null) {
            setCurrentClass(other.getCurrentClass());
            if (other.individualIds != null) {
                setIndividualIds(CollectionFactory.copyCompactLongSet(other.individualIds));
            }
            if (other.materialized != null) {
                setMaterialized(CollectionFactory.copyCompactLongSet(other.materialized));
            }
            setMode(other.mode);
            return;
        }
        // The lower code wins, so merging RDF_CLASS with INDIVIDUALS yields INDIVIDUALS.
        final var targetMode = mode.compareModes(mode, other.mode) < 0 ? mode : other.mode;
        switch (targetMode) {
            case INDIVIDUALS:
                // Example: if this extent is in RDF_CLASS and the other is in INDIVIDUALS,
                // classIds is copied into materialized, the other's members are added and the mode
                // becomes INDIVIDUALS.
                getMutableMembers().addAll(other.getMembers());
                setMode(SetMode.INDIVIDUALS);
                break;
            case RDF_CLASS_REPRESENTATIVE:
                setMode(SetMode.RDF_CLASS_REPRESENTATIVE);
                final var s = other.getIndividualIds();
                getIndividualIds().addAll(s);
                // Dropping the cache makes getMembers filter classIds again against the enlarged
                // representative set.
                materialized = null;
                break;
            case RDF_CLASS:
                // If this class is the other class or one of its descendants, the extent takes
                // over the other class. Otherwise it unions both classes' IDs and representative
                // sets in representative mode.
                if (other.currentClass.streamDescendantsAndSelf().anyMatch(x -> x.equals(currentClass))) {
                    setCurrentClass(other.currentClass);
                } else {
                    setMode(SetMode.RDF_CLASS_REPRESENTATIVE);
                    final var s1 = other.getIndividualIds();
                    getIndividualIds().addAll(s1);
                    // Copied before adding, so the set obtained from the hierarchy is not
                    // modified.
                    classIds = CollectionFactory.copyCompactLongSet(classIds);
                    classIds.addAll(other.getClassIds());
                    materialized = null;
                }
                break;
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    public boolean contains(final long key) {
        return containsId(key);
    }

    @Override
    public String getKey() {
        return toString();
    }

    @Override
    public int size() {
        // size, isEmpty and iterator all go through getMembers, so in representative mode the
        // first call builds materialized.
        return getMembers().size();
    }

    @Override
    public boolean isEmpty() {
        return getMembers().isEmpty();
    }

    @NotNull
    @Override
    public Iterator<Long> iterator() {
        return getMembers().iterator();
    }
}
