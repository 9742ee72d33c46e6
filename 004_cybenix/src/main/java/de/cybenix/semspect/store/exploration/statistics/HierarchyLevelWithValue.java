package de.cybenix.semspect.store.exploration.statistics;

/**
 * The statistics of one level of a hierarchy; level 0 holds the roots.
 */
public class HierarchyLevelWithValue {
    private int level;

    private DescriptiveStats value;

    public HierarchyLevelWithValue() {
    }

    public HierarchyLevelWithValue(int level, DescriptiveStats value) {
        this.level = level;
        this.value = value;
    }

    public int getLevel() {
        return level;
    }

    public DescriptiveStats getValue() {
        return value;
    }
}
