/*
 * Collects the strategy choices and display flags used to set up a generated store, as a mutable
 * bean whose constructor assigns every default. Each strategy field starts at its enum's
 * DYNAMICALLY_DETERMINED constant. Group caching starts enabled, the thread count starts at the
 * machine's processor count, and all other flags start false. The getters and setters only store
 * and return fields, with no validation and no link between fields, so any coupling between
 * settings is up to the code that reads this object.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

import de.cybenix.semspect.store.exploration.predecessor.PredecessorApproach;
import de.cybenix.semspect.store.exploration.sortedindex.SequenceMode;
import de.cybenix.semspect.store.exploration.strategy.CountScope;
import de.cybenix.semspect.store.exploration.strategy.ExplorationMode;
import de.cybenix.semspect.store.query.resolution.QueryStrategy;
import de.cybenix.utils.obfuscation.SerializedConfiguration;

public class SemStoreInitializationConfig implements SerializedConfiguration {
	/**
	 * Uses the ExplorationMode from the exploration.strategy package, unlike
	 * joinComputationMethod, whose type has the same simple name.
	 */
	private ExplorationMode explorationMenuComputationMethod;
	/**
	 * Kept apart from the boolean explorationMenuWithoutCount below; the two are set and read
	 * independently.
	 */
	private CountScope explorationMenuWithoutCountComputationMethod;
	private PredecessorApproach predecessorCountComputationMethod;
	private SequenceMode sortingMethod;
	private QueryStrategy filterComputationMethod;
	/**
	 * Needs the full package name because the simple name ExplorationMode is already taken by the
	 * import from exploration.strategy; both types have a DYNAMICALLY_DETERMINED constant.
	 */
	private de.cybenix.semspect.store.query.connection.ExplorationMode joinComputationMethod;
	private boolean cacheGroups;
	private int numberOfThreads;
	private boolean logMemoryUsage;

	/**
	 * Display flags, each false by default and each with its own getter and setter.
	 */
	private boolean showTopClassInTree;
	private boolean showStatementClassInTree;
	private boolean showClassesAndPropertiesAsResources;
	private boolean showBlankNodeClassesInTree;

	private boolean enableTopClassInExploration;

	private boolean explorationMenuWithoutCount;

	private boolean enableSubClassOfSPARQLRewriting;


	public SemStoreInitializationConfig() {
		this.explorationMenuComputationMethod = ExplorationMode.DYNAMICALLY_DETERMINED;
		this.explorationMenuWithoutCountComputationMethod = CountScope.DYNAMICALLY_DETERMINED;
		this.predecessorCountComputationMethod = PredecessorApproach.DYNAMICALLY_DETERMINED;
		this.sortingMethod = SequenceMode.DYNAMICALLY_DETERMINED;
		this.filterComputationMethod = QueryStrategy.DYNAMICALLY_DETERMINED;
		this.joinComputationMethod = de.cybenix.semspect.store.query.connection.ExplorationMode.DYNAMICALLY_DETERMINED;
		// The only boolean in this class that defaults to true.
		this.cacheGroups = true;
		// Read once per instance, so on a 4-core machine this starts at 4; it is separate from the
		// thread count in SemStoreGenerationConfig.
		this.numberOfThreads = Runtime.getRuntime().availableProcessors();
		this.logMemoryUsage = false;
		this.showTopClassInTree = false;
		this.showStatementClassInTree = false;
		this.showClassesAndPropertiesAsResources = false;
		this.showBlankNodeClassesInTree = false;
		this.enableTopClassInExploration = false;
		this.explorationMenuWithoutCount = false;
		this.enableSubClassOfSPARQLRewriting = false;
	}

	public ExplorationMode getExplorationMenuComputationMethod() {
		return explorationMenuComputationMethod;
	}

	public void setExplorationMenuComputationMethod(ExplorationMode explorationMenuComputationMethod) {
		this.explorationMenuComputationMethod = explorationMenuComputationMethod;
	}

	public PredecessorApproach getPredecessorCountComputationMethod() {
		return predecessorCountComputationMethod;
	}

	public void setPredecessorCountComputationMethod(PredecessorApproach predecessorCountComputationMethod) {
		this.predecessorCountComputationMethod = predecessorCountComputationMethod;
	}

	public boolean isCacheGroups() {
		return cacheGroups;
	}

	public void setCacheGroups(boolean cacheGroups) {
		this.cacheGroups = cacheGroups;
	}

	public SequenceMode getSortingMethod() {
		return sortingMethod;
	}

	public void setSortingMethod(SequenceMode sortingMethod) {
		this.sortingMethod = sortingMethod;
	}

	public QueryStrategy getFilterComputationMethod() {
		return filterComputationMethod;
	}

	public void setFilterComputationMethod(QueryStrategy filterComputationMethod) {
		this.filterComputationMethod = filterComputationMethod;
	}

	public int getNumberOfThreads() {
		return numberOfThreads;
	}

	/**
	 * Stored unchecked, so zero or negative counts are accepted here.
	 */
	public void setNumberOfThreads(int numberOfThreads) {
		this.numberOfThreads = numberOfThreads;
	}

	public boolean isLogMemoryUsage() {
		return logMemoryUsage;
	}

	public void setLogMemoryUsage(boolean logMemoryUsage) {
		this.logMemoryUsage = logMemoryUsage;
	}

	public boolean isShowClassesAndPropertiesAsResources() {
		return showClassesAndPropertiesAsResources;
	}

	public boolean isShowTopClassInTree() {
		return showTopClassInTree;
	}

	public void setShowTopClassInTree(boolean showTopClassInTree) {
		this.showTopClassInTree = showTopClassInTree;
	}

	public void setShowClassesAndPropertiesAsResources(boolean showClassesAndPropertiesAsResources) {
		this.showClassesAndPropertiesAsResources = showClassesAndPropertiesAsResources;
	}

	public de.cybenix.semspect.store.query.connection.ExplorationMode getJoinComputationMethod() {
		return joinComputationMethod;
	}

	/**
	 * Takes the query.connection ExplorationMode, not the one accepted by
	 * setExplorationMenuComputationMethod, so passing the other enum does not compile.
	 */
	public void setJoinComputationMethod(de.cybenix.semspect.store.query.connection.ExplorationMode joinComputationMethod) {
		this.joinComputationMethod = joinComputationMethod;
	}

	public boolean isExplorationMenuWithoutCount() {
		return explorationMenuWithoutCount;
	}

	public void setExplorationMenuWithoutCount(boolean explorationMenuWithoutCount) {
		this.explorationMenuWithoutCount = explorationMenuWithoutCount;
	}

	public CountScope getExplorationMenuWithoutCountComputationMethod() {
		return explorationMenuWithoutCountComputationMethod;
	}

	public boolean isShowStatementClassInTree() {
		return showStatementClassInTree;
	}

	public void setShowStatementClassInTree(boolean showStatementClassInTree) {
		this.showStatementClassInTree = showStatementClassInTree;
	}

	/**
	 * A null scope is stored as given, and readers then get null instead of the
	 * DYNAMICALLY_DETERMINED default.
	 */
	public void setExplorationMenuWithoutCountComputationMethod(CountScope explorationMenuWithoutCountComputationMethod) {
		this.explorationMenuWithoutCountComputationMethod = explorationMenuWithoutCountComputationMethod;
	}

	public boolean isShowBlankNodeClassesInTree() {
		return showBlankNodeClassesInTree;
	}

	public void setShowBlankNodeClassesInTree(boolean showBlankNodeClassesInTree) {
		this.showBlankNodeClassesInTree = showBlankNodeClassesInTree;
	}

	public boolean isEnableTopClassInExploration() {
		return enableTopClassInExploration;
	}

	public void setEnableTopClassInExploration(boolean enableTopClassInExploration) {
		this.enableTopClassInExploration = enableTopClassInExploration;
	}

	public boolean isEnableSubClassOfSPARQLRewriting() {
		return enableSubClassOfSPARQLRewriting;
	}

	public void setEnableSubClassOfSPARQLRewriting(boolean enableSubClassOfSPARQLRewriting) {
		this.enableSubClassOfSPARQLRewriting = enableSubClassOfSPARQLRewriting;
	}
}
