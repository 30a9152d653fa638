package sm.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;

import com.sylalor.colornote.data.LocalBackup;
import com.sylalor.colornote.service.LocalBackupService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** The automatic backup starts its service only when the last one is a day old. */
@RunWith(RobolectricTestRunner.class)
public class SchedulingGateTest {
    @Test
    public void autoBackupRunsOnceADay() {
        Application app = RuntimeEnvironment.getApplication();

        LocalBackupService.startAutoBackup(app);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LocalBackupService.class.getName(), started.getComponent().getClassName());

        LocalBackup.runBackup(app);
        LocalBackupService.startAutoBackup(app);
        assertNull(shadowOf(app).getNextStartedService());
    }
}
