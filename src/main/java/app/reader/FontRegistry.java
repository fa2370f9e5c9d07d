/*
 * Keeps a list of font entries, each pairing a numeric id and display name with an asset path
 * under fonts/, and looks one up by id; the constructor preloads ids 1 to 3. An entry turns its
 * path into a Typeface loaded from the app's assets.
 */
package app.reader;

import android.content.Context;
import android.graphics.Typeface;

import java.util.ArrayList;
import java.util.List;

public class FontRegistry {

    private List<FontEntry> fonts = new ArrayList<>();

    public FontRegistry() {
        addFont(1, "Open Sans", "OpenSans_Regular.ttf");
        addFont(2, "Roboto", "Roboto_Regular.ttf");
        addFont(3, "Tinos", "Tinos_Regular.ttf");
    }

    public void addFont(Integer index, String name, String fontPath) {
        this.fonts.add(new FontEntry(index, name, fontPath));
    }

    public FontEntry findFont(int index) {
        for (int i = 0; i < fonts.size(); ++i) {
            // Integer.equals boxes the int and compares values; when ids repeat the earliest added
            // entry wins, and null comes back when none match.
            if (FontEntry.idOf(fonts.get(i)).equals(index)) {
                return fonts.get(i);
            }
        }

        return null;
    }

    public List<FontEntry> getFonts() {
        return fonts;
    }

    public static class FontEntry {
        private String assetPath;
        private String name;
        private Integer id;

        public FontEntry(Integer index, String name, String assetPath) {
            this.id = index;
            this.name = name;
            // The prefix is stored with the path, so getAssetPath yields fonts/Roboto_Regular.ttf
            // for id 2.
            this.assetPath = "fonts/" + assetPath;
        }

        static Integer idOf(FontEntry fontEntry) { return fontEntry.id; }

        public String getAssetPath() {
            return assetPath;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public Typeface loadTypeface(Context context) {
            return Typeface.createFromAsset(context.getAssets(), assetPath);
        }

        @Override
        public boolean equals(final Object other) {
            FontEntry fontEntry = (FontEntry) other;
            return fontEntry.id == id;
        }
    }

}
