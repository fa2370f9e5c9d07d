package app.util;

import android.view.View;

/**
 * A message on the default EventBus: a code saying what happened, its data and, for popups, the
 * view that was pressed.
 */
public class BusEvent {

    public final int code;
    public final Object data;
    public final View view;

    public BusEvent(int code, Object data) {
        this(code, data, null);
    }

    public BusEvent(int code, Object data, View view) {
        this.code = code;
        this.data = data;
        this.view = view;
    }
}
