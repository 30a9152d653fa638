/*
 * Lists and wipes the devices registered to the active account through remote calls. Each call
 * first builds an AccountRequest from this device's id and the stored session token of the active
 * account, then calls the API and decodes the result with the record codecs. Remote error codes
 * become typed exceptions, and protocol failures become SyncException. The async variants run the
 * same blocking methods through AsyncRunner and hand the outcome to the given handlers.
 */
package sm.sync;

import com.sylalor.colornote.sync.errors.DeviceNotFound;
import com.sylalor.colornote.sync.errors.SyncRequired;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import app.error.ActionException;
import sm.async.AsyncRunner;
import sm.postprocess.PostProcessor;
import sm.converter.IdentityConverter;
import sm.converter.ListConverter;
import sm.converter.MapConverter;
import sm.database.DatabaseConnection;
import sm.database.DatabaseFactory;
import sm.rpc.LazyProvider;
import sm.rpc.RemoteException2;

public class DeviceService {
    private final LazyProvider<AccountRequest> api;
    private final DatabaseFactory connectionFactory;
    private final DeviceIdControl credentialsSource;
    
    /**
     * Converts one device record; shared by the map codec and the list codec.
     */
    private final IdentityRecordMapper deviceInfoCodec
            = new IdentityRecordMapper();
    /**
     * Decodes the active-device result, a map from a string key to a device record, leaving the
     * keys unchanged.
     */
    private final MapConverter<String,  Object, String, IdentityRecord> deviceListCodec
            = MapConverter.of(new IdentityConverter<>(), deviceInfoCodec.toObjectRepresentation());
    
    public DeviceService(LazyProvider<AccountRequest> api, DatabaseFactory connectionFactory, DeviceIdControl credentialsSource) {
        this.api = api;
        this.connectionFactory = connectionFactory;
        this.credentialsSource = credentialsSource;
    }

	/**
	 * Opens a connection only for the lookup and closes it in finally, so it is released even when
	 * no active account or token is found. Both missing cases throw IllegalStateException, which
	 * is unchecked and not among the declared exceptions.
	 */
	private AuthToken loadSession() throws ActionException {
		AuthToken tempToken;
		AccountManager accountManager = new AccountManager();
		DatabaseConnection connection = connectionFactory.open();
		try {
		    Account2 account = accountManager.findActiveAccount(connection);
		    if (account == null) {
		    	throw new IllegalStateException();
		    }
		    if (account.token == null) {
		    	throw new IllegalStateException();
		    }
		    tempToken = account.token;
		} finally {
			connection.close();
		}
		return tempToken;
	}
    
    public Map<String, IdentityRecord> getActiveDevices() throws ActionException,
            IOException, RequestException, SyncException, SyncRequired {
        AccountRequest request = buildRequest();
        try {
            Map<String, IdentityRecord> yy;
			yy = api.call("deviceActiveList",
                    null,
                    request,
                    new IdentityConverter<>(),
                    deviceListCodec.toObjectRepresentation());
            // A null result from the API is turned into a SyncException rather than returned.
            if (yy == null) {
                throw new SyncException("unexpected null result");
            }
            return yy;
        } catch (RemoteException2 e) {
            final int error = e.getCode();
            // Code 446 becomes SyncRequired; any other remote code becomes RequestException.
            if (error == 446) {
                throw new SyncRequired(e);
            } else {
                throw new RequestException(e);
            }
        } catch (SyncProtocolException e) {
            throw new SyncException(e);
        }
    }

    public List<IdentityRecord> wipeDevices(List<String> deviceIdList)
            throws ActionException, IOException, RequestException,
            SyncException, SyncRequired, DeviceNotFound {
        AccountRequest request = buildRequest();
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            // The ids are sent as a list under device_id_list.
            params.put("device_id_list", deviceIdList);
            List<IdentityRecord> yy = api.call("deviceWipeout", params, request,
                    new IdentityConverter<>(),
                    ListConverter.of(deviceInfoCodec.toObjectRepresentation()).toObjectRepresentation());
            if (yy == null) {
                throw new SyncException("unexpected null result");
            }
            return yy;
        } catch (RemoteException2 e) {
            final int error = e.getCode();
            // Same mapping as getActiveDevices, plus code 450, which becomes DeviceNotFound.
            if (error == 446) {
                throw new SyncRequired(e);
            } else if (error == 450) {
                throw new DeviceNotFound(e);
            } else {
                throw new RequestException(e);
            }
        } catch (SyncProtocolException e) {
            throw new SyncException(e);
        }
    }
    
    /**
     * Reads the device id before loading the session, so the id lookup runs even when no active
     * account is found.
     */
    AccountRequest buildRequest() throws ActionException {
        String deviceId = credentialsSource.deviceId();
        AuthToken session = loadSession();
        return new AccountRequest(deviceId, session);
    }

    public Future<Map<String, IdentityRecord>> getActiveDevicesAsync(
            PostProcessor<Map<String, IdentityRecord>> listener,
            PostProcessor<Exception> onError) {
        return AsyncRunner.submit(this::getActiveDevices, listener, onError);
    }

    public Future<List<IdentityRecord>> wipeDevicesAsync(
            final List<String> deviceIdList, 
            PostProcessor<List<IdentityRecord>> onSuccess,
            PostProcessor<Exception> onError) {
        // deviceIdList is captured by the lambda and read when the task runs, not when it is
        // submitted.
        return AsyncRunner.submit(() -> wipeDevices(deviceIdList), onSuccess, onError);
    }
}
