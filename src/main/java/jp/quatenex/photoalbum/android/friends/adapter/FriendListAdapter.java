/*
 * Joins several adapters into one list, laying their rows end to end in the order the sections
 * were first added.
 */
package jp.quatenex.photoalbum.android.friends.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;

public class FriendListAdapter extends BaseAdapter {
    /**
     * LinkedHashMap keeps insertion order; adding an existing name swaps that section's adapter
     * but keeps its place.
     */
    public final LinkedHashMap<String,Adapter> sections = new LinkedHashMap<String,Adapter>();
    

    public FriendListAdapter(Context context) { }
    
    public void addSection(String section, Adapter adapter) {
        sections.put(section, adapter);
    }

    @Override
    public int getCount() {
        int total = 0;
        for(Adapter adapter : sections.values())
            total += adapter.getCount();
        return total;
    }

    @Override
    public Object getItem(int position) {
        // Walks sections, subtracting each size: with sections of 3 and 5 rows, position 4 skips
        // the first and becomes row 1 of the second. Positions past the end return null.
        for(Adapter adapter : sections.values()) {
            if (adapter.getCount() > position) 
                return adapter.getItem(position);
            position -= adapter.getCount();
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The combined position, not an id from the section adapter.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        for(String section: sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount();
            // The recycled view goes to whichever section owns the position.
            if (position < size) return adapter.getView(position, convertView, parent);
            position -= size;
        }
        return null;
    }
}
