/*
 * Validates the multi-database store configuration as a whole. Configured database names must not
 * clash with names already stored in the managed indices directory, and no configured indices
 * directory may sit inside that managed directory. Names must not be blank, and indices
 * directories must not repeat. Each rule becomes one or more named verifiers tied to a field at a
 * list index, and all of them run in one VerifierChain with FailureMode.COLLECT_EXCEPTIONS.
 */
package de.cybenix.semspect.server.backend.rdf.configuration.verifier;

import de.cybenix.semspect.server.backend.rdf.configuration.SemStoreConfiguration;
import de.cybenix.semspect.server.backend.rdf.configuration.SemStoresConfiguration;
import de.cybenix.semspect.server.backend.rdf.service.persistence.DatabaseSerialization;
import de.cybenix.semspect.server.backend.rdf.service.persistence.DatabaseSerializationStore;
import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.support.verification.FailureMode;
import de.cybenix.semspect.server.core.support.verification.SingleVerifier;
import de.cybenix.semspect.server.core.support.verification.VerifierChain;
import de.cybenix.semspect.server.core.validation.Check;
import de.cybenix.semspect.server.core.validation.NamedValidator;
import de.cybenix.semspect.server.core.validation.NotBlankValidator;
import de.cybenix.semspect.server.core.validation.ValidatorFactory;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

public class SemStoresConfigurationVerifier implements Check {

    private final SemStoresConfiguration config;

    public SemStoresConfigurationVerifier(SemStoresConfiguration config) {
        this.config = config;
    }

    @Override
    public void verify() {
        List<SingleVerifier<?>> allVerifiers = createManagedDatabaseNamesUniquenessVerifier();
        allVerifiers.addAll(createIndicesMustBeLocatedOutsideManagedDirectory());

        // The two factory checks each cover the whole databases list under the databases field
        // prefix: one checks for blank database names, the other for repeated indices directories.
        allVerifiers.addAll(List.of(
                ValidatorFactory.groupCheck("database names can't be empty", "semspect.rdf.databases", ".database", config.getDatabases(), SemStoreConfiguration::getDatabase, NotBlankValidator::new),
                ValidatorFactory.duplicateCheck("indices directories must be unique", "semspect.rdf.databases", ".indicesDirectory", config.getDatabases(), SemStoreConfiguration::getIndicesDirectory)
        ));

        new VerifierChain(allVerifiers, FailureMode.COLLECT_EXCEPTIONS).verify();
    }

    private List<SingleVerifier<?>> createManagedDatabaseNamesUniquenessVerifier() {
        // The managed directory is read once, while the verifier list is built, and every
        // per-database validator shares the resulting name set.
        Set<String> currentManagedDatabaseNames = new DatabaseSerializationStore(Paths.get(config.getManaged().getIndicesDirectory()))
                .listSerializations().stream()
                .map(DatabaseSerialization::getSemStoreConfiguration)
                .map(SemStoreConfiguration::getDatabase)
                .collect(Collectors.toSet());
        List<SemStoreConfiguration> databases = config.getDatabases();
        // One validator per configured database. Example: managed names {movies} and databases
        // [movies, books] give a failure on the field for index 0 only.
        return IntStream.range(0, databases.size()).mapToObj(idx -> {
            String databaseValue = databases.get(idx).getDatabase();
            String field = SemStoreConfigurationVerifier.fieldName("database", idx);
            return new NamedValidator(field, databaseValue, () -> {
                if (currentManagedDatabaseNames.contains(config.getDatabases().get(idx).getDatabase()))
                    throw new ConfigurationException("Database name " + databaseValue + " collides with database name of managed databases defined in " + config.getManaged().getIndicesDirectory());
            });
        }).collect(Collectors.toList());
    }

    private List<? extends SingleVerifier<?>> createIndicesMustBeLocatedOutsideManagedDirectory() {
        List<Path> indicesDirToCheck = config.getDatabases().stream().map(SemStoreConfiguration::getIndicesDirectory).toList();
        Optional<Path> managedIndicesDir = config.getManaged().computeIndicesDirectoryAsPath();
        // With no managed indices directory configured there is nothing to nest inside, so no
        // validators are added.
        if (managedIndicesDir.isEmpty()) return List.of();
        return IntStream.range(0, indicesDirToCheck.size()).mapToObj(idx -> {
            Path dir = indicesDirToCheck.get(idx);
            Path managedDir = managedIndicesDir.get();
            return new NamedValidator(SemStoreConfigurationVerifier.fieldName("indicesDirectory", idx), dir, () -> {
                // Path.startsWith compares whole name elements, so /data/managed/db1 is rejected
                // under /data/managed while /data/managed2 is not.
                if (dir.startsWith(managedDir))
                    throw new ConfigurationException("IndicesDirectory " + dir + " can't be located in managedIndicesDirectory " + managedDir);
            });
        }).collect(Collectors.toList());
    }
}
