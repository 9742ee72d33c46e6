/*
 * Drives one console progress bar of 10,000,000 steps through the loading of a store. Each
 * component weight is scaled against totalWeight into bar steps. onComponent marks a finished
 * component, and onAdvance moves the bar during triple loading according to the pass mode, keeping
 * it at or below the share of the current loading phase. The dictionary flag and the triple
 * counters are shared between these two calls: in a two-pass load, reporting DICTIONARY switches
 * onAdvance to its second phase and restarts the triple count. finish fills the bar and closes it.
 */
package de.cybenix.semspect.store.exploration;

import java.io.PrintStream;
import java.util.List;

import de.cybenix.input.source.RDFInput;
import de.cybenix.progress.BarRenderer;
import de.cybenix.progress.DisplayMode;
import de.cybenix.progress.ProgressBar;
import de.cybenix.progress.ProgressListener;
import de.cybenix.rdf.PassMode;

/**
 * Shows the progress of loading the inputs and building the components
 * of an {@link ExplorationStore} on a progress bar.
 */
public class LoadProgressReporter implements ProgressListener, AutoCloseable {

	private static final double DICTIONARY_AND_TRIPLES_WEIGHT = 0.64;
	private static final double UNUSED_WEIGHT_1 = 0.192;
	private static final double TRIPLES_WEIGHT = 0.128;
	private static final double DICTIONARY_WEIGHT = 0.256;
	private static final double RDF_CLASS_HIERARCHY_WEIGHT = 0.025;
	private static final double PROPERTY_HIERARCHY_WEIGHT = 0.004;
	private static final double PROPERTY_MANAGER_WEIGHT = 0.070;
	private static final double PV_INDICES_WEIGHT = 0.038;
	private static final double CTC_INDICES_WEIGHT = 0.050;
	private static final double CLASS_REPRESENTATIVE_INDEX_WEIGHT = 0.043;
	private static final double LANGUAGE_SORTING_INDEX_WEIGHT = 0.000;
	private static final double RDF_CLASS_LABEL_MANAGER_WEIGHT = 0.002;
	private static final double UNUSED_WEIGHT_2 = 0.039;
	private static final double STATISTICS_WEIGHT = 0.013;
	private static final double CTC_REPRESENTATIVE_INDEX_WEIGHT = 0.000;

	private final boolean hasExtraPhase;


	private final PassMode passMode;
	private final List<RDFInput> inputs;
	private final PrintStream out;

	/**
	 * Bar resolution; scaled weights are fractions of this value.
	 */
	private final long maxProgress = 10_000_000;
	private double totalWeight = 0.0;

	private ProgressBar progressBar;

	private boolean dictionaryLoaded = false;
	/**
	 * Sum of the inputs' estimates, used as the denominator in onAdvance; if the sum is 0 or less,
	 * onAdvance does not move the bar.
	 */
	private long totalTriples = 0;
	private long processedTriples = 0;

	public LoadProgressReporter(PrintStream out, List<RDFInput> inputs, PassMode passMode, boolean hasExtraPhase) {
		this.out = out;
		this.inputs = inputs;
		this.passMode = passMode;
		this.hasExtraPhase = hasExtraPhase;

		init();
	}

	private void init() {
		// Precomputed sum of the component weights
		totalWeight += 0.9240000000000003;

		if (hasExtraPhase) {
			totalWeight += CTC_REPRESENTATIVE_INDEX_WEIGHT;
		}

		for (var input : inputs) {
			// When more triples are processed than estimated, onAdvance clamps the fraction to
			// 1.0.
			totalTriples += input.estimateTriples();
		}

		var renderer = new BarRenderer(50, DisplayMode.BOTH, null);
		progressBar = new ProgressBar(
				"SemSpect",
				maxProgress,
				out,
				true,
				30000L,
				renderer
		);

	}

	private long scale(double weight) {
		if (totalWeight <= 0) return 0;
		// Example: scale(DICTIONARY_WEIGHT) = 0.256 / 0.924 * 10,000,000, truncated to 2,770,562.
		return (long) ((weight / totalWeight) * maxProgress);
	}

	public void onComponent(ExplorationComponent name) {
		switch (name) {
			// DICTIONARY and DICTIONARY_AND_TRIPLES set an absolute position, while the other
			// components pass their scaled weight to step. DICTIONARY also resets
			// processedTriples, so the following triple pass counts from zero.
			case DICTIONARY -> {
				progressBar.setTask("Dictionary");
				progressBar.setProgress(scale(DICTIONARY_WEIGHT));
				dictionaryLoaded = true;
				processedTriples = 0;
			}
			case TRIPLES -> {
				progressBar.setTask("Triples");
				progressBar.step(scale(TRIPLES_WEIGHT));
			}
			case DICTIONARY_AND_TRIPLES -> {
				progressBar.setTask("Dictionary+Triples");
				progressBar.setProgress(scale(DICTIONARY_AND_TRIPLES_WEIGHT));
				dictionaryLoaded = true;
			}
			case PROPERTY_HIERARCHY -> {
				progressBar.setTask("Property Hierarchy");
				progressBar.step(scale(PROPERTY_HIERARCHY_WEIGHT));
			}
			case RDF_CLASS_HIERARCHY -> {
				progressBar.setTask("RDF Class Hierarchy");
				progressBar.step(scale(RDF_CLASS_HIERARCHY_WEIGHT));
			}
			case PROPERTY_MANAGER -> {
				progressBar.setTask("Property Manager");
				progressBar.step(scale(PROPERTY_MANAGER_WEIGHT));
			}
			case CLASS_REPRESENTATIVE_INDEX -> {
				progressBar.setTask("Class Representative Index");
				progressBar.step(scale(CLASS_REPRESENTATIVE_INDEX_WEIGHT));
			}
			case CTC_INDICES -> {
				progressBar.setTask("CtC Indices");
				progressBar.step(scale(CTC_INDICES_WEIGHT));
			}
			case PV_INDICES -> {
				progressBar.setTask("PV Indices");
				progressBar.step(scale(PV_INDICES_WEIGHT));
			}
			case LANGUAGE_SENSITIVE_SORTING_INDEX -> {
				progressBar.setTask("Language Sorting Index");
				progressBar.step(scale(LANGUAGE_SORTING_INDEX_WEIGHT));
			}
			case RDF_CLASS_LABEL_MANAGER -> {
				progressBar.setTask("Label Manager");
				progressBar.step(scale(RDF_CLASS_LABEL_MANAGER_WEIGHT));
			}
			case CTC_REPRESENTATIVE_INDEX -> {
				progressBar.setTask("CtC Representative Index");
				progressBar.step(scale(CTC_REPRESENTATIVE_INDEX_WEIGHT));
			}
			case STATISTICS -> {
				progressBar.setTask("Statistics");
				progressBar.step(scale(STATISTICS_WEIGHT));
			}
		}
	}

	public void setTask(String task) {
		progressBar.setTask(task);
	}

	/**
	 * Fills the progress bar, shows "Done" and closes it.
	 */
	public void finish() {
		// Setting the absolute maximum first shows a full bar regardless of how far the weighted
		// steps got.
		progressBar.setProgress(maxProgress);
		progressBar.setMessage("Done");
		close();
	}

	/**
	 * Advances the progress within the loading phase by the number of processed triples.
	 *
	 * @param progress Number of newly processed triples.
	 */
	@Override
	public void onAdvance(long progress) {
		processedTriples += progress;

		if (totalTriples <= 0) {
			return;
		}

		double percentage = Math.min(1.0, (double) processedTriples / totalTriples);

		// The progress is capped at the share of the current loading phase
		if (passMode.equals(PassMode.ONE_PASS)) {
			// Example: k = scale(0.51712) = 5,596,536, so half the triples puts the bar at
			// 2,798,268.
			var weight = 0.51712;
			var k = scale(weight);
			progressBar.setProgress(
					Math.min(
							(long) (percentage * k),
							k
					)
			);
		} else {
			double firstHalf;
			double secondHalf;
			// Before the dictionary is loaded, progress runs up to DICTIONARY_WEIGHT. Example:
			// half the triples gives 0.5 * 2,770,562 = 1,385,281. Afterwards it is the dictionary
			// position plus percentage times the TRIPLES_WEIGHT share, capped at scale(0.384).
			if (!dictionaryLoaded) {
				firstHalf = DICTIONARY_WEIGHT;
				secondHalf = DICTIONARY_WEIGHT;
			} else {
				firstHalf = 0.384;
				secondHalf = TRIPLES_WEIGHT;
			}

			var cap = scale(firstHalf);

			// After the dictionary is loaded, the position starts at 2,770,562 and adds up to
			// 1,385,281 more, reaching at most 4,155,843, just under the cap of 4,155,844.
			var position = (dictionaryLoaded ? scale(DICTIONARY_WEIGHT) : 0) + (long) (percentage * scale(secondHalf));

			progressBar.setProgress(
					Math.min(
							position,
							cap
					)
			);
		}
	}

	@Override
	public void close() {
		if (progressBar != null) {
			try {
				// Exceptions from closing are swallowed, and a null bar is skipped, so neither
				// close nor finish throws from here.
				progressBar.close();
			} catch (Exception e) {
				//ignore
			}
		}
	}

}
