/*
 * Registers CmemDataSourceProvider as the primary DataSourceProvider bean when the CmemExtension
 * condition matches, so it is the one injected when several beans of that type exist.
 */
package de.cybenix.semspect.server.extensions.cmem;

import de.cybenix.semspect.server.backend.rdf.configuration.DataSourceProvider;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;

@Conditional(CmemExtension.class)
@Configuration
public class CmemDataSourceConfiguration {
    @Bean
    @Primary
    public DataSourceProvider cmemDataSourceProvider() {
        return new CmemDataSourceProvider();
    }
}
