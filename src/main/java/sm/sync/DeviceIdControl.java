/*
 * Produces a device id by reading a seed from the supplied Callable and passing it to
 * DeviceIdHasher. If the seed cannot be read, the failure is logged and sent as an error report,
 * and an empty seed is hashed instead. A seed failure therefore does not stop deviceId from
 * returning an id.
 */
package sm.sync;

import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import sm.log.ErrorReporter;

public class DeviceIdControl {

    private static final Logger logger = Logger.getLogger("ColorNote.DeviceIdControl");

    private final ErrorReporter errorLog;
    private final Callable<String> seedSource;
    private final DeviceIdHasher hasher;

    public DeviceIdControl(ErrorReporter errorLog, Callable<String> seedSource, DeviceIdHasher hasher) {
        this.errorLog = errorLog;
        this.seedSource = seedSource;
        this.hasher = hasher;
    }

    private String readSeed() {
        try {
            return seedSource.call();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Can't get DeviceId seed string", e);
            errorLog.newReport().info("Can't read DeviceId seed string - using empty string").exception(e).send();
            return "";
        }
    }

    public String deviceId() {
        String seed100 = readSeed();
        return hasher.hashed(seed100);
    }
}
