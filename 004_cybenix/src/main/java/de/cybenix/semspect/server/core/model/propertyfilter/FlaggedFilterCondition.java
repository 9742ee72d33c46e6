package de.cybenix.semspect.server.core.model.propertyfilter;

import java.util.Objects;

public class FlaggedFilterCondition extends FilterCondition {
    private final boolean flagOne;
    private final boolean flagTwo;
    private final boolean flagThree;


    /**
     * Arguments map in order: flag to flagOne, struct to flagTwo, flagThree to flagThree.
     */
    public FlaggedFilterCondition(FilterType type, FilterComparison comparison, String value, boolean flag, boolean struct, boolean flagThree) {
        super(type, comparison, value);
        flagOne = flag;
        flagTwo = struct;
        this.flagThree = flagThree;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because of the class check, a plain FilterCondition never equals a flagged one with the
        // same type, comparison and value. This keeps equals symmetric.
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;
        FlaggedFilterCondition that = (FlaggedFilterCondition) o;
        return flagOne == that.flagOne && flagTwo == that.flagTwo && flagThree == that.flagThree;
    }

    @Override
    public int hashCode() {
        // Includes the parent hash so it agrees with equals.
        return Objects.hash(super.hashCode(), flagOne, flagTwo, flagThree);
    }

    public boolean isMatchCase() {
        return flagOne;
    }

    public boolean isMatchWholeWord() {
        return flagTwo;
    }

    public boolean isUseRegularExpression() {
        return flagThree;
    }
}
