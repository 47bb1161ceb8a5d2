package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import it.obvatia.technews.R;

/**
 * Comments list of one news item: a row per comment, and a native ad row for each null entry.
 * getItemCount counts these rows only (0 when there are none), as CommentiActivity reads it for
 * its empty view and its comment count; the header (the news title) is drawn above the first row.
 */
public class CommentsAdapter extends RecyclerView.Adapter<CommentsAdapter.ViewHolder> {
    private static final int TYPE_COMMENT = 0;
    private static final int TYPE_AD = 1;

    private final Context context;
    private final NativeAdsManager adsManager;
    private final int adCount;
    private final ArrayList<Comment> comments = new ArrayList<>();
    /** The ad of each ad row, by position; missing when the manager had none. */
    private final SparseArray<NativeAd> ads = new SparseArray<>();
    private CommentRenderer header;
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());

    /**
     * adCount is how many ads the manager was asked for; ad rows beyond it stay empty. adInterval
     * is the spacing the caller used to place the null entries.
     */
    public CommentsAdapter(Context context, NativeAdsManager adsManager, int adCount, int adInterval) {
        this.context = context;
        this.adsManager = adsManager;
        this.adCount = adCount;
    }

    public void setHeader(CommentRenderer header) {
        this.header = header;
    }

    public void clear() {
        comments.clear();
        ads.clear();
    }

    /**
     * Adds a comment row, or an ad row for null, which takes the manager's next ad.
     */
    public void addComment(Comment comment) {
        comments.add(comment);
        if (comment == null && adsManager != null && ads.size() < adCount) {
            NativeAd ad = adsManager.nextNativeAd();
            if (ad != null) {
                ads.put(comments.size() - 1, ad);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return comments.get(position) == null ? TYPE_AD : TYPE_COMMENT;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        boolean ad = viewType == TYPE_AD;
        View view = LayoutInflater.from(context).inflate(ad ? R.layout.item_comment_ad : R.layout.item_comment, parent, false);
        return new ViewHolder(view, ad);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if (position == 0 && header != null) {
            holder.header.setText(header.getName());
            holder.header.setVisibility(View.VISIBLE);
        } else {
            holder.header.setVisibility(View.GONE);
        }
        Comment comment = comments.get(position);
        if (comment != null) {
            holder.first.setText(comment.getAuthor());
            holder.second.setText(comment.getText());
            holder.third.setText(dateFormat.format(new Date(comment.getDateMillis())));
        } else {
            NativeAd ad = ads.get(position);
            holder.content.setVisibility(ad != null ? View.VISIBLE : View.GONE);
            if (ad != null) {
                holder.first.setText(ad.getAdvertiserName());
                holder.second.setText(ad.getAdBodyText());
                holder.third.setText(ad.getAdCallToAction());
            }
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    /**
     * Holds the header and the three texts of a row: author, text and date for a comment;
     * advertiser, body and call to action for an ad, whose content is null for a comment.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView header;
        final View content;
        final TextView first;
        final TextView second;
        final TextView third;

        ViewHolder(View itemView, boolean ad) {
            super(itemView);
            header = (TextView) itemView.findViewById(R.id.comment_header);
            content = itemView.findViewById(R.id.comment_ad_content);
            first = (TextView) itemView.findViewById(ad ? R.id.comment_ad_advertiser : R.id.comment_author);
            second = (TextView) itemView.findViewById(ad ? R.id.comment_ad_body : R.id.comment_text);
            third = (TextView) itemView.findViewById(ad ? R.id.comment_ad_action : R.id.comment_date);
        }
    }
}
