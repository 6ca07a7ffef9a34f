/*
 * Binds Place entries to list rows that show a rounded, white-bordered image and the place title.
 * The image address is the fixed host prefix followed by the place's image path, and Picasso loads
 * it into the row.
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
import ru.lorneno.lorneno.models.Place;

public class PlacesAdapter extends ArrayAdapter<Place> {
    private final Context context;
    private final List<Place> placeList;
    /**
     * Image paths are concatenated onto this prefix as they are, with no separator added.
     */
    private static String BASE_URL_FOR_IMAGE = "http://media-host.example/";

    public PlacesAdapter(Context context, List<Place> placeList) {
        super(context, R.layout.row_places_list, placeList);
        this.context = context;
        this.placeList = placeList;
    }

    /**
     * Reads the list handed to the super constructor, so the count follows changes made through
     * the adapter.
     */
    @Override
    public int getCount() {
        return placeList.size();
    }

    Place getPlace(int position) {

        return getItem(position);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent supplies layout params only; the ListView attaches the returned row itself.
        View placeView = inflater.inflate(R.layout.row_places_list, parent, false);
        Place place = getPlace(position);

        ImageView ivPlaceImage = (ImageView) placeView.findViewById(R.id.ivPlaceImage);
        TextView tvPlaceTitle = (TextView) placeView.findViewById(R.id.tvPlaceTitle);

        String imageUrl = BASE_URL_FOR_IMAGE + place.getImage();
        // Rounded rectangle with 30 dp corners and a 1 dp white border, the same style the photo
        // report, popular, product and publication rows use.
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(1)
                .cornerRadiusDp(30)
                .oval(false)
                .build();

        // fit() defers loading until the ImageView is measured, then scales the image to its
        // bounds.
        Picasso
                .with(context)
                .load(imageUrl)
                .fit()
                .transform(transformation)
                .into(ivPlaceImage);

        tvPlaceTitle.setText(place.getTitle());

        return placeView;
    }
}
