/*
 * Reduces an EdgeSets to label and size pairs: the constructor runs summarize over the forward and
 * backward lists, turning each EdgeGroup into a RankedLabel holding its label and the size of its
 * target set.
 */
package de.cybenix.semspect.store.exploration.setting.edge;

import de.cybenix.ranking.RankedLabel;

import java.util.ArrayList;

import lombok.Getter;

public class EdgeSummaries
{
    @Getter
    private final ArrayList<RankedLabel> forwardSummaries;
    @Getter
    private final ArrayList<RankedLabel> backwardSummaries;

    public EdgeSummaries(EdgeSets sets){
        this.forwardSummaries = summarize(sets.getForwardEdges());
        this.backwardSummaries = summarize(sets.getBackwardEdges());
    }

    /**
     * Keeps input order with one entry per group; an empty list gives an empty result, and a group
     * whose targets are null throws.
     */
    private ArrayList<RankedLabel> summarize(ArrayList<EdgeGroup> edgeGroupList){
        var summaries = new ArrayList<RankedLabel>();
        for(var edgeGroup: edgeGroupList){
            RankedLabel summary = new RankedLabel();
            summary.setLabel(edgeGroup.getLabel());
            summary.setSize(edgeGroup.getTargets().size());
            summaries.add(summary);
        }
        return summaries;
    }
}
