/*
 * Binds Notification items to notification_item_model rows in a RecyclerView. Holder finds the
 * title and date views once and forwards a row tap with its adapter position to the listener set
 * through setClickListener. onBindViewHolder copies the title and date of the item at that
 * position into the row.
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
import com.belrilix.models.Notification;

import java.util.ArrayList;

/**
 * Notifications list: title and date.
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Shared with the caller by reference; after it changes, the adapter must be notified.
     */
    private ArrayList<Notification> notifications;

    /**
     * Optional; null means rows ignore taps.
     */
    private ItemClickListener clickListener;

    public NotificationAdapter(Context context, ArrayList<Notification> notifications) {
        this.context = context;
        this.notifications = notifications;
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public class Holder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView title;
        TextView date;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            date = itemView.findViewById(R.id.date);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position passed on is -1 (NO_POSITION) when the row is tapped during removal or
            // before a data change is laid out.
            if (clickListener != null) clickListener.onClick(v, getAdapterPosition());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.notification_item_model, parent, false);
        return new NotificationAdapter.Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder, final int position) {
        final Holder holder = (Holder) viewholder;
        Notification item = notifications.get(position);
        holder.title.setText(item.getTitle());
        // The date is shown exactly as stored, with no reformatting, unlike Announcement's
        // formatted date.
        holder.date.setText(item.getDate());
    }
}
