/*
 * Runs as a thread body that opens an HTTP stream asking for ICY metadata, then reads metaInt
 * audio bytes and one length-prefixed metadata block in turn until stopped or the stream ends.
 * Audio bytes go to an optional recording output that another thread swaps in under the object
 * lock, and a write error latches recordFailed until the next swap. Each metadata block is
 * searched for a title, which reaches the listener only when it differs from the last one; parse
 * turns such a title into a TrackInfo.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * Reads a live stream with ICY metadata on its own thread: reports each new StreamTitle and
 * copies the audio bytes (never the metadata) into the recording output while one is set.
 */
public class NowPlayingInfo implements Runnable {

    public static class TrackInfo {
        public String title, artist, imageUrl;
    }

    private final String url;
    private final Consumer<String> titleListener;
    /**
     * Volatile so stop() from another thread is seen by the loop; it is only checked between
     * reads, so a blocked read can still take up to the 15 s read timeout.
     */
    private volatile boolean stopped;
    private OutputStream recordOut;
    private boolean recordFailed;

    NowPlayingInfo(String url, Consumer<String> titleListener) {
        this.url = url;
        this.titleListener = titleListener;
    }

    /** "artist - title" becomes artist and title; without the separator it is all title. */
    static TrackInfo parse(String streamTitle, String imageUrl) {
        TrackInfo info = new TrackInfo();
        String text = streamTitle.trim();
        int index = text.indexOf(" - ");
        // index > 0 means a separator at the very start is not split. For example, "Bob - Song"
        // gives artist "Bob" and title "Song", while "Song" gives artist null and title "Song".
        info.artist = index > 0 ? text.substring(0, index).trim() : null;
        info.title = index > 0 ? text.substring(index + 3).trim() : text;
        info.imageUrl = imageUrl;
        return info;
    }

    static String parseStreamTitle(String block) {
        int start = block.indexOf("StreamTitle='");
        // 13 is the length of "StreamTitle='", and the end search starts after it. For example,
        // "StreamTitle='A - B';StreamUrl='';" yields "A - B"; a missing start or end marker gives
        // null.
        int end = start < 0 ? -1 : block.indexOf("';", start + 13);
        return end < 0 ? null : block.substring(start + 13, end);
    }

    void stop() {
        stopped = true;
    }

    /** Sets the recording output and returns the previous one, or null. */
    synchronized OutputStream swapRecordOutput(OutputStream out) {
        OutputStream old = recordOut;
        recordOut = out;
        // Clearing the flag lets a new output start writing even after the previous one failed.
        recordFailed = false;
        return old;
    }

    synchronized boolean hasRecordFailed() {
        return recordFailed;
    }

    private synchronized void record(byte[] buffer, int count) {
        // Shares the lock with swapRecordOutput, so a write never runs while the output is being
        // replaced; after the first IOException bytes are dropped until the next swap.
        if (recordOut != null && !recordFailed) {
            try {
                recordOut.write(buffer, 0, count);
            } catch (IOException e) {
                recordFailed = true;
            }
        }
    }

    @Override
    public void run() {
        HttpURLConnection connection = null;
        String lastTitle = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("Icy-MetaData", "1");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            DataInputStream in = new DataInputStream(connection.getInputStream());
            // icy-metaint is the number of audio bytes between metadata blocks; a missing header
            // gives 0, which makes the loop read plain audio and never parse metadata.
            int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
            byte[] buffer = new byte[8192];
            int left = metaInt;
            while (!stopped) {
                // Each read is capped at left so no read crosses into a metadata block. With
                // metaInt 16000 and full reads, the reads are 8192 then 7808 bytes before the
                // block.
                int count = in.read(buffer, 0, metaInt > 0 ? Math.min(buffer.length, left) : buffer.length);
                if (count < 0) {
                    break;
                }
                record(buffer, count);
                if (metaInt > 0 && (left -= count) == 0) {
                    left = metaInt;
                    // The length byte counts 16-byte units, so 2 means 32 bytes follow and 0 means
                    // an empty block with no title.
                    byte[] meta = new byte[in.readUnsignedByte() * 16];
                    in.readFully(meta);
                    String title = parseStreamTitle(new String(meta, StandardCharsets.UTF_8));
                    // Checking stopped again keeps a title read during the last block from
                    // reaching the listener after stop().
                    if (title != null && !title.equals(lastTitle) && !stopped) {
                        lastTitle = title;
                        titleListener.accept(title);
                    }
                }
            }
        } catch (IOException | RuntimeException e) {
            // the stream ended or could not be opened; the player reports its own errors
        } finally {
            if (connection != null) {
                // Runs on every exit path, including a failed open where connection is still set.
                connection.disconnect();
            }
        }
    }
}
