package de.cybenix.semspect.server.view.rest;

import de.cybenix.semspect.server.core.CoreConfiguration;
import de.cybenix.utils.obfuscation.ObfuscationMarker;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/** Define how we read in {@link de.cybenix.semspect.server.core.CoreConfiguration}. */
@Configuration
@ObfuscationMarker
@ConfigurationProperties(prefix = "semspect.core")
public class CoreConfigurationView extends CoreConfiguration {}
