package ru.lorneno.lorneno.views;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Marker;

import java.util.ArrayList;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.models.Place;

/**
 * Map of the places listed in PlacesActivity, one marker per place. It is centred on the lat/lon
 * extras, or on the stored city coordinates when the city name could not be geocoded (0, 0).
 */
public class MapActivity extends ActionBarActivity {

    private MapView mapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getCharSequenceExtra("title"));

        double lat = getIntent().getDoubleExtra("lat", 0);
        double lon = getIntent().getDoubleExtra("lon", 0);
        if (lat == 0 && lon == 0) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            lat = Double.parseDouble(sharedPreferences.getString("cityLat", "0"));
            lon = Double.parseDouble(sharedPreferences.getString("cityLon", "0"));
        }

        mapView = (MapView) findViewById(R.id.map);
        mapView.setMultiTouchControls(true);
        mapView.getController().setZoom(12.0);
        mapView.getController().setCenter(new GeoPoint(lat, lon));

        // null when the map is opened before the places have loaded
        ArrayList<Place> places = (ArrayList<Place>) getIntent().getSerializableExtra("places");
        if (places != null) {
            for (Place place : places) {
                Marker marker = new Marker(mapView);
                marker.setPosition(new GeoPoint(place.getLat(), place.getLon()));
                marker.setTitle(place.getTitle());
                marker.setSnippet(place.getAddress());
                mapView.getOverlays().add(marker);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, Up included, closes the screen.
        finish();
        return super.onOptionsItemSelected(item);
    }
}
