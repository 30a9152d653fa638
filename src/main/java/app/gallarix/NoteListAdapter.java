/*
 * RecyclerView adapter that shows a list of NoteItems, inflating label_picker_item for each row
 * and binding it through ListRowBinder in its view holder. Long presses, not taps, are forwarded
 * with the adapter position to the AdapterView.OnItemClickListener given to
 * setOnItemClickListener.
 */
package app.gallarix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylalor.colornote.R;

import java.util.List;

import app.store.NoteItem;

public class NoteListAdapter extends RecyclerView.Adapter<NoteListAdapter.ListViewHolder> {

    private Context context;
    /**
     * The reference is kept as given, so the owner must call a notify method after changing the
     * list for rows to update.
     */
    private List<NoteItem> items;
    private AdapterView.OnItemClickListener itemClickListener;


    public NoteListAdapter(Context context, List<NoteItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public NoteListAdapter.ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.label_picker_item, parent, false);
        return new ListViewHolder(view);
    }

    public NoteItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public void onBindViewHolder(NoteListAdapter.ListViewHolder holder, int position) {
        NoteItem item = items.get(position);
        holder.bind(item);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener mItemClickListener) {
        this.itemClickListener = mItemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    class ListViewHolder extends RecyclerView.ViewHolder {
        ListRowBinder rowBinder;

        ListViewHolder(final View itemView) {
            super(itemView);
            this.rowBinder = new ListRowBinder(itemView);
            // Long presses are reported through the item click listener
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int itemPosition = getAdapterPosition();
                    // NO_POSITION means the holder is being removed or is not yet laid out, so the
                    // press is ignored.
                    if(itemPosition == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    if(itemClickListener != null) {
                        // The listener receives null in place of the AdapterView and must not use
                        // that argument. The id is NO_ID (-1), because the adapter does not turn
                        // on stable ids. Returning true consumes the press.
                        itemClickListener.onItemClick(null, v, itemPosition, getItemId());
                        return true;
                    }
                    // With no listener, the press is left unconsumed so other long-click handling
                    // can still run.
                    return false;
                }
            });
        }

        void bind(NoteItem item) {
            rowBinder.bind(item);
        }
    }
}
