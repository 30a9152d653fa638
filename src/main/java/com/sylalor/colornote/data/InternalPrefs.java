/*
 * Small app-internal values kept in the private INTERNAL_PREF shared preferences file. Reads go
 * through getIntPref, getLongPref and getStringPref, which use the general Preferences store for
 * any key the internal file lacks, while all writes go to the internal file; so once a key is
 * written here, its general value is no longer read. Flags are kept as ints, and most writes use
 * commit, which blocks until saved.
 */
package com.sylalor.colornote.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class InternalPrefs {
   /**
    * Returns true only on the call that stores the time. A read of 0, from either store, counts as
    * missing: the first call reads 0, writes now and returns true; later calls read that time and
    * return false.
    */
   public static boolean setInstallTimeIfMissing(Context context) {
      if (getAppInstallTimeMillis(context) == 0) {
         putLongPref(context, "APP_INSTALL_TIME_MILLIS", System.currentTimeMillis());
         return true;
      }
      return false;
   }

   public static long getAppInstallTimeMillis(Context context) {
      return getLongPref(context, "APP_INSTALL_TIME_MILLIS", 0);
   }

   public static void setLocalBackupRestoreTime(Context context) {
      putLongPref(context, "LOCAL_BACKUP_RESTORE_TIME_MILLIS", System.currentTimeMillis());
   }

   public static void setTitleNotiNumber(Context context, int num) {
      putIntPref(context, "PREF_TITLE_NOTI_NUMBER", num);
   }

   public static int getTitleNotiNumber(Context context) {
      return getIntPref(context, "PREF_TITLE_NOTI_NUMBER", 0);
   }

   public static boolean isAddNewClicked(Context context) {
      // Any non-zero value counts as set here and in isAlertActive, whereas isBottomEditorMenu and
      // isWipeOutMarked accept exactly 1.
      return getIntPref(context, "ADD_NEW_CLICKED", 0) != 0;
   }

   public static void markAddNewClicked(Context context) {
      putIntPref(context, "ADD_NEW_CLICKED", 1);
   }

   public static long getDailyUpdateSchedule(Context context) {
      return getLongPref(context, "DAILY_UPDATE_SCHEDULE", 0);
   }

   public static void setDailyUpdateSchedule(Context context, long time) {
      putLongPref(context, "DAILY_UPDATE_SCHEDULE", time);
   }

   public static int getDtapEditCount(Context context) {
      return getIntPref(context, "DTAP_EDIT_COUNT", 0);
   }

   public static void incrementDtapEditCount(Context context) {
      // Reads through the fallback and writes internally: if only the general store holds 5, the
      // internal file gets 6 and is read from then on.
      putIntPref(context, "DTAP_EDIT_COUNT", getDtapEditCount(context) + 1);
   }

   public static void setTimeAlarmId(Context context, long id) {
      putLongPref(context, "TIME_ALARM_ID", id);
   }

   public static long getTimeAlarmId(Context context) {
      return getLongPref(context, "TIME_ALARM_ID", 0);
   }

   public static void setTimeAlarmSchedule(Context context, long time) {
      putLongPref(context, "TIME_ALARM_SCHEDULE", time);
   }

   public static long getTimeAlarmSchedule(Context context) {
      return getLongPref(context, "TIME_ALARM_SCHEDULE", 0);
   }

   /**
    * Removes the three alarm keys in one commit; afterwards their getters fall back to the general
    * preferences, so they return 0 only if that store lacks them too.
    */
   public static void clearAlarmSchedule(Context context) {
      SharedPreferences internal = context.getSharedPreferences("INTERNAL_PREF", 0);
      SharedPreferences.Editor editor = internal.edit();
      editor.remove("TIME_ALARM_SCHEDULE");
      editor.remove("DAILY_UPDATE_SCHEDULE");
      editor.remove("TIME_ALARM_ID");
      editor.commit();
   }

   public static void setStoragePermissionResult(Context context, int result) {
      putIntPref(context, "STORAGE_PERMISSION_RESULT", result);
   }

   public static int getStoragePermissionResult(Context context) {
      return getIntPref(context, "STORAGE_PERMISSION_RESULT", 0);
   }

   public static void setBottomEditorMenu(Context context, boolean show) {
      putIntPref(context, "BOTTOM_EDITOR_MENU", show ? 1 : 0);
   }

   public static boolean isBottomEditorMenu(Context context) {
      return getIntPref(context, "BOTTOM_EDITOR_MENU", 0) == 1;
   }

   public static String getLogoExtraText(Context context) {
      return getStringPref(context, "LOGO_EXTRA_TEXT", null);
   }

   public static boolean isWipeOutMarked(Context context) {
      return getIntPref(context, "WIPE_OUT_MARK", 0) == 1;
   }

   public static void resetWipeOutMark(Context context) {
      // Writing only when marked skips a needless commit; a mark read from the general store is
      // masked by the 0 written here.
      if (isWipeOutMarked(context)) {
         putIntPref(context, "WIPE_OUT_MARK", 0);
      }
   }

   public static void markWipeOut(Context context) {
      putIntPref(context, "WIPE_OUT_MARK", 1);
   }

   /**
    * Reads the internal file directly, with no fallback to the general preferences.
    */
   public static int getFacebookAccountNoti(Context context) {
      return context.getSharedPreferences("INTERNAL_PREF", 0).getInt("facebook_account_noti", 0);
   }

   public static void setFacebookAccountNoti(Context context, int value) {
      SharedPreferences.Editor editor = context.getSharedPreferences("INTERNAL_PREF", 0).edit();
      editor.putInt("facebook_account_noti", value);
      // apply saves asynchronously, unlike the commit used by the other writers here.
      editor.apply();
   }

   public static Set<String> getStatusBarPinnedNotes(Context context) {
      // Returns null when the set was never stored; there is no fallback for this key.
      return context.getSharedPreferences("INTERNAL_PREF", 0).getStringSet("STATUSBAR_PINNED_NOTES_SET", null);
   }

   public static void setStatusBarPinnedNotes(Context context, Set<String> notes) {
      SharedPreferences.Editor editor = context.getSharedPreferences("INTERNAL_PREF", 0).edit();
      editor.putStringSet("STATUSBAR_PINNED_NOTES_SET", notes);
      editor.commit();
   }

   public static void unpinNote(Context context, long labelid) {
      Set<String> pinned = getStatusBarPinnedNotes(context);
      // Ids are stored as decimal strings, so id 42 matches the entry "42".
      String labelstring = String.valueOf(labelid);
      if (pinned != null && pinned.contains(labelstring)) {
         // Edit a copy, not the stored set itself
         Set<String> newpinned = new HashSet<>(pinned);
         newpinned.remove(labelstring);
         setStatusBarPinnedNotes(context, newpinned);
      }
   }

   /** Whether the note list has had notes, so an empty list means they were all removed. */
   public static boolean isAlertActive(Context context) {
      return getIntPref(context, "HAS_NOTES", 0) != 0;
   }

   public static void markHasNotes(Context context) {
      // Only the first call writes; once 1 is stored the flag stays set, as nothing here clears
      // it.
      if (!isAlertActive(context)) {
         putIntPref(context, "HAS_NOTES", 1);
      }
   }

   public static void putIntPref(Context context, String key, int value) {
      SharedPreferences.Editor editor = context.getSharedPreferences("INTERNAL_PREF", 0).edit();
      editor.putInt(key, value);
      editor.commit();
   }

   public static void putLongPref(Context context, String key, long value) {
      SharedPreferences.Editor editor = context.getSharedPreferences("INTERNAL_PREF", 0).edit();
      editor.putLong(key, value);
      editor.commit();
   }

   // Keys missing from the internal store are read from the general preferences
   public static int getIntPref(Context context, String key, int defaultValue) {
      SharedPreferences internal = context.getSharedPreferences("INTERNAL_PREF", 0);
      // contains is checked first because getInt alone cannot tell a missing key from a stored
      // value equal to the default, and only a missing key should fall back.
      return internal.contains(key) ? internal.getInt(key, defaultValue) : Preferences.getInt(context, key, defaultValue);
   }

   public static long getLongPref(Context context, String key, long defaultValue) {
      SharedPreferences internal = context.getSharedPreferences("INTERNAL_PREF", 0);
      return internal.contains(key) ? internal.getLong(key, defaultValue) : Preferences.getLongDefault(context, key, defaultValue);
   }

   public static String getStringPref(Context context, String key, String defaultValue) {
      SharedPreferences internal = context.getSharedPreferences("INTERNAL_PREF", 0);
      return internal.contains(key) ? internal.getString(key, defaultValue) : Preferences.getStringDefault(context, key, defaultValue);
   }
}
