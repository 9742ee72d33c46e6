/*
 * Pairs the shared core configuration with one store configuration, so code that receives a single
 * object can reach both; the package-private constructor is called by AppConfigFactory.create.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

public class AppConfigContext {

   private final CoreConfigurationRDF coreConfig;
   private final SemStoreConfiguration semStoreConfiguration;

   AppConfigContext(CoreConfigurationRDF coreConfig, SemStoreConfiguration semStoreConfiguration) {
      this.coreConfig = coreConfig;
      this.semStoreConfiguration = semStoreConfiguration;
   }

   public CoreConfigurationRDF getCoreConfig() {
      return coreConfig;
   }

   public SemStoreConfiguration getSemStoreConfiguration() {
      return semStoreConfiguration;
   }
}
