/*
 * Adapts an ItemSource to a RecyclerView of ItemHolder rows. Before each bind it gives the holder
 * the search query and, for the highlighted position only, a character range, then applies the
 * font size. A row tap reaches listener.onItemClick with the current adapter position. A long
 * press, and any click the holder forwards, reach onItemLongClick through notifyClick.
 */
package app.gallarix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.sylalor.colornote.R;

import app.backuplocal.Checklist.ItemSource;
import app.store.CheckItem;

public class ItemListAdapter extends RecyclerView.Adapter<ItemHolder>{

    public interface ItemListener {
        boolean onItemClick(View v, int position, long id);
        void onItemLongClick(View v, View anchor);
    }

    Context context;

    ItemSource source;

    ItemListener listener;

    int mode;

    String query;

    int textSize;

    int highlightStart;
    int highlightEnd;
    /**
     * Position of the one row that gets the highlight range. clearHighlight sets it to -1, which
     * matches no row.
     */
    int highlightPosition;

    boolean editable;


    public ItemListAdapter(final Context context, ItemSource source, int mode, boolean editable ) {
        this.context = context;
        this.source = source;
        this.mode = mode;
        this.editable = editable;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return source.getCount();
    }


    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.setQuery(query);
        // Every other row has its range cleared, so a recycled holder never keeps a range from an
        // earlier position.
        if (position == highlightPosition) {
            holder.setRange(highlightStart, highlightEnd);
        } else {
            holder.clearRange();
        }
        holder.bind(getItem(position));
        // The font size is applied after bind, on every bind.
        holder.setFontSize(textSize);
    }

    public CheckItem getItem(int position) {
        return source.getItem(position);
    }

    public boolean isEditable() {
        return editable;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dialog_item, parent, false);
        final ItemHolder holder = new ItemHolder(this, v);

        holder.itemView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                if (ItemListAdapter.this.listener != null) {
                    // The position is read at click time. NO_POSITION (item removed or layout
                    // pending) drops the click.
                    final int position = holder.getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) return;
                    ItemListAdapter.this.listener.onItemClick(v, position, holder.getItemId());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
           @Override
           public boolean onLongClick(View v) {
               // A long press takes the same notifyClick path that ItemHolder uses for icon taps.
               notifyClick(v, holder.getAnchor());
               return true;
           }
        });
        return holder;
    }

    /**
     * Always reports to onItemLongClick, whichever gesture led here. With no listener set, nothing
     * happens.
     */
    public void notifyClick(View view, View anchor) {
        if (listener != null) {
            listener.onItemLongClick(view, anchor);
        }
    }

    public void setHighlight(int pos, int start, int end) {
        highlightPosition = pos;
        highlightStart = start;
        highlightEnd = end;
    }

    public void clearHighlight() {
        this.highlightPosition = -1;
    }

}
