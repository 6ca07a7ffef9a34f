/*
 * Merges several EventsListAdapter instances into one list in which each section is a header row
 * followed by that section's events. The map keeps insertion order and the headers adapter gets
 * one string per addSection call, so section n lines up with header n. Each position-based method
 * walks the sections in that order. It subtracts each section's size (items plus one header) until
 * the position falls inside a section.
 */
package ru.lorneno.lorneno.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.models.Event;

public class EventsSectionListAdapter extends BaseAdapter {
    public final Map<String, EventsListAdapter> sections = new LinkedHashMap<String, EventsListAdapter>();
    public final ArrayAdapter<String> headers;
    public final static int TYPE_SECTION_HEADER = 0;

    public EventsSectionListAdapter(Context context) {
        headers = new ArrayAdapter<String>(context, R.layout.event_list_header);
    }

    /**
     * Names are expected to be unique: a repeated name appends a second header while the map keeps
     * a single entry in its first slot.
     */
    public void addSection(String section, EventsListAdapter adapter) {
        headers.add(section);
        sections.put(section, adapter);
    }

    @Override
    public Event getItem(final int position) {
        // With sections of 2 and 3 events, positions 0 and 3 are headers and return null.
        // Positions 1–2 map to the first section's items 0–1, positions 4–6 map to the second
        // section's items 0–2, and anything past 6 also returns null.
        int p = position;
        for(Object section : this.sections.keySet()) {
            EventsListAdapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            if(p == 0) return null;
            if(p < size) return adapter.getItem(p - 1);
            p -= size;
        }
        return null;
    }
    
    /**
     * Removes the event at a flat position and refreshes both the inner adapter and this one.
     * Header or out-of-range positions do nothing.
     */
    public void deleteSectionItem(final int position) {
        int p = position;
        for(Object section : this.sections.keySet()) {
            EventsListAdapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            if(p == 0) return;
            if(p < size) {
                Event event = adapter.getItem(p - 1);
                adapter.remove(event);
                adapter.notifyDataSetChanged();
                notifyDataSetChanged();
                return;
            }
            p -= size;
        }
    }

    @Override
    public int getCount() {
        int total = 0;
        for(Adapter adapter : this.sections.values())
            total += adapter.getCount() + 1;
        return total;
    }

    @Override
    public int getViewTypeCount() {
        // Type 0 is reserved for headers, so the count is one plus each section's own type count.
        int total = 1;
        for(Adapter adapter : this.sections.values())
            total += adapter.getViewTypeCount();
        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int p = position;
        int type = 1;
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            if(p == 0) return TYPE_SECTION_HEADER;
            // Section types are offset past those of earlier sections. With one type per
            // ArrayAdapter, the first section's rows get type 1 and the second section's rows get
            // type 2.
            if(p < size) return type + adapter.getItemViewType(p - 1);

            p -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    @Override
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for(Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            if(position == 0) return headers.getView(sectionnum, convertView, parent);
            if(position < size) return adapter.getView(position - 1, convertView, parent);

            //otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
