/*
 * Binds Testimony items to testimony_item_model rows in a RecyclerView. Holder caches the title,
 * name and date views and forwards row taps, with the adapter position, to the listener set
 * through setClickListener. onBindViewHolder fills the three views from the testimony at the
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
import com.belrilix.models.Testimony;

import java.util.ArrayList;

/**
 * Testimonies list: title, name and date.
 */
public class TestimonyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Kept by reference, so the caller must notify the adapter after changing it.
     */
    private ArrayList<Testimony> testimonies;

    /**
     * Null until setClickListener runs, and taps are ignored while it is null.
     */
    private ItemClickListener clickListener;

    public TestimonyAdapter(Context context, ArrayList<Testimony> testimonies) {
        this.context = context;
        this.testimonies = testimonies;
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return testimonies.size();
    }

    public class Holder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView title;
        TextView name;
        TextView date;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            name = itemView.findViewById(R.id.name);
            date = itemView.findViewById(R.id.date);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position may be -1 (NO_POSITION) when the row is tapped during removal or before
            // a pending change is laid out.
            if (clickListener != null) clickListener.onClick(v, getAdapterPosition());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.testimony_item_model, parent, false);
        return new TestimonyAdapter.Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder, final int position) {
        // The cast holds because onCreateViewHolder only creates Holder.
        final Holder holder = (Holder) viewholder;
        Testimony item = testimonies.get(position);
        holder.title.setText(item.getTitle());
        holder.name.setText(item.getName());
        // The date string is shown as stored, with no formatting.
        holder.date.setText(item.getDate());
    }
}
