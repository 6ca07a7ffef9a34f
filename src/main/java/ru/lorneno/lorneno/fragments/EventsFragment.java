/*
 * Shows the chosen city's events as a sectioned list, with a banner above it that refreshes on a
 * timer. On each resume it starts LoadEventsTask with the "cityId" from default shared
 * preferences, or -1 if none is stored. It also schedules a Timer that runs GetBannerTask for the
 * same city and section "4", and onPause cancels that timer. The JSON response becomes one
 * EventsListAdapter per section inside an EventsSectionListAdapter, and tapping an event opens
 * EventDetailsActivity with its id and title. Each banner result is kept so that a tap on the
 * image can open a URL, a place or an event, depending on its click type.
 */
package ru.lorneno.lorneno.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import ru.lorneno.lorneno.adapters.EventsListAdapter;
import ru.lorneno.lorneno.adapters.EventsSectionListAdapter;
import ru.lorneno.lorneno.models.Banner;
import ru.lorneno.lorneno.models.Event;
import ru.lorneno.lorneno.views.EventDetailsActivity;
import ru.lorneno.lorneno.views.PlaceDetailsActivity;
import ru.lorneno.lorneno.webService.ApiClient;
import ru.lorneno.lorneno.webService.GetBannerTask;

public class EventsFragment extends Fragment implements GetBannerTask.OnResultGetBannerListener, View.OnClickListener {

    private ListView lvEvents;
    private EventsSectionListAdapter eventsSectionListAdapter;
    private TextView tvEmptyView;

    private ImageView ivBanner;

    /**
     * Sent as the second argument, after the city id, of every GetBannerTask this fragment starts.
     */
    private final String section = "4";

    /**
     * A new Timer is made in each onResume because onPause cancels it, and a cancelled
     * java.util.Timer cannot be scheduled again.
     */
    private Timer bannerTimer;

    /**
     * Holds the latest banner passed to onResultGetBanner; it is null until the first result, and
     * while it is null a tap on the image does nothing.
     */
    private Banner banner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_events, container, false);
        lvEvents = (ListView)v.findViewById(R.id.lvEvents);
        tvEmptyView = (TextView)v.findViewById(R.id.tvEmptyView);
        ivBanner = (ImageView)v.findViewById(R.id.banner);
        ivBanner.setOnClickListener(this);

        // While no adapter is set, or the adapter has no rows, the list shows tvEmptyView in its
        // place.
        lvEvents.setEmptyView(tvEmptyView);
        lvEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), EventDetailsActivity.class);
                // Positions are resolved by the section adapter built in LoadEventsTask; the list
                // has no rows until that adapter is set, so the field is set by the time a row can
                // be tapped.
                intent.putExtra("eventId", eventsSectionListAdapter.getItem(position).getId());
                intent.putExtra("eventTitle", eventsSectionListAdapter.getItem(position).getTitle());
                startActivity(intent);
            }
        });

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Declared final so the timer task can read the city id on every run.
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Stored ints are sent as strings, so city 12 becomes "12" and a missing city becomes
        // "-1".
        new LoadEventsTask().execute(Integer.toString(sharedPreferences.getInt("cityId", -1)));
        bannerTimer = new Timer();
        // The first banner request comes after 5000 ms and then one every 60000 ms (1000 * 60)
        // until onPause cancels the timer; run executes on the timer's own thread.
        bannerTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new GetBannerTask(EventsFragment.this).execute(Integer.toString(sharedPreferences.getInt("cityId", -1)), section);
            }
        }, 5000, 1000 * 60);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops further scheduled banner requests while the fragment is not resumed.
        bannerTimer.cancel();
    }

    /**
     * Fetches the events for the city id in param[0] in the background, then builds the list
     * adapter on the UI thread.
     */
    class LoadEventsTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String ... param) {
            ApiClient apiClient = new ApiClient();
            String events = null;
            try {
                // Any exception leaves events null, so onPostExecute skips the update and the list
                // keeps whatever adapter it had.
                events = apiClient.getEvents(param[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return events;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Context context = getActivity();
            // getActivity() is null once the fragment is detached, and then the result is dropped.
            if (result != null && context != null) {
                EventsSectionListAdapter sectionListAdapter = new EventsSectionListAdapter(context);
                try {
                    // The expected shape is an array of sections, each {"key": header, "items":
                    // [{"id","title","img","objType"}, ...]}; getInt and getString throw
                    // JSONException on a missing key, which abandons the whole load.
                    JSONArray jsonArray = new JSONArray(result);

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
                        // Each section gets its own EventsListAdapter, added under its "key" text
                        // in array order.
                        EventsListAdapter eventsListAdapter = new EventsListAdapter(EventsFragment.this.getActivity(), eventList);
                        sectionListAdapter.addSection(header, eventsListAdapter);
                    }

                    // The field and the list adapter change only after every section has parsed,
                    // so a malformed response leaves the previous list shown.
                    eventsSectionListAdapter = sectionListAdapter;
                    lvEvents.setAdapter(eventsSectionListAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResultGetBanner(Banner banner) {
        this.banner = banner;
        if (banner.getImage() == null) {
            ivBanner.setVisibility(View.INVISIBLE);
        } else {
            ivBanner.setVisibility(View.VISIBLE);
            ivBanner.setImageBitmap(banner.getImage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.banner:
                if (banner != null) {
                    // Click type 1 opens the banner URL with ACTION_VIEW, 2 opens
                    // PlaceDetailsActivity and 3 opens EventDetailsActivity, both with an empty
                    // title; any other value does nothing.
                    switch (banner.getClickType()) {
                        case 1:
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getUrl()));
                            startActivity(browserIntent);
                            break;
                        case 2:
                            Intent placeIntent = new Intent(getActivity(), PlaceDetailsActivity.class);
                            placeIntent.putExtra("placeId", banner.getPlaceId());
                            placeIntent.putExtra("placeTitle", "");
                            startActivity(placeIntent);
                            break;
                        case 3:
                            Intent eventIntent = new Intent(getActivity(), EventDetailsActivity.class);
                            eventIntent.putExtra("eventId", banner.getEventId());
                            eventIntent.putExtra("eventTitle", "");
                            startActivity(eventIntent);
                            break;
                    }
                }
                break;
        }
    }
}
