/*
 * Signs in from the drawer and checks the profile screen. The avatar loads from the user's photo
 * URL, five counters are filled in, and tapping a counter or its row opens the stats list with a
 * checkin flag. Logout clears the stored user and token, returns to the popular screen and sends a
 * logoff request. A second test feeds JSON straight to the stats task to pin down which rows are
 * shown and when a reply leaves the list alone.
 */
package ru.lorneno.lorneno.views;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ulogin.sdk.UloginAuthActivity;

import org.junit.Test;

import java.util.Arrays;

import ru.lorneno.lorneno.ApiStandIn;
import ru.lorneno.lorneno.AppTestBase;
import ru.lorneno.lorneno.MainActivity;
import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.fragments.PopularFragment;
import ru.lorneno.lorneno.fragments.ProfileFragment;
import ru.lorneno.lorneno.utils.PreferenceUtils;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTestBase {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void profileCountsListThemAndLogoutReturnsHome() throws Exception {
        setCity(1, "Москва");
        MainActivity main = launch(MainActivity.class, intent(MainActivity.class));
        ListView drawer = (ListView) main.findViewById(R.id.left_drawer);
        // Drawer position 8 is the sign-in item; after logout the same row reads "Войти".
        tap(drawer, 8);
        login(main, "Анна", "Петрова", "http://photos.example/users/anna.png");
        opened(UloginAuthActivity.class);
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ProfileFragment);
        shadowOf(getMainLooper()).idle();
        // The token is read before logout, since logout empties it and the logoff request must
        // carry the old value.
        String token = PreferenceUtils.getToken(app());
        View profile = main.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        waitFor(() -> text(profile, R.id.tvPlaceCommented).length() > 0);
        ImageView avatar = (ImageView) profile.findViewById(R.id.ivProfileImage);
        waitFor(() -> avatar.getDrawable() != null);
        assertNotNull(((BitmapDrawable) avatar.getDrawable()).getBitmap());
        assertTrue(sent("GET http://photos.example/users/anna.png") > 0);
        // In order, the counters are liked events, commented events, event check-ins, liked places
        // and commented places.
        assertEquals("1 1 2 1 1", text(profile, R.id.tvEventLiked) + " " + text(profile, R.id.tvEventCommented) + " "
                + text(profile, R.id.tvEventCheckin) + " " + text(profile, R.id.tvPlaceLiked) + " " + text(profile, R.id.tvPlaceCommented));
        // Both the counter text and its enclosing row open the stats screen with checkin true; the
        // second intent is then launched to load the list.
        profile.findViewById(R.id.tvEventCheckin).performClick();
        assertTrue(nextStarted().getBooleanExtra("checkin", false));
        profile.findViewById(R.id.llEventCheckin).performClick();
        Intent stats = nextStarted();
        assertTrue(stats.getBooleanExtra("checkin", false));
        final ListView list = (ListView) launch(UserstatsActivity.class, stats).findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Вечер джаза: квартет Ивана Фролова", "Татарский вечер"), rows(list));

        profile.findViewById(R.id.tvExit).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof PopularFragment);
        assertEquals("Популярное", main.getSupportActionBar().getTitle());
        assertEquals("Войти", rows(drawer).get(8));
        assertEquals("", PreferenceUtils.getUserInfo(app()).getFirstName());
        assertEquals("", PreferenceUtils.getToken(app()));
        // The logoff request carries the token read earlier and a device token that begins with
        // regid-.
        waitFor(() -> ApiStandIn.requests().toString().contains("logoff-user?token=" + token + "&deviceToken=regid-"));
    }

    @Test
    public void statsListTakesPlacesOverEventsAndTitleOverPlaceName() {
        UserstatsActivity activity = launch(UserstatsActivity.class, intent(UserstatsActivity.class));
        ListView list = (ListView) activity.findViewById(R.id.list);
        // With events and places both present, the places are listed, and the place without a
        // title shows an empty row.
        activity.new LoadStatsTask().onPostExecute("{events:[{title:'Е',image:'e'}],places:[{title:'П',image:'p'},{image:'q'}]}");
        assertEquals(Arrays.asList("П", ""), rows(list));
        // With only events, a title wins over the place name ("Т"), and the place name fills in
        // when there is no title ("Клуб").
        activity.new LoadStatsTask().onPostExecute("{events:[{placeName:'Бар',title:'Т',image:'t'},{placeName:'Клуб',image:'k'}]}");
        assertEquals(Arrays.asList("Т", "Клуб"), rows(list));
        // A reply whose only place has no image leaves the earlier rows in place, as does an empty
        // object on the next call.
        activity.new LoadStatsTask().onPostExecute("{places:[{title:'Без картинки'}]}");
        assertEquals(Arrays.asList("Т", "Клуб"), rows(list));
        activity.new LoadStatsTask().onPostExecute("{}");
        assertEquals(Arrays.asList("Т", "Клуб"), rows(list));
    }
}
