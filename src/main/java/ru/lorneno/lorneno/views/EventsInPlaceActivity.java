/*
 * Lists the events held at one place, grouped under section headers. onCreate reads placeId from
 * the intent and starts LoadEventsTask, which fetches a JSON array of sections off the main
 * thread, builds one EventsListAdapter per section inside an EventsSectionListAdapter, and sets it
 * on the list. Tapping a row opens EventDetailsActivity with that event's id and title. Until the
 * adapter is set, or if loading fails, the list shows its empty view.
 */
package ru.lorneno.lorneno.views;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.adapters.EventsListAdapter;
import ru.lorneno.lorneno.adapters.EventsSectionListAdapter;
import ru.lorneno.lorneno.models.Event;
import ru.lorneno.lorneno.webService.ApiClient;

public class EventsInPlaceActivity extends ActionBarActivity {

    private TextView tvEmptyView;
    private ListView lvEvents;

    private int placeId;

    /**
     * Created in onPostExecute; the item click listener reads it, and rows to click only appear
     * once it is set as the list's adapter.
     */
    private EventsSectionListAdapter eventsSectionListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_events_in_place);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        lvEvents = (ListView) findViewById(R.id.lvEvents);
        tvEmptyView = (TextView) findViewById(R.id.tvEmptyView);
        lvEvents.setEmptyView(tvEmptyView);
        lvEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(EventsInPlaceActivity.this, EventDetailsActivity.class);
                intent.putExtra("eventId", eventsSectionListAdapter.getItem(position).getId());
                intent.putExtra("eventTitle", eventsSectionListAdapter.getItem(position).getTitle());
                startActivity(intent);
            }
        });

        // -1 when the extra is missing; it is still sent to the server as the string "-1".
        placeId = getIntent().getIntExtra("placeId",-1);

        // Loaded once in onCreate and not in onResume, so coming back to this screen shows the
        // same list without a new fetch.
        new LoadEventsTask().execute(Integer.toString(placeId));

    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Starts an analytics session for this screen; onStop ends it with onEndSession.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    }
    /*
     * метод для отправки статистики flurry
     * @see com.flurry.android.FlurryAgent#onEndSession(android.content.Context)
     */
    @Override
    public void onStop()
    {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_events_in_place, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any menu item closes the screen
        finish();
        return super.onOptionsItemSelected(item);
    }

    class LoadEventsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            ApiClient client = new ApiClient();
            String response;

            try {
                // Any exception becomes null, and onPostExecute then sets no adapter, so the empty
                // view stays visible.
                response = client.getPlaceEvents(params[0]);
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }
            return response;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            if (s != null) {

                // A new adapter is made for each response and assigned to the field before any
                // section is added.
                eventsSectionListAdapter = new EventsSectionListAdapter(EventsInPlaceActivity.this);

                try {
                    // Expects an array of {"key": header, "items": [{"id", "title", "img",
                    // "objType"}, ...]}. For example, two objects with 3 and 1 items give two
                    // sections with 3 and 1 rows.
                    JSONArray jsonArray = new JSONArray(s);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        List<Event> eventList = new ArrayList<Event>();
                        String header = jsonObject.getString("key");
                        JSONArray jsonArrayItems = jsonObject.getJSONArray("items");
                        for (int j = 0; j < jsonArrayItems.length(); j++) {
                            JSONObject jsonObjectItem = jsonArrayItems.getJSONObject(j);

                            Event event = new Event();
                            event.setId(jsonObjectItem.getInt("id"));
                            event.setTitle(jsonObjectItem.getString("title"));
                            event.setImage(jsonObjectItem.getString("img"));
                            event.setObjType(jsonObjectItem.getString("objType"));

                            eventList.add(event);
                        }

                        EventsListAdapter eventsListAdapter = new EventsListAdapter(EventsInPlaceActivity.this, eventList);
                        eventsSectionListAdapter.addSection(header, eventsListAdapter);

                    }
                    // Reached only after every section has parsed; a JSONException anywhere skips
                    // it, so a partly bad response shows no rows, only the empty view.
                    lvEvents.setAdapter(eventsSectionListAdapter);


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
