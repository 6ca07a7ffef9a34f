/*
 * Binds PhotoReports entries to list rows that show a rounded, white-bordered cover image, a title
 * and a place name. Each call inflates a row from row_photo_reports_list and builds the image
 * address from the fixed host prefix and the entry's image path. Picasso then loads the image into
 * the row asynchronously.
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
import ru.lorneno.lorneno.models.PhotoReports;

public class PhotoReportsAdapter extends ArrayAdapter<PhotoReports> {
    private final Context context;
    private final List<PhotoReports> photoReportsList;
    /**
     * Image paths are appended to this prefix as they are, with no separator added.
     */
    private static String BASE_URL_FOR_IMAGE = "http://media-host.example/";

    public PhotoReportsAdapter(Context context, List<PhotoReports> photoReportsList) {
        super(context, R.layout.row_photo_reports_list, photoReportsList);
        this.context = context;
        this.photoReportsList = photoReportsList;
    }

    /**
     * Reads the same list that was given to the super constructor, so additions or removals
     * through the adapter show up in this count.
     */
    @Override
    public int getCount() {
        return photoReportsList.size();
    }

    PhotoReports getPhotoReports(int position) {

        return getItem(position);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View photoReportsView = inflater.inflate(R.layout.row_photo_reports_list, parent, false);
        PhotoReports photoReports = getPhotoReports(position);

        ImageView ivReportImage = (ImageView) photoReportsView.findViewById(R.id.ivReportImage);
        TextView tvReportTitle = (TextView) photoReportsView.findViewById(R.id.tvReportTitle);
        TextView tvPlaceName = (TextView) photoReportsView.findViewById(R.id.tvPlaceName);

        String imageUrl = BASE_URL_FOR_IMAGE + photoReports.getImage();
        // Corners of 30 dp with a 1 dp white border; oval(false) keeps a rounded rectangle instead
        // of an ellipse.
        Transformation transformation = new RoundedTransformationBuilder()
                .borderColor(Color.WHITE)
                .borderWidthDp(1)
                .cornerRadiusDp(30)
                .oval(false)
                .build();

        // fit() makes Picasso wait until the ImageView has been measured and then scale the image
        // to its bounds, so the view must get its size from the layout.
        Picasso
                .with(context)
                .load(imageUrl)
                .fit()
                .transform(transformation)
                .into(ivReportImage);

        tvReportTitle.setText(photoReports.getTitle());
        tvPlaceName.setText(photoReports.getPlaceName());

        return photoReportsView;
    }
}
