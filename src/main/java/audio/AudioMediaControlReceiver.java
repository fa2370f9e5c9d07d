/*
 * Receives media button broadcasts and only writes a debug log line, starting no playback action.
 */
package audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AudioMediaControlReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("AudioMediaControlReceiver", "Receive button");
    }
}
