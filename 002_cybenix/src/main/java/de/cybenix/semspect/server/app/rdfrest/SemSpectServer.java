package de.cybenix.semspect.server.app.rdfrest;

/**
 * Entry point that delegates to the REST server's main method.
 */
public class SemSpectServer {

    /**
     * Passes the arguments unchanged to {@link de.cybenix.semspect.server.view.rest.SemSpectServer#main(String[])}.
     */
    public static void main(String[] args) {
        // Skips the picocli smart-mode handling; arguments must already be Spring properties.
        de.cybenix.semspect.server.view.rest.SemSpectServer.main(args);
    }

}
