/*
 * Starts the local API server and the app, waits for the main grid to fill, then prints the
 * toolbar title, the tab names with the selected one in brackets, and each grid cell's title,
 * before tearing both down.
 */
package ru.calrerel.library;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ru.calrerel.allinone.R;

/**
 * Not a test: starts the app on its host, Robolectric, against the API server stand-in, and prints
 * what the first screen shows. Run it with {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        HttpServer server = TestApp.startServer();
        ActivityController<AppActivity> app = TestApp.start();
        RecyclerView grid = app.get().findViewById(R.id.recyclerView);
        // At most 300 rounds of 10 ms, about 3 s; each round runs the main looper's due tasks, so
        // results posted from background work can reach the grid.
        for (int i = 0; i < 300 && grid.getChildCount() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        StringBuilder screen = new StringBuilder("\n" + app.get().getToolbar().getTitle() + "\n");
        TabLayout tabs = app.get().findViewById(R.id.main_tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            screen.append(i == tabs.getSelectedTabPosition() ? "[" + tabs.getTabAt(i).getText() + "] " : tabs.getTabAt(i).getText() + " ");
        }
        screen.append('\n');
        for (int i = 0; i < grid.getChildCount(); i++) {
            screen.append("  ").append(((TextView) grid.getChildAt(i).findViewById(R.id.tvTitle)).getText()).append('\n');
        }
        System.out.println(screen);
        app.destroy();
        server.stop(0);
    }
}
