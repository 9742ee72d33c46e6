/*
 * Static helpers for startup configuration: they turn a path or URL string into RDF inputs, format
 * exceptions for the log, and run a Check that either exits the app or rethrows on failure.
 */
package de.cybenix.semspect.server.backend.rdf.configuration;

import de.cybenix.exception.HierarchyFailureException;
import de.cybenix.input.source.RDFInput;
import de.cybenix.semspect.server.core.error.ConfigurationException;
import de.cybenix.semspect.server.core.error.InitializationException;
import de.cybenix.semspect.server.core.error.MultiValidationException;
import de.cybenix.semspect.server.core.error.NamedValueException;
import de.cybenix.semspect.server.core.validation.Check;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.rdf4j.rio.UnsupportedRDFormatException;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;
import org.tinylog.Logger;

public class Util {
    /**
     * Tries the string as a URL first. file: URLs become a Path, and any other protocol is read
     * through fromUrl. A string without a protocol, such as /data/x.ttl, throws
     * MalformedURLException and is retried as a plain filesystem path. Each failure surfaces as a
     * HierarchyFailureException.
     */
    public static List<RDFInput> getRDFDataSources(final String path) {
        try {
            final var url = new URL(path);
            if (url.getProtocol().equals("file")) {
                return RDFInput.fromPath(Paths.get(url.toURI()));
            }

            return RDFInput.fromUrl(url);
        } catch (final MalformedURLException | URISyntaxException e) {
            try {
                return RDFInput.fromPath(Paths.get(path));
            } catch (final UnsupportedRDFormatException ufe) {
                throw new HierarchyFailureException("Unsupported RDF format: " + path, ufe);
            } catch (Exception ex) {
                throw new HierarchyFailureException("Provided data source is neither a path nor a usable URL (URLs must start with protocol): " + path, ex);
            }
        } catch (RuntimeException e) {
            // Covers runtime failures from the URL branch; only the message is kept, not the
            // cause.
            throw new HierarchyFailureException("Provided URL cannot be used as data source. Reason: " + e.getMessage());
        }
    }

    /**
     * The two instanceof checks are independent, so a type matching both adds both blocks. Every
     * result ends with the Reason line; for a plain exception the output is just "  Reason:
     * <message>".
     */
    static String formatException(final Throwable throwable) {
        final var msg = new StringBuilder();
        if (throwable instanceof NamedValueException) {
            final var namedException = (NamedValueException) throwable;
            msg.append("  Property: ").append(namedException.getLabel()).append("\n");
            msg.append("  Value: ").append(namedException.getValue()).append("\n");
        }
        if (throwable instanceof MultiValidationException) {
            final var multiException = (MultiValidationException) throwable;
            msg.append("  Properties: ").append(multiException.getFields()).append("\n");
            msg.append("  Values: ").append(multiException.getValues()).append("\n");
        }

        msg.append("  Reason: ").append(throwable.getMessage());
        return msg.toString();
    }

    static void exit(final ConfigurableApplicationContext ctx, int code) {
        // SpringApplication.exit closes the context and returns the code from the generator, which
        // System.exit then uses.
        System.exit(SpringApplication.exit(ctx, () -> code));
    }

    static void exitOrThrow(final ConfigurableApplicationContext ctx, int code, boolean terminate, RuntimeException t) {
        // When terminate is true, System.exit does not return, so the throw is reached only when
        // terminate is false.
        if (terminate) exit(ctx, code);
        throw t;
    }

    /**
     * An InitializationException has each of its issues formatted, joined by blank lines, and
     * rethrown as a ConfigurationException. Other runtime exceptions are rethrown as they are. Any
     * other Throwable is wrapped in a RuntimeException. Each path logs the error before exiting or
     * throwing.
     */
    static void checkConfiguration(final ConfigurableApplicationContext ctx, final Check check, final boolean terminateOnErrors) {
        try {
            check.verify();
        } catch (final InitializationException ex) {
            final var msg = ex.getIssues().stream().map(Util::formatException).collect(Collectors.joining("\n\n"));
            Logger.error("Errors in configuration\n\n{}", msg);
            exitOrThrow(ctx, 1, terminateOnErrors, new ConfigurationException(msg));
        } catch (final RuntimeException e) {
            Logger.error("Error in configuration\n\n{}", formatException(e));
            exitOrThrow(ctx, 1, terminateOnErrors, e);
        } catch (final Throwable e) {
            Logger.error("Error in configuration\n\n{}", formatException(e));
            exitOrThrow(ctx, 1, terminateOnErrors, new RuntimeException(e));
        }
    }
}
