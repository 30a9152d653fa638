/*
 * Shows a list of account entries in a RecyclerView, inflating one row layout per holder and
 * handing each row's filling to AccountItemView. The list is stored by reference, so changes to it
 * reach the screen only through the usual adapter notify calls. A long press on a row, not a tap,
 * is forwarded to the listener set with setOnItemClickListener.
 */
package app.gallarix;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.recyclerview.widget.RecyclerView;

import com.sylalor.colornote.R;

import app.store.AccountEntry;

import java.util.List;

public class AccountListAdapter extends RecyclerView.Adapter<AccountListAdapter.AccountViewHolder> {

    private List<AccountEntry> items;
    private Context context;

    private AdapterView.OnItemClickListener itemClickListener;


    public AccountListAdapter(Context context, List<AccountEntry> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so layout params resolve.
        View view = inflater.inflate(R.layout.drawer_section_google_sync_section_item, parent, false);
        return new AccountViewHolder(view);
    }

    /**
     * No bounds check: position must lie in 0..getItemCount()-1, or List.get throws.
     */
    public AccountEntry getItem(int position) {
        return items.get(position);
    }


    @Override
    public void onBindViewHolder(final AccountViewHolder holder, final int position) {
        AccountEntry item = items.get(position);
        holder.bind(item);
    }

    /**
     * Holders read this field on each long press, so rows that already exist pick up a replaced
     * listener.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class AccountViewHolder extends RecyclerView.ViewHolder {

        private AccountItemView accountView;

        AccountViewHolder(final View itemView) {
            super(itemView);

            accountView = new AccountItemView(itemView);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {

                    // NO_POSITION shows up while a row is being removed or the adapter awaits a
                    // layout pass, and the press is ignored then.
                    final int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return false;
                    }
                    if (itemClickListener != null) {
                        // No AdapterView exists here, so null is passed; the holder's item id
                        // stays NO_ID unless stable ids are enabled. Returning true consumes the
                        // long press.
                        itemClickListener.onItemClick(null, v, position, getItemId());
                        return true;
                    }
                    // Without a listener the long press is left unconsumed.
                    return false;
                }
            });
        }

        void bind(AccountEntry entry) {
            accountView.bind(entry);
        }
    }
}
