/*
 * Binds a list of Movie objects to rows that show a rounded poster, a title, a genre and a
 * description, and wires three icons in each row. The calendar icon opens ShowtimesActivity with
 * the movie's id and title. The movie icon builds a details dialog through dialogAdditionalDetails
 * and shows it. The trailer icon hands the trailer address to whatever app handles ACTION_VIEW.
 * The width passed to the constructor sizes both poster loads: a third of it in the row and half
 * of it in the dialog.
 */
package ru.lorneno.lorneno.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.makeramen.RoundedTransformationBuilder;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;
import java.util.List;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.models.Movie;
import ru.lorneno.lorneno.views.ShowtimesActivity;

public class MoviesAdapter extends ArrayAdapter<Movie> {
    private final Context context;
    private final List<Movie> movieList;
    /**
     * Poster paths from the model are appended to this prefix as they are, with no separator
     * added.
     */
    private static String BASE_URL_FOR_IMAGE = "http://media-host.example/";
    /**
     * Pixel width supplied by the caller; it is used only divided by 3 and by 2, as target poster
     * widths.
     */
    private int width;
    /**
     * Activity used to start ShowtimesActivity, to build the AlertDialog and to inflate the dialog
     * layout, because AlertDialog.Builder needs an activity context.
     */
    private Activity activity;
    /**
     * Holds the most recently built details dialog; each call of dialogAdditionalDetails replaces
     * it.
     */
    private AlertDialog dlgMovieDetails;

    public MoviesAdapter(Context context, List<Movie> movieList, int width, Activity activity) {
        super(context, R.layout.row_movies_list, movieList);
        this.context = context;
        this.movieList = movieList;
        this.width = width;
        this.activity = activity;
    }

    /**
     * Counts the same list object that was handed to the ArrayAdapter super constructor, so this
     * count and the base adapter's items agree.
     */
    @Override
    public int getCount() {
        return movieList.size();
    }

    Movie getMovie(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing the parent without attaching gives the row the list's layout params and leaves
        // adding the row to the ListView.
        View movieView = inflater.inflate(R.layout.row_movies_list, parent, false);
        // Final so the three click listeners below can capture this row's movie.
        final Movie movie = getMovie(position);

        ImageView ivPosterImage = (ImageView) movieView.findViewById(R.id.ivPosterImage);
        TextView tvMovieTitle = (TextView) movieView.findViewById(R.id.tvMovieTitle);
        TextView tvGenre = (TextView) movieView.findViewById(R.id.tvGenre);
        TextView tvDescription = (TextView) movieView.findViewById(R.id.tvDescription);

        ImageView ivCalendar = (ImageView) movieView.findViewById(R.id.ivCalendar);
        ivCalendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ShowtimesActivity.class);
                // The id is turned into a String by concatenation, so the receiving activity must
                // read this extra as a String.
                intent.putExtra("movie_id", "" + movie.getId());
                intent.putExtra("title", movie.getTitle());
                activity.startActivity(intent);
            }
        });

        ImageView ivMovie = (ImageView) movieView.findViewById(R.id.ivMovie);
        ivMovie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every tap rather than reused.
                dialogAdditionalDetails(movie).show();
            }
        });

        ImageView ivTrailer = (ImageView) movieView.findViewById(R.id.ivTrailer);
        ivTrailer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The parsed trailer address is sent to any app that handles ACTION_VIEW for it;
                // if no app does, startActivity throws ActivityNotFoundException.
                i.setData(Uri.parse(movie.getTrailer()));
                context.startActivity(i);
            }
        });

        String imageUrl = BASE_URL_FOR_IMAGE + movie.getPoster();
        Transformation transformation = new RoundedTransformationBuilder()
                .build();
        // A target height of 0 tells Picasso to keep the aspect ratio, so with a width of 1080 the
        // poster is scaled to 360 pixels wide and proportionally tall.
        Picasso
                .with(context)
                .load(imageUrl)
                .resize(width/3, 0)
                .transform(transformation)
                .into(ivPosterImage);

        tvMovieTitle.setText(movie.getTitle());
        tvGenre.setText(movie.getGenre());
        tvDescription.setText(movie.getDescription());

        return movieView;
    }

    /**
     * Builds, but does not show, a dialog with the poster and seven label-value rows for the
     * movie; the caller is expected to show it.
     */
    private Dialog dialogAdditionalDetails(Movie movie) {
        List<AdditionalInfo> list = new ArrayList<AdditionalInfo>();
        list.add(new AdditionalInfo("Страна", movie.getCountry()));
        list.add(new AdditionalInfo("Жанр", movie.getGenre()));
        list.add(new AdditionalInfo("Режиссер", movie.getDirector()));
        list.add(new AdditionalInfo("В ролях", movie.getCast()));
        list.add(new AdditionalInfo("Рейтинг", movie.getRating()));
        list.add(new AdditionalInfo("Описание", movie.getDescription()));
        list.add(new AdditionalInfo("Продолжительность", movie.getDuration()));

        AlertDialog.Builder adb = new AlertDialog.Builder(activity);

        // The dialog is created before its content exists; setView near the end attaches the
        // inflated layout before the caller shows it.
        dlgMovieDetails = adb.create();
        dlgMovieDetails.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        // Inflated with a null parent because the dialog window, not a view group, will host this
        // layout.
        LinearLayout view = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_movie_details, null);
        ListView listView = (ListView) view.findViewById(R.id.list);
        // Passing tvMessage as the text field id lets the base ArrayAdapter find a TextView inside
        // the two-field row layout.
        ArrayAdapter<AdditionalInfo> adapter = new ArrayAdapter<AdditionalInfo>(activity, R.layout.row_info_list, R.id.tvMessage, list) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                AdditionalInfo additionalInfo = getItem(position);
                // The base class first fills tvMessage with the item's toString; the lines below
                // overwrite it with the label and fill tvInfo with the value.
                View view = super.getView(position, convertView, parent);

                TextView tvTitle = (TextView) view.findViewById(R.id.tvMessage);
                tvTitle.setText(additionalInfo.name);

                TextView tvInfo = (TextView) view.findViewById(R.id.tvInfo);
                tvInfo.setText(additionalInfo.info);

                return view;
            }
        };
        listView.setAdapter(adapter);

        ImageView imageView = (ImageView) view.findViewById(R.id.ivPoster);
        String imageUrl = BASE_URL_FOR_IMAGE + movie.getPoster();

        Transformation transformation = new RoundedTransformationBuilder()
                .build();

        // Half the width is used for the dialog poster, for example 540 pixels for 1080, with the
        // height kept proportional.
        Picasso
                .with(context)
                .load(imageUrl)
                .resize(width / 2, 0)
                .transform(transformation)
                .into(imageView);

        dlgMovieDetails.setView(view);

        return dlgMovieDetails;
    }

    /**
     * Label-value pair shown as one row of the details dialog.
     */
    private class AdditionalInfo {
        public String name;
        public String info;

        public AdditionalInfo() {

        }

        public AdditionalInfo(String name, String info) {
            this.name = name;
            this.info = info;
        }
    }
}
