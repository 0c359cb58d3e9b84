/*
 * Shows a list of Explore categories in a RecyclerView. Each row shows the category name, an icon
 * drawable looked up from that name, and a background tinted from the category's color string. A
 * click on a row is passed to the optional ItemClickListener along with the row's adapter
 * position. The adapter keeps the list it was given and does not copy it.
 */
package com.belrilix.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.belrilix.R;
import com.belrilix.interfaces.ItemClickListener;
import com.belrilix.models.Explore;

import java.util.ArrayList;

public class ExploreCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private LayoutInflater layoutinflater;
    private ArrayList<Explore> exploreItems;

    /**
     * Stays null until setClickListener is called, and row clicks are ignored while it is null.
     */
    private ItemClickListener clickListener;

    public ExploreCategoryAdapter(Context context, ArrayList<Explore> exploreItems) {
        this.context = context;
        this.layoutinflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.exploreItems = exploreItems;

    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }


    @Override
    public int getItemCount() {
        return exploreItems.size();
    }

    /**
     * Holds the row's views and registers itself as the click listener for the whole row.
     */
    public class Holder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView title;
        ImageView icon;
        RelativeLayout background;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            icon = itemView.findViewById(R.id.icon);
            background = itemView.findViewById(R.id.background);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being
            // removed, and that value is passed on unchanged.
            if (clickListener != null) clickListener.onClick(v, getAdapterPosition());
        }


    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the returned view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.explore_category_model, parent, false);
        return new ExploreCategoryAdapter.Holder(view);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder,
                                 final int position) {

        // The cast holds because onCreateViewHolder only ever creates Holder.
        final Holder holder = (Holder) viewholder;


        String name = exploreItems.get(position).getName();
        holder.title.setText(name);
        // icon drawable is named after the category, e.g. "ic_shopping"
        int resourceId = context.getResources().getIdentifier("ic_" + name.replace(" ", "").toLowerCase(),
                "drawable", "com.belrilix");

        // getIdentifier returns 0 when no drawable has the name. For example, "Real Estate" looks
        // up "ic_realestate" and, if that is missing, falls back to ic_office.
        resourceId = (resourceId != 0) ? resourceId : R.drawable.ic_office;

        // "white" in any letter case is drawn as grey #B0B0B0 instead of a white tile. Any other
        // value goes to Color.parseColor, which throws IllegalArgumentException on strings it
        // can't parse.
        if (exploreItems.get(position).getColor().equalsIgnoreCase("white")) {
            setBackground(holder.background, "#B0B0B0");
        } else {
            setBackground(holder.background, exploreItems.get(position).getColor());

        }

        holder.icon.setImageResource(resourceId);


    }

    public void setBackground(RelativeLayout view, String colorCode) {
        int color = Color.parseColor(colorCode);
        // mutate() keeps the tint from reaching other views that share the same drawable state.
        // The view must already have a background, and a drawable that isn't a shape, gradient or
        // color drawable is left untinted.
        Drawable background = view.getBackground().mutate();
        if (background instanceof ShapeDrawable) {
            ((ShapeDrawable) background).getPaint().setColor(color);
        } else if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).setColor(color);
        }
    }


    @Override
    public long getItemId(int position) {
        return position;
    }


}
