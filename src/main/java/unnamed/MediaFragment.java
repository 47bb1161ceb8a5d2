package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import it.obvatia.technews.FullScreenVideo;
import it.obvatia.technews.R;

/**
 * Media box of a video news item in the detail: a play control that opens the video full screen.
 */
public class MediaFragment extends Fragment {
    private static final String ARG_URL = "url";

    /**
     * key is the news item's fragment key, the URL of its video.
     */
    public static MediaFragment newInstance(String key) {
        MediaFragment fragment = new MediaFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, key);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media, container, false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), FullScreenVideo.class);
                intent.putExtra("url", getArguments().getString(ARG_URL));
                startActivity(intent);
            }
        });
        return view;
    }
}
