/*
 * Merges several PopularListAdapter sections into one flat list, with a header row placed before
 * each section's items. Every lookup walks the sections in insertion order, subtracting each
 * section's item count plus one for its header, until the position falls inside a section. Inside
 * a section, position 0 is the header and any other position maps to child position minus one.
 * View type 0 marks headers, and each section gets its own type range after that. Sections must be
 * added through addSection so that the headers and the sections stay in step.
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
import ru.lorneno.lorneno.models.Popular;

public class PopularSectionListAdapter extends BaseAdapter {
    /**
     * LinkedHashMap keeps insertion order, so the n-th key lines up with the n-th header as long
     * as section names are distinct.
     */
    public final Map<String,PopularListAdapter> sections = new LinkedHashMap<String,PopularListAdapter>();
    /**
     * ArrayAdapter built from a layout resource alone treats popular_list_header as a single
     * TextView that shows the section name.
     */
    public final ArrayAdapter<String> headers;
    public final static int TYPE_SECTION_HEADER = 0;

    public PopularSectionListAdapter(Context context) {
        headers = new ArrayAdapter<String>(context, R.layout.popular_list_header);
    }

    public void addSection(String section, PopularListAdapter adapter) {
        headers.add(section);
        sections.put(section, adapter);
    }

    @Override
    public Popular getItem(int position) {
        // Stays null for header positions and for positions past the end.
        Popular popular = null;
        // With sections of 2 and 3 items, positions run 0 header, 1-2 items, 3 header, 4-6 items;
        // for position 4 the first pass subtracts 3, leaving 1, which maps to item 0 of the second
        // section.
        for (Object section : sections.keySet()) {
            PopularListAdapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                break;
            }

            if (position < size) {
                popular = adapter.getItem(position - 1);
                break;
            }

            position -= size;
        }

        return popular;
    }

    /**
     * Header and out-of-range positions remove nothing. The removal goes through the child
     * ArrayAdapter, which updates its list and count; the list showing this adapter is told too.
     */
    public void deleteSectionItem(int position) {
        for (Object section : sections.keySet()) {
            PopularListAdapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                break;
            }

            if (position < size) {
                Popular popular = adapter.getItem(position - 1);
                adapter.remove(popular);
                adapter.notifyDataSetChanged();
                notifyDataSetChanged();
                break;
            }

            position -= size;
        }
    }

    @Override
    public int getCount() {
        // Each section contributes its items plus one header row, so sections of 2 and 3 items
        // give 7.
        int total = 0;

        for (Adapter adapter : sections.values()) {
            total += adapter.getCount() + 1;
        }

        return total;
    }

    /**
     * One header type plus each child's own type count, for example 1 + 1 + 1 = 3 for two plain
     * ArrayAdapter children, so every value from getItemViewType stays below this total.
     */
    @Override
    public int getViewTypeCount() {
        int total = 1; // TYPE_SECTION_HEADER = 0

        for (Adapter adapter : sections.values())
            total += adapter.getViewTypeCount();

        return total;
    }

    @Override
    public int getItemViewType(int position) {
        // Child types start after the header type and are shifted by the type counts of earlier
        // sections, so the second of two ArrayAdapter sections gets type 2.
        int type = 1;

        for (Object section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1; // +1 для заголовка

            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }

            if (position < size) {
                return type + adapter.getItemViewType(position - 1); // смещение на 1 поз. за счет заголовка
            }

            position -= size;
            type += adapter.getViewTypeCount();
        }

        // Reached only for positions beyond the last row.
        return -1;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked or selected.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Counts the sections already passed, so it indexes the matching header in the headers
        // adapter.
        int sectionnum = 0;
        for (Object section : sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return headers.getView(sectionnum, convertView, parent);
            }

            if (position < size) {
                return adapter.getView(position - 1, convertView, parent);
            }

            position -= size;
            sectionnum++;
        }

        return null;
    }

    @Override
    public long getItemId(int position) {
        // The flat position doubles as the item id.
        return position;
    }
}
