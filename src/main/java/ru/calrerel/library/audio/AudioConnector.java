/*
 * Delays work that needs the audio service until the service is bound. Callers use whenConnected,
 * addListener or removeListener: if the service is already known the action runs at once,
 * otherwise it is queued. An instance's bind starts the service and binds with auto-create. When
 * the connection arrives, the service is stored, the queue runs in insertion order and is then
 * emptied. On disconnect the stored service is cleared, so later calls are queued again until the
 * next connection.
 */
package ru.calrerel.library.audio;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The service and callback queue are static, so any instance's connection fills what the static
 * methods read. Each instance binds and unbinds its own connection.
 */
public class AudioConnector {

    private static List<ConnectionCallback> pendingCallbacks = new ArrayList<>();

    static List<ConnectionCallback> getPendingCallbacks() {
        return pendingCallbacks;
    }

    public interface ConnectionCallback {

        void run();
    }

    private boolean bound;

    private static AudioService service;

    /**
     * Runs the callback on the caller's thread when the service is known. Otherwise the callback
     * runs later, from onServiceConnected.
     */
    public static void whenConnected(final ConnectionCallback callback) {
        if (getService() != null) {
            callback.run();
        } else {
            pendingCallbacks.add(callback);
        }
    }


    public static void addListener(final AudioService.PlaybackListener listener) {
        if (getService() == null) {
            // The listener is captured and registered when the queue drains. By then getService()
            // is non-null, because setService runs before the drain.
            pendingCallbacks.add(new ConnectionCallback() {
                @Override
                public void run() {
                    getService().addListener(listener);
                }
            });
        } else {
            getService().addListener(listener);
        }
    }

    public static void removeListener(final AudioService.PlaybackListener listener) {
        if (getService() == null) {
            pendingCallbacks.add(new ConnectionCallback() {
                @Override
                public void run() {
                    getService().removeListener(listener);
                }
            });
        } else {
            getService().removeListener(listener);
        }
    }

    public static AudioService getService() {
        return service;
    }

    /**
     * ArrayList.remove drops the first equal entry only. It has no effect once the queue has been
     * drained, or for a callback that already ran directly.
     */
    public static void cancelCallback(ConnectionCallback callback) {
        pendingCallbacks.remove(callback);
    }

    static void setService(AudioService audioService) {
        service = audioService;
    }

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            // The service is stored before the queue runs, so queued callbacks that call
            // getService() see the bound instance.
            setService(((AudioService.LocalBinder) binder).getService());

            Log.i("AudioConnector", "Audio service connected");

            for (int i = 0; i < getPendingCallbacks().size(); i++) {
                getPendingCallbacks().get(i).run();
            }
            // Cleared only after every callback has run, so each queued action runs once per
            // connection.
            getPendingCallbacks().clear();
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.i("AudioConnector", "Audio service disconnected");
            setService(null);
        }
    };

    public void bind(Context context) {
        Log.d("AudioConnector", "Start binding audio service");

        // Starting the service as well as binding keeps it running after unbind, until something
        // stops it.
        context.startService(new Intent(context, AudioService.class));
        context.bindService(new Intent(context, AudioService.class), connection,
                Context.BIND_AUTO_CREATE);
        bound = true;
    }

    public void unbind(Activity activity) {
        Log.d("AudioConnector", "Unbind audio service");
        // The flag keeps a second unbind, or an unbind on an instance that never bound, from
        // calling unbindService.
        if (bound) {
            activity.unbindService(connection);
            bound = false;
        }
    }

}
