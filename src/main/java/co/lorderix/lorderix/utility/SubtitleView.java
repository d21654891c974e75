/*
 * Parses SRT cues from a raw resource into parallel lists of [start, end] millisecond pairs and
 * texts, then polls the MediaPlayer every 100 ms on the view's thread to show the cue covering the
 * current position. setPlayer must come before setSubSource, because the poll loop started there
 * stops at once when no player is set. The loop also ends when the player throws
 * IllegalStateException or the view leaves the window.
 */
package co.lorderix.lorderix.utility;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the tutorial subtitles (SRT text of a raw resource) in time with the tips video's player.
 */
public class SubtitleView extends TextView implements Runnable {
    /**
     * Matches a timing line such as "00:01:02,500 --> 00:01:05,000"; groups 1 to 4 give the start
     * and groups 5 to 8 the end.
     */
    public static final Pattern TIMING = Pattern.compile("(\\d+):(\\d+):(\\d+),(\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+),(\\d+)");

    public MediaPlayer player;
    /**
     * Entry i of timings and entry i of texts belong to the same cue; setSubSource grows both
     * together.
     */
    public List<long[]> timings = new ArrayList<>();
    public List<String> texts = new ArrayList<>();

    public SubtitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlayer(MediaPlayer player) {
        this.player = player;
    }

    public void setSubSource(int rawResId) {
        timings.clear();
        texts.clear();
        try (InputStream in = getResources().openRawResource(rawResId)) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            // Non-null only while the text lines of a cue are being read; a blank line ends the
            // cue, and cue index lines that follow it are skipped.
            StringBuilder text = null;
            while ((line = reader.readLine()) != null) {
                Matcher m = TIMING.matcher(line);
                if (m.find()) {
                    timings.add(new long[]{millis(m, 1), millis(m, 5)});
                    text = new StringBuilder();
                    // A placeholder is added at once, so a cue with no text lines still keeps
                    // texts aligned with timings.
                    texts.add("");
                } else if (text != null && !line.trim().isEmpty()) {
                    // Multi-line cue text is joined with newlines, e.g. "Hold" and "still" become
                    // "Hold\nstill"; the last entry is rewritten after each line.
                    text.append(text.length() > 0 ? "\n" : "").append(line.trim());
                    texts.set(texts.size() - 1, text.toString());
                } else {
                    text = null;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Removing before posting keeps a second setSubSource call from running two poll loops at
        // once.
        removeCallbacks(this);
        post(this);
    }

    private static long millis(Matcher m, int group) {
        // Example: 00:01:02,500 gives 0*3600000 + 1*60000 + 2*1000 + 500 = 62500 ms.
        return Long.parseLong(m.group(group)) * 3600000 + Long.parseLong(m.group(group + 1)) * 60000
                + Long.parseLong(m.group(group + 2)) * 1000 + Long.parseLong(m.group(group + 3));
    }

    /**
     * The cue shown at the given position of the video, or "".
     */
    public String textAt(long position) {
        for (int i = 0; i < timings.size(); i++) {
            // Bounds are inclusive and cues are scanned in file order, so where cues overlap the
            // earliest one is shown.
            if (position >= timings.get(i)[0] && position <= timings.get(i)[1]) {
                return texts.get(i);
            }
        }
        return "";
    }

    @Override
    public void run() {
        if (player == null) {
            return;
        }
        try {
            setText(textAt(player.getCurrentPosition()));
        } catch (IllegalStateException e) {
            return;
        }
        postDelayed(this, 100);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending tick so no update runs after the view has left the window.
        removeCallbacks(this);
    }
}
