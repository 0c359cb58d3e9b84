/*
 * Binds a list of Announcement objects to RecyclerView rows inflated from announcement_item_model.
 * onCreateViewHolder inflates a row and wraps it in Holder, which looks up the three text views
 * once. onBindViewHolder then fills those views from the item at the position, taking the date
 * through getFormattedDate. A tap on a row reaches the listener given to setClickListener, if one
 * is set, together with the row's adapter position.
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
import com.belrilix.models.Announcement;

import java.util.ArrayList;

/**
 * Announcements list: date, title and the start of the description.
 */
public class AnnouncementAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference, not copied, so after changing this list the caller must notify the
     * adapter for getItemCount and binding to see the change.
     */
    private ArrayList<Announcement> announcements;

    /**
     * Null until setClickListener runs; taps are ignored while it is null.
     */
    private ItemClickListener clickListener;

    public AnnouncementAdapter(Context context, ArrayList<Announcement> announcements) {
        this.context = context;
        this.announcements = announcements;
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return announcements.size();
    }

    public class Holder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView date;
        TextView title;
        TextView description;

        Holder(View itemView) {
            super(itemView);
            date = itemView.findViewById(R.id.date);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.description);
            // The holder handles its own row's taps, so one listener object serves the row for as
            // long as the holder is reused.
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is RecyclerView.NO_POSITION (-1) while the row is being removed
            // or the data has changed before the next layout, so the listener can receive -1.
            if (clickListener != null) clickListener.onClick(v, getAdapterPosition());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the layout's own width and height params apply.
        View view = LayoutInflater.from(context).inflate(
                R.layout.announcement_item_model, parent, false);
        return new AnnouncementAdapter.Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder, final int position) {
        // The cast holds because onCreateViewHolder creates only Holder instances.
        final Holder holder = (Holder) viewholder;
        Announcement item = announcements.get(position);
        holder.date.setText(item.getFormattedDate());
        holder.title.setText(item.getTitle());
        holder.description.setText(item.getDescription());
    }
}
