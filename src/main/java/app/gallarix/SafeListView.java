/*
 * A ListView whose drawing catches IndexOutOfBoundsException instead of letting it escape. When
 * the adapter is a HeaderViewListAdapter wrapping a NoteAdapter, that adapter is notified of a
 * data change so the list rebuilds from current data. Any other adapter gets an error report,
 * stating whether the header wrapper is present, and a new layout request.
 */
package app.gallarix;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import sm.log.ErrorReporter;

public class SafeListView extends ListView	{
	@Override
	protected void dispatchDraw(Canvas canvas) {
		try {
			super.dispatchDraw(canvas);
		} catch (IndexOutOfBoundsException e) {
			if (getAdapter() instanceof HeaderViewListAdapter) {
				HeaderViewListAdapter headerViewAdapter = (HeaderViewListAdapter) getAdapter();
				if (headerViewAdapter.getWrappedAdapter() instanceof NoteAdapter) {
					((NoteAdapter)headerViewAdapter.getWrappedAdapter()).notifyDataSetChanged();
				} else {
					// The wrapped adapter's class name, or "null" when nothing is wrapped, goes
					// into the report detail.
					String adapterClass = headerViewAdapter.getWrappedAdapter() == null ? "null" : headerViewAdapter.getWrappedAdapter().getClass().getName();
					ErrorReporter.defaultReport()
							.title("MyListView Error!!")
							.detail("hasFooter=true:" + adapterClass)
							.detail(e.getMessage())
							.send();
					requestLayout();
				}
			} else {
				ErrorReporter.defaultReport()
						.title("MyListView Error!!")
						.detail("hasFooter=false")
						.detail(e.getMessage())
						.send();
				requestLayout();
			}
		}
	}
	public SafeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
	}
}
