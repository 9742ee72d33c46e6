/*
 * Boots the Spring application and configures its web layer. main logs the version banner before
 * starting the context, and once the context is refreshed the registered routes are logged at
 * debug level. JSON handling rests on one JacksonConverter bean carrying custom deserializers for
 * polymorphic model types, and its mapper backs the JSON message converter. Further callbacks set
 * up static frontend serving, CORS for any origin, undecoded path matching, a request value
 * converter and a ten-thread pool for asynchronous MVC work.
 */
package de.cybenix.semspect.server.view.rest;

import com.fasterxml.jackson.databind.module.SimpleModule;

import de.cybenix.semspect.server.core.CoreSettings;
import de.cybenix.semspect.server.core.json.ConverterFactory;
import de.cybenix.semspect.server.core.json.JacksonConverter;
import de.cybenix.semspect.server.view.rest.model.ConnectionDetailsDTOHeadersInner;
import de.cybenix.semspect.server.view.rest.model.ConnectionDetailsRowInner;
import de.cybenix.semspect.server.view.rest.model.DossierSectionFieldsInner;
import de.cybenix.semspect.server.view.rest.model.FiltersInner;
import de.cybenix.semspect.server.view.rest.model.NodeDetailsRowInner;
import de.cybenix.utils.obfuscation.Api;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.springframework.beans.factory.UnsatisfiedDependencyException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.format.FormatterRegistry;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.config.annotation.AsyncSupportConfigurer;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.EnableWebMvc;
import org.springframework.web.servlet.config.annotation.PathMatchConfigurer;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;
import org.springframework.web.util.UrlPathHelper;

@EnableWebMvc
@EnableWebSecurity
@SpringBootApplication(
        scanBasePackages = "de.cybenix.semspect.server",
        nameGenerator = FullyQualifiedAnnotationBeanNameGenerator.class)
public class SemSpectServer implements Api, ApplicationListener<ApplicationEvent>, WebMvcConfigurer {
    private static final Logger log = Banner.getLogger();
    @Autowired private ServerConfiguration serverConfiguration;

    public static void main(final String... args) {
        log.info(Banner.getBanner());

        try {
            // Only UnsatisfiedDependencyException is caught, and it is logged only when
            // CoreSettings.debugEnabled is set; otherwise main returns without output. Any other
            // startup exception propagates.
            SpringApplication.run(SemSpectServer.class, args);
        } catch (UnsatisfiedDependencyException e) {
            if (CoreSettings.debugEnabled) {
                log.error("Failed to start", e);
            }
        }
    }

    @Override
    public void onApplicationEvent(@Nonnull final ApplicationEvent event) {
        // Every application event arrives here; only ContextRefreshedEvent triggers the route
        // dump, which is looked up through the bean named requestMappingHandlerMapping.
        if (event instanceof ContextRefreshedEvent refreshedEvent) {
            final Map<RequestMappingInfo, HandlerMethod> handlerMethods = refreshedEvent.getApplicationContext().getBean(
                    "requestMappingHandlerMapping", RequestMappingHandlerMapping.class).getHandlerMethods();
            log.debug("Available routes: ");
            handlerMethods.forEach((info, method) -> log.debug(info + " " + method));
        }
    }

    @Bean
    public JacksonConverter objectMapper() {
        // The builder callback adds the module from customDeserializationModule, so the mapper
        // resolves the five listed model types through the custom deserializers.
        return ConverterFactory.createJsonMapper(mb -> mb.addModule(customDeserializationModule()));
    }

    public com.fasterxml.jackson.databind.Module customDeserializationModule() {
        // Each deserializer instance is bound to one model type; a new module with new instances
        // is created on every call.
        return new SimpleModule()
                .addDeserializer(DossierSectionFieldsInner.class, new DossierSectionFieldsInnerDeserializer())
                .addDeserializer(FiltersInner.class, new FiltersInnerDeserializer())
                .addDeserializer(NodeDetailsRowInner.class, new NodeDetailsRowInnerDeserializer())
                .addDeserializer(
                        ConnectionDetailsDTOHeadersInner.class,
                        new ConnectionDetailsHeadersDeserializer())
                .addDeserializer(ConnectionDetailsRowInner.class, new ConnectionDetailsRowDeserializer());
    }

    @Override
    public void configureMessageConverters(final List<HttpMessageConverter<?>> converters) {
        // Adding converters here replaces Spring MVC's default converter list, so only these four
        // are used. They are tried in this order: byte arrays, then JSON, then plain strings, then
        // resources.
        converters.add(new ByteArrayHttpMessageConverter());
        // The class is a proxied configuration, so calling objectMapper() here returns the
        // singleton bean, and HTTP bodies are read with the same custom deserializers.
        converters.add(new MappingJackson2HttpMessageConverter(objectMapper().getMapper()));
        converters.add(new StringHttpMessageConverter());
        converters.add(new ResourceHttpMessageConverter());
    }

    public Jackson2ObjectMapperBuilder jackson2ObjectMapperBuilder() {
        final Jackson2ObjectMapperBuilder builder = new Jackson2ObjectMapperBuilder();
        builder.deserializersByType(
                Map.of(FiltersInner.class, new FiltersInnerDeserializer()));
        return builder;
    }

    @Override
    public void addResourceHandlers(final ResourceHandlerRegistry registry) {
        // Controller mappings are matched before this catch-all, so any other path is served from
        // files under the configured frontend location, by default classpath:/frontend/.
        registry
                .addResourceHandler("/**")
                .addResourceLocations(serverConfiguration.getFrontendLocation());
    }

    @Override
    public void addCorsMappings(final CorsRegistry registry) {
        // Every path accepts requests from any origin and with any method, and responses never
        // allow credentials.
        registry
                .addMapping("/**")
                .allowedOriginPatterns("*")
                .allowedMethods("*")
                .allowCredentials(false);
    }

    @Override
    public void configurePathMatch(final PathMatchConfigurer configurer) {
        final UrlPathHelper helper = new UrlPathHelper();
        // Request paths are matched without URL-decoding them first, so an encoded slash inside a
        // segment does not split it into two segments.
        helper.setUrlDecode(false);
        configurer.setUrlPathHelper(helper);
    }

    @Override
    public void addFormatters(final FormatterRegistry registry) {
        // DirectionConverter joins the conversion service used when binding request values such as
        // parameters and path variables.
        registry.addConverter(new DirectionConverter());
    }

    @Override
    public void configureAsyncSupport(final AsyncSupportConfigurer configurer) {
        final ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        // Core and max size are both 10, so the pool stays at ten threads and further async tasks
        // wait in the executor's queue.
        executor.setCorePoolSize(10);
        executor.setMaxPoolSize(10);
        executor.setThreadNamePrefix("mvc-task-executor-");
        // The executor is created here rather than as a bean, so it must be initialized by hand
        // before MVC can submit tasks to it.
        executor.initialize();
        configurer.setTaskExecutor(executor);
    }
}
