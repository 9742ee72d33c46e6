/*
 * Copies six summary values (min, max, 25th, 50th and 75th percentile, and mean) out of a
 * commons-math DescriptiveStatistics. Only these doubles are kept, not the samples. With no
 * samples, commons-math reports NaN for each value.
 */
package de.cybenix.semspect.store.exploration.statistics;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class DescriptiveStats {
    private double min;

    private double max;

    private double median;
    private double percentile25th;

    private double percentile75th;

    private double mean;

    /**
     * Leaves all six values at 0.0, which differs from the NaN that an empty DescriptiveStatistics
     * would give.
     */
    public DescriptiveStats() {
    }

    public DescriptiveStats(DescriptiveStatistics descriptiveStatistics) {
        this.min = descriptiveStatistics.getMin();
        this.max = descriptiveStatistics.getMax();
        // getPercentile expects a value in (0, 100]
        this.median = descriptiveStatistics.getPercentile(50);
        // commons-math interpolates between neighbouring sorted samples. For the samples 1, 2, 3,
        // 4 this gives 1.25 for the 25th percentile, 2.5 for the median and 3.75 for the 75th.
        this.percentile25th = descriptiveStatistics.getPercentile(25);
        this.percentile75th = descriptiveStatistics.getPercentile(75);
        this.mean = descriptiveStatistics.getMean();
    }

    public double getMin() {
        return min;
    }

    public double getMax() {
        return max;
    }

    public double getMedian() {
        return median;
    }

    public double getPercentile25th() {
        return percentile25th;
    }

    public double getPercentile75th() {
        return percentile75th;
    }

    public double getMean() {
        return mean;
    }
}
