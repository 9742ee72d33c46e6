/*
 * Spring component that checks the injected core configuration once at startup. After that it
 * hands out AppConfigContext objects, each pairing that same core configuration with a store
 * configuration the caller supplies.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

import de.cybenix.semspect.server.backend.rdf.configuration.verifier.CoreConfigurationVerifier;

import jakarta.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class AppConfigFactory {

   @Autowired
   private CoreConfigurationRDF coreConfig;

   @Autowired
   private ConfigurableApplicationContext ctx;

   /**
    * Runs once, after both fields are injected, so the verifier gets the fully bound core
    * configuration; the application context goes with it to Util.checkConfiguration.
    */
   @PostConstruct
   public void validateCoreConfiguration() {
      Util.checkConfiguration(
            ctx,
            new CoreConfigurationVerifier(coreConfig),
            true
      );
   }

   /**
    * Every context made here shares the one injected core configuration; only the store
    * configuration differs from call to call.
    */
   public AppConfigContext create(
         SemStoreConfiguration indexing
   ) {
      return new AppConfigContext(coreConfig, indexing);
   }
}
