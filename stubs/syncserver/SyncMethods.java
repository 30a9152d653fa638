/*
 * Adds the note sync, device, identity and session methods to a SyncServer, and each runs under
 * that server's lock, so it sees accounts, devices and notes unchanged until it returns. Notes
 * live only in this object's map, keyed by account id, so a new server starts with none. A
 * check-in is stored under the next per-account revision when the note is new or its revision
 * matches the stored one, and a check-out returns every note above the client's base. A rebuild
 * drops the account's notes and moves its build time on by at least one millisecond, so the next
 * sync fails the build-time check with 447.
 */
package syncserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in for the sync server (see SyncServer): the sync round and the device and
 * session methods of the JSON-RPC endpoint. It keeps each account's notes in memory, by uuid, as
 * the packets the app sends (title and content stay encrypted; the server never has them in
 * clear), with a revision counter per account, and answers check-ins and check-outs from them.
 */
public class SyncMethods {
    /** Device state after another device asked for its wipe-out. */
    public static final int STATE_WIPE = 2;

    /** One account's notes: uuid to the stored note map (the check-in map less "id"). */
    static class Notes {
        long head;
        final Map<String, Map<String, Object>> byUuid = new HashMap<>();
    }

    private final SyncServer server;
    private final Map<Long, Notes> notes = new HashMap<>();

    private SyncMethods(SyncServer server) {
        this.server = server;
    }

    /** Adds the methods to the server. */
    public static SyncMethods install(SyncServer server) {
        SyncMethods m = new SyncMethods(server);
        server.methods.put("sync", (params, caller) -> m.sync((Map<String, Object>) params, caller));
        server.methods.put("deviceActiveList", (params, caller) -> m.activeDevices(caller));
        server.methods.put("deviceWipeout", (params, caller) -> m.wipeout((Map<String, Object>) params, caller));
        server.methods.put("deviceWipeoutComplete", (params, caller) -> m.endSession(caller, false));
        server.methods.put("logout", (params, caller) -> m.endSession(caller, false));
        server.methods.put("disconnect", (params, caller) -> m.endSession(caller, false));
        server.methods.put("dropout", (params, caller) -> m.endSession(caller, true));
        server.methods.put("identityAdd", (params, caller) -> m.addIdentity((Map<String, Object>) params, caller, false));
        server.methods.put("identityAddForced", (params, caller) -> m.addIdentity((Map<String, Object>) params, caller, true));
        server.methods.put("identityRemove", (params, caller) -> m.removeIdentities((Map<String, Object>) params, caller));
        server.methods.put("changeAuthentication", (params, caller) -> m.changeAuthentication((Map<String, Object>) params, caller));
        return m;
    }

    private static SyncServer.Device require(SyncServer.Device caller) throws SyncServer.RpcError {
        if (caller == null) {
            throw new SyncServer.RpcError(446, "Auth required", null);
        }
        return caller;
    }

    /**
     * Check-ins answer [200, revision], [409, stored note] when the note changed on the server
     * since the revision the client had, or [400] for a note without body; the check-out lists
     * every note above the client's base revision, one [revision, [note]] stage each.
     */
    Object sync(Map<String, Object> request, SyncServer.Device caller) throws SyncServer.RpcError {
        synchronized (server) {
            SyncServer.Account account = require(caller).account;
            if (((Number) request.get("account_id")).longValue() != account.id) {
                throw new SyncServer.RpcError(446, "Auth required", null);
            }
            String built = SyncServer.time(account.repositoryBuilt);
            if (!built.equals(request.get("repository_built"))) {
                Map<String, Object> data = new HashMap<>();
                data.put("repository_built", built);
                throw new SyncServer.RpcError(447, "Repository rebuild required", data);
            }
            Notes store = notes.computeIfAbsent(account.id, k -> new Notes());
            long base = ((Number) request.get("checkout")).longValue();

            Map<String, Object> checkin = new HashMap<>();
            for (Object o : (List<Object>) request.get("checkin")) {
                Map<String, Object> entry = new HashMap<>((Map<String, Object>) o);
                Object localId = entry.remove("id");
                String uuid = (String) entry.get("uuid");
                Map<String, Object> stored = store.byUuid.get(uuid);
                List<Object> answer = new ArrayList<>();
                if (uuid == null || !(entry.get("title") instanceof Map) || !(entry.get("content") instanceof Map)) {
                    answer.add(400);
                } else if (stored != null && ((Number) entry.get("revision")).longValue() != ((Number) stored.get("revision")).longValue()) {
                    answer.add(409);
                    answer.add(stored);
                } else {
                    entry.put("revision", ++store.head);
                    store.byUuid.put(uuid, entry);
                    answer.add(200);
                    answer.add(store.head);
                }
                checkin.put(String.valueOf(localId), answer);
            }

            TreeMap<Long, Map<String, Object>> newer = new TreeMap<>();
            for (Map<String, Object> note : store.byUuid.values()) {
                long revision = ((Number) note.get("revision")).longValue();
                if (revision > base) {
                    newer.put(revision, note);
                }
            }
            List<Object> checkout = new ArrayList<>();
            for (Map.Entry<Long, Map<String, Object>> e : newer.entrySet()) {
                List<Object> stage = new ArrayList<>();
                stage.add(e.getKey());
                List<Object> packets = new ArrayList<>();
                packets.add(e.getValue());
                stage.add(packets);
                checkout.add(stage);
            }

            caller.lastSynced = System.currentTimeMillis();
            Map<String, Object> result = new HashMap<>();
            result.put("BASE", base);
            result.put("HEAD", store.head);
            result.put("account", server.accountState(account));
            result.put("device", server.deviceState(caller));
            result.put("checkin", checkin);
            result.put("checkout", checkout);
            List<Object> commands = new ArrayList<>();
            if (caller.state == STATE_WIPE) {
                commands.add("wipeout");
            }
            result.put("commands", commands);
            return result;
        }
    }

    /** How many notes the server keeps for the account. */
    int count(SyncServer.Account account) {
        synchronized (server) {
            Notes store = notes.get(account.id);
            return store == null ? 0 : store.byUuid.size();
        }
    }

    /**
     * Rebuilds the account's repository on the server: its notes are dropped and the build time
     * changes, so each device is told (447) to send all its notes again.
     */
    public void rebuild(SyncServer.Account account) {
        synchronized (server) {
            notes.remove(account.id);
            account.repositoryBuilt = Math.max(System.currentTimeMillis(), account.repositoryBuilt + 1);
        }
    }

    /** The account's devices by id, as IdentityRecordMapper reads them. */
    Object activeDevices(SyncServer.Device caller) throws SyncServer.RpcError {
        synchronized (server) {
            SyncServer.Account account = require(caller).account;
            Map<String, Object> list = new HashMap<>();
            for (SyncServer.Device device : server.devices) {
                if (device.account == account) {
                    list.put(device.id, record(device));
                }
            }
            return list;
        }
    }

    /** Marks the listed devices of the account for wipe-out (450 for an unknown one). */
    Object wipeout(Map<String, Object> params, SyncServer.Device caller) throws SyncServer.RpcError {
        synchronized (server) {
            SyncServer.Account account = require(caller).account;
            List<Object> wiped = new ArrayList<>();
            for (Object id : (List<Object>) params.get("device_id_list")) {
                SyncServer.Device found = null;
                for (SyncServer.Device device : server.devices) {
                    if (device.account == account && device.id.equals(id)) {
                        found = device;
                    }
                }
                if (found == null) {
                    throw new SyncServer.RpcError(450, "Device not found", null);
                }
                found.state = STATE_WIPE;
                wiped.add(record(found));
            }
            return wiped;
        }
    }

    /** Ends the caller's session (its token stops working); a dropout also deletes the account. */
    Object endSession(SyncServer.Device caller, boolean dropAccount) throws SyncServer.RpcError {
        synchronized (server) {
            SyncServer.Account account = require(caller).account;
            server.devices.remove(caller);
            if (dropAccount) {
                server.devices.removeIf(d -> d.account == account);
                server.accounts.remove(account);
                notes.remove(account.id);
            }
            return new HashMap<String, Object>();
        }
    }

    /** The Google identity a token stands for (443 when the sign-in stand-in never issued it). */
    private static String googleId(Map<String, Object> params) throws SyncServer.RpcError {
        Map<String, Object> credentials = (Map<String, Object>) params.get("credentials");
        String id = signin.GoogleSignIn.tokenInfo(credentials == null ? null : (String) credentials.get("access_token"));
        if (id == null) {
            throw new SyncServer.RpcError(443, "External auth failed", null);
        }
        return id;
    }

    private Map<String, Object> identities(SyncServer.Account account) {
        Map<String, Object> result = new HashMap<>();
        result.put("identities", server.accountState(account).get("identities"));
        return result;
    }

    /** Links a Google identity to the account: 441 when another account has it, unless forced. */
    Object addIdentity(Map<String, Object> params, SyncServer.Device caller, boolean forced) throws SyncServer.RpcError {
        synchronized (server) {
            SyncServer.Account account = require(caller).account;
            String id = googleId(params);
            SyncServer.Account owner = server.findAccount("google", id);
            if (owner != null && owner != account) {
                if (!forced) {
                    throw new SyncServer.RpcError(441, "Already in use", null);
                }
                owner.identities.get("google").remove(id);
            }
            account.identities.computeIfAbsent("google", k -> new HashMap<>()).put(id, "");
            return identities(account);
        }
    }

    Object removeIdentities(Map<String, Object> params, SyncServer.Device caller) throws SyncServer.RpcError {
        synchronized (server) {
            SyncServer.Account account = require(caller).account;
            for (Object o : (List<Object>) params.get("identities")) {
                Map<String, Object> identity = (Map<String, Object>) o;
                Map<String, String> ids = account.identities.get((String) identity.get("authority"));
                if (ids == null || ids.remove((String) identity.get("id")) == null) {
                    throw new SyncServer.RpcError(445, "User not found", null);
                }
            }
            return identities(account);
        }
    }

    /** Signs the calling device in with one of the account's Google identities from now on. */
    Object changeAuthentication(Map<String, Object> params, SyncServer.Device caller) throws SyncServer.RpcError {
        synchronized (server) {
            SyncServer.Account account = require(caller).account;
            String id = googleId(params);
            SyncServer.Account owner = server.findAccount("google", id);
            if (owner == null) {
                throw new SyncServer.RpcError(445, "User not found", null);
            }
            if (owner != account) {
                Map<String, Object> data = new HashMap<>();
                data.put("account", owner.id);
                data.put("authentication_id", id);
                throw new SyncServer.RpcError(440, "Account not match", data);
            }
            SyncServer.Device device = new SyncServer.Device(caller.id, account, "google", id, caller.created);
            device.token = caller.token;
            device.info = caller.info;
            server.devices.set(server.devices.indexOf(caller), device);
            Map<String, Object> authentication = new HashMap<>();
            authentication.put("authority", "google");
            authentication.put("id", id);
            authentication.put("credentials", params.get("credentials"));
            Map<String, Object> result = new HashMap<>();
            result.put("authentication", authentication);
            return result;
        }
    }

    private Map<String, Object> record(SyncServer.Device device) {
        Map<String, Object> record = new HashMap<>();
        record.put("id", device.id);
        record.put("info", device.info);
        record.put("state", device.state);
        Map<String, Object> authentication = new HashMap<>();
        authentication.put("authority", device.authority);
        authentication.put("id", device.authenticationId);
        record.put("authentication", authentication);
        record.put("created", SyncServer.time(device.created));
        record.put("last_synced", SyncServer.time(device.lastSynced));
        return record;
    }
}
