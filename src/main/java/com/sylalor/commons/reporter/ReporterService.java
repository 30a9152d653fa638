/*
 * Declares the single setup call that each loaded reporter implementation must provide.
 */
package com.sylalor.commons.reporter;

/**
 * A reporter implementation found through {@link java.util.ServiceLoader} by
 * {@link sm.log.ErrorReporter#loadServices()}.
 */
public interface ReporterService {
    void initializeService();
}
