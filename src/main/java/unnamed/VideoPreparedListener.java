/*
 * MediaPlayer prepared listener for the camera screen's tip video that turns on looping, gives the
 * player to the SubtitleView and loads the activity's tutorial subtitle resource.
 */
package unnamed;

import android.media.MediaPlayer;
import android.widget.VideoView;

import co.lorderix.lorderix.activity.imagecapture.CameraActivity;
import co.lorderix.lorderix.utility.SubtitleView;

// Starts the tip video's subtitles in time with the player and loops the video.
public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public CameraActivity activity;
    public VideoView videoView;
    public SubtitleView subtitleView;

    public VideoPreparedListener(CameraActivity activity, VideoView videoView, SubtitleView subtitleView) {
        this.activity = activity;
        this.videoView = videoView;
        this.subtitleView = subtitleView;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setLooping(true);
        // setPlayer must come before setSubSource, since setSubSource starts the poll loop, which
        // stops at once when no player is set.
        subtitleView.setPlayer(mp);
        subtitleView.setSubSource(activity.tutorialRawRes);
    }
}
