/*
 * Fills one list row from a NoteItem: title, subtitle and date text, a bold or normal weight set
 * by the item's highlight flag, and an icon chosen from the item's device type string.
 */
package app.gallarix;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalor.colornote.R;

import app.store.NoteItem;

public class ListRowBinder {
    private View rootView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;
    private TextView dateView;

    public ListRowBinder(View rootView) {
        this.rootView = rootView;
        this.iconView = rootView.findViewById(R.id.icon);
        this.titleView = rootView.findViewById(R.id.title);
        this.subtitleView = rootView.findViewById(R.id.subtitle);
        this.dateView = rootView.findViewById(R.id.date);
    }

    public void bind(NoteItem item){
        subtitleView.setText(item.getSubtitle());
        titleView.setText(item.getTitle());
        dateView.setText(item.getDateText());
        // Rows are reused by the list, so both branches set the weight explicitly. The normal
        // branch builds a new typeface from the current one, which clears a bold left by an
        // earlier item.
        if(item.isHighlighted()) {
            subtitleView.setTypeface(subtitleView.getTypeface(), Typeface.BOLD);
            titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        }
        else {
            subtitleView.setTypeface(Typeface.create(subtitleView.getTypeface(), Typeface.NORMAL));
            titleView.setTypeface(Typeface.create(titleView.getTypeface(), Typeface.NORMAL));
        }

        // Constant-first equals makes a null type fall through safely. Both tablet types share one
        // icon, and any unmatched type clears the image so a reused row shows no stale icon.
        String type = item.getDevice().info.type;
        if ("phone".equals(type)) {
            iconView.setImageResource(R.drawable.ic_small_device);
        } else if ("tablet-small".equals(type) || "tablet-large".equals(type)) {
            iconView.setImageResource(R.drawable.ic_tablet);
        } else if ("wearable".equals(type)) {
            iconView.setImageResource(R.drawable.ic_watch);
        } else if ("pc".equals(type)) {
            iconView.setImageResource(R.drawable.ic_monitor);
        } else {
            iconView.setImageDrawable(null);
        }
    }

    public View getRootView() {
        return this.rootView;
    }
}
