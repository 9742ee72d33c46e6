/*
 * Holds the adjustable cut-offs used to judge how often a property is used within a class. Usage
 * above the upper bound (default 0.90) marks a missing value as required, and usage below the
 * lower bound (default 0.05) marks a present value as redundant. The minimum sample size (default
 * 0) is only stored here; callers decide what to skip with it.
 */
package de.cybenix.semspect.store.assertions;

public class AssertionThresholds {

    private double thresholdIfUsageHigherThenAssertionRequired = 0.90d;
    private double thresholdIfUsageLowerThenAssertionRedundant = 0.05d;
    private int minimumRequiredSampleSize = 0;

    public void setThresholdIfUsageHigherThenAssertionRequired(double thresholdIfUsageHigherThenAssertionRequired) {
        this.thresholdIfUsageHigherThenAssertionRequired = thresholdIfUsageHigherThenAssertionRequired;
    }

    public void setThresholdIfUsageLowerThenAssertionRedundant(double thresholdIfUsageLowerThenAssertionRedundant) {
        this.thresholdIfUsageLowerThenAssertionRedundant = thresholdIfUsageLowerThenAssertionRedundant;
    }

    public double getThresholdIfUsageHigherThenAssertionRequired() {
        return thresholdIfUsageHigherThenAssertionRequired;
    }

    public double getThresholdIfUsageLowerThenAssertionRedundant() {
        return thresholdIfUsageLowerThenAssertionRedundant;
    }

    public boolean isRedundant(int groupCount, double usageRatio) {
        // Both comparisons are strict, so a ratio of exactly 0.05 is not redundant, and a group
        // count of 0 never is.
        return (groupCount > 0) && (usageRatio < thresholdIfUsageLowerThenAssertionRedundant);
    }

    public boolean isRequired(double usageRatio) {
        // Strictly greater, so 0.90 itself is not required; a NaN ratio fails this test and the
        // redundancy test alike.
        return usageRatio > thresholdIfUsageHigherThenAssertionRequired;
    }

    public int getMinimumRequiredSampleSize() {
        return minimumRequiredSampleSize;
    }

    public void setMinimumRequiredSampleSize(int minimumRequiredSampleSize) {
        this.minimumRequiredSampleSize = minimumRequiredSampleSize;
    }
}
