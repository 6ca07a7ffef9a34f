/*
 * Shows each City's name in a plain text row, inflating a new row for every position.
 */
package ru.lorneno.lorneno.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.lorneno.lorneno.R;
import ru.lorneno.lorneno.models.City;

public class CitiesAdapter extends ArrayAdapter<City> {
    private final Context context;
    private final List<City> cityList;

    public CitiesAdapter(Context context, List<City> objects) {
        super(context, R.layout.row_cities_list, objects);
        this.context = context;
        this.cityList = objects;
    }

    @Override
    public int getCount() {
        // Counts the list passed to the constructor, which is the same list the ArrayAdapter
        // superclass holds.
        return cityList.size();
    }

    City getCity(int position) {
        return getItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot false so that the list view, not the inflater, adds the row
        // to the parent.
        View cityView = inflater.inflate(R.layout.row_cities_list, parent, false);
        City city = getCity(position);
        TextView tvCity = (TextView) cityView.findViewById(R.id.tvCity);
        tvCity.setText(city.getName());
        return cityView;
    }
}
