/*
 * Presents the ids of a view as a set whose contents depend on the scope: the whole extension of a
 * class, the class individuals whose representative in the semantic index lies in a representative
 * set, or an explicit selection. The extension, the representative set and the selection are
 * cached in fields that setRdfClass, setIndividuals and merge reset or replace, and the read
 * methods build missing parts on demand. setRdfClass has to run before the class scopes are read,
 * since they rely on the extension and the class index key. merge combines two views under the
 * lower-ranked of their scopes.
 */
package de.cybenix.semspect.store.view;

import de.cybenix.core.data.triple.Position;
import de.cybenix.core.dictionary.TermDictionary;
import de.cybenix.core.index.SemanticIndex;
import de.cybenix.core.schema.model.SchemaClass;
import de.cybenix.core.util.LongSets;
import de.cybenix.core.util.rdf.RdfValues;
import de.cybenix.core.view.ExtensionProvider;
import de.cybenix.core.view.IdSetView;
import de.cybenix.core.view.ImmutableIdSet;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.Iterator;
import java.util.Set;

import org.eclipse.rdf4j.model.IRI;
import org.jetbrains.annotations.NotNull;

public class ScopedIdSet extends IdSetView {

    /**
     * Provides the individuals of a class
     */
    private final ExtensionProvider extensions;

    /**
     * Semantic index to retrieve the representatives of a class
     */
    private final SemanticIndex semanticIndex;

    /**
     * Individual ids of the current class
     */
    private Set<Long> individuals;

    /**
     * Specifies what scope the view is in
     */
    private Scope2 scope = Scope2.RDF_CLASS;
    private SchemaClass rdfClass;

    /**
     * IRI of the current class
     */
    private IRI classIri = null;
    private final TermDictionary dictionary;
    /**
     * Explicitly selected individuals, or the individuals filtered by representative
     */
    private Set<Long> individualSelection;

    public ScopedIdSet(ExtensionProvider extensions, SemanticIndex semanticIndex, TermDictionary dictionary) {
        this.extensions = extensions;
        this.semanticIndex = semanticIndex;
        this.dictionary = dictionary;
    }

    public SchemaClass getRdfClass() {
        return rdfClass;
    }

    public IRI getClassIri() {
        return classIri;
    }

    /**
     * Reloads the extension and drops the cached representatives so the next getRepresentatives
     * call recomputes them for the new class; an explicit selection survives only in INDIVIDUALS
     * scope. The class IRI comes from the first IRI id of the class decoded in object position, so
     * a class without IRI ids makes next() throw.
     */
    public void setRdfClass(SchemaClass clazz) {
        this.rdfClass = clazz;
        individuals = extensions.extensionOf(clazz);
        representatives = null;
        if (scope != Scope2.INDIVIDUALS)
            individualSelection = null;
        String name = dictionary.decode(clazz.getIriIds().iterator().next(), Position.OBJECT).toString();
        classIri = RdfValues.FACTORY.createIRI(name);
    }

    private Set<Long> representatives;

    /**
     * Returns the representatives of the current class, computing them on first use.
     *
     * @return the set of representatives of the current class
     */
    public Set<Long> getRepresentatives() {
        // The semantic index yields Integer ids, which are widened to long; the result stays
        // cached until setRdfClass clears it or setRepresentatives replaces it.
        if (representatives == null) {
            Set<Integer> representativeIds = semanticIndex.getRepresentatives(rdfClass.getIndexKey());
            representatives = new LongOpenHashSet(representativeIds.stream().mapToLong(integer -> (long) integer.intValue()).iterator());
        }
        return representatives;
    }

    public void setRepresentatives(Set<Long> individuals) {
        this.representatives = individuals;
    }

    /**
     * RDF_CLASS hands out the class extension itself; the representative scope filters the
     * extension once through includes and caches the result until setRdfClass or merge clears it.
     */
    public Set<Long> getIndividuals() {
        switch (scope) {
            case RDF_CLASS:
                if (individuals == null)
                    this.individuals = extensions.extensionOf(rdfClass);
                return individuals;
            case RDF_CLASS_REPRESENTATIVE:
                if (individualSelection != null)
                    return individualSelection;
                else {
                    individualSelection = LongSets.withCapacity(individuals.size());
                    individuals.forEach(i -> {
                        // In this scope includes reads the representatives field directly, so
                        // representatives have to be computed or set before this filtering runs.
                        if (includes(i))
                            individualSelection.add(i);
                    });
                    return individualSelection;
                }
            case INDIVIDUALS:
                return individualSelection;
            default:
                //never happens
                throw new IllegalStateException();
        }
    }

    /**
     * Returns a set the caller may add to: the class extension is copied so that adding never
     * touches the extension set, and an ImmutableIdSet selection is replaced by a copy; the scope
     * itself is left unchanged.
     */
    public Set<Long> getMutableIndividuals() {
        switch (scope) {
            case RDF_CLASS:
                individualSelection = LongSets.copyOf(individuals);
                return individualSelection;
            case RDF_CLASS_REPRESENTATIVE:
                if (individualSelection != null)
                    return individualSelection;
                else {
                    individualSelection = LongSets.withCapacity(individuals.size());
                    individuals.forEach(i -> {
                        if (includes(i))
                            individualSelection.add(i);
                    });
                    return individualSelection;
                }
            case INDIVIDUALS:
                if (individualSelection instanceof ImmutableIdSet)
                    individualSelection = LongSets.copyOf(individualSelection);
                return individualSelection;
            default:
                //never happens
                throw new IllegalStateException();
        }
    }

    /**
     * Storing a selection always switches the view to INDIVIDUALS scope.
     */
    public void setIndividuals(Set<Long> inds) {
        this.individualSelection = inds;
        this.scope = Scope2.INDIVIDUALS;
    }


    public Scope2 getScope() {
        return scope;
    }

    /**
     * Only the scope changes; cached sets are neither rebuilt nor cleared.
     */
    public void setScope(Scope2 scope) {
        this.scope = scope;
    }

    public boolean includes(long v) {
        boolean r;
        switch (scope) {
            case RDF_CLASS:
                r = individuals.contains(v);
                break;
            case RDF_CLASS_REPRESENTATIVE:
                // An id counts when its representative is in the set, e.g. an id whose
                // representative is 7 is included exactly when 7 is among the representatives.
                r = representatives.contains(semanticIndex.getRepresentative(v));
                break;
            case INDIVIDUALS:
                r = individualSelection.contains(v);
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        return r;
    }

    public long sizeEstimate() {
        long s;
        switch (scope) {
            case RDF_CLASS:
            case RDF_CLASS_REPRESENTATIVE:
                // The representative scope reports the full extension size, an upper bound, since
                // its filtered set is drawn from that extension and may not be built yet.
                s = individuals.size();
                break;
            case INDIVIDUALS:
                s = individualSelection.size();
                break;
            default:
                throw new IncompatibleClassChangeError();
        }
        return s;
    }

    @Override
    public boolean containsId(long i) {
        return includes(i);
    }

    public Set<Long> getClassIndividuals() {
        return this.individuals;
    }

    @Override
    public String describe() {
        return this.toString();
    }

    public Set<Long> restrictionOrNull() {
        // Null stands for no restriction beyond the whole class; any narrower scope returns the
        // view itself.
        return getScope().equals(Scope2.RDF_CLASS) ? null : this;
    }


    @Override
    public int size() {
        // size, isEmpty and iterator all go through getIndividuals, so in representative scope the
        // first of them builds the filtered set.
        return getIndividuals().size();
    }

    @Override
    public boolean isEmpty() {
        return getIndividuals().isEmpty();
    }

    @NotNull
    @Override
    public Iterator<Long> iterator() {
        return getIndividuals().iterator();
    }

    public void merge(ScopedIdSet candidate) {
        // A view without a class adopts the candidate: setRdfClass runs first because it clears
        // representatives, then copies of the candidate sets are installed so later in-place
        // additions leave the candidate untouched, and setScope last overrides the INDIVIDUALS
        // scope that setIndividuals forces.
        if (this.rdfClass == null) {
            if (candidate.getRdfClass() != null)
                this.setRdfClass(candidate.getRdfClass());
            if (candidate.representatives != null)
                this.setRepresentatives(LongSets.copyOf(candidate.representatives));
            if (candidate.individualSelection != null)
                this.setIndividuals(LongSets.copyOf(candidate.individualSelection));
            this.setScope(candidate.scope);
        } else {
            // Takes the lower rank; on a tie the candidate scope wins, e.g. RDF_CLASS merged with
            // INDIVIDUALS gives INDIVIDUALS.
            Scope2 mp = this.scope.compareScopes(this.scope, candidate.scope) < 0 ? this.scope : candidate.scope;
            switch (mp) {
                case RDF_CLASS:
                    // If this class appears among the candidate's subclasses, the candidate class
                    // covers both views; otherwise the representatives are united and the view
                    // narrows to representative scope.
                    if (candidate.rdfClass.subClasses().anyMatch(c -> c.equals(this.rdfClass))) {
                        this.setRdfClass(candidate.rdfClass);
                    } else {
                        this.setScope(Scope2.RDF_CLASS_REPRESENTATIVE);
                        // Clearing the selection makes getIndividuals refilter this view's own
                        // extension against the enlarged representative set.
                        this.individualSelection = null;
                        Set<Long> candidateIndividuals = candidate.getRepresentatives();
                        Set<Long> individuals = this.getRepresentatives();
                        // getRepresentatives returns the cached set, so addAll enlarges the cache
                        // in place and later includes calls see the union.
                        individuals.addAll(candidateIndividuals);
                    }
                    break;
                case RDF_CLASS_REPRESENTATIVE:
                    this.setScope(Scope2.RDF_CLASS_REPRESENTATIVE);
                    this.individualSelection = null;
                    Set<Long> candidateIndividuals = candidate.getRepresentatives();
                    Set<Long> individuals = this.getRepresentatives();
                    individuals.addAll(candidateIndividuals);
                    break;
                case INDIVIDUALS:
                    // getMutableIndividuals has to run before setScope because it branches on the
                    // old scope, copying the extension when that scope was RDF_CLASS.
                    individuals = this.getMutableIndividuals();
                    individuals.addAll(candidate.getIndividuals());
                    this.setScope(Scope2.INDIVIDUALS);
                    break;
                default:
                    throw new IllegalStateException();
            }
        }
    }
}
