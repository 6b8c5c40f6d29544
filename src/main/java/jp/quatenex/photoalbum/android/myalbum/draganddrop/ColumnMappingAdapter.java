/*
 * Lays a flat list of items out as rows of a fixed number of columns for a list view, where each
 * adapter position is one row. getView reuses a row or creates one through the subclass's newView,
 * whose view must carry in its tag a ColumnHolder array with one slot per column. bindView then
 * maps each slot to a flat item index and hands it to bindColumnView or unbindColumnView.
 * getItemCount is the flat count, while getCount reports rows.
 */
package jp.quatenex.photoalbum.android.myalbum.draganddrop;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class ColumnMappingAdapter extends BaseAdapter {
    private static final int DEFAULT_NUM_COLUMNS = 4;
    
    protected Context context;

    protected DragController dragController;

    private int columns = DEFAULT_NUM_COLUMNS;
    
    public ColumnMappingAdapter(Context context, DragController dragController) {
        this.context = context;
        this.dragController = dragController;
    }
    
    /**
     * Rounds up: 10 items in 4 columns gives 10 / 4 = 2 full rows, plus one for the remainder of
     * 2, so 3 rows. The column count must be positive, or the division fails.
     */
    public int getLineCount() {
        if (getItemCount() == 0) {
            return 0;
        }
        int lineCount = getItemCount() / getNumColumns();
        if (getItemCount() % getNumColumns() > 0) {
            lineCount++;
        }
        return lineCount;
    }
    
    public int getCount() {
        return getLineCount();
    }
    
    public void setNumColumns(int numColumns) {
        this.columns = numColumns;
    }
    
    public int getNumColumns() {
        return this.columns;
    }
    
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = newView(parent.getContext(), parent);
        }
        bindView(position, view, parent);
        return view;
    }

    public void bindView(int line, View view, ViewGroup adapterView) {
        ColumnHolder[] holders = (ColumnHolder[]) view.getTag();
        // The slot index is line * columns + column, so row 2 of 4 columns covers items 8 to 11.
        // With 10 items, slots 10 and 11 are made INVISIBLE, which keeps their space so the filled
        // cells stay in their columns, and they are passed to unbindColumnView with those
        // out-of-range indexes.
        for (int jdx = 0 ; jdx < getNumColumns() ; jdx++) {
            int position = line * getNumColumns() + jdx;
            if (position >= getItemCount()) {
                holders[jdx].layout.setVisibility(View.INVISIBLE);
                unbindColumnView(position, holders[jdx], adapterView);
            } else {
                holders[jdx].layout.setVisibility(View.VISIBLE);
                bindColumnView(position, holders[jdx], adapterView);
            }
        }
    }

    public abstract View newView(Context context, ViewGroup parent);
    
    public abstract void bindColumnView(int position, ColumnHolder holder, ViewGroup adapterView);
    
    public abstract void unbindColumnView(int position, ColumnHolder holder, ViewGroup adapterView);
    
    public abstract int getItemCount();

    public class ColumnHolder {
        public View layout;
    }
}
