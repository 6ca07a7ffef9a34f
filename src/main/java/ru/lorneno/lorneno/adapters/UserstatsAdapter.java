/*
 * Builds rows for user statistics from GeneralItem objects. Each row shows a rounded icon that
 * Picasso loads asynchronously from the base URL plus the item's image path. The item's title is
 * shown as the message. Positions map directly onto the constructor's list.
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
import ru.lorneno.lorneno.models.GeneralItem;

public class UserstatsAdapter extends ArrayAdapter<GeneralItem> {
    private final Context context;
    private final List<GeneralItem> list;

    private static String BASE_URL_FOR_IMAGE = "http://media.example/";

    public UserstatsAdapter(Context context, List<GeneralItem> list) {
        super(context, R.layout.row_userstats_list, list);
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        // The count comes from the list given to the constructor, which getItem indexes through
        // the superclass.
        return list.size();
    }

    GeneralItem getGeneralItem(int position){
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.row_userstats_list, parent, false);

        GeneralItem generalItem = getGeneralItem(position);

        ImageView ivIcon = (ImageView) itemView.findViewById(R.id.ivIcon);
        TextView tvMessage = (TextView) itemView.findViewById(R.id.tvMessage);
        TextView tvInfo = (TextView) itemView.findViewById(R.id.tvInfo);

        // Plain concatenation, so an image path "a.png" becomes this base URL followed by "a.png".
        String imageUrl = BASE_URL_FOR_IMAGE + generalItem.getImage();

        // Rebuilt for each row: a white 1 dp border, 30 dp corners and a rectangular shape.
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(1)
                .cornerRadiusDp(30)
                .oval(false)
                .build();

        // fit() sizes the image to the ImageView's bounds after layout, and the row is returned
        // before the download completes.
        Picasso.with(context)
                .load(imageUrl)
                .fit()
                .transform(transformation)
                .into(ivIcon);

        tvMessage.setText(generalItem.getTitle());

        return itemView;
    }
}
