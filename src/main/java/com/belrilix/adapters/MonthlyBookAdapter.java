/*
 * Lists MonthlyBook entries in a RecyclerView using book_item_model rows, each showing the book's
 * title and author. onCreateViewHolder inflates a row and wraps it in Holder, which finds the two
 * text views once. onBindViewHolder reads the book at the position and sets both views.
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
import com.belrilix.models.MonthlyBook;

import java.util.ArrayList;

/**
 * Books of the month in the theme popup: title and author. Rows are not tappable.
 */
public class MonthlyBookAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Kept by reference and read on every getItemCount and bind, so edits to this list need a
     * notify call on the adapter.
     */
    private ArrayList<MonthlyBook> books;

    public MonthlyBookAdapter(Context context, ArrayList<MonthlyBook> books) {
        this.context = context;
        this.books = books;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    /**
     * Holds no click handling, unlike the other list holders.
     */
    public class Holder extends RecyclerView.ViewHolder {

        TextView title;
        TextView author;

        Holder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            author = itemView.findViewById(R.id.author);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.book_item_model, parent, false);
        return new MonthlyBookAdapter.Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewholder, final int position) {
        // The cast holds since onCreateViewHolder creates only Holder.
        final Holder holder = (Holder) viewholder;
        holder.title.setText(books.get(position).getTitle());
        holder.author.setText(books.get(position).getAuthor());
    }
}
