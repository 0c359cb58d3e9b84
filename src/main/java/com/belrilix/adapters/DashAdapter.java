/*
 * Shows DashItem cards in a RecyclerView using dash_item_model rows. Holder caches the title,
 * subtitle, extra and icon views, and it forwards taps with the adapter position to the listener
 * set through setClickListener. onBindViewHolder fills those views from the list item at that
 * position. Each bind hides the extra line when the item's extra text is empty, so a card without
 * one takes no space for it.
 */
package com.belrilix.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrilix.R;
import com.belrilix.interfaces.ItemClickListener;
import com.belrilix.models.DashItem;

import java.util.ArrayList;

/**
 * Home screen cards: icon, title, subtitle and, when there is one, the extra line.
 */
public class DashAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Kept by reference; changes made by the caller need a notify call on this adapter before they
     * show.
     */
    private ArrayList<DashItem> dashItems;

    /**
     * Null until setClickListener runs, and taps do nothing while it is null.
     */
    private ItemClickListener clickListener;

    public DashAdapter(Context context, ArrayList<DashItem> dashItems) {
        this.context = context;
        this.dashItems = dashItems;
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return dashItems.size();
    }

    public class Holder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView title;
        TextView subtitle;
        TextView extra;
        ImageView icon;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            subtitle = itemView.findViewById(R.id.subtitle);
            extra = itemView.findViewById(R.id.extra);
            icon = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is -1 (NO_POSITION) if the row is tapped while it is being removed or
            // before a pending data change is laid out.
            if (clickListener != null) clickListener.onClick(v, getAdapterPosition());
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.dash_item_model, parent, false);
        return new DashAdapter.Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder, final int position) {
        final Holder holder = (Holder) viewholder;
        DashItem item = dashItems.get(position);

        holder.title.setText(item.getTitle());
        holder.subtitle.setText(item.getSubtitle());
        // getIcon is a drawable resource id, set directly as the image.
        holder.icon.setImageResource(item.getIcon());
        // only the theme of the month carries an extra line (its scripture)
        holder.extra.setText(item.getExtra());
        // GONE removes the line from layout, unlike INVISIBLE. The visibility is set on every bind
        // because a recycled holder may still carry the state of a card that had an extra line.
        // TextUtils.isEmpty treats null as empty, so a null extra also hides the line.
        holder.extra.setVisibility(TextUtils.isEmpty(item.getExtra()) ? View.GONE : View.VISIBLE);
    }
}
