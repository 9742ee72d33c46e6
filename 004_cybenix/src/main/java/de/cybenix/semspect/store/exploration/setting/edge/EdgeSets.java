/*
 * Holds forward and backward lists of EdgeGroup; the constructor starts both as empty lists, so
 * they are non-null unless a setter is given null.
 */
package de.cybenix.semspect.store.exploration.setting.edge;

import java.util.ArrayList;

import lombok.Getter;
import lombok.Setter;

public class EdgeSets
{
    @Getter @Setter
    private ArrayList<EdgeGroup> forwardEdges;

    @Getter @Setter
    private ArrayList<EdgeGroup> backwardEdges;

    public EdgeSets(){
        setForwardEdges(new ArrayList<>());
        setBackwardEdges(new ArrayList<>());
    }
}
