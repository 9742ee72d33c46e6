/*
 * Fluent collector of parse options for a list of RDF inputs. Each with* call sets one field and
 * returns the same instance, and build passes every field to the five-argument DictionaryBuilder
 * constructor.
 */
package de.cybenix.build;

import de.cybenix.input.source.RDFInput;

import java.util.List;

public class BuilderOptions {

    private final List<RDFInput> dataSources;
    /**
     * The default of one thread gives one worker thread, so DictionaryBuilder splits no file into
     * chunks.
     */
    private int threadCount = 1;
    private boolean strictMode = false;
    private boolean addTypeTriples = true;
    private boolean failOnError = true;

    public BuilderOptions(List<RDFInput> dataSources) {
        this.dataSources = dataSources;
    }

    public BuilderOptions withThreadCount(int threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    public BuilderOptions withStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
        return this;
    }

    public BuilderOptions withFailOnError(boolean failOnError) {
        this.failOnError = failOnError;
        return this;
    }

    public BuilderOptions withAddTypeTriples(boolean addTypeTriples) {
        this.addTypeTriples = addTypeTriples;
        return this;
    }

    public DictionaryBuilder build() {
        return new DictionaryBuilder(dataSources, threadCount, strictMode, addTypeTriples, failOnError);
    }
}
