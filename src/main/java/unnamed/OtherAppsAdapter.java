/*
 * The adapter owns its AppInfo list, and callers change it only through clear and addItems. Each
 * of these tells the RecyclerView what changed, so the rows stay in step with the list. Rows get
 * their images through NewsListFragment.loadImage, so an app without an image URL shows the
 * placeholder.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import it.obvatia.technews.R;

/**
 * Rows of the other apps list: image and name. A tap passes the AppInfo to the listener.
 */
public class OtherAppsAdapter extends RecyclerView.Adapter<OtherAppsAdapter.ViewHolder> {
    private final Context context;
    private final ItemSelectionListener listener;
    private final ArrayList<AppInfo> apps = new ArrayList<>();

    public OtherAppsAdapter(Context context, ItemSelectionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged rebinds every row instead of animating removals. It is the simplest
     * notice that is still correct once the list is empty.
     */
    public void clear() {
        apps.clear();
        notifyDataSetChanged();
    }

    /** Inserts the apps starting at position. */
    public void addItems(ArrayList<AppInfo> items, int position) {
        // ArrayList.addAll throws IndexOutOfBoundsException when position is below 0 or above the
        // current size. For example, with 3 apps, position 3 appends and position 4 fails.
        apps.addAll(position, items);
        // The notice covers exactly the inserted rows, from position to position plus items.size()
        // minus 1.
        notifyItemRangeInserted(position, items.size());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_other_app, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AppInfo app = apps.get(position);
        holder.name.setText(app.getName());
        NewsListFragment.loadImage(context, app.getImageUrl(), holder.image);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.other_app_name);
            image = (ImageView) itemView.findViewById(R.id.other_app_image);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is NO_POSITION while a data change is waiting for layout, for
                    // example right after clear. A tap at that moment is dropped instead of
                    // reading a stale index.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        listener.onItemSelected(apps.get(position));
                    }
                }
            });
        }
    }
}
