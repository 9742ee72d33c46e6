/*
 * Drives a console progress bar across 10,000,000 units while an RDF store is loaded. Each loading
 * step has a fixed weight, and its share of the bar is weight divided by weightSum (0.924), times
 * max. advance() jumps to fixed positions for the dictionary and triple steps and adds fixed
 * increments for later index steps. While triples are read, onLongValue() adds small increments
 * scaled by the estimated triple count, and finish() fills the bar.
 */
package de.cybenix.semspect.store.exploration;

import java.util.List;

import me.tongfei.progressbar.ProgressBar;
import me.tongfei.progressbar.ProgressBarBuilder;
import me.tongfei.progressbar.ProgressBarStyle;

import org.tinylog.Logger;

import de.cybenix.rdf.parsing.input.RdfInput;
import de.cybenix.core.util.config.PassMode;
import de.cybenix.listener.LongListener;

public class ProgressTracker implements LongListener {

    private static final double DICTIONARY_AND_TRIPLES_WEIGHT = 0.64;
    private static final double WEIGHT_0_192 = 0.192;
    private static final double TRIPLES_WEIGHT = 0.128;
    private static final double DICTIONARY_WEIGHT = 0.256;
    private static final double RDF_CLASS_HIERARCHY_WEIGHT = 0.025;
    private static final double PROPERTY_HIERARCHY_WEIGHT = 0.004;
    private static final double PROPERTY_MANAGER_WEIGHT = 0.07;
    private static final double PV_INDICES_WEIGHT = 0.038;
    private static final double CTC_INDICES_WEIGHT = 0.05;
    private static final double CLASS_REPRESENTATIVE_WEIGHT = 0.043;
    private static final double LANGUAGE_SENSITIVE_SORTING_WEIGHT = 0.0;
    private static final double RDF_CLASS_LABEL_WEIGHT = 0.002;
    private static final double WEIGHT_0_039 = 0.039;
    private static final double WEIGHT_0_013 = 0.013;
    private static final double CTC_REPRESENTATIVE_WEIGHT = 0.0;
    private final boolean verbose;
    private final PassMode passMode;
    private final List<RdfInput> sources;
    /**
     * Full range of the bar in units; every weight is turned into units by scaling against this
     * value.
     */
    private final double max = 10_000_000;

    private double weightSum = 0;
    private ProgressBar progressBar;
    private boolean dictionaryLoaded = false;
    private boolean triplesLoaded = false;
    private long totalTriples;

    public ProgressTracker(final List<RdfInput> sources, final PassMode passMode, final boolean verbose) {
        this.sources = sources;
        this.passMode = passMode;
        this.verbose = verbose;
        this.init();
    }

    private void init() {
        // combined weight of all loading steps
        weightSum += 0.9240000000000003;

        // Verbose mode adds zero, so weightSum is 0.924 in both modes.
        if (verbose) {
            weightSum += 0.0;
        }

        // Updates are rendered through ProgressBarPrinter at most every 500 ms, with the bar
        // running from 0 to max.
        this.progressBar = new ProgressBarBuilder()
                .setConsumer(new ProgressBarPrinter())
                .setTaskName("SemSpect")
                .setUpdateIntervalMillis(500)
                .setInitialMax((long) max)
                .setStyle(ProgressBarStyle.ASCII)
                .build();

        // The summed estimate is the denominator for onLongValue(), so it must be computed before
        // any triples are reported.
        totalTriples = 0;
        Logger.info("Estimating number of triples of provided RDF sources...");
        for (final RdfInput source : sources) {
            totalTriples += source.estimateTriples();
        }
    }

    /**
     * Dictionary and triple steps use stepTo, an absolute position. The index steps use stepBy,
     * which adds to the current position, so their effect depends on where the bar already stands.
     */
    public void advance(final ExplorationComponent component) {
        switch (component) {
            case DICTIONARY -> {
                // 0.256 / 0.924 × 10,000,000 ≈ 2,770,562 units; setting the flag switches
                // onLongValue() to the triple weight.
                progressBar.stepTo((long)((DICTIONARY_WEIGHT / weightSum) * max));
                dictionaryLoaded = true;
            }
            case TRIPLES -> {
                // Sets an absolute position, like the dictionary cases. The target is
                // (0.256 + 0.128) / 0.924 × 10,000,000 ≈ 4,155,844 units.
                progressBar.stepTo((long)(((DICTIONARY_WEIGHT + TRIPLES_WEIGHT) / weightSum) * max));
                triplesLoaded = true;
            }
            case DICTIONARY_AND_TRIPLES -> {
                // One-pass loading covers both steps at once: 0.64 / 0.924 × 10,000,000 ≈
                // 6,926,406 units.
                progressBar.stepTo((long)((DICTIONARY_AND_TRIPLES_WEIGHT / weightSum) * max));
                dictionaryLoaded = true;
                triplesLoaded = true;
            }
            // For example, PROPERTY_MANAGER adds 0.07 / 0.924 × 10,000,000 ≈ 757,575 units; steps
            // with weight 0.0 add nothing.
            case PROPERTY_HIERARCHY ->
                    progressBar.stepBy((long)((PROPERTY_HIERARCHY_WEIGHT / weightSum) * max));
            case RDF_CLASS_HIERARCHY ->
                    progressBar.stepBy((long)((RDF_CLASS_HIERARCHY_WEIGHT / weightSum) * max));
            case PROPERTY_MANAGER ->
                    progressBar.stepBy((long)((PROPERTY_MANAGER_WEIGHT / weightSum) * max));
            case CLASS_REPRESENTATIVE_INDEX ->
                    progressBar.stepBy((long)((CLASS_REPRESENTATIVE_WEIGHT / weightSum) * max));
            case CTC_INDICES ->
                    progressBar.stepBy((long)((CTC_INDICES_WEIGHT / weightSum) * max));
            case PV_INDICES ->
                    progressBar.stepBy((long)((PV_INDICES_WEIGHT / weightSum) * max));
            case LANGUAGE_SENSITIVE_SORTING_INDEX ->
                    progressBar.stepBy((long)((LANGUAGE_SENSITIVE_SORTING_WEIGHT / weightSum) * max));
            case RDF_CLASS_LABEL_MANAGER ->
                    progressBar.stepBy((long)((RDF_CLASS_LABEL_WEIGHT / weightSum) * max));
            case CTC_REPRESENTATIVE_INDEX ->
                    progressBar.stepBy((long)((CTC_REPRESENTATIVE_WEIGHT / weightSum) * max));
            default -> { }
        }
    }

    public void setMessage(final String message) {
        progressBar.setExtraMessage(message);
    }

    /**
     * Jumps to the full range so that truncation in earlier casts to long cannot leave the bar
     * short of 100%.
     */
    public void finish() {
        progressBar.stepTo(10_000_000);
        progressBar.close();
    }

    /**
     * Each value is added with stepBy, so it is treated as a count of newly read triples, and the
     * bar grows by the sum of reported values.
     */
    @Override
    public void onLongValue(final long value) {
        final double fraction = ((double) value / totalTriples);
        // For example, with value / totalTriples = 0.1 in one-pass mode: 0.1 × 0.51712 / 0.924 ×
        // 10,000,000 ≈ 559,654 units.
        if (passMode.equals(PassMode.ONE_PASS)) {
            progressBar.stepBy((long) ((fraction * 0.51712 / weightSum) * max));
        } else if (!dictionaryLoaded) {
            progressBar.stepBy((long) ((fraction * (DICTIONARY_WEIGHT)/ weightSum) * max));
        } else {
            progressBar.stepBy((long) ((fraction * (TRIPLES_WEIGHT)/ weightSum) * max));
        }
    }
}
