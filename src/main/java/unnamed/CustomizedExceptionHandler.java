package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import ru.calrerel.library.MediatekaApplication;

/**
 * Writes the stack trace of an uncaught exception into a file in the given folder under the app's
 * files folder, then hands the crash on to the default handler that was set before this one.
 */
public class CustomizedExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final String dir;
    private final Thread.UncaughtExceptionHandler previousHandler;

    public CustomizedExceptionHandler(String dir) {
        this.dir = dir;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        File folder = new File(MediatekaApplication.getInstance().getFilesDir(), dir);
        folder.mkdirs();
        try (PrintWriter writer = new PrintWriter(new File(folder, System.currentTimeMillis() + ".stacktrace"))) {
            throwable.printStackTrace(writer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (previousHandler != null) previousHandler.uncaughtException(thread, throwable);
    }
}
