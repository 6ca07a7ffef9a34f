/*
 * Follows a place's goods row into PlaceProductActivity, whose list switches between menu,
 * services and goods tabs and marks group header rows. tab clicks a tab button, or none when given
 * 0, then idles the main looper so the click takes effect before the rows are read. An
 * ActivityController drives the activity, so the test can hold it between start and resume and
 * later stop and restart it.
 */
package ru.lorneno.lorneno;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import ru.lorneno.lorneno.views.PlaceDetailsActivity;
import ru.lorneno.lorneno.views.PlaceProductActivity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ProductsTest extends AppTestBase {

    static List<String> tab(PlaceProductActivity a, int button) {
        if (button != 0) {
            a.findViewById(button).performClick();
        }
        shadowOf(getMainLooper()).idle();
        return rows((ListView) a.findViewById(R.id.list));
    }

    @Test
    public void goodsRowOpensTabsWithGroupHeaders() throws Exception {
        PlaceDetailsActivity place = launch(PlaceDetailsActivity.class, intent(PlaceDetailsActivity.class).putExtra("placeId", 1).putExtra("placeTitle", "Кафе Самовар"));
        place.findViewById(R.id.llGoods).performClick();
        // The activity is created and started only: until resume the services tab lists nothing,
        // and after resume the menu fills to five rows.
        ActivityController<PlaceProductActivity> controller = Robolectric.buildActivity(PlaceProductActivity.class, nextStarted()).create().start();
        final PlaceProductActivity products = controller.get();
        assertEquals("Товары и услуги: Кафе Самовар", products.getTitle().toString());
        assertEquals(0, tab(products, R.id.bServices).size());
        controller.resume().visible();
        waitFor(() -> tab(products, 0).size() == 5);
        ListView list = (ListView) products.findViewById(R.id.list);
        assertEquals(Arrays.asList("Супы", "Борщ|390 руб.", "Солянка|420 руб.", "Горячее", "Пельмени|450 руб."), rows(list));
        // A header row shows its group block and hides the item block; an item row hides the group
        // block.
        assertEquals(View.VISIBLE, list.getAdapter().getView(3, null, list).findViewById(R.id.llGroup).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(3, null, list).findViewById(R.id.rlInfo).getVisibility());
        assertEquals(View.GONE, list.getAdapter().getView(4, null, list).findViewById(R.id.llGroup).getVisibility());
        assertEquals(Arrays.asList("Праздники", "Банкет до 30 гостей|от 30000 руб."), tab(products, R.id.bServices));
        assertEquals(Arrays.asList("Выпечка навынос", "Пирог с вишней|450 руб.", "Пряник тульский|150 руб."), tab(products, R.id.bGoods));
        assertEquals(5, tab(products, R.id.bMenu).size());
        // a load that ends after the screen saved its state (home pressed) is shown again on return
        controller.pause().resume().pause().saveInstanceState(new Bundle()).stop();
        // Pending work runs while the screen is stopped, so the load finishes after its state was
        // saved; the second run settles the restart.
        afterTasks();
        controller.restart().resume();
        afterTasks();
        assertEquals(5, tab(products, 0).size());
    }
}
