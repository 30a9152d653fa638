/*
 * Builds the rows of the label picker. Each row has a colour bar, a name, a note count and an
 * EditText for renaming. Counts show only when the adapter is editable and expanded and not in
 * edit mode. In edit mode, colour rows swap the name text for the EditText, and each EditText
 * writes its text into the labels array at its row's position. The owner reads that array to save
 * names and must call resetLabels whenever the list size changes. Rows are recycled through a
 * RowHolder stored in the view tag and shade themselves on hover.
 */
package app.gallarix;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

import com.sylalor.colornote.R;

import app.icons.ColorTheme;
import app.layout.AppSettings;
import app.layout.DisplayUtils;
import app.notify.DebugLog;
import app.store.LabelItem;

public class LabelAdapter extends ArrayAdapter<LabelItem> {
    Context context;
    ColorTheme theme;
    boolean expanded = false;
    boolean editable;
    private boolean editMode;
    private String[] labels;

    public LabelAdapter(Context context, List<LabelItem> labels) {
        super(context, 0, labels);
        this.context = context;
        theme = AppSettings.getTheme(context);
        // Sized from the list as passed in. resetLabels resizes it once items change.
        this.labels = new String[labels.size()];
    }

    @Override
    public long getItemId(int position) {
        LabelItem item = this.getItem(position);
        // The colour index is the row id, so it stays the same across positions.
        return item.getColorIndex();
    }

    public void toggleExpanded() {
        this.expanded = !expanded;
        this.notifyDataSetChanged();
    }

    /**
     * Count visibility depends on both flags: an editable source and the expanded state toggled by
     * toggleExpanded.
     */
    private boolean isLabelVisible() {
        return editable && expanded;
    }

    public void resetLabels() {
        // Every slot starts null, which saveChanges reads as not renamed.
        labels = new String[getCount()];
    }

    public String[] getLabels() {
        return labels;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    public class RowHolder {
        private View rowView;
        private TextView labelText;
        private EditText labelEdit;
        private TextView countText;
        private View colorBar;

        private int position;
        private int colorIndex;
        /**
         * The theme's hover colour, applied to the row background while the pointer is over it.
         */
        private int normalColor = theme.getHoverColor();

        public RowHolder(View view) {
            rowView = view;
            labelText = rowView.findViewById(R.id.text);
            labelEdit = rowView.findViewById(R.id.edit);
            countText = rowView.findViewById(R.id.count_label);
            colorBar = rowView.findViewById(R.id.color_bar);
            rowView.setOnHoverListener(new View.OnHoverListener() {
                @Override
                public boolean onHover(View view, MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {
                        case MotionEvent.ACTION_HOVER_ENTER: {
                            setHover(true);
                            return true;
                        }
                        case MotionEvent.ACTION_HOVER_EXIT: {
                            setHover(false);
                            return true;
                        }
                    }
                    return false;
                }
            });
            labelEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        // Writes to the row's current position, set in bind before setText. Errors
                        // such as an index past a stale array are logged and ignored.
                        labels[RowHolder.this.position] = editable.toString();
                    } catch (Exception e) {
                        DebugLog.fail();
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                }
            });
        }

        private void setHover(boolean on) {
            if (on) {
                rowView.setBackgroundColor(normalColor);
            } else {
                rowView.setBackgroundColor(0);
            }
            // Colour index 0 keeps its hatched drawable. Only real colours recolour the bar on
            // hover.
            final int color = theme.getNoteColor(colorIndex);
            if (colorIndex != 0) {
                if (on) {
                    colorBar.setBackgroundColor(theme.getPressedColor(color));
                } else {
                    colorBar.setBackgroundColor(color);
                }
            }

        }

        void bind(LabelItem item, int position) {
            this.position = position;
            Context context = getContext();
            final int labelValue = item.getColorIndex();
            this.colorIndex = item.getColorIndex();

            // note count
            if (!isLabelVisible() || editMode) {
                countText.setVisibility(View.GONE);
            } else {
                countText.setVisibility(View.VISIBLE);
                // A negative count means not loaded yet and shows a blank field.
                if (item.getCount() >= 0) {
                    countText.setText(String.valueOf(item.getCount()));
                } else {
                    countText.setText("");
                }
            }

            // label
            int textColor = theme.getTextColor(labelValue);

            labelEdit.setTextColor(textColor);
            labelText.setTextColor(textColor);
            countText.setTextColor(textColor);

            // name
            if (labelValue == 0) {
                // The empty label gets a hatched grey drawable. Its count is always hidden and it
                // has no EditText.
                GradientDrawable d = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.ic_label_grey600_48dp_none);
                DiagonalLineDrawable layer = new DiagonalLineDrawable(d, 0x44888888, DisplayUtils.dpToPx(context, 1));
                colorBar.setBackgroundDrawable(layer);
                countText.setVisibility(View.GONE);
                labelText.setText(item.getName());
            } else {
                colorBar.setBackgroundColor(theme.getNoteColor(labelValue));
                countText.setBackgroundColor(theme.getNoteColor(labelValue));

                labelText.setText(item.getName());
                // A colour the user has not named shows its colour name greyed.
                String colorName = context.getResources().getStringArray(R.array.editor_color_names)[labelValue - 1];
                labelText.setHint(colorName);
                labelEdit.setHint(colorName);
                // setText fires the watcher, which fills this row's slot with the current name.
                // saveChanges then sees it as unchanged unless the user edits it.
                labelEdit.setText(item.getName());
            }

            // edit mode

            if (editMode) {
                // INVISIBLE keeps the hidden view's space, so the row size does not change when
                // edit mode toggles.
                labelText.setVisibility(View.INVISIBLE);
                if (labelValue == 0) {
                    labelEdit.setVisibility(View.GONE);
                } else {
                    labelEdit.setVisibility(View.VISIBLE);
                }
            } else {
                labelText.setVisibility(View.VISIBLE);
                labelEdit.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        RowHolder holder = null;
        if (rowView == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            rowView = inflater.inflate(R.layout.picker_item_label, null);
            holder = new RowHolder(rowView);
            // The tag keeps the holder so a recycled row skips the view lookups.
            rowView.setTag(holder);
        } else {
            holder = (RowHolder) rowView.getTag();
        }

        final LabelItem item = getItem(position);

        holder.bind(item, position);
        return rowView;
    }


}
