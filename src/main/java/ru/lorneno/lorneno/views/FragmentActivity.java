/*
 * Hosts the photo reports fragment for one place or event. The action bar shows an Up arrow and
 * takes its title from the "title" extra. The intent's ids are handed on to the fragment as
 * arguments. Any menu item closes the screen.
 */
package ru.lorneno.lorneno.views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.fragments.PhotoReportsFragment;

/**
 * Shows the photo reports of one place or event (extras placeId or eventId, -1 when absent).
 */
public class FragmentActivity extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the old fragment with its arguments, and replacing it would throw away its
        // state.
        if (savedInstanceState == null) {
            Fragment fragment = new PhotoReportsFragment();
            Bundle args = new Bundle();
            // Both ids are always put, and the one missing from the intent arrives as -1. For
            // example, a launch with only eventId 4 gives placeId -1 and eventId 4.
            args.putInt("placeId", getIntent().getIntExtra("placeId", -1));
            args.putInt("eventId", getIntent().getIntExtra("eventId", -1));
            fragment.setArguments(args);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, Up included, closes the screen.
        finish();
        // finish() has already run, so the super call only supplies the return value.
        return super.onOptionsItemSelected(item);
    }
}
