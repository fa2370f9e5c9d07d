/*
 * Resolves where prayer audio and text files live, measures free space, and loads prayer text.
 * Location code 2 means the external files directory picked by getExternalDir, and other codes
 * mean the app's internal files directory. Text is read from a downloaded file under the internal
 * prayers/text folder when one exists, otherwise from the bundled asset. getPrayerTextUri chooses
 * the source and loadPrayerText reads it.
 */
package app.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

import ru.brarevel.library.database.Prayer;

public class FileManager {

    public static String formatSize(long size) {
        DecimalFormat df;
        // Below 1 GiB (1073741824 bytes), sizes show as whole megabytes, truncated, so 536870912
        // gives 512 MB. Larger sizes show two decimals, so 1610612736 gives 1.50 GB.
        if (size / 1073741824 < 1) {
            return String.format("%d MB", (size / 1048576));
        } else {
            df = new DecimalFormat("0.00 GB");
            return df.format((double) size / 1073741824);
        }
    }

    private static File getExternalDir(Context context) {
        File res = null;
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);

        if (dirs == null) return null;

        for (int i=0; i < dirs.length; i++) {
            // The last non-null directory whose path lacks "emulated" wins, because later matches
            // overwrite res; paths containing "emulated" are never chosen.
            if (dirs[i] != null && !dirs[i].getPath().contains("emulated")) {
                res = dirs[i];
            }
            if (dirs[i] != null)
                Log.d("FileManager", dirs[i].getPath());
        }

        if (res != null) {
            String state = Environment.getExternalStorageState();
            // A match is discarded, giving null, when the primary external storage state is not
            // mounted.
            if (!Environment.MEDIA_MOUNTED.equals(state)) {
                res = null;
            }
        }
        return res;
    }

    /**
     * Returns a path ending in a slash, or null when location 2 has no usable external directory.
     */
    public static String getAudioDirPath(Context context, int location) {
        if (location == 2) {
            File dir = getExternalDir(context);
            if (dir == null) {
                return null;
            } else
                return dir.getPath() + "/prayers/audio/";
        } else
            return context.getFilesDir().getPath() + "/prayers/audio/";
    }

    public static String getAudioFilePath(Context context, Prayer prayer, int location) {
        String dirPath = getAudioDirPath(context, location);
        // Gives <dir><id>.mp3, for example .../prayers/audio/42.mp3 for id 42.
        if (dirPath != null)
            return String.format("%1$s%2$d.mp3", dirPath, prayer.getId());
        else
            return null;
    }

    public static long getFreeSpace(Context context, int location) {
        isInstalledOnExternalStorage(context);
        StatFs statFs = null;
        // A failure to build StatFs, or a missing external directory, reports 0 bytes free.
        switch (location) {
            case 1:
                try {
                    statFs = new StatFs(context.getFilesDir().getAbsolutePath());
                }
                catch (NullPointerException | IllegalArgumentException ex) {
                    return 0;
                }
                break;
            case 2:
                try {
                    File dir = getExternalDir(context);
                    if (dir == null) return 0;
                    statFs = new StatFs(dir.getAbsolutePath());
                }
                catch (NullPointerException | IllegalArgumentException ex) {
                    return 0;
                }
        }
        // The cast to long comes before the multiply, so 1000000 blocks of 4096 bytes gives
        // 4096000000 without int overflow.
        return (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
    }

    public static String getPrayerTextFile(Context context, Prayer prayer) {
        // Only builds the internal path; the file may not exist.
        return new File(context.getFilesDir().getPath() + "/prayers/text/", prayer.getId().toString() + ".html").getAbsolutePath();
    }

    public static String loadPrayerText(Context context, @NonNull Prayer prayer) {
        String textSource = null;
        String prayerText = null;
        try {
            textSource = getPrayerTextUri(context, prayer);
            if (textSource == null) {
                throw new Resources.NotFoundException();
            }
            if (textSource.contains("android_asset")) {
                prayerText = readAssetText(context, textSource.substring(22));
            }
            else {
                Uri u = Uri.parse(textSource);
                File file = new File(u.getPath());
                prayerText = readFileText(file.getAbsolutePath());
            }
            if (prayerText == null) {
                Log.e("FileManager", "Can't load prayer text from path " + textSource);
                // Every failure ends as NotFoundException, which is caught below, so callers get
                // null instead of an exception.
                throw new Resources.NotFoundException();
            }
        } catch (Resources.NotFoundException e) {
            Log.e("FileManager", "No prayer text");
            prayerText = null;
        }
        return prayerText;
    }

    public static String getPrayerTextUri(Context context, Prayer prayer) {
        if (context == null) {
            Log.e("FileManager", "getPrayerTextUri: Context can't be nullable value");
            return null;
        }
        if (prayer == null) {
            Log.e("FileManager", "getPrayerTextUri: Prayer can't be nullable value");
            return null;
        }
        File file = new File(context.getFilesDir().getPath() + "/prayers/text/", prayer.getId().toString() + ".html");
        String resource;
        String prayerName;
        // A downloaded file in internal storage takes precedence over the bundled asset.
        if (file.exists()) {
            resource = "file://" + file.getAbsolutePath();

        }
        else {
            AssetManager am = context.getAssets();
            InputStream is;
            try {
                is = am.open("prayers/text/" + prayer.getId().toString() + ".html");
                prayerName = prayer.getId().toString();
                resource = "file:///android_asset/prayers/text/" + prayerName + ".html";
                is.close();
            } catch (IOException ex) {
                return null;
            }
        }
        return resource;
    }

    public static boolean isInstalledOnExternalStorage(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            ApplicationInfo appInfo = packageInfo.applicationInfo;
            Log.e("FileManager", appInfo.sourceDir);
            // True only when the package carries FLAG_EXTERNAL_STORAGE; a failed package-name
            // lookup gives false.
            return (appInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) ==
                    ApplicationInfo.FLAG_EXTERNAL_STORAGE;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return false;
    }

    private static String readAssetText(Context context, String assetPath) {
        BufferedReader in = null;
        StringBuilder buf = new StringBuilder();
        String str;
        try (InputStream is = context.getAssets().open(assetPath)) {
            in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            // Lines are joined without separators, so line breaks are lost, and any read error
            // returns null.
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
        } catch (IOException e) {
            return null;
        }
        return buf.toString();
    }

    private static String readFileText(String pathToFile) {
        BufferedReader in = null;
        StringBuilder buf = new StringBuilder();
        String str;
        try (FileInputStream is = new FileInputStream(pathToFile)) {
            in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            // Reads the same way as readAssetText, but from a file path.
            while ((str = in.readLine()) != null) {
                buf.append(str);
            }
            in.close();
        } catch (IOException e) {
            return null;
        }
        return buf.toString();
    }
}
