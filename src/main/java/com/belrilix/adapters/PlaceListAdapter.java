/*
 * Binds ExplorePlace items to explore_item_model rows in a RecyclerView. Holder caches the name,
 * category and distance views and reports a tap with its adapter position to the listener set
 * through setClickListener. onBindViewHolder fills the three views from the place at that
 * position.
 */
package com.belrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrilix.R;
import com.belrilix.interfaces.ItemClickListener;
import com.belrilix.models.ExplorePlace;

import java.util.ArrayList;

/**
 * Places of one explore category: name, category and distance, as PlaceSearchAdapter shows
 * them.
 */
public class PlaceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference; changes need a notify call on this adapter.
     */
    private ArrayList<ExplorePlace> places;

    /**
     * Null until setClickListener runs; taps are dropped while it is null.
     */
    private ItemClickListener clickListener;

    public PlaceListAdapter(Context context, ArrayList<ExplorePlace> places) {
        this.context = context;
        this.places = places;
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return places.size();
    }

    public class Holder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView name;
        TextView category;
        TextView distance;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            category = itemView.findViewById(R.id.category);
            distance = itemView.findViewById(R.id.distance);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Can pass -1 (NO_POSITION) if the row is tapped while it is being removed or before a
            // data change is laid out.
            if (clickListener != null) clickListener.onClick(v, getAdapterPosition());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.explore_item_model, parent, false);
        return new PlaceListAdapter.Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder, final int position) {
        final Holder holder = (Holder) viewholder;
        ExplorePlace item = places.get(position);
        // The name line shows the place's pointOfInterest value.
        holder.name.setText(item.getPointOfInterest());
        holder.category.setText(item.getCategory());
        // distance is already a string and is shown unchanged, with no unit or formatting added
        // here.
        holder.distance.setText(item.getDistance());
    }
}
