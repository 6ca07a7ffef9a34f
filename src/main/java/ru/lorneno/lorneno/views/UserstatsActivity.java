/*
 * Shows items the user has liked, checked in to or commented on, chosen by five boolean extras
 * read once in onCreate. Each onResume starts one LoadStatsTask per true flag, passing the stored
 * token and a code from "0" to "4", and doInBackground maps that code to the matching ApiClient
 * call. onPostExecute turns the returned "events" or "places" array into GeneralItem rows and sets
 * a new adapter on the single list. With several flags set, the list shows whichever response is
 * parsed last.
 */
package ru.lorneno.lorneno.views;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.adapters.UserstatsAdapter;
import ru.lorneno.lorneno.models.GeneralItem;
import ru.lorneno.lorneno.utils.PreferenceUtils;
import ru.lorneno.lorneno.webService.ApiClient;

public class UserstatsActivity extends ActionBarActivity {
    /**
     * Flags from the intent extras, false when absent; each true one adds a request in onResume.
     */
    private boolean eventLiked;
    private boolean placeLiked;
    private boolean checkin;
    private boolean eventCommented;
    private boolean placeCommented;

    private ListView lvList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userstats);

        eventLiked = getIntent().getBooleanExtra("eventLiked", false);
        placeLiked = getIntent().getBooleanExtra("placeLiked", false);
        checkin = getIntent().getBooleanExtra("checkin", false);
        eventCommented = getIntent().getBooleanExtra("eventCommented", false);
        placeCommented = getIntent().getBooleanExtra("placeCommented", false);

        lvList = (ListView) findViewById(R.id.list);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Codes: 0 liked events, 1 liked places, 2 check-ins, 3 commented events, 4 commented
        // places, matching the branches in doInBackground.
        if (eventLiked)
            new LoadStatsTask().execute(PreferenceUtils.getToken(getApplicationContext()), "0");

        if (placeLiked)
            new LoadStatsTask().execute(PreferenceUtils.getToken(getApplicationContext()), "1");

        if (checkin)
            new LoadStatsTask().execute(PreferenceUtils.getToken(getApplicationContext()), "2");

        if (eventCommented)
            new LoadStatsTask().execute(PreferenceUtils.getToken(getApplicationContext()), "3");

        if (placeCommented)
            new LoadStatsTask().execute(PreferenceUtils.getToken(getApplicationContext()), "4");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Every menu item, including the up arrow, closes the screen.
        finish();

        return super.onOptionsItemSelected(menuItem);
    }

    /**
     * Loads one statistics list off the UI thread; its parameters are the user token and the
     * section code.
     */
    class LoadStatsTask extends AsyncTask<String, Void, String> {

        public LoadStatsTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            String jsonString = null;

            ApiClient apiClient = new ApiClient();

            // A code outside 0 to 4 leaves the result null, as does any exception from the
            // request, and onPostExecute then does nothing.
            String section = param[1];

            try {
                if (section.equals("0"))
                    jsonString = apiClient.getLikesEvents(param[0]);

                else if (section.equals("1"))
                    jsonString = apiClient.getLikesPlaces(param[0]);

                else if (section.equals("2"))
                    jsonString = apiClient.getCheckinedEvents(param[0]);

                else if (section.equals("3"))
                    jsonString = apiClient.getCommentedEvents(param[0]);

                else if (section.equals("4"))
                    jsonString = apiClient.getCommentedPlaces(param[0]);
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
                Context context = UserstatsActivity.this;

                if (context != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);

                        JSONArray jsonArray = null;

                        if (jsonObject.has("events")) {
                            jsonArray = jsonObject.getJSONArray("events");
                        }

                        // When both keys are present, "places" is read second and wins.
                        if (jsonObject.has("places")) {
                            jsonArray = jsonObject.getJSONArray("places");
                        }

                        // With neither key the list is left as it was.
                        if (jsonArray == null) {
                            return;
                        }

                        List<GeneralItem> generalItems = new ArrayList<GeneralItem>();

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject generalObject = jsonArray.getJSONObject(i);

                            String title = "";

                            // A "title" key overrides "placeName", and with neither the title
                            // stays empty; every item needs an "image", or JSONException stops the
                            // parse and the list keeps its old adapter.
                            if (generalObject.has("placeName"))
                                title = generalObject.getString("placeName");

                            if (generalObject.has("title"))
                                title = generalObject.getString("title");

                            String image = generalObject.getString("image");

                            GeneralItem generalItem = new GeneralItem();
                            generalItem.setTitle(title);
                            generalItem.setImage(image);

                            generalItems.add(generalItem);
                        }

                        // Each finished task replaces the list's adapter instead of adding to it.
                        UserstatsAdapter adapter = new UserstatsAdapter(UserstatsActivity.this, generalItems);
                        lvList.setAdapter(adapter);
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
