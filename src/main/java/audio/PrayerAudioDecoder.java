/*
 * Turns a prayer's encrypted audio file into a playable copy in the app cache directory and
 * returns that copy's absolute path. decodeToCache finds the stored file through FileManager using
 * the prayer's download type and checks that it exists. It then streams the file in 1024-byte
 * reads, XORs each byte with the UTF-8 bytes of a fixed key, and writes the result out. Every call
 * writes to the same cache file name, so decoding another prayer overwrites the previous result.
 */
package audio;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.util.FileManager;
import ru.brarevel.library.database.Prayer;

public class PrayerAudioDecoder {

    private Context context;
    private Prayer prayer;

    public PrayerAudioDecoder(Context context, Prayer prayer) {
        this.context = context;
        this.prayer = prayer;
    }

    /**
     * Получаем путь к расшифрованному файлу
     * @return путь к расшифрованному файлу
     */

    public String decodeToCache() throws IOException {

        /**
         * Определяем тип загрузки из базы данных
         */

        Integer downloadType = prayer.getDownloadType();

        // A null download type is reported as an IOException, so callers handle it like any other
        // read failure.
        if (downloadType == null) {
            throw new IOException("Can't determine where location prayer. Please check download type. Download type must be non zero value.");
        }

        String encryptedName = FileManager.getAudioFilePath(context, prayer, downloadType);

        // A null path from FileManager means the download type is not one FileManager can map to a
        // location, so the exception message includes the actual value.
        if (encryptedName == null) {
            throw new IOException("Can't determine where location prayer. Please check download type. Download type must be or FILE_INTERNAL or FILE_SD. Now download Type have " + downloadType.toString() + " value.");
        }

        File encryptedFile = new File(encryptedName);

        if (!encryptedFile.exists()) {
            throw new IOException("File " + encryptedName + " not exists");
        }

        // The output name is fixed, and FileOutputStream truncates any existing file before
        // writing.
        File decoded = new File(context.getCacheDir(), "audio_cache");

        // try-with-resources closes both streams even when a read or write throws.
        try (FileInputStream fis = new FileInputStream(encryptedFile);
             OutputStream fos = new FileOutputStream(decoded)) {

            byte[] buffer = new byte[1024];
            int count;

            String key = "ofyDKYpRE8gtfRR1uaWdjwlA6u0EgITj8PDnENk07bAbKIwPWOEqJowqerKZ5nCdbkaWn0FD1kM3REkVkFAAJiKrOwc08otDfhOrXvSz3A2XWHMKavIitDBXhGkmbRgCvywuz9qzrB0IuvOr46roq2eRKxflck7s30GGLNX6aCJt7gjzXqcLLLwezB8wY3Oa7H8k5EFlTBOqZMquoTTggpk5peE9pee0MDFHQb9CHF2SGQE3SaVpJYok6GDeM3al";
            int keyLength = key.getBytes("UTF-8").length;

            // XOR-расшифровка блоками по ключу
            while ((count = fis.read(buffer)) != -1) {
                // Sizing the array to count means a short final read writes only the bytes
                // actually read.
                byte[] decrypted = new byte[count];
                for (int i = 0; i < count; i++) {
                    // The key index is the position within the current read, not within the file,
                    // so the key restarts for each read; for example, the first byte of the second
                    // 1024-byte read uses key byte 0, not key byte 1024 % keyLength.
                    decrypted[i] = (byte) (buffer[i] ^ key.getBytes("UTF-8")[i % keyLength]);
                }
                fos.write(decrypted, 0, count);
            }

            fos.flush();
        }

        return decoded.getAbsolutePath();

    }



}
