/*
 * Lets an ordinary list view render a grid by packing a flat list of items into lines of
 * getNumRows() cells each. The list sees only line counts. Subclasses supply the item count, build
 * a line view whose tag holds one holder per cell, and bind each item to its holder.
 */
package jp.quatenex.photoalbum.android.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class BaseGridListAdapter extends BaseAdapter {

    private static final int DEFAULT_NUM_ROWS = 4;

    public abstract class GridViewHolder {
        public View layout;
    }

    private int rows = DEFAULT_NUM_ROWS;

    public abstract int getItemCount();

    public int getLineCount() {
        // Ceiling division: 10 items at 4 per line give 10/4 = 2 plus 1 for the remainder, so 3
        // lines.
        return getItemCount() == 0 ? 0 : (getItemCount() / getNumRows() + (getItemCount() % getNumRows() > 0 ? 1 : 0));
    }

    public abstract View newView(Context context, ViewGroup parent);

    @Override
    public int getCount() {
        return getLineCount();
    }

    public void setNumRows(int rows) {
        this.rows = rows;
    }

    public int getNumRows() {
        return rows;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            v = newView(parent.getContext(), parent);
        } else {
            v = convertView;
        }

        bindView(position, v);

        return v;
    }

    public void bindView(int line, View view) {
        // The view's tag must be a holder array with at least getNumRows() entries, as set up by
        // newView.
        GridViewHolder[] holders = (GridViewHolder[]) view.getTag();

        int position;
        for (int index = 0; index < getNumRows(); index++) {
            position = getNumRows() * line + index;

            if (position >= getItemCount()) {
                holders[index].layout.setVisibility(View.INVISIBLE);
            } else {
                holders[index].layout.setVisibility(View.VISIBLE);
                bindHolder(position, holders[index]);
            }
        }
    }

    public abstract void bindHolder(int position, GridViewHolder holder);

}
