/*
 * Holds the settings for generating a store from RDF input as a mutable bean whose constructor
 * sets every default, and turns the configured data-source strings into RDFInput objects on
 * request. The string list rdfDataSources is the serialized form. The RDFInput list is derived
 * from it by passing each string through dataSourceProvider and flattening the collections that
 * come back, inside a supplier built with Memoize.lazy. setRdfDataSources resets that supplier
 * before storing new strings. The remaining members only store or return a field, without checks.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.cybenix.a.c.dictionary.EncodingMode;
import de.cybenix.input.source.RDFInput;
import de.cybenix.rdf.PassMode;
import de.cybenix.semspect.store.exploration.ProgressMode;
import de.cybenix.utils.memo.Memoize;
import de.cybenix.utils.memo.ResettableSupplier;
import de.cybenix.utils.obfuscation.SerializedConfiguration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.boot.context.properties.NestedConfigurationProperty;

public class SemStoreGenerationConfig implements SerializedConfiguration {
	/**
	 * Maps one source string to a collection of RDFInput objects, which may hold any number of
	 * entries. Jackson skips it, so it is never written to or read from JSON.
	 */
	@JsonIgnore
	private DataSourceProvider dataSourceProvider;
	private List<String> rdfDataSources;
	/**
	 * Final, so one supplier serves the whole life of the object; its content comes only from the
	 * lambda over the two fields above and is never set directly.
	 */
	@JsonIgnore
	private final ResettableSupplier<List<RDFInput>> rdfDataSourceObjects;
	private EncodingMode iriDictionarySectionType;
	private EncodingMode stringLiteralDictionarySectionType;
	private PassMode parsingStrategy;
	private boolean validateParsedResources;
	private boolean terminateAfterIndexing;
	private String sortingLanguage;
	private int numberOfThreads;
	private boolean disableDomainRangeEntailment;
	private boolean disableSubClassOfEntailment;
	private boolean disableSubPropertyOfEntailment;
	private boolean disableSymmetricPropertyAndInverseOfEntailment;
	private boolean translateSKOSToRDFS;
	private boolean indexReificationTriples;
	private ProgressMode consoleLogMode;
	private int iriShorteningThresholdLength;
	/**
	 * Marks the field for Spring Boot's configuration metadata as a nested group of properties
	 * rather than a single value.
	 */
	@NestedConfigurationProperty
	private SemSpectErrorCandidatesConfig errorCandidateGeneration;


	public SemStoreGenerationConfig() {
		this.dataSourceProvider = DataSourceProvider.DEFAULT;
		this.rdfDataSources = new ArrayList<>();
		// The lambda reads rdfDataSources and dataSourceProvider through this when it runs, not at
		// construction, and keeps the order of the list: for sources [a, b] where a yields two
		// inputs and b none, the result is a's two inputs in their collection's stream order.
		this.rdfDataSourceObjects = Memoize.lazy(
				() -> rdfDataSources.stream()
						.map(dataSourceProvider)
						.flatMap(Collection::stream)
						.collect(Collectors.toList()));
		this.iriDictionarySectionType = EncodingMode.PLAIN_FRONT_CODING;
		this.stringLiteralDictionarySectionType = EncodingMode.PLAIN_FRONT_CODING;
		this.parsingStrategy = PassMode.ONE_PASS;
		this.consoleLogMode = ProgressMode.VERBOSE;
		this.sortingLanguage = null;
		// Evaluated once per instance, so on an 8-core machine this starts at 8.
		this.numberOfThreads = Runtime.getRuntime().availableProcessors();
		this.validateParsedResources = false;
		this.terminateAfterIndexing = false;
		this.disableDomainRangeEntailment = false;
		this.disableSubClassOfEntailment = false;
		this.disableSubPropertyOfEntailment = false;
		this.disableSymmetricPropertyAndInverseOfEntailment = false;
		this.translateSKOSToRDFS = false;
		this.indexReificationTriples = false;
		this.iriShorteningThresholdLength = 1024;
		this.errorCandidateGeneration = new SemSpectErrorCandidatesConfig();
	}

	/**
	 * Getter of the data sources.
	 * @return The list of RDF data sources
	 */
	public List<String> getRdfDataSources() {
		// Returns the stored list itself; editing it in place changes the strings without going
		// through setRdfDataSources, the only place the supplier is reset.
		return rdfDataSources;
	}

	@JsonIgnore
	public List<RDFInput> computeRdfDataSourceObjects() {
		return rdfDataSourceObjects.get();
	}

	public void setRdfDataSources(List<String> rdfDataSources) {
		// The reset comes before the new list is stored, which ties the supplier's later output to
		// these strings; a null list is stored as given.
		this.rdfDataSourceObjects.reset();
		this.rdfDataSources = rdfDataSources;
	}

	public PassMode getParsingStrategy() {
		return parsingStrategy;
	}

	public void setParsingStrategy(PassMode parsingStrategy) {
		this.parsingStrategy = parsingStrategy;
	}

	public String getSortingLanguage() {
		return sortingLanguage;
	}

	public void setSortingLanguage(String sortingLanguage) {
		this.sortingLanguage = sortingLanguage;
	}

	public int getNumberOfThreads() {
		return numberOfThreads;
	}

	/**
	 * No range check, so zero or negative counts are stored as given.
	 */
	public void setNumberOfThreads(int numberOfThreads) {
		this.numberOfThreads = numberOfThreads;
	}

	public boolean isValidateParsedResources() {
		return validateParsedResources;
	}

	public void setValidateParsedResources(boolean validateParsedResources) {
		this.validateParsedResources = validateParsedResources;
	}

	public boolean isTerminateAfterIndexing() {
		return terminateAfterIndexing;
	}

	public void setTerminateAfterIndexing(boolean terminateAfterIndexing) {
		this.terminateAfterIndexing = terminateAfterIndexing;
	}

	public EncodingMode getIriDictionarySectionType() {
		return iriDictionarySectionType;
	}

	public void setIriDictionarySectionType(EncodingMode iriDictionarySectionType) {
		this.iriDictionarySectionType = iriDictionarySectionType;
	}

	public EncodingMode getStringLiteralDictionarySectionType() {
		return stringLiteralDictionarySectionType;
	}

	public void setStringLiteralDictionarySectionType(EncodingMode stringLiteralDictionarySectionType) {
		this.stringLiteralDictionarySectionType = stringLiteralDictionarySectionType;
	}

	public boolean isDisableDomainRangeEntailment() {
		return disableDomainRangeEntailment;
	}

	public void setDisableDomainRangeEntailment(boolean disableDomainRangeEntailment) {
		this.disableDomainRangeEntailment = disableDomainRangeEntailment;
	}

	public void setDisableSubClassOfEntailment(boolean disableSubClassOfEntailment) {
		this.disableSubClassOfEntailment = disableSubClassOfEntailment;
	}

	public void setDisableSubPropertyOfEntailment(boolean disableSubPropertyOfEntailment) {
		this.disableSubPropertyOfEntailment = disableSubPropertyOfEntailment;
	}

	public boolean isDisableSubClassOfEntailment() {
		return disableSubClassOfEntailment;
	}

	public boolean isDisableSubPropertyOfEntailment() {
		return disableSubPropertyOfEntailment;
	}

	public boolean isDisableSymmetricPropertyAndInverseOfEntailment() {
		return disableSymmetricPropertyAndInverseOfEntailment;
	}

	public void setDisableSymmetricPropertyAndInverseOfEntailment(boolean disableSymmetricPropertyAndInverseOfEntailment) {
		this.disableSymmetricPropertyAndInverseOfEntailment = disableSymmetricPropertyAndInverseOfEntailment;
	}

	public boolean isTranslateSKOSToRDFS() {
		return translateSKOSToRDFS;
	}

	public void setTranslateSKOSToRDFS(boolean translateSKOSToRDFS) {
		this.translateSKOSToRDFS = translateSKOSToRDFS;
	}

	public boolean isIndexReificationTriples() {
		return indexReificationTriples;
	}

	public void setIndexReificationTriples(boolean indexReificationTriples) {
		this.indexReificationTriples = indexReificationTriples;
	}

	public SemSpectErrorCandidatesConfig getErrorCandidateGeneration() {
		return errorCandidateGeneration;
	}

	public void setErrorCandidateGeneration(SemSpectErrorCandidatesConfig errorCandidateGeneration) {
		this.errorCandidateGeneration = errorCandidateGeneration;
	}

	/**
	 * Unlike setRdfDataSources this does not call reset, so the new provider takes effect only
	 * when the supplier next evaluates its lambda.
	 */
	public void setDataSourceProvider(DataSourceProvider dataSourceProvider) {
		this.dataSourceProvider = dataSourceProvider;
	}

	public ProgressMode getConsoleLogMode() {
		return consoleLogMode;
	}

	public void setConsoleLogMode(ProgressMode consoleLogMode) {
		this.consoleLogMode = consoleLogMode;
	}

	public int getIriShorteningThresholdLength() {
		return iriShorteningThresholdLength;
	}

	public void setIriShorteningThresholdLength(int iriShorteningThresholdLength) {
		this.iriShorteningThresholdLength = iriShorteningThresholdLength;
	}
}
