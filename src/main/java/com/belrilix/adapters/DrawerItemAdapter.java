/*
 * Feeds the drawer grid from two parallel arrays: labels read from the drawer_labels string array
 * resource, and icons fixed in code, paired by index. getCount returns the number of icons,
 * getItem returns the label and getItemId returns the position itself. getView reuses convertView
 * when the grid offers one and then sets both the label and the icon for the position.
 */
package com.belrilix.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrilix.R;

/**
 * Cells of the drawer grid. The order must match the drawer switch in MainActivity and
 * TestimonyActivity: downloads, radio, testimonies, bookstore, announcements, privacy policy,
 * explore, online giving.
 */
public class DrawerItemAdapter extends BaseAdapter {
    private Context context;
    /**
     * Loaded once in the constructor; it must hold at least as many entries as icons, because
     * getView and getItem index it by positions up to icons.length - 1.
     */
    private String[] labels;
    /**
     * Index i here pairs with index i of labels, and the length of this array is the cell count.
     */
    private int[] icons = {
            R.drawable.drawer_downloads,
            R.drawable.drawer_radio,
            R.drawable.drawer_testimonies,
            R.drawable.drawer_bookstore,
            R.drawable.drawer_announcements,
            R.drawable.drawer_privacy_policy,
            R.drawable.drawer_explore,
            R.drawable.drawer_online_giving
    };

    public DrawerItemAdapter(Context context) {
        this.context = context;
        this.labels = context.getResources().getStringArray(R.array.drawer_labels);
    }

    @Override
    public int getCount() {
        return icons.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled cell still shows its old label and icon, which the next two lines overwrite.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.drawer_item_model, parent, false);
        }
        ((TextView) view.findViewById(R.id.title)).setText(labels[position]);
        ((ImageView) view.findViewById(R.id.icon)).setImageResource(icons[position]);
        return view;
    }
}
