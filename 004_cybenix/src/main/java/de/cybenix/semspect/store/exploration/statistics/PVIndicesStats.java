/*
 * Summarises a PvIndices once, at construction, and keeps only the resulting figures. It records
 * the number of POS index entries, the spread of triple counts across them, the index type, and
 * nested IndicesIDManagerStats built from the manager's context and indices ID manager. The
 * manager reference is transient.
 */
package de.cybenix.semspect.store.exploration.statistics;

import de.cybenix.core.index.triples.BitmapTriples;
import de.cybenix.rdf.MaterializationMode;
import de.cybenix.semspect.store.indices.property.PvIndices;

import org.apache.commons.math3.stat.descriptive.DescriptiveStatistics;

public class PVIndicesStats {

    private transient PvIndices pvIndicesManager;

    private long numberOfPVIndices;
    private MaterializationMode indexType;

    private DescriptiveStats triplesPerPVIndexStats;

    private IndicesIDManagerStats indicesIDManagerStats;

    private PVIndicesStats() {
    }

    public PVIndicesStats(PvIndices pvIndicesManager) {
        this.pvIndicesManager = pvIndicesManager;
        init();
    }

    private void init() {
        // One per POS map entry; this is also the number of samples behind triplesPerPVIndexStats.
        this.numberOfPVIndices = this.pvIndicesManager.getPosIndices().values().size();

        // Each index's triple count is one sample. If there are no indices, every figure is NaN.
        this.triplesPerPVIndexStats = new DescriptiveStats(new DescriptiveStatistics(this.pvIndicesManager.getPosIndices().values().stream().mapToDouble(BitmapTriples::count).toArray()));
        this.indexType = this.pvIndicesManager.getIndexType();
        // Reuses the same per-node and per-level computation as the CtC statistics, this time over
        // the PV manager's context and ID manager.
        this.indicesIDManagerStats = new IndicesIDManagerStats(this.pvIndicesManager.getContext(), this.pvIndicesManager.getIndicesIDManager());
    }

    public DescriptiveStats getTriplesPerPVIndexStats() {
        return triplesPerPVIndexStats;
    }

    public MaterializationMode getIndexType() {
        return indexType;
    }

    public IndicesIDManagerStats getIndicesIDManagerStats() {
        return indicesIDManagerStats;
    }

    public long getNumberOfPVIndices() {
        return numberOfPVIndices;
    }
}
