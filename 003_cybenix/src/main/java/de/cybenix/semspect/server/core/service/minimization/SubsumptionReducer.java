/*
 * Shortens a list of category terms by dropping each term for which Subsumption.holds is true with
 * some other term in the list, using the category graph. Minimising a single term on its own is
 * not supported.
 */
package de.cybenix.semspect.server.core.service.minimization;

import de.cybenix.semspect.server.core.exception.NotImplementedException;
import de.cybenix.semspect.server.core.model.term.CategoryTerm;
import de.cybenix.semspect.server.core.model.term.CategoryTermList;
import de.cybenix.semspect.server.core.model.term.ConceptSetFactory;
import de.cybenix.semspect.server.core.category.graph.CategoryGraph;

import java.util.Collection;
import java.util.stream.Collectors;

class SubsumptionReducer extends TermMinimizer {

    private final CategoryGraph reasoner;

    SubsumptionReducer(CategoryGraph reasoner){
        this.reasoner = reasoner;
    }

    @Override
    public CategoryTermList minimize(CategoryTermList terms) {
        // Lists of zero or one term are returned unchanged; longer lists are rebuilt from only the
        // terms that pass isMinimal.
        if (terms.size()>1) return ConceptSetFactory.listOf(terms.getTerms()
                .stream()
                .filter(term -> isMinimal(term, terms.getTerms()))
                .collect(Collectors.toList()));
        return terms;
    }

    @Override
    public CategoryTerm minimize(CategoryTerm term) {
        throw new NotImplementedException();
    }

    /**
     * Terms equal to this one are skipped, so duplicates never remove each other, and a term with
     * any part the graph does not know cannot remove anything. Example: for [A, B], where
     * Subsumption.holds(B, A, reasoner) is true and B's parts are known, A is dropped.
     */
    private boolean isMinimal(CategoryTerm term, Collection<CategoryTerm> allTerms){
        return allTerms
                .stream()
                .filter(t -> !t.equals(term))
                .filter(this::allPartsKnown)
                .noneMatch(term2 -> Subsumption.holds(term2, term, reasoner));
    }

    private boolean allPartsKnown(CategoryTerm t){
        return t.parts()
                .allMatch(reasoner::forModel);
    }

    @Override
    public Object visit(CategoryTerm term) {
        return minimize(term);
    }

    @Override
    public Object visit(CategoryTermList terms) {
        return minimize(terms);
    }
}
