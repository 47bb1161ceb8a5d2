/*
 * Plays one video URL, which is passed in through the fragment's arguments so that it survives the
 * fragment being recreated. onCreateView gives the URL to a VideoView that has a MediaController,
 * and playback starts from the prepared callback. onDestroyView stops playback when the view goes
 * away.
 */
package unnamed;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import it.obvatia.technews.R;

/**
 * Plays one video URL over the whole fragment, starting as soon as it is ready.
 */
public class VideoFragment extends Fragment {
    private static final String ARG_URL = "url";

    private VideoView videoView;

    /**
     * The URL goes in the arguments Bundle because the platform recreates fragments with the
     * no-argument constructor and restores only their arguments.
     */
    public static VideoFragment newInstance(String url) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        videoView = (VideoView) view.findViewById(R.id.video_view);
        videoView.setMediaController(new MediaController(getActivity()));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Starting here waits until setVideoURI's preparation is done.
                videoView.start();
            }
        });
        videoView.setVideoURI(Uri.parse(getArguments().getString(ARG_URL)));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is thrown away while the fragment may live on, so the VideoView's player is
        // stopped here.
        videoView.stopPlayback();
    }
}
