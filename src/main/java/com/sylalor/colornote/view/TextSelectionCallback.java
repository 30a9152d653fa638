/*
 * Supplies the action mode shown while text is selected in a TextView and adds an item that opens
 * the selection as a link. Clicking it extracts the selected substring and starts the intent built
 * by DisplayUtils. Failures end in a short toast rather than a crash.
 */
package com.sylalor.colornote.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.sylalor.colornote.R;
import app.layout.DisplayUtils;
import app.icons.IconDrawableCache;
import sm.log.ErrorReporter;
import sm.util.Toaster;

public class TextSelectionCallback implements ActionMode.Callback {
    TextView textView;

    TextSelectionCallback(TextView textView) {
        this.textView = textView;
    }
    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        // Without an inflater the menu stays empty, but the mode still starts because true is
        // returned.
        if (inflater != null) {
            inflater.inflate(R.menu.action_mode_selection, menu);
            MenuItem item = menu.findItem(R.id.action_open_as_link);
            item.setIcon(IconDrawableCache.getInstance(textView.getContext()).getToolbarIcon(R.drawable.ic_open_in_browser_24dp));
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // false tells the framework the menu needed no update.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        if (item.getItemId() == R.id.action_open_as_link) {

            Context context = textView.getContext();
            try {
                int start = textView.getSelectionStart();
                int end = textView.getSelectionEnd();
                // A selection made backwards reports start after end, for example start 10 and end
                // 4; swapping gives 4..10 for subSequence.
                if (start > end) {
                    start = textView.getSelectionEnd();
                    end = textView.getSelectionStart();
                }
                String url = textView.getText().subSequence(start, end).toString();
                context.startActivity(DisplayUtils.createOpenLinkIntent(context, url));
            } catch (IndexOutOfBoundsException e) {
                ErrorReporter.defaultReport().title("SelectionActionMode.onActionItemClicked").exception(e).send();
                Toaster.makeText(context, R.string.link_not_open, Toast.LENGTH_SHORT).show();
            } catch (ActivityNotFoundException | SecurityException e) {
                Toaster.makeText(context, R.string.link_not_open, Toast.LENGTH_SHORT).show();
            }
            // The link item is always reported as handled, even after a failure; other items
            // return false for default handling.
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }
}
