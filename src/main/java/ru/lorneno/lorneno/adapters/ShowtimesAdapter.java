/*
 * Builds rows for a list of Showtime items, showing place name, price, time and room. The title,
 * price and time are coloured by whether the showtime has already passed. To decide this, the text
 * from getShowtime() is parsed with the pattern "dd.MM.yyyy HH:mm" in the device's default time
 * zone and compared with the current clock on each getView call.
 */
package ru.lorneno.lorneno.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.models.Showtime;

public class ShowtimesAdapter extends ArrayAdapter<Showtime>{
    private final Context context;
    private final List<Showtime> showtimeList;

    private static String BASE_URL_FOR_IMAGE = "http://media.example/";

    public ShowtimesAdapter(Context context, List<Showtime> showtimeList) {
        super(context, R.layout.row_showtimes_list, showtimeList);
        this.context = context;
        this.showtimeList = showtimeList;
    }

    @Override
    public int getCount() {
        // The count comes from the constructor's list, which getItem also indexes through the
        // superclass.
        return showtimeList.size();
    }

    Showtime getShowtime(int position){
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View showtimeView = inflater.inflate(R.layout.row_showtimes_list, parent, false);

        Showtime showtime = getShowtime(position);

        TextView tvTitle = (TextView) showtimeView.findViewById(R.id.tvTitle);
        TextView tvPrice = (TextView) showtimeView.findViewById(R.id.tvPrice);
        TextView tvTime = (TextView) showtimeView.findViewById(R.id.tvTime);
        TextView tvRoom = (TextView) showtimeView.findViewById(R.id.tvRoom);

        tvTitle.setText(showtime.getPlaceName());
        tvPrice.setText(showtime.getPrice());
        tvTime.setText(showtime.getTime());
        // The room text is never recoloured, so it keeps its layout colour whether or not the
        // showtime has passed.
        tvRoom.setText(showtime.getRoomName());

        try {
            // A new formatter is created on each call, so no formatter state is shared between
            // rows.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm");
            // Text that does not match the pattern throws ParseException, which skips all
            // recolouring below.
            Date showtimeDate = sdf.parse(showtime.getShowtime());
            Date currentDate = new Date();

            // past showtimes are greyed out
            if(showtimeDate.before(currentDate)){
                tvTitle.setTextColor(0xff514e59);
                tvPrice.setTextColor(0xff514e59);
                tvTime.setTextColor(0xff514e59);
            } else {
                tvTitle.setTextColor(Color.WHITE);
                tvPrice.setTextColor(Color.WHITE);
                tvTime.setTextColor(Color.WHITE);
            }

        } catch (ParseException e) {
            // On unparsable input the three views keep whatever colour the inflated layout gives
            // them, and the row is still returned.
            e.printStackTrace();
        }

        return showtimeView;
    }
}
