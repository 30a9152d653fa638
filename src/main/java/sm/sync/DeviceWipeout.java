/*
 * Erases local account data after a device wipe and tells the server that the wipe is complete.
 * clearOnMainThread posts the clearing work to the main looper and blocks the caller until it has
 * run. Calling it from the main thread itself would block that thread in acquire, so the posted
 * work could never run. sendWipeoutComplete makes a deviceWipeoutComplete remote call with the
 * device id and the given token.
 */
package sm.sync;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import sm.rpc.LazyProvider;
import sm.rpc.ProviderFactory;
import sm.rpc.RemoteException2;

import com.sylalor.colornote.data.InternalPrefs;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.data.NoteResource;
import com.sylalor.colornote.data.Preferences;
import com.sylalor.colornote.data.SyncPrefs;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Semaphore;

import sm.converter.IdentityConverter;

public class DeviceWipeout {

    private final Context context;

    private final DeviceIdControl deviceIdControl;

    private final EventRegistry registry;

    private final ProviderFactory<AccountRequest> factory;

    private final Looper mainLooper = Looper.getMainLooper();

    private final Handler handler = new Handler(mainLooper);

    public DeviceWipeout(Context context, EventRegistry registry,
                         ProviderFactory<AccountRequest> factory, DeviceIdControl deviceIdControl) {
        this.context = context;
        this.registry = registry;
        this.factory = factory;
        this.deviceIdControl = deviceIdControl;
    }

    private void clearAndRelease(Semaphore semaphore) {
        clearAccountData();
        semaphore.release();
    }

    /**
     * The AccountChanged event is dispatched first. The wipe-out mark is set only after queries,
     * preferences, alarm schedule, sync preferences and note resources have been cleared.
     */
    private void clearAccountData() {
        registry.dispatch(EventType.AccountChanged, null);
        NoteQuery.reset(context);
        Preferences.clearAccount(context);
        InternalPrefs.clearAlarmSchedule(context);
        SyncPrefs.clearAll(context);
        NoteResource noteResource = new NoteResource(context);
        noteResource.clear();
        InternalPrefs.markWipeOut(context);
    }

    public void clearOnMainThread() throws InterruptedException {
        // The semaphore starts with zero permits, so acquire waits for the single release done
        // after clearing.
        Semaphore semaphore = new Semaphore(0);
        Runnable runnable = () -> clearAndRelease(semaphore);
        handler.post(runnable);
        semaphore.acquire();
    }

    public void sendWipeoutComplete(AuthToken authToken) throws IOException, RemoteException2, SyncProtocolException {
        LazyProvider<AccountRequest> provider = new LazyProvider<>(factory);
        String deviceId = deviceIdControl.deviceId();
        AccountRequest request = new AccountRequest(deviceId, authToken);
        // The call passes an empty covers map.
        HashMap<String, String> covers = new HashMap<>();
        // the same converter serves for request and response
        IdentityConverter converter = new IdentityConverter<>();
        provider.call("deviceWipeoutComplete", covers, request, converter, converter);
    }
}
