/*
 * Lets the user search places and events in the city stored under the "cityId" preference and open
 * the details screen of a hit, while a banner refreshes in the background. The Enter key, the IME
 * done action and the search icon all call search(), which starts SearchTask; its onPostExecute
 * parses the JSON reply into two sections and swaps in a new list adapter. Item clicks read that
 * stored section adapter and choose EventDetailsActivity or PlaceDetailsActivity by the object
 * type tag set during parsing. onResume starts a Timer that runs GetBannerTask, and onPause stops
 * it. Each result arrives through onResultGetBanner and is kept in banner for onClick.
 */
package ru.lorneno.lorneno.views;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.adapters.SearchListAdapter;
import ru.lorneno.lorneno.adapters.SearchSectionListAdapter;
import ru.lorneno.lorneno.models.Banner;
import ru.lorneno.lorneno.models.Search;
import ru.lorneno.lorneno.webService.ApiClient;
import ru.lorneno.lorneno.webService.GetBannerTask;

public class SearchActivity extends ActionBarActivity implements GetBannerTask.OnResultGetBannerListener, View.OnClickListener {

    /**
     * Tags that SearchTask writes into each Search and that the item click listener matches to
     * choose the details screen; a result with any other tag opens nothing.
     */
    private static final String EVENT_OBJECT_TYPE   = "event";
    private static final String PLACE_OBJECT_TYPE   = "place";

    /**
     * Last banner passed to onResultGetBanner; it is null until the first one arrives, and banner
     * clicks are ignored while it is null.
     */
    private Banner banner;
    /**
     * Banner section id sent as the second argument of every GetBannerTask.
     */
    private final String section    = "1";
    private EditText etText;
    private ListView lvList;
    /**
     * Adapter of the latest successful search; it stays null until one completes and is read by
     * the item click listener.
     */
    private SearchSectionListAdapter searchSectionListAdapter;
    private ImageView ivBanner;
    private ImageView ivSearch;
    /**
     * Recreated in each onResume, because a cancelled Timer cannot schedule new tasks.
     */
    private Timer bannerTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        lvList = (ListView) findViewById(R.id.lvList);
        ivSearch = (ImageView) findViewById(R.id.ivFind);
        etText = (EditText) findViewById(R.id.etText);

        etText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // A non-null key event with the Enter key code, or the IME done action, starts a
                // search; returning true marks the action handled, and any other action returns
                // false so default handling goes on.
                if ((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    search();

                    return true;
                }

                return false;
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });

        ivBanner = (ImageView) findViewById(R.id.banner);
        ivBanner.setOnClickListener(this);

        lvList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View item, int position, long arg) {
                // The position is looked up in the current section adapter, and the object type of
                // that Search decides which details screen receives its id and title as extras.
                Search search = searchSectionListAdapter.getItem(position);
                switch (search.getObjType()) {
                    case EVENT_OBJECT_TYPE:
                        Intent intentEvent = new Intent(SearchActivity.this, EventDetailsActivity.class);
                        intentEvent.putExtra("eventId", search.getId());
                        intentEvent.putExtra("eventTitle", search.getTitle());

                        startActivity(intentEvent);

                        break;

                    case PLACE_OBJECT_TYPE:
                        Intent intentPlace = new Intent(SearchActivity.this, PlaceDetailsActivity.class);
                        intentPlace.putExtra("placeId", search.getId());
                        intentPlace.putExtra("placeTitle", search.getTitle());

                        startActivity(intentPlace);

                        break;
                }
            }
        });

        setTitle("Поиск заведений и событий");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Reads cityId from the default shared preferences, falling back to -1 when none is stored,
     * and runs SearchTask with that number as text plus the current query; for cityId 12 and the
     * query "pizza" the task gets ("12", "pizza").
     */
    private void search() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SearchActivity.this);

        new SearchTask().execute(Integer.toString(sharedPreferences.getInt("cityId", -1)), etText.getText().toString());
    }

    @Override
    public void onResume() {
        super.onResume();
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The first banner request after 5 s, then one every 60 s, until onPause cancels the timer.
        bannerTimer = new Timer();
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new GetBannerTask(SearchActivity.this).execute(Integer.toString(sharedPreferences.getInt("cityId", -1)), section);
            }
        }, 5000, 60000);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops banner requests while the screen is not in front; onResume schedules them again on
        // a new timer.
        bannerTimer.cancel();
    }

    /**
     * Every menu item, including the up arrow enabled in onCreate, closes this activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        finish();

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onClick(View v) {
        // Click type 1 opens the banner URL through an ACTION_VIEW intent, 2 opens the banner's
        // place and 3 its event with an empty title extra, and any other type does nothing.
        switch (v.getId()) {
            case R.id.banner:
                if (banner != null) {
                    switch (banner.getClickType()) {
                        case 1:
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getUrl()));
                            startActivity(browserIntent);

                            break;

                        case 2:
                            Intent placeIntent = new Intent(SearchActivity.this, PlaceDetailsActivity.class);
                            placeIntent.putExtra("placeId", banner.getPlaceId());
                            placeIntent.putExtra("placeTitle", "");
                            startActivity(placeIntent);

                            break;

                        case 3:
                            Intent eventIntent = new Intent(SearchActivity.this, EventDetailsActivity.class);
                            eventIntent.putExtra("eventId", banner.getEventId());
                            eventIntent.putExtra("eventTitle", "");
                            startActivity(eventIntent);

                            break;

                        default:
                            break;
                    }
                }

                break;
        }
    }

    @Override
    public void onResultGetBanner(Banner result) {
        banner = result;
        if (result.getImage() == null) {
            ivBanner.setVisibility(View.INVISIBLE);
        }
        else {
            ivBanner.setVisibility(View.VISIBLE);
            ivBanner.setImageBitmap(result.getImage());
        }
    }

    /**
     * Runs the search request off the UI thread with the city id and the query, in that order,
     * then fills the list on the UI thread.
     */
    class SearchTask extends AsyncTask<String, Void, String> {

        public SearchTask() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            String jsonString = null;
            ApiClient apiClient = new ApiClient();

            try {
                jsonString = apiClient.search(param[0], param[1]);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return jsonString;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (result != null) {
                // A fresh section adapter is built for each response, so results never mix with
                // those of the previous search. It replaces the stored one only once it is shown.
                SearchSectionListAdapter sectionListAdapter = new SearchSectionListAdapter(SearchActivity.this);
                try {
                    // Both the "places" and "events" arrays must exist and every item must hold
                    // each key read below; a missing one throws JSONException, so the new adapter
                    // is dropped and the old one stays.
                    JSONObject jsonObject = new JSONObject(result);

                    List<Search> placeList = new ArrayList<>();
                    JSONArray placesArrayItems = jsonObject.getJSONArray("places");

                    for (int i = 0; i <  placesArrayItems.length(); i++) {
                        JSONObject jsonObjectItem = placesArrayItems.getJSONObject(i);

                        Search search = new Search();
                        search.setId(jsonObjectItem.getInt("id"));
                        search.setTitle(jsonObjectItem.getString("title"));
                        // Place items carry their picture under "img" and their address under
                        // "address", while event items below use "image" and "placeName" for the
                        // same fields.
                        search.setImage(jsonObjectItem.getString("img"));
                        search.setPlace(jsonObjectItem.getString("address"));
                        search.setObjType(PLACE_OBJECT_TYPE);

                        placeList.add(search);
                    }

                    SearchListAdapter searchListAdapter = new SearchListAdapter(SearchActivity.this, placeList);
                    // Places are added first, so their section sits above the events section.
                    sectionListAdapter.addSection("Найденные заведения", searchListAdapter);

                    List<Search> eventList = new ArrayList<>();
                    JSONArray eventsArrayItems = jsonObject.getJSONArray("events");

                    for (int i = 0; i <  eventsArrayItems.length(); i++) {
                        JSONObject jsonObjectItem = eventsArrayItems.getJSONObject(i);

                        Search search = new Search();
                        search.setId(jsonObjectItem.getInt("id"));
                        search.setTitle(jsonObjectItem.getString("title"));
                        search.setImage(jsonObjectItem.getString("image"));
                        search.setPlace(jsonObjectItem.getString("placeName"));
                        search.setObjType(EVENT_OBJECT_TYPE);

                        eventList.add(search);
                    }

                    SearchListAdapter eventListAdapter = new SearchListAdapter(SearchActivity.this, eventList);
                    sectionListAdapter.addSection("Найденные события", eventListAdapter);

                    searchSectionListAdapter = sectionListAdapter;
                    lvList.setAdapter(searchSectionListAdapter);

                }
                catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
