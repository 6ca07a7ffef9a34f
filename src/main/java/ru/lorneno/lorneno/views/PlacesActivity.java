/*
 * Lists the places of one category in the city saved in preferences, with a banner that refreshes
 * while the screen is resumed. Each resume runs LoadPlacesTask, which fetches the places JSON by
 * category and city id and, in the same background run, geocodes the saved city name to a centre
 * point. onPostExecute then builds the Place list and its adapter. A Timer asks GetBannerTask for
 * a banner while the screen is resumed, and onPause cancels it. The result comes back through
 * onResultGetBanner, and a tap on the banner acts on its click type. The map menu item passes the
 * last loaded list and centre to MapActivity.
 */
package ru.lorneno.lorneno.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.adapters.PlacesAdapter;
import ru.lorneno.lorneno.models.Banner;
import ru.lorneno.lorneno.models.Place;
import ru.lorneno.lorneno.webService.ApiClient;
import ru.lorneno.lorneno.webService.GetBannerTask;

public class PlacesActivity extends ActionBarActivity implements GetBannerTask.OnResultGetBannerListener,
		View.OnClickListener {

	private ListView lvPlaces;
	private PlacesAdapter placesAdapter;
	private int categoryId;
	private String categoryName;
	private TextView tvEmptyView;
	private ImageView ivBanner;
	private Banner banner;
	/**
	 * Sent as the second argument of every banner request.
	 */
	private final String section = "3";
	private Timer bannerTimer;
	/**
	 * Replaced on each successful load and null until then; it is passed as-is to the map screen.
	 */
	private ArrayList<Place> mPlaceList;
	/**
	 * The geocoded centre of the saved city. It stays 0 until a lookup finds an address and keeps
	 * its last value across reloads.
	 */
	private double mLat, mLon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_places);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		lvPlaces = (ListView) findViewById(R.id.lvPlaces);
		tvEmptyView = (TextView) findViewById(R.id.tvEmptyView);
		ivBanner = (ImageView) findViewById(R.id.banner);
		ivBanner.setOnClickListener(this);
		lvPlaces.setEmptyView(tvEmptyView);
		lvPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Intent openPlacePage = new Intent(PlacesActivity.this, PlaceDetailsActivity.class);
				// The item is looked up by position in the current adapter, which is set only once
				// a load has succeeded.
				openPlacePage.putExtra("placeId", placesAdapter.getItem(position).getId());
				openPlacePage.putExtra("placeTitle", placesAdapter.getItem(position).getTitle());
				startActivity(openPlacePage);
			}
		});

		// Defaults to 0 when the intent has no "categoryId".
		categoryId = getIntent().getIntExtra("categoryId", 0);
		categoryName = getIntent().getStringExtra("categoryName");

		getSupportActionBar().setTitle(categoryName);
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The city id is read again on each resume, -1 if none is saved, so a city changed on
		// another screen is used on return.
		new LoadPlacesTask().execute(Integer.toString(categoryId), Integer.toString(sharedPreferences.getInt("cityId", -1)));
		
		// A new Timer is made on each resume because a cancelled Timer cannot schedule again. The
		// first banner request comes after 5000 ms, then one every 60000 ms. run() executes on the
		// timer's own thread, which is why sharedPreferences is captured as final.
		bannerTimer = new Timer();
		bannerTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				new GetBannerTask(PlacesActivity.this).execute(Integer.toString(sharedPreferences.getInt("cityId", -1)), section);
			}
		}, 5000, 60000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		bannerTimer.cancel();
	}

	@Override
	public void onResultGetBanner(Banner result) {
		// The banner is kept in a field so onClick acts on the latest one. A null image hides the
		// view with INVISIBLE, which keeps its space in the layout.
		banner = result;
		if (banner.getImage() == null) {
			ivBanner.setVisibility(View.INVISIBLE);
		} else {
			ivBanner.setVisibility(View.VISIBLE);
			ivBanner.setImageBitmap(result.getImage());
		}
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.banner) {
			// Until the first banner arrives, taps do nothing; click types other than 1, 2 and 3
			// also fall through the switch with no action.
			if(banner != null){
				// Click type: 1 - URL, 2 - place, 3 - event
				switch (banner.getClickType()) {
					case 1: {
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(banner.getUrl()));
						startActivity(browserIntent);
						break;
					}
					case 2: {
						Intent openPlaceDetails = new Intent(this, PlaceDetailsActivity.class);
						openPlaceDetails.putExtra("placeId", banner.getPlaceId());
						// An empty title is passed, since the banner carries no place title.
						openPlaceDetails.putExtra("placeTitle", "");
						startActivity(openPlaceDetails);
						break;
					}
					case 3: {
						Intent openEventDetails = new Intent(this, EventDetailsActivity.class);
						openEventDetails.putExtra("eventId", banner.getEventId());
						openEventDetails.putExtra("eventTitle", "");
						startActivity(openEventDetails);
						break;
					}
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_places, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		// Up closes the screen, but the code still continues to the map check and the super call.
		if (id == android.R.id.home) {
			finish();
		}
		if (id == R.id.action_map) {
			Intent openMap = new Intent(this, MapActivity.class);
			// The ArrayList goes into the intent as a Serializable extra, along with the centre
			// and the current action bar title.
			openMap.putExtra("places", mPlaceList);
			openMap.putExtra("lat", mLat);
			openMap.putExtra("lon", mLon);
			openMap.putExtra("title", getSupportActionBar().getTitle());
			startActivity(openMap);

		}
		return super.onOptionsItemSelected(item);
	}

	class LoadPlacesTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... param) {
			ApiClient apiClient = new ApiClient();
			String result = null;
			try {
				// param[0] is the category id and param[1] the city id, both as strings.
				result = apiClient.getPlaces(param[0], param[1]);

				// The geocoder may go to the network, so it runs here rather than on the main
				// thread.
				final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(PlacesActivity.this);

				Geocoder geocoder = new Geocoder(PlacesActivity.this);
				try {
					// At most one address is looked up for the saved city name. No match leaves
					// mLat and mLon unchanged. An IOException is caught here on its own, so the
					// places result is still returned.
					List<Address> addressList = geocoder.getFromLocationName(sharedPreferences.getString("cityName", ""), 1);
					if (addressList != null && addressList.size() > 0) {
						mLat = addressList.get(0).getLatitude();
						mLon = addressList.get(0).getLongitude();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				// A failure in getPlaces leaves result null. A non-IO failure in the geocoding
				// still returns the places already fetched.
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String json) {
			super.onPostExecute(json);

			if (json != null) {
				try {
					// The response is a top-level array of place objects.
					JSONArray jArray = new JSONArray(json);
					mPlaceList = new ArrayList<Place>();
					for (int i = 0; i < jArray.length(); i++) {
						JSONObject jObj = jArray.getJSONObject(i);
						Place place = new Place();
						// Any missing JSON field is simply left unset on the Place; coordinates
						// then stay 0.
						if (jObj.has("lat")) {
							place.setLat(jObj.getDouble("lat"));
						}
						if (jObj.has("lon")) {
							place.setLon(jObj.getDouble("lon"));
						}
						if (jObj.has("id")) {
							place.setId(jObj.getInt("id"));
						}
						if (jObj.has("title")) {
							place.setTitle(jObj.getString("title"));
						}
						if (jObj.has("img")) {
							place.setImage(jObj.getString("img"));
						}
						if (jObj.has("objType")) {
							place.setObjType(jObj.getString("objType"));
						}
						if (jObj.has("address")) {
							place.setAddress(jObj.getString("address"));
						}
						mPlaceList.add(place);
					}
					// Each load gets a new adapter. An empty array gives an empty list, so the
					// ListView shows tvEmptyView.
					placesAdapter = new PlacesAdapter(PlacesActivity.this, mPlaceList);
					lvPlaces.setAdapter(placesAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
