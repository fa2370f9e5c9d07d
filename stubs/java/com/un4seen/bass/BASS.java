package com.un4seen.bass;

import android.media.MediaPlayer;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A plain stand-in for the native BASS audio engine (com.un4seen.bass, not in any registry); no
 * native library is loaded. It has only the members BassMediaPlayer calls and hands the work to
 * android.media.MediaPlayer: a handle names one MediaPlayer, one byte of position is one
 * millisecond, SYNC_END fires on completion, and a failed call leaves its code for
 * BASS_ErrorGetCode. The stream is opened whole (prepare), so DOWNLOADPROC is never called.
 */
public class BASS {

    public static final int BASS_ERROR_ALREADY = 14;
    public static final int BASS_POS_BYTE = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_STREAM_PRESCAN = 0x20000;
    public static final int BASS_FILEPOS_DOWNLOAD = 1;
    public static final int BASS_FILEPOS_END = 2;
    public static final int BASS_SYNC_END = 2;

    private static final int BASS_ERROR_HANDLE = 5;
    private static final int BASS_ERROR_FILEOPEN = 2;
    private static final int BASS_ERROR_NOPLAY = 24;
    private static final int BASS_ACTIVE_STOPPED = 0;
    private static final int BASS_ACTIVE_PAUSED = 3;

    private static final Map<Integer, MediaPlayer> channels = new ConcurrentHashMap<>();
    private static final Map<Integer, Boolean> paused = new ConcurrentHashMap<>();
    private static boolean initialized;
    private static int lastHandle;
    private static volatile int errorCode;

    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    /**
     * Device, rate and flags are ignored in this stub, which fails only when already initialized,
     * unlike BASS, where the call opens the given output device and can fail for other reasons
     * too.
     */
    public static synchronized boolean BASS_Init(int device, int freq, int flags) {
        if (initialized) {
            errorCode = BASS_ERROR_ALREADY;
            return false;
        }
        initialized = true;
        errorCode = 0;
        return true;
    }

    public static int BASS_ErrorGetCode() {
        return errorCode;
    }

    /**
     * Gives 1 for any file and flags in this stub, unlike BASS, which loads the plugin and returns
     * 0 when it cannot.
     */
    public static int BASS_PluginLoad(String file, int flags) {
        return 1;
    }

    public static double BASS_ChannelBytes2Seconds(int handle, long pos) {
        return channels.containsKey(handle) ? pos / 1000.0 : -1;
    }

    public static long BASS_ChannelSeconds2Bytes(int handle, double pos) {
        return channels.containsKey(handle) ? Math.round(pos * 1000) : -1;
    }

    public static long BASS_ChannelGetPosition(int handle, int mode) {
        MediaPlayer player = channels.get(handle);
        return player != null ? player.getCurrentPosition() : -1;
    }

    public static long BASS_ChannelGetLength(int handle, int mode) {
        MediaPlayer player = channels.get(handle);
        return player != null ? player.getDuration() : -1;
    }

    public static boolean BASS_ChannelSetPosition(int handle, long pos, int mode) {
        MediaPlayer player = channels.get(handle);
        if (player == null) return fail(BASS_ERROR_HANDLE);
        player.seekTo((int) pos);
        return true;
    }

    public static int BASS_ChannelIsActive(int handle) {
        MediaPlayer player = channels.get(handle);
        if (player == null) return BASS_ACTIVE_STOPPED;
        if (player.isPlaying()) return BASS_ACTIVE_PLAYING;
        return Boolean.TRUE.equals(paused.get(handle)) ? BASS_ACTIVE_PAUSED : BASS_ACTIVE_STOPPED;
    }

    public static int BASS_StreamCreateFile(String file, long offset, long length, int flags) {
        return open(file);
    }

    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
        return open(url);
    }

    /** The stream is held whole, so every mode reads its length: the download is never short. */
    public static long BASS_StreamGetFilePosition(int handle, int mode) {
        MediaPlayer player = channels.get(handle);
        return player != null ? player.getDuration() : -1;
    }

    /**
     * The type and param are ignored in this stub: the sync fires on completion only, a new one
     * replaces the last, and the channel handle is returned. BASS instead keeps several syncs per
     * channel and returns a sync handle of its own.
     */
    public static int BASS_ChannelSetSync(final int handle, int type, long param, final SYNCPROC proc, final Object user) {
        MediaPlayer player = channels.get(handle);
        if (player == null) {
            errorCode = BASS_ERROR_HANDLE;
            return 0;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                paused.remove(handle);
                proc.SYNCPROC(handle, handle, 0, user);
            }
        });
        return handle;
    }

    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        MediaPlayer player = channels.get(handle);
        if (player == null) return fail(BASS_ERROR_HANDLE);
        if (restart) player.seekTo(0);
        player.start();
        paused.remove(handle);
        return true;
    }

    public static boolean BASS_ChannelPause(int handle) {
        MediaPlayer player = channels.get(handle);
        if (player == null) return fail(BASS_ERROR_HANDLE);
        if (!player.isPlaying()) return fail(BASS_ERROR_NOPLAY);
        player.pause();
        paused.put(handle, true);
        return true;
    }

    public static boolean BASS_ChannelStop(int handle) {
        MediaPlayer player = channels.get(handle);
        if (player == null) return fail(BASS_ERROR_HANDLE);
        player.stop();
        paused.remove(handle);
        return true;
    }

    public static boolean BASS_StreamFree(int handle) {
        MediaPlayer player = channels.remove(handle);
        if (player == null) return fail(BASS_ERROR_HANDLE);
        paused.remove(handle);
        player.release();
        return true;
    }

    /** Opens and prepares a player for a path or URL (blocking); 0 and BASS_ERROR_FILEOPEN on failure. */
    private static int open(String source) {
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(source);
            player.prepare();
        } catch (Exception e) {
            player.release();
            errorCode = BASS_ERROR_FILEOPEN;
            return 0;
        }
        int handle;
        synchronized (BASS.class) {
            handle = ++lastHandle;
        }
        channels.put(handle, player);
        errorCode = 0;
        return handle;
    }

    private static boolean fail(int code) {
        errorCode = code;
        return false;
    }
}
