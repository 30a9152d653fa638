/*
 * Shows a list of strings as menu rows. Each row has a fixed labels icon and a button, and the
 * button's tag holds the row position so one shared click listener can tell which row was pressed.
 */
package app.gallarix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import com.sylalor.colornote.R;

import app.icons.ColorTheme;
import app.icons.IconDrawableCache;
import app.layout.AppSettings;

public class MenuAdapter extends ArrayAdapter<String> {
    LayoutInflater inflater;
    View.OnClickListener clickListener;

    public MenuAdapter(Context context, List<String> list) {
        super(context, 0, list);
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        // Icons and the click listener are set only when a row is inflated, so setClickListener
        // must be called before rows are created to reach them.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.row_menu_item, parent, false);
            ImageView dialogIcon = rowView.findViewById(R.id.menu_icon);

            dialogIcon.setImageDrawable(IconDrawableCache.getInstance().getDialogIcon(R.raw.ic_dialogmenu_labels));

            ImageView button = rowView.findViewById(R.id.menu_button);
            button.setImageDrawable(IconDrawableCache.getInstance().getTabIcon(R.raw.ic_labels));
            button.setOnClickListener(clickListener);
        }

        // The theme is read on each call, so text colour follows the current theme.
        ColorTheme t = AppSettings.getTheme(getContext());
        TextView textView = rowView.findViewById(android.R.id.text1);
        String text = getItem(position);
        textView.setText(text);
        textView.setTextColor(t.getTextPrimary());
        // The tag is reset every time because a recycled row may now show a different position.
        rowView.findViewById(R.id.menu_button).setTag(position);

        return rowView;
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }
}
