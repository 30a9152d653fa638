/*
 * Implements three ways to leave a sync account, each starting from the active account read on a
 * short-lived connection. disconnect keeps local data: it resets the account's revision,
 * dispatches Disconnected and AccountChanged, and then makes a best-effort "disconnect" call.
 * dropout requires the "dropout" call to succeed, and only then clears local data. logout clears
 * local data first and then makes a best-effort "logout" call. Each has an async form that hands
 * it to AsyncRunner.
 */
package sm.sync;

import android.content.Context;

import app.error.ActionException;
import com.sylalor.colornote.data.DataReset;
import com.sylalor.colornote.data.InternalPrefs;
import com.sylalor.colornote.data.NoteQuery;
import com.sylalor.colornote.data.Preferences;
import com.sylalor.colornote.data.SyncPrefs;
import com.sylalor.colornote.sync.errors.AuthRequired;
import sm.postprocess.PostProcessor;
import sm.converter.IdentityConverter;
import app.layout.Analytics;
import app.layout.NoteChecks;
import sm.async.AsyncRunner;
import sm.log.ErrorReporter;
import sm.rpc.LazyProvider;
import sm.rpc.RemoteException2;
import sm.database.DatabaseConnection;
import sm.database.DatabaseFactory;
import sm.database.DatabaseTransaction;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LogoutOperations {

    private final EventRegistry eventRegistry;
    private final ErrorReporter errorReporter;
    private final Context context;
    private final DatabaseFactory databaseFactory;
    private final AccountManager accountManager=new AccountManager();
    private static final Logger LOG = Logger.getLogger("ColorNote.LogoutOperations");
    private final LazyProvider<AccountRequest> rpcClient;
    private final DeviceIdControl deviceIdControl;

    public LogoutOperations(ErrorReporter errorReporter, EventRegistry eventRegistry, Context context,
            DatabaseFactory databaseFactory, DeviceIdControl deviceIdControl, LazyProvider<AccountRequest> rpcClient) {
        this.errorReporter = errorReporter;
        this.eventRegistry = eventRegistry;
        this.context = context;
        this.databaseFactory = databaseFactory;
        this.deviceIdControl = deviceIdControl;
        this.rpcClient = rpcClient;
    }

	/**
	 * AccountChanged is dispatched last, after all prefs, notes and the data reset are done, so
	 * listeners see the cleared state.
	 */
	private void clearLocalData() {
		NoteChecks.reset(context);
		NoteQuery.clearAll(context);
		Preferences.clearAccount(context);
		InternalPrefs.clearAlarmSchedule(context);
		SyncPrefs.clearAll(context);
		DataReset.reset();
		eventRegistry.dispatch(EventType.AccountChanged, null);
	}
	
	public void disconnect() throws ActionException {

		Account2 account;

		{
		    // The connection is used only to find the account and is closed before any network
		    // work. No active account throws IllegalStateException.
		    DatabaseConnection connection = databaseFactory.openConnection();
			try {				
				account = accountManager.findActiveAccount(connection);
				if (account == null) {
					throw new IllegalStateException();
				}
			} finally {
				connection.close();
			}
		}
		
		Analytics.logEvent(context, "SYNC", "DISCONNECT");
		
		// Local data is retained on disconnect
		{
		    // The revision reset runs on its own transaction, which is closed in finally.
		    DatabaseTransaction tx = databaseFactory.openTransaction(); 
			try {
			
				accountManager.resetRevision(tx, eventRegistry, account.id);
			} finally {
				tx.close();
			}
		}	

		// Events fire before the server call, so listeners are told even if the network step
		// fails.
		eventRegistry.dispatch(EventType.Disconnected, null);
		eventRegistry.dispatch(EventType.AccountChanged, null);
		
		// From here on every failure is reported or logged and not thrown, so disconnect throws
		// only from the steps above.
		try {
			AuthToken deviceToken = account.token;
			// By this point the revision reset and events have already happened. Only the server
			// call is skipped.
			if (deviceToken == null) {
				errorReporter.newReport()
				.critical("disconnect: deviceToken is null")
				.message("deviceToken is null")
				.send();
				return;
			}
			
			AccountRequest device = new AccountRequest(deviceIdControl.deviceId(), deviceToken);
			Map<String, String > params = new HashMap<String, String>();
	        IdentityConverter<Object> converter = new IdentityConverter<Object>();
			try {

	            // The same identity converter serves as both the request and the response
	            // converter, and no parameters are sent.
	            rpcClient.call("disconnect", params, device, converter, converter);

			} catch (RemoteException2 e) {

			    errorReporter.newReport()
			        .info("disconnect: JSON-RPC error " + e.getCode())
			        .send();
			} catch (SyncProtocolException e) {
				errorReporter.newReport()
				.info("disconnect: Server API Protocol error")
				.exception(e)
				.send();
			} catch (IOException e) {
                // Network failures are only logged at FINE, with no error report.
                LOG.log(Level.FINE, "disconnect: IOException", e);
			}
		} catch (Exception e) {
			errorReporter.newReport()
			.info("disconnect: " + e)
			.exception(e)
			.send();
		}
	}
	
	/**
	 * Unlike disconnect and logout, failures propagate to the caller, and IOException from the
	 * call is not caught. Local data is cleared only after the call returns normally.
	 */
	public void dropout() throws ActionException, RequestException, IOException, AuthRequired {

		Account2 account;

		{
            DatabaseConnection connection = databaseFactory.openConnection();
			try {				
				account= accountManager.findActiveAccount(connection);
				if (account == null) {
					throw new IllegalStateException();
				}
			} finally {
				connection.close();
			}
		}
			
		AuthToken deviceToken = account.token;
		if (deviceToken == null) {
			// A missing token stops the operation before any network call and leaves local data
			// untouched.
			throw new AuthRequired("Device token is missing");
		}
		
		AccountRequest device = new AccountRequest(deviceIdControl.deviceId(), deviceToken);
		Map<String, String > params = new HashMap<String, String>();
        IdentityConverter<Object> converter = new IdentityConverter<Object>();
        
		try {
            rpcClient.call("dropout", params, device, converter, converter);
		} catch (RemoteException2 e) {
		    // Code 446 becomes AuthRequired with no report. Any other code is reported and wrapped
		    // in RequestException.
		    if (e.getCode() == 446) {
		        throw new AuthRequired(e);
		    }
				errorReporter.newReport()
				.info("dropout: JSON-RPC error" + e.getCode())
				.send();
				throw new RequestException(e);
		} catch (SyncProtocolException e) {
			errorReporter.newReport()
			.info("dropout: " + e)
		    .exception(e)
			.send();
			// Protocol errors are reported, then rethrown unchecked.
			throw new RuntimeException(e);
		}
		
		// Reached only when the server call succeeded.
		clearLocalData();
	}
	
	/**
	 * Attempts to disconnect from server-side account if possible,
	 * removes all local data regardless.
	 */
	public void logout() throws ActionException {
		// Unlike the other two, a missing account does not throw here; it is handled after the
		// local clear.
		Account2 account;

		{
		    DatabaseConnection connection = databaseFactory.openConnection();
			try {			    
				account = accountManager.findActiveAccount(connection);
			} finally {
				connection.close();
			}
		}

		/*
		 * First, clear all local data.
		 */
		clearLocalData();
		
		
		// Only account lookup and clearLocalData can make logout throw. Everything below is
		// reported or logged and then swallowed.
		try {
			
			// Local data is already gone at this point, so a missing account only causes a
			// warning.
			if (account == null) {
				errorReporter.newReport()
				.warning("logout: account is null")
				.send();
				return;
			}
			
			AuthToken deviceToken = account.token;
			if (deviceToken == null) {
				errorReporter.newReport()
				.critical("logout: deviceToken is null")
				.send();
				return;
			}
			
			AccountRequest device = new AccountRequest(deviceIdControl.deviceId(), deviceToken);
			Map<String, String > params = new HashMap<String, String>();
	        IdentityConverter<Object> converter = new IdentityConverter<Object>();
			try {

	            rpcClient.call("logout", params, device, converter, converter);

			} catch (RemoteException2 e) {
				errorReporter.newReport()
				.info("logout: JSON-RPC error " + e.getCode())
				.send();

			} catch (SyncProtocolException e) {
				errorReporter.newReport()
				.info("logout: Server API Protocol error")
				.exception(e)
				.send();

			} catch (IOException e) {
                // As in disconnect, network failures are only logged at FINE.
                LOG.log(Level.FINE, "logout: IOException", e);
			}
		} catch (Exception e) {
			errorReporter.newReport()
			.info("logout: " + e)
			.exception(e)
			.send();

		}
	}
	
	/**
	 * Adapts the void operation to the String result that AsyncRunner.submit expects; the empty string
	 * carries no meaning.
	 */
	private String disconnectTask() throws Exception {
		disconnect();
		return "";
	}
	
	private String dropoutTask() throws Exception {
		dropout();
		return "";
	}

	private String logoutTask() throws Exception {
		logout();
		return "";
	}

	/**
	 * Hands disconnect to AsyncRunner.submit along with the success and failure processors.
	 */
	public Future<String> disconnectAsync(PostProcessor<String> cb, PostProcessor<Exception> ecb) {
	    return AsyncRunner.submit(() -> disconnectTask(), cb, ecb);
	}

	public Future<String> dropoutAsync(PostProcessor<String> cb, PostProcessor<Exception> ecb) {
	    return AsyncRunner.submit(() ->dropoutTask(), cb, ecb);
	}
	
	public Future<String> logoutAsync(PostProcessor<String> cb, PostProcessor<Exception> ecb) {
	    return AsyncRunner.submit(() -> logoutTask(), cb, ecb);
	}
}
