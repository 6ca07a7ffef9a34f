/*
 * Binds Popular entries to rows that show a rounded image and a title. PopularSectionListAdapter
 * keeps one instance per section and calls its getCount, getItem, getView and remove, so positions
 * here are always local to one section.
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
import ru.lorneno.lorneno.models.Popular;

public class PopularListAdapter extends ArrayAdapter<Popular> {
    private final Context context;
    /**
     * The same list object the ArrayAdapter holds, so a remove() made by the section adapter also
     * shrinks the count reported here.
     */
    private final List<Popular> popularList;
    private static String BASE_URL_FOR_IMAGE = "http://media-host.example/";

    public PopularListAdapter(Context context, List<Popular> popularList) {
        super(context, R.layout.row_popular_list, popularList);
        this.context = context;
        this.popularList = popularList;
    }

    @Override
    public int getCount() {
        return popularList.size();
    }

    Popular getPopular(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popularView = inflater.inflate(R.layout.row_popular_list, parent, false);
        Popular popular = getPopular(position);

        ImageView ivPopularImage = (ImageView) popularView.findViewById(R.id.ivPopularImage);
        TextView tvPopularTitle = (TextView) popularView.findViewById(R.id.tvPopularTitle);

        // The image path is appended to the host prefix as it is.
        String imageUrl = BASE_URL_FOR_IMAGE + popular.getImage();
        // 30 dp corners with a 1 dp white border; oval(false) keeps the rectangle shape.
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(1)
                .cornerRadiusDp(30)
                .oval(false)
                .build();

        // fit() waits for the ImageView to be measured, then scales the image to its bounds.
        Picasso
                .with(context)
                .load(imageUrl)
                .fit()
                .transform(transformation)
                .into(ivPopularImage);

        tvPopularTitle.setText(popular.getTitle());

        return popularView;
    }
}
