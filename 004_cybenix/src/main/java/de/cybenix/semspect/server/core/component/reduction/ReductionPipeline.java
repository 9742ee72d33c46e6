/*
 * Reduces a selection by chaining six simplification stages in a fixed order and handing the chain
 * to FixedPointFunction.fixedPoint. The CategoryLabeler supplies the concept hierarchy to stages 2
 * to 4.
 */
package de.cybenix.semspect.server.core.component.reduction;

import de.cybenix.semspect.server.core.storage.layered.CategoryLabeler;
import de.cybenix.semspect.server.core.model.selection.Selection;
import de.cybenix.semspect.server.core.support.function.FixedPointFunction;
import de.cybenix.semspect.server.core.support.function.FunctionChain;

import java.util.function.Function;

public class ReductionPipeline implements Reducer {

    private final CategoryLabeler reasoner;

    public ReductionPipeline(CategoryLabeler reasoner) {
        this.reasoner = reasoner;
    }

    @Override
    public Selection reduce(Selection query) {
        // Order matters: a clause emptied by stage 2 makes stage 5 collapse its clause set, which
        // stage 6 then prunes. Stages are built anew on each application, because RemoveConflicts
        // reads the current input's exclusions.
        final Function<Selection, Selection> simplifier = FixedPointFunction.fixedPoint(
                FunctionChain.of(
                        in -> new RemoveEmpty().simplify(in),
                        in -> new RemoveConflicts(reasoner).simplify(in),
                        in -> new RemoveRedundantTerms(reasoner).simplify(in),
                        in -> new RemoveSubsumedClauses(reasoner).simplify(in),
                        in -> new CollapseEmptyDisjunctions().simplify(in),
                        in -> new PruneEmptyBranches().simplify(in)
                )
        );
        return simplifier.apply(query);
    }
}
