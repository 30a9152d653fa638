/*
 * Turns an app-action request (get or update a document, get or update an item list, or open a
 * feature) into a note to open. A factory method stores the action kind and its parameters in the
 * arguments Bundle, `readArguments` copies them into fields, and `createDialog` runs `queryCursor`
 * to find matching notes. No match starts a search built from the parameters, and exactly one
 * match opens that note at once; in both cases the fragment closes itself through the fallback
 * dialog. Two or more matches show a `ChoiceDialog`, where a tap opens the chosen note. The cursor
 * is kept open until `onDestroy`.
 */
package sm.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sylalor.colornote.R;
import com.sylalor.colornote.data.NoteColumns;
import com.sylalor.colornote.view.CursorListAdapter;

import sm.actions.AppActions;
import app.layout.AppSettings;
import app.notify.ColorUtils;
import app.notify.DebugLog;
import app.store.IntentFactory;

public class ActionDialogFragment extends NoRestoreDialogFragment {
	/**
	 * Action identifiers stored under `ACTION_KEY`. `createActionIntent`, `createFeatureIntent`
	 * and `queryCursor` compare the stored action against them, so any other value falls through
	 * to their last branch.
	 */
	public static String UPDATE_DIGITAL_DOCUMENT_ACTION = "update_digital_document";
	public static String UPDATE_ITEM_LIST_ACTION = "update_item_list";
	public static String OPEN_APP_FEATURE_ACTION = "open_app_feature";
	/**
	 * Bundle keys that `readArguments` reads back; a key the chosen factory did not set reads as
	 * null.
	 */
	public static String ACTION_KEY = "action";
	public static String DATE_CREATED_KEY = "date_created";
	public static String DESCRIPTION_KEY = "description";
	public static String NAME_KEY = "name";
	public static String ITEM_LIST_ELEMENT_NAME_KEY = "item_list_element_name";
	public static String FEATURE_KEY = "feature";
	public static String GET_DIGITAL_DOCUMENT_ACTION = "get_digital_document";
	public static String GET_ITEM_LIST_ACTION = "get_item_list";

	private Cursor cursor;
	private String action;
	private String dateCreated;
	private String description;
	private String itemName;
	private String listElementName;
	private String featureName;

	/**
	 * Each factory sets only the keys its action uses, so the other fields stay null after
	 * `readArguments`.
	 */
	public static ActionDialogFragment newGetDigitalDocument(String dateCreated, String description) {
		ActionDialogFragment fragment = new ActionDialogFragment();
		Bundle args = new Bundle();
		args.putString(ACTION_KEY, GET_DIGITAL_DOCUMENT_ACTION);
		args.putString(DATE_CREATED_KEY, dateCreated);
		args.putString(DESCRIPTION_KEY, description);
		fragment.setArguments(args);
		return fragment;
	}

	public static ActionDialogFragment newGetItemList(String name, String description) {
		ActionDialogFragment fragment = new ActionDialogFragment();
		Bundle args = new Bundle();
		args.putString(ACTION_KEY, GET_ITEM_LIST_ACTION);
		args.putString(NAME_KEY, name);
		args.putString(DESCRIPTION_KEY, description);
		fragment.setArguments(args);
		return fragment;
	}

	public static ActionDialogFragment newOpenAppFeature(String feature) {
		ActionDialogFragment fragment = new ActionDialogFragment();
		Bundle args = new Bundle();
		args.putString(ACTION_KEY, OPEN_APP_FEATURE_ACTION);
		args.putString(FEATURE_KEY, feature);
		fragment.setArguments(args);
		return fragment;
	}

	public static ActionDialogFragment newUpdateDigitalDocument(String description) {
		ActionDialogFragment fragment = new ActionDialogFragment();
		Bundle args = new Bundle();
		args.putString(ACTION_KEY, UPDATE_DIGITAL_DOCUMENT_ACTION);
		args.putString(DESCRIPTION_KEY, description);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * `elementName` is the text that `createActionIntent` adds to the matched note as a new list
	 * item before it opens that note.
	 */
	public static ActionDialogFragment newUpdateItemList(String name, String elementName) {
		ActionDialogFragment fragment = new ActionDialogFragment();
		Bundle args = new Bundle();
		args.putString(ACTION_KEY, UPDATE_ITEM_LIST_ACTION);
		args.putString(NAME_KEY, name);
		args.putString(ITEM_LIST_ELEMENT_NAME_KEY, elementName);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Maps the stored action to an intent for one note id. The document update opens the editor,
	 * and each other known action opens the note for viewing. An unknown action reports through
	 * `DebugLog.fail` and returns null.
	 */
	private Intent createActionIntent(Context context, long noteId) {
		if (GET_DIGITAL_DOCUMENT_ACTION.equals(action)) {
			return IntentFactory.viewNoteIntent(context, NoteColumns.Notes.CONTENT_URI, noteId, "APP_ACTION");
		} else if (UPDATE_DIGITAL_DOCUMENT_ACTION.equals(action)) {
			return IntentFactory.editIntentById(context, NoteColumns.Notes.CONTENT_URI, noteId);
		} else if (GET_ITEM_LIST_ACTION.equals(action)) {
			return IntentFactory.viewNoteIntent(context, NoteColumns.Notes.CONTENT_URI, noteId, "APP_ACTION");
		} else if (UPDATE_ITEM_LIST_ACTION.equals(action)) {
			// A list item is added only for a non-empty element name; with null or "" the list is
			// only opened.
			if (!TextUtils.isEmpty(listElementName)) {
				AppActions.addListItem(context, noteId, listElementName);
			}
			return IntentFactory.viewNoteIntent(context, NoteColumns.Notes.CONTENT_URI, noteId, "APP_ACTION");
		} else if (OPEN_APP_FEATURE_ACTION.equals(action)) {
			return IntentFactory.viewNoteIntent(context, NoteColumns.Notes.CONTENT_URI, noteId, "APP_ACTION");
		}
		DebugLog.fail();
		return null;
	}

	/**
	 * Builds a search intent for the case where no note matched. For example,
	 * `newGetItemList("groceries", "weekly")` gives the query `AppActions.buildQuery("groceries",
	 * "weekly")`. A null or empty query returns null, and then nothing is started.
	 */
	private Intent createFeatureIntent(Context context) {
		String query = null;
		if (GET_DIGITAL_DOCUMENT_ACTION.equals(action) || UPDATE_DIGITAL_DOCUMENT_ACTION.equals(action)) {
			query = description;
		} else if (GET_ITEM_LIST_ACTION.equals(action) || UPDATE_ITEM_LIST_ACTION.equals(action)) {
			query = AppActions.buildQuery(itemName, description);
		} else if (OPEN_APP_FEATURE_ACTION.equals(action)) {
			query = featureName;
		}
		if (!TextUtils.isEmpty(query)) {
			return IntentFactory.searchIntent(context, query);
		}
		return null;
	}

	/**
	 * Returns null when there are no arguments or the action is unknown, and `createDialog` then
	 * closes the fragment without showing anything.
	 */
	private Cursor queryCursor(Context context) {
		if (getArguments() == null) {
			return null;
		}

		if (GET_DIGITAL_DOCUMENT_ACTION.equals(action) || UPDATE_DIGITAL_DOCUMENT_ACTION.equals(action)) {
			return AppActions.queryDocuments(context, dateCreated, description);
		} else if (GET_ITEM_LIST_ACTION.equalsIgnoreCase(action) || UPDATE_ITEM_LIST_ACTION.equals(action)) {
			return AppActions.queryItemLists(context, itemName, description);
		} else if (OPEN_APP_FEATURE_ACTION.equalsIgnoreCase(action)) {
			return AppActions.queryFeatures(context, featureName);
		}
		return null;
	}

	@Override
	public void readArguments() {
		super.readArguments();
		Bundle args = getArguments();
		if (args != null) {
			// Fields are set only when arguments exist; otherwise they all stay null.
			action = args.getString(ACTION_KEY);
			itemName = args.getString(NAME_KEY);
			dateCreated = args.getString(DATE_CREATED_KEY);
			description = args.getString(DESCRIPTION_KEY);
			listElementName = args.getString(ITEM_LIST_ELEMENT_NAME_KEY);
			featureName = args.getString(FEATURE_KEY);
		}
	}

	@Override
	public Dialog createDialog() {
		Context context = getContext();
		// A detached fragment has no context to query or start activities with, so it closes at
		// once.
		if (context == null) {
			return createFallbackDialog();
		}

		// The cursor is kept in a field so that onDestroy can close it; in the one-row and no-row paths
		// it stays open until then.
		cursor = queryCursor(context);
		if (cursor == null) {
			return createFallbackDialog();
		} else if (cursor.getCount() == 0) {
			Intent intent = createFeatureIntent(context);
			if (intent != null) {
				context.startActivity(intent);
			}
			return createFallbackDialog();
		} else if (cursor.getCount() == 1) {
			if (cursor.moveToNext()) {
				int column = cursor.getColumnIndex("_id");
				long noteId = cursor.getLong(column);
				Intent intent = createActionIntent(context, noteId);
				context.startActivity(intent);
			} else {
				DebugLog.fail();
			}
			return createFallbackDialog();
		}
		// Two or more rows: the cursor backs the list adapter, which is why it must stay open
		// while the dialog is visible.
		ChoiceDialog dialog = new ChoiceDialog(context);
		dialog.setTitleResource(R.string.activity_notes_title);
		dialog.setAdapter(CursorListAdapter.createList(context, cursor, 1));

		dialog.setOnItemClick(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The fragment may have been detached between showing the list and the tap, so the
				// context is fetched again.
				Context context = getContext();
				if (context == null) {
					return;
				}
				// The `id` is the adapter's row id, which is used directly as the note id.
				Intent intent = createActionIntent(context, id);
				if (intent == null) {
					return;
				}
				context.startActivity(intent);
				// `dismissAllowingStateLoss` lets the dismissal go through even if the host's
				// state has already been saved.
				dismissAllowingStateLoss();
			}
		});
		return dialog;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The cursor is null when `createDialog` returned before querying.
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * Themed list dialog. Its views are looked up in the constructor, so `setAdapter`,
	 * `setOnItemClick` and `setTitleResource` work any time after construction.
	 */
	public static class ChoiceDialog extends Dialog {
		private TextView titleView;
		private ListView listView;

		public ChoiceDialog(Context context) {
			super(context, ColorUtils.getDialogTheme(context));
			setupViews();
		}

		void setupViews() {
			setContentView(R.layout.dialog_list_choice);
			setCanceledOnTouchOutside(true);

			titleView = findViewById(R.id.heading_text);
			listView = findViewById(R.id.activity_list);
			// The heading background uses the colour `AppSettings` returns for index 5.
			final int headingColor = AppSettings.getInstance(getContext()).getColor(5);
			findViewById(R.id.heading_box).setBackgroundColor(headingColor);
		}

		void setAdapter(ListAdapter adapter) {
			listView.setAdapter(adapter);
		}

		void setOnItemClick(AdapterView.OnItemClickListener listener) {
			listView.setOnItemClickListener(listener);
		}

		void setTitleResource(int resId) {
			titleView.setText(resId);
		}
	}
}
