/*
 * Checks that the popular, event and search section adapters map flat list positions onto headers
 * and items in the same way, through one shared check run on each with a section of two items and
 * one of three. It also checks that a menu icon decodes at half the launcher icon's width.
 */
package ru.lorneno.lorneno;

import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.widget.BaseAdapter;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ru.lorneno.lorneno.adapters.EventsListAdapter;
import ru.lorneno.lorneno.adapters.EventsSectionListAdapter;
import ru.lorneno.lorneno.adapters.PopularListAdapter;
import ru.lorneno.lorneno.adapters.PopularSectionListAdapter;
import ru.lorneno.lorneno.adapters.SearchListAdapter;
import ru.lorneno.lorneno.adapters.SearchSectionListAdapter;
import ru.lorneno.lorneno.models.Event;
import ru.lorneno.lorneno.models.Popular;
import ru.lorneno.lorneno.models.Search;
import ru.lorneno.lorneno.utils.ImageUtils;

import static org.junit.Assert.assertEquals;

public class SectionAdaptersTest extends AppTestBase {

    @Test
    public void sectionAdaptersMapFlatPositions() throws Exception {
        List<Popular> pa = list(new Popular(), new Popular()), pb = list(new Popular(), new Popular(), new Popular());
        PopularSectionListAdapter popular = new PopularSectionListAdapter(app());
        popular.addSection("A", new PopularListAdapter(app(), pa));
        popular.addSection("B", new PopularListAdapter(app(), pb));
        check(popular, pa, pb);
        List<Event> ea = list(new Event(), new Event()), eb = list(new Event(), new Event(), new Event());
        EventsSectionListAdapter events = new EventsSectionListAdapter(app());
        events.addSection("A", new EventsListAdapter(app(), ea));
        events.addSection("B", new EventsListAdapter(app(), eb));
        check(events, ea, eb);
        List<Search> sa = list(new Search(), new Search()), sb = list(new Search(), new Search(), new Search());
        SearchSectionListAdapter search = new SearchSectionListAdapter(app());
        search.addSection("A", new SearchListAdapter(app(), sa));
        search.addSection("B", new SearchListAdapter(app(), sb));
        check(search, sa, sb);
    }

    @Test
    public void menuIconsScaleToHalfTheLauncherWidth() {
        Bitmap icon = ImageUtils.decodeBitmapFromResource(app(), R.drawable.menu_popular);
        // Only the sizes are compared: 48 is half of the 96 asserted for the launcher icon below.
        assertEquals("48x48", icon.getWidth() + "x" + icon.getHeight());
        Bitmap launcher = ImageUtils.decodeBitmapFromResource(app(), R.drawable.ic_launcher);
        assertEquals("96x96", launcher.getWidth() + "x" + launcher.getHeight());
    }

    @SafeVarargs
    private static <T> List<T> list(T... items) {
        // Copied into an ArrayList so that the adapters get a resizable list; Arrays.asList alone
        // is fixed-size and throws on removal.
        return new ArrayList<T>(Arrays.asList(items));
    }

    /**
     * With A holding two items and B three, the flat positions are 0 header A, 1-2 items of A, 3
     * header B and 4-6 items of B. That makes getCount 7, and position 7 lies past the end, where
     * getItem gives null and getItemViewType gives -1.
     */
    private static void check(BaseAdapter adapter, List<?> a, List<?> b) throws Exception {
        assertEquals(7, adapter.getCount());
        assertEquals(Arrays.asList(null, a.get(0), a.get(1), null, b.get(0), b.get(1), b.get(2), null), items(adapter, 8));
        assertEquals("A", texts(adapter.getView(0, null, null)));
        assertEquals("B", texts(adapter.getView(3, null, null)));
        // There are three view types: 0 for headers, then one per section in the order added, 1
        // for A and 2 for B.
        assertEquals(3, adapter.getViewTypeCount());
        List<Integer> types = new ArrayList<Integer>();
        for (int i = 0; i < 8; i++) {
            types.add(adapter.getItemViewType(i));
        }
        assertEquals(Arrays.asList(0, 1, 1, 0, 2, 2, 2, -1), types);
        // Headers are disabled and items enabled: positions 0 and 3 give false, 2 and 6 give true.
        assertEquals(Arrays.asList(false, true, false, true), Arrays.asList(adapter.isEnabled(0), adapter.isEnabled(2), adapter.isEnabled(3), adapter.isEnabled(6)));
        // deleteSectionItem is not on BaseAdapter, so it is looked up by reflection to run one
        // check over three adapter classes; its int is a flat position.
        Method delete = adapter.getClass().getMethod("deleteSectionItem", int.class);
        // Deleting at a header position (3) or past the end (7) must change nothing, so the count
        // stays 7.
        delete.invoke(adapter, 3);
        delete.invoke(adapter, 7);
        assertEquals(7, adapter.getCount());
        Object a1 = a.get(1);
        // A one-element array lets the anonymous observer increment a counter held by an
        // effectively final local.
        final int[] changed = {0};
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                changed[0]++;
            }
        });
        // Removing flat position 1, A's first item, shifts the rest: A's old second item moves to
        // position 1 and header B moves to 2.
        delete.invoke(adapter, 1);
        assertEquals(Arrays.asList(null, a1, null, b.get(0), b.get(1), b.get(2)), items(adapter, 6));
        // the list showing the section adapter learns of the removal
        assertEquals(1, changed[0]);
    }

    private static List<Object> items(BaseAdapter adapter, int count) {
        List<Object> items = new ArrayList<Object>();
        for (int i = 0; i < count; i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }
}
