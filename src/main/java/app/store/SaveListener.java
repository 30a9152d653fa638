/*
 * Callback hooks around saves and updates inside a database transaction. Each one does nothing, so
 * subclasses override only the ones they need.
 */
package app.store;

import sm.database.DatabaseTransaction;

public class SaveListener {
    public void onPreSave(DatabaseTransaction trs) throws Exception {}
    public void onPostSave(DatabaseTransaction trs) throws Exception {}
    public void onPreUpdate(DatabaseTransaction trs, int sid, int cid) throws Exception {}
    public void onPostUpdate(DatabaseTransaction trs, int sid, int cid) throws Exception {}
}
