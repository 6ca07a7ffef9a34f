/*
 * Displays each Event as a row with a rounded remote image and a title. EventsSectionListAdapter
 * uses one instance per section and removes events through it. Each getView call inflates a new
 * row and starts a Picasso load.
 */
package ru.lorneno.lorneno.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.List;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.models.Event;

public class EventsListAdapter extends ArrayAdapter<Event> {
    private final Context context;
    private final List<Event> eventList;
    private static String BASE_URL_FOR_IMAGE = "http://media.example/";

    public EventsListAdapter(Context context, List<Event> objects) {
        super(context, R.layout.row_events_list, objects);
        this.context = context;
        this.eventList = objects;
    }

    @Override
    public int getCount() {
        // Counts the list shared with the ArrayAdapter superclass, so remove() calls made by the
        // section adapter shrink it.
        return eventList.size();
    }

    Event getEvent(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View eventView = inflater.inflate(R.layout.row_events_list, parent, false);
        Event event = getEvent(position);
        ImageView ivEventImage = (ImageView) eventView.findViewById(R.id.ivEventImage);
        TextView tvEventTitle = (TextView)eventView.findViewById(R.id.tvEventTitle);
        String imageUrl = BASE_URL_FOR_IMAGE+event.getImage();
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(1)
                .cornerRadiusDp(30)
                .oval(false)
                .build();
        // The load is asynchronous. fit() defers it until the ImageView has a size, and then the
        // rounded transformation is applied.
        Picasso.with(context).load(imageUrl).fit().transform(transformation).into(ivEventImage);
        tvEventTitle.setText(event.getTitle());
        return eventView;
    }
}
