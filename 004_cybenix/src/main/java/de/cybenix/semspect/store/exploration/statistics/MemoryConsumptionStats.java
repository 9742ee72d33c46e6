/*
 * Holds a byte size for each store component, a total, and a JVM memory figure in MB. All of them
 * are filled in by callers through setters, since nothing here measures memory.
 * writeSizeStatsToCSVFile turns the byte sizes into dataset/component/size records and appends
 * them to a semicolon-separated file.
 */
package de.cybenix.semspect.store.exploration.statistics;

import de.cybenix.util.CsvFiles;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class MemoryConsumptionStats {

    /**
     * Every size starts at 0, so a component whose setter was never called is written as 0.
     */
    private long dictionarySizeInBytes = 0L;
    private long classHierarchySizeInBytes = 0L;
    private long propertyHierarchySizeInBytes = 0L;

    private long propertyManagerSizeInBytes = 0L;

    private long pvIndicesSizeInBytes = 0L;
    private long ctcIndicesSizeInBytes = 0L;

    private long stringLiteralLanguageSortingIndexSizeInBytes = 0L;
    private long resourcesSortedByLiteralsIndexSizeInBytes = 0L;
    private long classRepresentativeIndexSizeInBytes = 0L;
    private long ctcRepresentativeIndexSizeInBytes = 0L;

    private long rdfCollectionIndexSizeInBytes = 0L;

    private long rdfsLabelIndexSizeInBytes = 0L;
    /**
     * Kept independently; it is not summed from the other fields, so a caller must set it
     * explicitly.
     */
    private long totalSizeInBytes = 0L;

    /**
     * Measured in MB rather than bytes, and it is not among the rows written to the CSV.
     */
    private long allocatedMemoryToJVMInMBDuringMeasurement;

    public void setAllocatedMemoryToJVMInMBDuringMeasurement(long allocatedMemoryToJVMInMBDuringMeasurement) {
        this.allocatedMemoryToJVMInMBDuringMeasurement = allocatedMemoryToJVMInMBDuringMeasurement;
    }

    public long getAllocatedMemoryToJVMInMBDuringMeasurement() {
        return allocatedMemoryToJVMInMBDuringMeasurement;
    }

    public long getDictionarySizeInBytes() {
        return dictionarySizeInBytes;
    }

    public void setDictionarySizeInBytes(long dictionarySizeInBytes) {
        this.dictionarySizeInBytes = dictionarySizeInBytes;
    }

    public long getClassHierarchySizeInBytes() {
        return classHierarchySizeInBytes;
    }

    public void setClassHierarchySizeInBytes(long classHierarchySizeInBytes) {
        this.classHierarchySizeInBytes = classHierarchySizeInBytes;
    }

    public long getPropertyHierarchySizeInBytes() {
        return propertyHierarchySizeInBytes;
    }

    public void setPropertyHierarchySizeInBytes(long propertyHierarchySizeInBytes) {
        this.propertyHierarchySizeInBytes = propertyHierarchySizeInBytes;
    }

    public long getPropertyManagerSizeInBytes() {
        return propertyManagerSizeInBytes;
    }

    public void setPropertyManagerSizeInBytes(long propertyManagerSizeInBytes) {
        this.propertyManagerSizeInBytes = propertyManagerSizeInBytes;
    }

    public long getPvIndicesSizeInBytes() {
        return pvIndicesSizeInBytes;
    }

    public void setPvIndicesSizeInBytes(long pvIndicesSizeInBytes) {
        this.pvIndicesSizeInBytes = pvIndicesSizeInBytes;
    }

    public long getCtcIndicesSizeInBytes() {
        return ctcIndicesSizeInBytes;
    }

    public void setCtcIndicesSizeInBytes(long ctcIndicesSizeInBytes) {
        this.ctcIndicesSizeInBytes = ctcIndicesSizeInBytes;
    }

    public long getStringLiteralLanguageSortingIndexSizeInBytes() {
        return stringLiteralLanguageSortingIndexSizeInBytes;
    }

    public void setStringLiteralLanguageSortingIndexSizeInBytes(long stringLiteralLanguageSortingIndexSizeInBytes) {
        this.stringLiteralLanguageSortingIndexSizeInBytes = stringLiteralLanguageSortingIndexSizeInBytes;
    }

    public long getResourcesSortedByLiteralsIndexSizeInBytes() {
        return resourcesSortedByLiteralsIndexSizeInBytes;
    }

    public void setResourcesSortedByLiteralsIndexSizeInBytes(long resourcesSortedByLiteralsIndexSizeInBytes) {
        this.resourcesSortedByLiteralsIndexSizeInBytes = resourcesSortedByLiteralsIndexSizeInBytes;
    }

    public long getClassRepresentativeIndexSizeInBytes() {
        return classRepresentativeIndexSizeInBytes;
    }

    public void setClassRepresentativeIndexSizeInBytes(long classRepresentativeIndexSizeInBytes) {
        this.classRepresentativeIndexSizeInBytes = classRepresentativeIndexSizeInBytes;
    }

    public long getRdfCollectionIndexSizeInBytes() {
        return rdfCollectionIndexSizeInBytes;
    }

    public void setRdfCollectionIndexSizeInBytes(long rdfCollectionIndexSizeInBytes) {
        this.rdfCollectionIndexSizeInBytes = rdfCollectionIndexSizeInBytes;
    }

    public long getRdfsLabelIndexSizeInBytes() {
        return rdfsLabelIndexSizeInBytes;
    }

    public void setRdfsLabelIndexSizeInBytes(long rdfsLabelIndexSizeInBytes) {
        this.rdfsLabelIndexSizeInBytes = rdfsLabelIndexSizeInBytes;
    }

    public long getTotalSizeInBytes() {
        return totalSizeInBytes;
    }

    public void setTotalSizeInBytes(long totalSizeInBytes) {
        this.totalSizeInBytes = totalSizeInBytes;
    }

    /**
     * Appends thirteen records, one per component plus a total, each of the form
     * dataset;component;size. For example, a dataset "x" with a 1024-byte dictionary yields
     * x;Dictionary;1024.
     */
    public void writeSizeStatsToCSVFile(String datasetName, Path filePath) {
        List<List<String>> sizeRecords = new ArrayList<>();
        // The component labels do not always match the field names; for example, the class
        // hierarchy size is labelled RDFClassHierarchyWithInstances. The row order is fixed here
        // and does not follow the order of the fields.
        sizeRecords.add(List.of(datasetName, "Dictionary", String.valueOf(this.dictionarySizeInBytes)));
        sizeRecords.add(List.of(datasetName, "RDFClassHierarchyWithInstances", String.valueOf(this.classHierarchySizeInBytes)));
        sizeRecords.add(List.of(datasetName, "PropertyHierarchy", String.valueOf(this.propertyHierarchySizeInBytes)));
        sizeRecords.add(List.of(datasetName, "PropertyManager", String.valueOf(this.propertyManagerSizeInBytes)));
        sizeRecords.add(List.of(datasetName, "PVIndices", String.valueOf(this.pvIndicesSizeInBytes)));
        sizeRecords.add(List.of(datasetName, "CtCIndices", String.valueOf(this.ctcIndicesSizeInBytes)));
        sizeRecords.add(List.of(datasetName, "ClassRepresentativeIndex", String.valueOf(this.classRepresentativeIndexSizeInBytes)));
        sizeRecords.add(List.of(datasetName, "CtCRepresentativeIndex", String.valueOf(this.ctcRepresentativeIndexSizeInBytes)));
        sizeRecords.add(List.of(datasetName, "RDFSLabelIndex", String.valueOf(this.rdfsLabelIndexSizeInBytes)));
        sizeRecords.add(List.of(datasetName, "StringLiteralLanguageSortingIndex", String.valueOf(this.stringLiteralLanguageSortingIndexSizeInBytes)));
        sizeRecords.add(List.of(datasetName, "ResourcesSortedByLiteralsIndex", String.valueOf(this.resourcesSortedByLiteralsIndexSizeInBytes)));
        sizeRecords.add(List.of(datasetName, "RDFCollectionIndex", String.valueOf(this.rdfCollectionIndexSizeInBytes)));


        // Written exactly as set, so it can differ from the sum of the twelve rows above it.
        sizeRecords.add(List.of(datasetName, "TotalSize", String.valueOf(this.totalSizeInBytes)));
        try {
            // The header names and the semicolon separator are passed to CsvFiles along with the
            // records.
            CsvFiles.appendCsvRecords(filePath, List.of("dataset", "component", "sizeInBytes"), sizeRecords, ";");
        } catch (IOException e) {
            // Any IOException is rethrown unchecked, so callers are not forced to handle it.
            throw new RuntimeException(e);
        }
    }

    /**
     * This size is also written to the CSV, as the CtCRepresentativeIndex row.
     */
    public long getCtcRepresentativeIndexSizeInBytes() {
        return ctcRepresentativeIndexSizeInBytes;
    }

    public void setCtcRepresentativeIndexSizeInBytes(long ctcRepresentativeIndexSizeInBytes) {
        this.ctcRepresentativeIndexSizeInBytes = ctcRepresentativeIndexSizeInBytes;
    }
}
