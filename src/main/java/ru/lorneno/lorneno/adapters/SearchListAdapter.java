/*
 * Builds one list row per Search result. Each row shows a rounded image that Picasso fetches from
 * a fixed base URL plus the item's image path, then the title, then the place with an icon picked
 * by object type. getCount reads the list given to the constructor, and getSearch reads the
 * superclass's items, so rows and positions both come from that list.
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
import ru.lorneno.lorneno.models.Search;

public class SearchListAdapter extends ArrayAdapter<Search> {
    private final Context context;
    private final List<Search> searchList;

    /**
     * Joined in front of each item's image path by plain concatenation, so a path "a.jpg" loads
     * this prefix followed by "a.jpg", with no separator added.
     */
    private static String BASE_URL_FOR_IMAGE = "http://media.example/";

    public SearchListAdapter(Context context, List<Search> searchList) {
        // The layout passed here is not the one getView inflates; because getView is overridden,
        // rows always use row_search_list.
        super(context, R.layout.row_popular_list, searchList);
        this.context = context;
        this.searchList = searchList;
    }

    @Override
    public int getCount() {
        return searchList.size();
    }

    Search getSearch(int position){
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View searchView = inflater.inflate(R.layout.row_search_list, parent, false);

        Search search = getSearch(position);

        ImageView ivImage = (ImageView) searchView.findViewById(R.id.ivImage);
        TextView tvTitle = (TextView) searchView.findViewById(R.id.tvTitle);
        TextView tvPlace = (TextView) searchView.findViewById(R.id.tvPlace);

        String imageUrl = BASE_URL_FOR_IMAGE + search.getImage();

        // Built anew for every row: a white 1 dp border, 30 dp corners and a rectangular rather
        // than oval shape.
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(1)
                .cornerRadiusDp(30)
                .oval(false)
                .build();

        // fit() scales the image to the ImageView's laid-out bounds, and the load runs
        // asynchronously, so the row is returned before the image arrives.
        Picasso.with(context)
                .load(imageUrl)
                .fit()
                .transform(transformation)
                .into(ivImage);

        tvTitle.setText(search.getTitle());
        // The leading space separates the place text from the icon drawn to its left below.
        tvPlace.setText(" " + search.getPlace());

        // Only the exact string "event" selects the address icon; every other object type gets the
        // place icon.
        if(search.getObjType().equals("event")){
            tvPlace.setCompoundDrawablesWithIntrinsicBounds(R.drawable.address, 0, 0, 0);
        } else {
            tvPlace.setCompoundDrawablesWithIntrinsicBounds(R.drawable.place, 0, 0, 0);
        }

        return searchView;
    }
}
