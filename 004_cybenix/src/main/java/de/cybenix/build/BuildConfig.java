package de.cybenix.build;

import de.cybenix.a.c.dictionary.EncodingMode;
import de.cybenix.shortening.ShorteningConfig;
import de.cybenix.util.ResourceUtils;

import java.nio.file.Path;

/**
 * Contains options that allow customizing the {@link TripleStore} building process.
 *
 * @see DictionaryBuilder
 */
public class BuildConfig {

    private EncodingMode subjectCodec = EncodingMode.PLAIN_FRONT_CODING;
    private EncodingMode objectCodec = EncodingMode.PLAIN_FRONT_CODING;
    private boolean sortTriples = false;
    private boolean includeMetaStatements = false;
    private ShorteningConfig store;

    public BuildConfig(ShorteningConfig store) {
        super();

        this.store = store;
    }

    public static BuildConfig createDefault() {
        Path tempFile = ResourceUtils.createTempFileOnExit("longResourceStore", "").toPath();
        var store = new ShorteningConfig(1024, tempFile, "temp:");
        return new BuildConfig(store);
    }

    public EncodingMode getSubjectCodec() {
        return subjectCodec;
    }

    public void setSubjectCodec(EncodingMode subjectCodec) {
        this.subjectCodec = subjectCodec;
    }

    public EncodingMode getObjectCodec() {
        return objectCodec;
    }

    public void setObjectCodec(EncodingMode objectCodec) {
        this.objectCodec = objectCodec;
    }

    public boolean isSortTriples() {
        return sortTriples;
    }

    public void setSortTriples(boolean sortTriples) {
        this.sortTriples = sortTriples;
    }

    public boolean isIncludeMetaStatements() {
        return includeMetaStatements;
    }

    public void setIncludeMetaStatements(boolean includeMetaStatements) {
        this.includeMetaStatements = includeMetaStatements;
    }

    public ShorteningConfig getStore() {
        return store;
    }

    public void setStore(ShorteningConfig store) {
        this.store = store;
    }
}
