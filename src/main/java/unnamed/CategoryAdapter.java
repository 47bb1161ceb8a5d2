/*
 * Keeps its own ordered list of categories, and the view holders read from that list. addCategory
 * and addItems change the list and tell the RecyclerView exactly which rows were inserted, so it
 * binds only those rows. A tap finds the row's category from the holder's current adapter
 * position.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import it.obvatia.technews.R;

/**
 * Rows of the category drawer, one name each. A tap passes the category and its position
 * (Integer) to the listener.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    private final Context context;
    private final ItemSelectionListener listener;
    private final ArrayList<CommentRenderer> categories = new ArrayList<>();

    public CategoryAdapter(Context context, ItemSelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /** Appends one category. */
    public void addCategory(CommentRenderer category) {
        categories.add(category);
        // After the append, size minus 1 is the new row's index. For example, 3 categories become
        // 4 and row 3 is announced.
        notifyItemInserted(categories.size() - 1);
    }

    /** Inserts the categories starting at position. */
    public void addItems(ArrayList<CommentRenderer> items, int position) {
        // A position equal to the size appends; a negative position or one past the size makes
        // addAll throw. Inserting 2 items at 1 into 3 makes rows 1 and 2 new and shifts the old
        // rows 1 and 2 to rows 3 and 4.
        categories.addAll(position, items);
        notifyItemRangeInserted(position, items.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(categories.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.item_category_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time rather than bind time, so a row shifted by
                    // a later insert reports its current index. NO_POSITION, for a holder whose
                    // position is not yet known, means the tap is ignored.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemSelected(categories.get(position), position);
                    }
                }
            });
        }
    }
}
