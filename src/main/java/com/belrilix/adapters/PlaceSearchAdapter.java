/*
 * Backs a place-search list. The list shows filteredPlaces, while places holds the full input. Its
 * Filter runs performFiltering on a worker thread to prefix-match the query, then runs
 * publishResults on the UI thread to replace filteredPlaces and refresh the list. getCount and
 * getItem read filteredPlaces, which is only assigned in publishResults, so the filter must
 * publish at least once before the adapter is asked for its count.
 */
package com.belrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.belrilix.R;
import com.belrilix.models.ExplorePlace;

import java.util.ArrayList;

public class PlaceSearchAdapter extends ArrayAdapter<ExplorePlace> implements Filterable {

    private Context mContext;
    private ArrayList<ExplorePlace> filteredPlaces;
    private ArrayList<ExplorePlace> places;

    public PlaceSearchAdapter(Context context, int resource, ArrayList<ExplorePlace> objects) {
        super(context, resource, objects);
        this.places = objects;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return filteredPlaces.size();
    }

    @Override
    public ExplorePlace getItem(int index) {
        return filteredPlaces.get(index);
    }

    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        // A recycled row is reused and only its three text views are filled in again.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.explore_item_model, null);
        }

        TextView name = view.findViewById(R.id.name);
        TextView category = view.findViewById(R.id.category);
        TextView distance = view.findViewById(R.id.distance);
        name.setText(getItem(position).getPointOfInterest());
        category.setText(getItem(position).getCategory());
        distance.setText(getItem(position).getDistance());

        return view;
    }


    @NonNull
    @Override
    public Filter getFilter() {
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new Filter.FilterResults();
                final Object lock = new Object();
                if (places == null) {
                    synchronized (lock) {
                        places = new ArrayList<>();
                    }
                }
                // An empty or null query publishes the places list object itself, so
                // filteredPlaces then refers to the full list.
                if (constraint == null || constraint.length() == 0) {
                    synchronized (lock) {
                        filterResults.values = places;
                        filterResults.count = places.size();
                    }
                } else {

                    // The query is lowercased and trimmed once, and each candidate is compared as
                    // a lowercase prefix.
                    String query = constraint.toString().toLowerCase().trim();
                    ArrayList<ExplorePlace> result = new ArrayList<>();

                    // match on the category or on any word of the place name
                    for (ExplorePlace place : places) {
                        // A category match adds the place without checking its name, and the break
                        // below stops after the first matching word, so each place is added at
                        // most once. For example, "cof" matches "Blue Coffee House" through the
                        // word "Coffee".
                        if (place.getCategory().toLowerCase().trim().startsWith(query)) {
                            result.add(place);
                        } else {
                            String[] words = place.getPointOfInterest().split(" ");
                            for (String word : words) {
                                if (word.toLowerCase().trim().startsWith(query)) {
                                    result.add(place);
                                    break;
                                }
                            }
                        }

                    }
                    filterResults.values = result;
                    filterResults.count = result.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // When nothing matches, filteredPlaces becomes a new empty list and the list is
                // invalidated, so the count drops to 0.
                if (results != null && results.count > 0) {
                    filteredPlaces = (ArrayList<ExplorePlace>) results.values;
                    notifyDataSetChanged();
                } else {
                    filteredPlaces = new ArrayList<>();
                    notifyDataSetInvalidated();
                }
            }
        };
    }

}
