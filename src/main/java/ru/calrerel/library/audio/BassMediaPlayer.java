/*
 * Wraps the BASS audio library to play one stream at a time, from a local file or from a URL. The
 * stream handle field is the only playback state: zero means nothing is open. Each query or
 * control method checks the handle and returns -1.0, returns false or does nothing when it is
 * zero. Opening a file or URL first stops and frees the current stream, then registers an end
 * sync. That sync's callback posts to a Handler, so the EndListener runs on the thread that
 * created the player. URL streams also report through the download callback, which signals the
 * ErrorListener when a download ends before the stream's end.
 */
package ru.calrerel.library.audio;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.un4seen.bass.BASS;

import java.io.IOException;
import java.nio.ByteBuffer;

import app.util.AppUtils;

public class BassMediaPlayer {

    /**
     * The value given to ErrorListener when a URL download stops early. openUrl passes raw BASS
     * error codes to the same listener.
     */
    public static int ERROR_DOWNLOAD = 1;
    private ErrorListener errorListener;
    private Context context;
    private int streamHandle;
    private EndListener endListener;
    /**
     * A null buffer marks the end of the download. If the download position is still before the
     * end, the download is treated as failed.
     */
    private BASS.DOWNLOADPROC downloadProc = new BASS.DOWNLOADPROC() {
        @Override
        public void DOWNLOADPROC(ByteBuffer buffer, int length, Object user) {
            if (buffer == null) {
                if (BASS.BASS_StreamGetFilePosition(streamHandle, BASS.BASS_FILEPOS_DOWNLOAD) <
                        BASS.BASS_StreamGetFilePosition(streamHandle, BASS.BASS_FILEPOS_END)) {
                    if (errorListener != null) {
                        errorListener.onError(ERROR_DOWNLOAD);
                    }
                    Log.e("BassMediaPlayer", "Error download audio stream");
                } else {
                    Log.d("BassMediaPlayer", "Download audio stream complete");
                }
            }
        }
    };
    private BASS.SYNCPROC syncProc = new BASS.SYNCPROC() {
        @Override
        public void SYNCPROC(int handle, int channel, int data, Object user) {
            if ((Integer) user == 0) {
                BASS.BASS_ChannelPause(handle);
            }
        }
    };
    /**
     * Bound to the Looper of the thread that constructs the player, so construction must happen on
     * a thread that has one.
     */
    private Handler handler = new Handler();

    public BassMediaPlayer(Context context) {
        this.context = context;

        // Tries three setups in order: the default device at 44100 Hz with no flags, then 44100 Hz
        // with flag 0x4000, then 48000 Hz with that flag. The block below runs only if all three
        // fail.
        if (!BASS.BASS_Init(-1, 44100, 0)
                && !BASS.BASS_Init(-1, 44100, 0x4000)
                && !BASS.BASS_Init(-1, 48000, 0x4000)) {
            // An already initialized engine is not an error
            if (BASS.BASS_ErrorGetCode() != BASS.BASS_ERROR_ALREADY) {
                throw (new ExceptionInInitializerError("Can't initialize audio engine with errorCode: " +
                        BASS.BASS_ErrorGetCode()));
            }
            // Returning here skips loading the plugin below for this instance.
            return;
        }

        // Loads the BASS SSL add-on so that https URLs can be opened.
        BASS.BASS_PluginLoad("libbass_ssl.so", 0);
    }

    /**
     * Converts the byte position to seconds. The result is -1.0 when no stream is open.
     */
    public double getPosition() {
        if (streamHandle != 0)
            return BASS.BASS_ChannelBytes2Seconds(streamHandle,
                    BASS.BASS_ChannelGetPosition(streamHandle, BASS.BASS_POS_BYTE));
        else
            return -1.0;
    }

    public double getDuration() {
        if (streamHandle != 0)
            return BASS.BASS_ChannelBytes2Seconds(streamHandle,
                    BASS.BASS_ChannelGetLength(streamHandle, BASS.BASS_POS_BYTE));
        else
            return -1.0;
    }

    public boolean isPlaying() {
        return streamHandle != 0 && BASS.BASS_ChannelIsActive(streamHandle) == BASS.BASS_ACTIVE_PLAYING;
    }

    public int openFile(String path) throws IOException {
        stop();

        // Prescan reads the whole file for an exact length and exact seeking. If that fails, the
        // file is opened again without it.
        streamHandle = BASS.BASS_StreamCreateFile(path, 0, 0, BASS.BASS_STREAM_PRESCAN);
        if (streamHandle == 0) {
            streamHandle = BASS.BASS_StreamCreateFile(path, 0, 0, 0);
        }
        if (streamHandle == 0) {
            throw new IOException("Error open file: " + path);
        }
        // The end sync fires on a BASS thread. Posting to the Handler moves the listener call onto
        // the creating thread, and a null listener is ignored there.
        BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_END, 0, new BASS.SYNCPROC() {
            @Override
            public void SYNCPROC(int handle, int channel, int data, Object user) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {

                        if (endListener != null) {
                            endListener.onEnd();
                        }
                    }
                });
            }
        }, null);
        return streamHandle;
    }

    public int openUrl(String url) throws IOException {
        stop();
        AppUtils.isNetworkAvailable(context);
        streamHandle = BASS.BASS_StreamCreateURL(url, 0, 0x800000, downloadProc, null);
        // The error code is read straight after the call, before another BASS call can replace it.
        // On failure the listener gets the code and the caller also gets an IOException.
        final int errorCode = BASS.BASS_ErrorGetCode();
        if (streamHandle == 0) {
            if (errorListener != null)
                errorListener.onError(errorCode);
            throw new IOException("Error open url: " + url);
        }
        BASS.BASS_ChannelSetSync(streamHandle, BASS.BASS_SYNC_END, 0, new BASS.SYNCPROC() {
            @Override
            public void SYNCPROC(int handle, int channel, int data, Object user) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (endListener != null) {
                            endListener.onEnd();
                        }
                    }
                });
            }
        }, null);
        return streamHandle;
    }

    public void pause() {
        if (streamHandle != 0)
            BASS.BASS_ChannelPause(streamHandle);
    }

    public void play() {
        if (streamHandle != 0)
            BASS.BASS_ChannelPlay(streamHandle, false);
    }

    public void stop() {
        if (streamHandle != 0) {
            BASS.BASS_ChannelStop(streamHandle);
            BASS.BASS_StreamFree(streamHandle);
            // Zeroing the handle makes later calls no-ops until another stream is opened.
            streamHandle = 0;
        }
    }

    /**
     * Frees a handle supplied by the caller. Unlike stop, it leaves the current streamHandle field
     * unchanged.
     */
    public void freeStream(int streamHandle){
        if (streamHandle != 0) {
            BASS.BASS_ChannelStop(streamHandle);
            BASS.BASS_StreamFree(streamHandle);
        }
    }

    public boolean seekSeconds(double seconds) {
        if (streamHandle != 0) {

            // The byte offset depends on the stream format. For example, 16-bit stereo at 44100 Hz
            // gives 1.5 seconds × 44100 × 4 bytes = 264600 bytes.
            long pos = BASS.BASS_ChannelSeconds2Bytes(streamHandle, seconds);

            boolean result = BASS.BASS_ChannelSetPosition(streamHandle, pos,
                    BASS.BASS_POS_BYTE);

            if (!result)
                Log.e("BassMediaPlayer", "Can't seek to position " + Long.toString(pos)
                        + ". Audio may not yet loaded ");

            // The result is false when BASS rejects the position, for example on a URL stream
            // whose data at that point has not arrived yet.
            return result;
        } else {
            return false;
        }
    }

    public void setEndListener(EndListener listener) {
        endListener = listener;
    }

    public void setErrorListener(ErrorListener listener) {
        errorListener = listener;
    }

    /**
     * Stops and frees the current stream only. BASS itself stays initialized.
     */
    public void release() {
        stop();
    }

    public interface EndListener {

        void onEnd();
    }

    public interface ErrorListener {

        void onError(int errorCode);
    }
}
