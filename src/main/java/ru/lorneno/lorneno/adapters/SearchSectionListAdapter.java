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
import ru.lorneno.lorneno.models.Search;

/**
 * Flattens several SearchListAdapters into one list in which each section is a header row followed
 * by its items. LinkedHashMap keeps sections in insertion order, and getView relies on that order
 * to match headers by index.
 */
public class SearchSectionListAdapter extends BaseAdapter{
    public static final int TYPE_SECTION_HEADER = 0;

    public final Map<String,SearchListAdapter> sections = new LinkedHashMap<String,SearchListAdapter>();
    public final ArrayAdapter<String> headers;

    public SearchSectionListAdapter(Context context) {
        headers = new ArrayAdapter<String>(context, R.layout.popular_list_header);
    }

    /**
     * headers and sections must stay in the same order, because getView picks the header by the
     * section's index.
     */
    public void addSection(String section, SearchListAdapter adapter) {
        headers.add(section);
        sections.put(section, adapter);
    }

    /**
     * Maps a flat position onto sections. With sections of 2 and 3 items, position 0 is the first
     * header, 1-2 are its items, 3 is the second header and 4-6 are its items. Headers and
     * positions past the end return null.
     */
    public Search getItem(int position) {
        Search search = null;
        for(Object section : sections.keySet()) {
            SearchListAdapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if(position == 0) return null;
            if(position < size) {
                search = adapter.getItem(position - 1);
                return search;
            }

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    /**
     * Uses the same position mapping as getItem, and header or out-of-range positions do nothing.
     * Both the inner adapter and this adapter's observers are notified.
     */
    public void deleteSectionItem(int position){
        Search search = null;
        for(Object section : sections.keySet()) {
            SearchListAdapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if(position == 0) return;

            if(position < size) {
                search = adapter.getItem(position - 1);
                adapter.remove(search);
                adapter.notifyDataSetChanged();
                notifyDataSetChanged();
                return;
            }

            // otherwise jump into next section
            position -= size;
        }
    }

    @Override
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for(Adapter adapter : sections.values())
            total += adapter.getCount() + 1;

        return total;
    }

    @Override
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for(Adapter adapter : sections.values())
            total += adapter.getViewTypeCount();

        return total;
    }

    @Override
    public int getItemViewType(int position) {
        int type = 1;
        for(Object section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if(position == 0) return TYPE_SECTION_HEADER;
            // For example, with two sections of one type each, headers are 0, first-section items
            // are 1 and second-section items are 2.
            if(position < size) return type + adapter.getItemViewType(position - 1);

            // otherwise jump into next section
            position -= size;
            type += adapter.getViewTypeCount();
        }

        return -1;
    }

    /**
     * Header rows cannot be clicked.
     */
    public boolean isEnabled(int position) {
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int sectionnum = 0;
        for(Object section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            // check if position inside this section
            if(position == 0) return headers.getView(sectionnum, convertView, parent);
            if(position < size) return adapter.getView(position - 1, convertView, parent);

            // otherwise jump into next section
            position -= size;
            sectionnum++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the flat position, so it changes when any item or section before it is
        // removed.
        return position;
    }
}
