package app.request;

import android.content.Context;

import java.lang.ref.WeakReference;

import javax.annotation.concurrent.GuardedBy;

import sm.actions.ShareClient;
import sm.platform.Platform;
import com.google.android.gms.tasks.Task;

public abstract class ActionsClient {
	/**
	 * Weakly cached shared instance, recreated once it has been garbage collected.
	 */
	@GuardedBy("FirebaseUserActions.class")
	private static WeakReference<ActionsClient> instance;

	/**
	 * Returns the shared instance, creating it when none is cached.
	 */
	public static synchronized ActionsClient getInstance() {
		// The cache is weak, so a collected instance reads as null and gets rebuilt;
		// synchronization keeps concurrent callers from building two.
		ActionsClient firebaseUserActions = instance != null ? instance.get() : null;
		if (firebaseUserActions == null) {
			Context context = Platform.getInstance().getContext();

			firebaseUserActions = new ShareClient(context);
			instance = new WeakReference<>(firebaseUserActions);
		}
		return firebaseUserActions;
	}

	public abstract Task<Void> run(Request request);
}
