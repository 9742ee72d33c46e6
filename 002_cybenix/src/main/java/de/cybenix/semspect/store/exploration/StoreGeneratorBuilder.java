/*
 * Collects settings for a StoreGenerator and supplies defaults: one pass, no locale, plain front
 * coding for both dictionary sections, resource sorting on, inferred triples off, no exclusions,
 * and one thread per processor. Setters return the builder for chaining. build passes everything
 * to the generator's constructor, which immediately clears and recreates the index directory,
 * before buildStore is called.
 */
package de.cybenix.semspect.store.exploration;

import de.cybenix.core.dataset.RdfTransformerOption;
import de.cybenix.dictionary.section.CompressionMode;
import de.cybenix.rdf.parsing.input.RdfInput;
import de.cybenix.core.util.settings.ConsideredTriples;
import de.cybenix.core.util.settings.GenerationMethod;

import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

public class StoreGeneratorBuilder {

    private boolean compactDictionary;
    @Nullable
    private Locale locale;
    private GenerationMethod generationMethod;
    private ConsideredTriples consideredTriples;
    private int numberOfThreads;
    private List<RdfInput> rdfSources;
    private Path indexDirectory;
    private CompressionMode stringLiteralDictionarySectionType;
    private CompressionMode iriDictionarySectionType;
    private boolean includeResourceSorting;
    private boolean includeInferred;
    private List<RdfTransformerOption> excludedResources;
    /**
     * Not set in the constructor, so it stays null unless setMemoryCallback is called; only the
     * one-pass watchdog uses it.
     */
    private Runnable memoryCallback;

    /**
     * Only the sources and directory are required; every other setting starts at the default shown
     * here.
     */
    public StoreGeneratorBuilder(List<RdfInput> rdfSources, Path indexDirectory) {
        this.compactDictionary = false;
        this.locale = null;
        this.generationMethod = GenerationMethod.ONE_PASS;
        this.consideredTriples = ConsideredTriples.WITHOUT_RDF_RDFS_OWL_META_STATEMENTS;
        // Read once when the builder is created, not when build is called.
        this.numberOfThreads = Runtime.getRuntime().availableProcessors();
        this.stringLiteralDictionarySectionType = CompressionMode.PLAIN_FRONT_CODING;
        this.iriDictionarySectionType = CompressionMode.PLAIN_FRONT_CODING;
        this.includeResourceSorting = true;
        this.includeInferred = false;
        this.excludedResources = Collections.emptyList();
        this.rdfSources = rdfSources;
        this.indexDirectory = indexDirectory;
    }

    public StoreGeneratorBuilder setCompactDictionary(boolean compactDictionary) {
        this.compactDictionary = compactDictionary;
        return this;
    }

    public StoreGeneratorBuilder setLocale(@Nullable Locale locale) {
        this.locale = locale;
        return this;
    }

    public StoreGeneratorBuilder setGenerationMethod(GenerationMethod generationMethod) {
        this.generationMethod = generationMethod;
        return this;
    }

    /**
     * Null is normalized to an empty list, so build never passes null exclusions to the generator.
     */
    public StoreGeneratorBuilder setExcludedResources(@Nullable List<RdfTransformerOption> excludedResources) {
        if(excludedResources == null) {
            this.excludedResources = Collections.emptyList();
            return this;
        }
        this.excludedResources = excludedResources;
        return this;
    }

    public StoreGeneratorBuilder setConsideredTriples(ConsideredTriples consideredTriples) {
        this.consideredTriples = consideredTriples;
        return this;
    }

    public StoreGeneratorBuilder setNumberOfThreads(int numberOfThreads) {
        this.numberOfThreads = numberOfThreads;
        return this;
    }


    /**
     * Replaces the sources given to the constructor.
     */
    public StoreGeneratorBuilder setRdfSources(List<RdfInput> rdfSources) {
        this.rdfSources = rdfSources;
        return this;
    }

    public StoreGeneratorBuilder setIndexDirectory(Path indexDirectory) {
        this.indexDirectory = indexDirectory;
        return this;
    }

    public StoreGeneratorBuilder setStringLiteralSectionType(CompressionMode stringLiteralDictionarySectionType) {
        this.stringLiteralDictionarySectionType = stringLiteralDictionarySectionType;
        return this;
    }

    public StoreGeneratorBuilder setIncludeResourceSorting(boolean includeResourceSorting) {
        this.includeResourceSorting = includeResourceSorting;
        return this;
    }

    /**
     * Returns the current value, which is the default until the matching setter is called.
     */
    public CompressionMode getStringLiteralDictionarySectionType() {
        return stringLiteralDictionarySectionType;
    }

    public CompressionMode getIriDictionarySectionType() {
        return iriDictionarySectionType;
    }

    public boolean isIncludeInferred() {
        return includeInferred;
    }

    public StoreGeneratorBuilder setIncludeInferred(boolean includeInferred) {
        this.includeInferred = includeInferred;
        return this;
    }

    public StoreGeneratorBuilder setIriSectionType(CompressionMode iriDictionarySectionType) {
        this.iriDictionarySectionType = iriDictionarySectionType;
        return this;
    }

    public StoreGeneratorBuilder setMemoryCallback(Runnable memoryCallback) {
        this.memoryCallback = memoryCallback;
        return this;
    }

    /**
     * Each call creates a fresh generator, and each one deletes and recreates indexDirectory on
     * construction.
     */
    public StoreGenerator build() {
        return new StoreGenerator(rdfSources, indexDirectory, generationMethod, numberOfThreads, compactDictionary, consideredTriples, locale, includeInferred, stringLiteralDictionarySectionType, iriDictionarySectionType, includeResourceSorting, excludedResources, memoryCallback);
    }
}
