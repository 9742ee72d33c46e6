/*
 * The Spring Boot entry point, and also the web, security and JSON configuration. main logs the
 * banner and starts the context. It scans de.cybenix.semspect.server and names beans by their
 * fully qualified class names. Requests pass through the security filter chain and the path and
 * CORS settings, then reach handlers. Their bodies go through message converters built on a
 * JsonObjectConverter, whose module registers the five polymorphic deserializers in this package.
 * Once the context has refreshed, every mapped route is logged at debug level.
 */
package de.cybenix.semspect.server.view.rest;

import com.fasterxml.jackson.databind.module.SimpleModule;

import de.cybenix.semspect.server.core.serialization.JsonObjectConverter;
import de.cybenix.semspect.server.view.rest.model.Category;
import de.cybenix.semspect.server.view.rest.model.ConnectionHeader;
import de.cybenix.semspect.server.view.rest.model.ConnectionObjectCellType;
import de.cybenix.semspect.server.view.rest.model.DossierField;
import de.cybenix.semspect.server.view.rest.model.ModelMarker;
import de.cybenix.utils.obfuscation.Api;

import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.FullyQualifiedAnnotationBeanNameGenerator;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.format.FormatterRegistry;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.ResourceHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity;
import org.springframework.security.core.userdetails.User;
import org.springframework.security.provisioning.InMemoryUserDetailsManager;
import org.springframework.security.web.SecurityFilterChain;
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

@SpringBootApplication(scanBasePackages = "de.cybenix.semspect.server", nameGenerator = FullyQualifiedAnnotationBeanNameGenerator.class)
@EnableWebSecurity
@EnableWebMvc
public class SemSpectServer implements Api, ApplicationListener, WebMvcConfigurer {

    private final static org.slf4j.Logger log = BannerUtils.getLogger();


    /**
     * Static frontend files come from the classpath folder unless semspect.frontend.location names
     * another resource location.
     */
    @Value("${semspect.frontend.location:classpath:/frontend/}")
    private String frontendLocation;

    /**
     * Supplies the frame-ancestors list used when the Content-Security-Policy header is built.
     */
    @Autowired
    private ServerConfiguration serverConfiguration;

    public static void main(String... args) {
        // The banner is logged before the context starts, so it comes out ahead of Spring's own
        // startup output.
        log.info(BannerUtils.getBanner());
        SpringApplication.run(SemSpectServer.class, args);
    }

    @Override
    public void onApplicationEvent(@Nonnull ApplicationEvent event) {
        // The listener is raw, so it receives every application event and filters out all but
        // context refresh here.
        if (!(event instanceof ContextRefreshedEvent)) {
            return;
        }

        var context = (ContextRefreshedEvent) event;
        // Looked up by the bean name Spring MVC registers for its handler mapping, which holds
        // every request mapping found on controllers.
        final RequestMappingHandlerMapping handlerMapping = context.getApplicationContext()
                .getBean("requestMappingHandlerMapping", RequestMappingHandlerMapping.class);

        final Map<RequestMappingInfo, HandlerMethod> map = handlerMapping.getHandlerMethods();

        log.debug("Available routes: ");
        map.forEach((k, v) -> {
            log.debug(k + " " + v);
        });
    }

    @Bean
    InMemoryUserDetailsManager users() {
        return new InMemoryUserDetailsManager(User.withUsername("admin").password("{noop}admin").roles("ADMIN").build());
    }

    @Bean
    public SecurityFilterChain securityFilterChain(HttpSecurity security) throws Exception {

        // configure HttpSecurity as needed, or just invoke `HttpSecurity#build`
        security.csrf(csrf -> csrf
                        .disable()
                )
                .authorizeHttpRequests(registry -> registry
                                .requestMatchers("/**").permitAll()
                );

        // Adds a Content-Security-Policy header whose frame-ancestors directive lists the
        // configured sources joined by spaces. The default list gives "frame-ancestors 'self'".
        security.headers(headers -> headers.contentSecurityPolicy(config -> {
            config.policyDirectives("frame-ancestors " + String.join(" ", serverConfiguration.getFrameAncestors()));
        }));

        return security.build();
    }


    @Bean
    public JsonObjectConverter objectMapper() {
        // The builder callback adds the module below, so every mapper made from this converter
        // knows the custom subtype rules.
        return JsonObjectConverter.create(builder -> {
            builder.addModule(customDeserializationModule());
        });
    }

    public com.fasterxml.jackson.databind.Module customDeserializationModule() {
        SimpleModule module = new SimpleModule();

        // Each registration binds one abstract model type to the deserializer that picks its
        // subtype from the JSON shape. A type left out here cannot be read from request bodies.
        module
                .addDeserializer(DossierField.class, new FieldTypeDeserializer())
                .addDeserializer(ModelMarker.class, new FieldIdDeserializer())
                .addDeserializer(Category.class, new CategoryDeserializer())
                .addDeserializer(ConnectionHeader.class, new SideDeserializer())
                .addDeserializer(ConnectionObjectCellType.class, new DirectionDeserializer());

        return module;
    }

    @Override
    public void configureMessageConverters(List<HttpMessageConverter<?>> converters) {
        // Adding converters here replaces Spring MVC's default set, so only these three are used,
        // in this order. Because this class is a configuration class, the objectMapper() call
        // returns the bean instance.
        converters.add(new MappingJackson2HttpMessageConverter(objectMapper().getMapper()));
        converters.add(new StringHttpMessageConverter());
        converters.add(new ResourceHttpMessageConverter());
    }

    public Jackson2ObjectMapperBuilder jackson2ObjectMapperBuilder() {
        Jackson2ObjectMapperBuilder builder = new Jackson2ObjectMapperBuilder();

        builder.deserializersByType(Map.of(ModelMarker.class, new FieldIdDeserializer()));

        return builder;
    }

    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        registry.addResourceHandler("/frontend/**").addResourceLocations(frontendLocation);

    }

    @Override
    public void addCorsMappings(CorsRegistry registry) {
        registry.addMapping("/**")
                .allowedOriginPatterns("*")
                .allowedMethods("*")
                .allowCredentials(false);
    }

    @Override
    public void configurePathMatch(PathMatchConfigurer configurer) {
        UrlPathHelper urlPathHelper = new UrlPathHelper();
        // Paths are matched in their encoded form, so %2F inside a path variable stays encoded
        // instead of becoming a slash that splits segments.
        urlPathHelper.setUrlDecode(false);
        configurer.setUrlPathHelper(urlPathHelper);
    }

    @Override
    public void addFormatters(FormatterRegistry registry) {
        // Lets request parameters and path variables of type Direction2 be bound from strings
        // through the case-insensitive converter.
        registry.addConverter(new FieldTypeConverter());
    }

    @Override
    public void configureAsyncSupport(AsyncSupportConfigurer configurer) {
        // A fixed pool of 10 threads runs asynchronous MVC work. initialize() has to be called by
        // hand because this executor is not a Spring bean.
        ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();
        executor.setCorePoolSize(10);
        executor.setMaxPoolSize(10);
        executor.setThreadNamePrefix("mvc-task-executor-");
        executor.initialize();
        configurer.setTaskExecutor(executor);
    }
}
