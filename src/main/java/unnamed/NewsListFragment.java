package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import it.obvatia.technews.AltreAppActivity;
import it.obvatia.technews.CreditsActivity;
import it.obvatia.technews.MainActivity;
import it.obvatia.technews.R;
import it.obvatia.technews.SettingsActivity;
import it.obvatia.technews.news.DettaglioNewsActivity;

/**
 * News list of the home screen: the news of the host's selected category (CategoryProvider), or
 * the news matching the search view's submitted query. It also owns the home screen's menu:
 * search, settings, credits and other apps.
 */
public class NewsListFragment extends Fragment {
    private RecyclerView recyclerView;
    private NewsAdapter adapter;
    /** The submitted search; null shows the category's news. */
    private String query;
    /** Counts the loads, so that only the latest one fills the list. */
    private int loadCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news_list, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.news_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new NewsAdapter(getActivity());
        recyclerView.setAdapter(adapter);
        // A reload asked for before the view existed is done now.
        reload();
        return view;
    }

    /**
     * Clears the list and loads it again. Does nothing before the view exists (onCreateView loads
     * then) and shows nothing while the host has no category yet.
     */
    public void reload() {
        if (recyclerView == null)
            return;
        adapter.setItems(new ArrayList<NewsItem>());
        final int load = ++loadCount;
        CommentRenderer category = ((CategoryProvider) getActivity()).getSelectedCategory();
        if (category == null)
            return;
        ApiClient.loadNews(getActivity(), category, query, new FutureCallback<ArrayList<NewsItem>>() {
            @Override
            public void onCompleted(Exception error, ArrayList<NewsItem> result) {
                // A failed load leaves the list empty.
                if (load == loadCount && result != null)
                    adapter.setItems(result);
            }
        });
    }

    /** Lays the rows out again, e.g. after a configuration change. */
    public void refreshLayout() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        ((MainActivity) getActivity()).searchView = searchView;
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String text) {
                query = text;
                reload();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String text) {
                // Clearing or closing the search goes back to the category's news.
                if (text.isEmpty() && query != null) {
                    query = null;
                    reload();
                }
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_settings:
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            case R.id.action_credits:
                startActivity(new Intent(getActivity(), CreditsActivity.class));
                return true;
            case R.id.action_other_apps:
                startActivity(new Intent(getActivity(), AltreAppActivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Loads the image at url into the view; an empty or null URL shows the placeholder (and
     * clears the old image of a recycled row).
     */
    static void loadImage(Context context, String url, ImageView image) {
        if (url == null || url.isEmpty()) {
            Picasso.with(context).cancelRequest(image);
            image.setImageResource(R.drawable.bg_image_placeholder_square);
        } else {
            Picasso.with(context).load(url).placeholder(R.drawable.bg_image_placeholder_square).into(image);
        }
    }

    /**
     * Rows of the list: image and title, the title bold and black while unread and grey once
     * read. A tap marks the news read and opens its detail.
     */
    static class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {
        private final Context context;
        private ArrayList<NewsItem> items = new ArrayList<>();

        NewsAdapter(Context context) {
            this.context = context;
        }

        void setItems(ArrayList<NewsItem> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_news, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            NewsItem news = items.get(position);
            holder.title.setText(news.getTitle());
            boolean read = NewsStatusStore.getStatus(context, news.getId()) == 1;
            holder.title.setTypeface(null, read ? Typeface.NORMAL : Typeface.BOLD);
            holder.title.setTextColor(read ? Color.GRAY : Color.BLACK);
            loadImage(context, news.getImageUrl(), holder.image);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView title;
            final ImageView image;

            ViewHolder(View itemView) {
                super(itemView);
                title = (TextView) itemView.findViewById(R.id.item_news_title);
                image = (ImageView) itemView.findViewById(R.id.item_news_image);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int position = getAdapterPosition();
                        if (position == RecyclerView.NO_POSITION)
                            return;
                        int idNews = items.get(position).getId();
                        NewsStatusStore.setStatus(context, idNews, 1);
                        notifyItemChanged(position);
                        Intent intent = new Intent(context, DettaglioNewsActivity.class);
                        intent.putExtra("idNews", idNews);
                        context.startActivity(intent);
                    }
                });
            }
        }
    }
}
