/*
 * Shares a note's text through the system chooser. share() sends plain text unless the text is too
 * long or the send fails with a transaction-too-large error. In those cases the note is written to
 * an HTML file and sent as a stream attachment. For plain-text shares, the note is parked in a
 * static map under an id taken from an atomic counter. The clipboard, printer and attachment
 * chooser entries receive that id and claim the note with takePending, and clearPending drops
 * every parked note.
 */
package app.sharing;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;

import com.sylalor.colornote.R;
import com.sylalor.colornote.activity.SendAsAttachment;
import com.sylalor.colornote.activity.SendToClipboard;
import com.sylalor.colornote.activity.SendToPrinter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import sm.util.FeatureFlags;
import sm.util.Toaster;
import app.db.errors.DbErrors;
import app.layout.DisplayUtils;
import sm.log.ErrorReporter;
import app.notify.DebugLog;

public class ShareHelper {

	/**
	 * Holds what the custom chooser targets need to rebuild a share; all fields are public and
	 * mutable.
	 */
	public static class PendingShare {
		public String subject;
		public String text;
		public CharSequence styledText;

		public PendingShare(String subject, String text, CharSequence styledText) {
			this.subject = subject;
			this.text = text;
			this.styledText = styledText;
		}
	}

	/** Writes the note as an HTML file into a temporary directory.
	 *  Returns the file handle of the created file.
	 * **/
	private static File createHtmlFile(Context context, String subject, String text) {
		// With the flag set, the app temp dir from DisplayUtils is used; otherwise a folder under
		// external storage is used and created if absent.
		File dir;
		if (FeatureFlags.useInternalTempDir()) {
			dir = DisplayUtils.getTempDir(context);			
		} else {
			dir = new File(Environment.getExternalStorageDirectory() 
					.getAbsolutePath() + "/data/colornote/temp/");
	        if (dir.exists() == false) {
	        	dir.mkdirs();
	        }
		}
		// A dir that is still missing or not writable is replaced by the external cache dir; if
		// that is null, the first choice stays and the write below can fail.
		if (dir.exists() == false || dir.canWrite() == false) {
			File cacheDir = context.getExternalCacheDir();
			if (cacheDir != null) {
				dir = cacheDir;
			}
		}
		// The current time in milliseconds keeps file names distinct between shares made at
		// different moments.
		String filename = "note" + System.currentTimeMillis() + ".html";
		File file = new File(dir, filename);

		// The subject is entity-escaped for the title, while the body goes through Html.toHtml so
		// that line breaks become markup.
		String titleHtml = TextUtils.htmlEncode(subject);
		String bodyHtml = Html.toHtml(new SpannableString(text));
		
		StringBuffer html = new StringBuffer();
		html.append("<html>");
		html.append("<head><meta http-equiv=\"Content-Type\" content=\"text/html;charset=UTF-8\"/>");
		html.append("<title>").append(titleHtml).append("</title></head>");
		html.append("<body>").append(bodyHtml).append("</body>");
		html.append("</html>");
		
		BufferedWriter b = null;
		// On an IOException the writer is closed and the error dropped; the File is returned
		// either way.
		try {
			b = new BufferedWriter(new FileWriter(file));
			b.write(html.toString());
			b.close();
		} catch(IOException e) {
			if (b != null) {
				try {
					b.close();
				} catch (IOException e2) {
					// Ignore
				}
			}
		}
		return file;
	}

	/**
	 * The map is shared between shareText and the chooser target activities. Entries stay until
	 * takePending removes them or clearPending empties the map.
	 */
	private static HashMap<Long, PendingShare> pendingShares = new HashMap<Long, PendingShare>();
	
	/**
	 * Ids start at 1 and grow by one for each stored share, so every plain-text share gets a fresh
	 * id.
	 */
	private static AtomicLong idCounter = new AtomicLong(1);
	/**
	 * Returns the id under which the chooser targets can later claim this share.
	 */
	private static long storePending(String subject, String text, CharSequence styledText) {
		Long id =  idCounter.getAndIncrement();
		pendingShares.put(id, new PendingShare(subject, text, styledText));
		return id;
	}

	/**
	 * A text longer than 120 * 1024 = 122880 chars skips the plain-text attempt and goes straight
	 * to an HTML attachment.
	 */
	public static void share(Activity activity, String subject, String text, String styledText) {
		if (text.length() > 120 * 1024) {
			shareHtml(activity, subject, text);
			return;
		}
		// shareText can throw when the intent is too big to send. That case retries as HTML, but
		// only if subject is not null, while any other runtime error shows a toast and is
		// reported.
		try {
			shareText(activity, subject, text, styledText);
		} catch (RuntimeException e) {
			// Fall back to an HTML attachment when the text is too large to send.
			if (DbErrors.isTransactionTooLarge(e)) {
				if (subject != null) {
					shareHtml(activity, subject, text);
				}
			} else {
				Toaster.makeText(activity, R.string.warn_unexpected_error, 1).show();
				ErrorReporter.defaultReport().message("SHARE_ERROR 2!!").exception(e).send();
			}
		}
	}

	/**
	 * The text extra carries only two newlines plus a notice string. The note itself travels as
	 * the file uri in EXTRA_STREAM, with read permission granted to the receiving app.
	 */
	public static void shareHtml(Activity activity, String subject, String text) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		
		String bodyText = "\n\n";
		bodyText += activity.getString(R.string.msg_sorry_long_send_as_html);
		
		intent.putExtra(Intent.EXTRA_TEXT, bodyText);
		// The file is written synchronously before the chooser opens, so the uri points at
		// finished content unless the write failed.
		File file = createHtmlFile(activity, subject, text);
		Uri uri = DisplayUtils.getFileUri(activity, file);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			activity.startActivity(Intent.createChooser(intent, 
					activity.getString(R.string.title_select_app)));
		} catch (ActivityNotFoundException e) {
			Toaster.makeText(activity, R.string.warn_no_app_to_perform_action, 0).show();
		} catch (RuntimeException e) {
			Toaster.makeText(activity, R.string.warn_unexpected_error, 1).show();
		}
	}

	/**
	 * Builds a plain-text chooser with the app's own targets in front. The note is stored first so
	 * that each target can fetch it through the SHARE_ID extra.
	 */
	private static void shareText(final Activity activity, String subject, String text, CharSequence styledText) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);

		// The entry stays in the map if no custom target claims it, until clearPending runs.
		long shareId = storePending(subject, text, styledText);
		try {
				List<Intent> initalIntents = new ArrayList<Intent>();
				Intent chooser = Intent.createChooser(intent, activity.getString(R.string.title_select_app));
				// The clipboard target is added only when there is no built-in copy and the
				// printer target only when printing is possible; the attachment target is always
				// added.
				if (!FeatureFlags.hasBuiltInCopy()) {
					Intent sendToClipboard = new Intent(activity, SendToClipboard.class);
					sendToClipboard.putExtra("SHARE_ID", shareId);
					initalIntents.add(sendToClipboard);
				}
				if (FeatureFlags.canPrint()) {
					Intent sendToPrinter = new Intent(activity, SendToPrinter.class);
					sendToPrinter.putExtra("SHARE_ID", shareId);
					initalIntents.add(sendToPrinter);
				}
				
				Intent sendAsAttachmentIntent = new Intent(activity, SendAsAttachment.class);
				sendAsAttachmentIntent.putExtra("SHARE_ID", shareId);
				initalIntents.add(sendAsAttachmentIntent);


				// From Q on, more than two custom targets only triggers a debug trace; the list is
				// still passed unchanged.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					if (initalIntents.size() > 2) {
						DebugLog.trace();
					}
				}

			// When the flag is on, the two components from getExcludedComponents are hidden from
			// the chooser.
			if (FeatureFlags.shouldExcludeComponents()) {
				chooser.putExtra(Intent.EXTRA_EXCLUDE_COMPONENTS, getExcludedComponents());
			}
			// EXTRA_INITIAL_INTENTS places the app's own targets alongside the apps the chooser
			// resolves.
			chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS,
					initalIntents.toArray(new Intent[initalIntents.size()]));
			// The chooser starts for a result with request code 30001, which the calling activity
			// can match in onActivityResult.
			int requestCode = 30001;
			activity.startActivityForResult(chooser, requestCode);
		} catch (ActivityNotFoundException e) {
			Toaster.makeText(activity, R.string.warn_no_app_to_perform_action, 0).show();
		}
	}

	/**
	 * Makes every outstanding id unclaimable; takePending then returns null for them.
	 */
	public static void clearPending() {
		pendingShares.clear();
	}

	/**
	 * These component names are removed from the chooser when shouldExcludeComponents is set.
	 */
	private static ComponentName[] getExcludedComponents() {
		return new ComponentName[] {
				new ComponentName("com.facebook.katana",
						"com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAliasCustomization"),
				new ComponentName("com.facebook.katana",
						"com.facebook.composer.shareintent.ImplicitShareIntentHandlerDefaultAlias") };

	}

	/**
	 * Removes the entry while returning it, so each id can be claimed once; it returns null for an
	 * unknown, taken or cleared id.
	 */
	public static PendingShare takePending(long shareId) {
		return pendingShares.remove(shareId);
	}

}
