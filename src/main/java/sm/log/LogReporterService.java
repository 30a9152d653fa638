/*
 * initializeService makes a single call: ErrorReporter.init gets the package name of the app's R
 * class as its first argument, followed by fixed values.
 */
package sm.log;

import com.sylalor.commons.reporter.ReporterService;

/**
 * The app's reporter, found by {@link ErrorReporter#loadServices()}: it sets up the default
 * instance, whose reports go to the log (see {@link ReportDispatcher}).
 */
public class LogReporterService implements ReporterService {
    @Override
    public void initializeService() {
        ErrorReporter.init(com.sylalor.colornote.R.class.getPackage().getName(), 1, "1.0",
                "app", "https://reports.example");
    }
}
