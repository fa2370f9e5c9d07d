package app.reader;

import android.content.Context;

import java.util.Locale;

import ru.calrerel.library.wrappers.AppPreferences;

/**
 * The body font size is passed to format as a Float, whose %s always uses a dot as the decimal
 * separator. A preference of 100 gives 100 / 100 + 0.7 = 1.7em, and 30 gives 1.0em.
 */
public class HtmlStyle {

    // Format arguments: font asset path, text color, highlighted text color, body font size.
    private static final String CSS_TEMPLATE =
        "html { font-size: 22px; }\n" +
        "@font-face {\n" +
        "    font-family: PrayerFont;\n" +
        "    src: url(\"file:///android_asset/%1$s\")\n" +
        "}\n" +
        "h1 { font-family: PrayerFont; margin: 0.5em 0 0.5em 0; font-size: 1.5em; font-weight: bold; text-align: center; letter-spacing: -0.02em; color: %2$s; }\n" +
        "h1 i { font-family: PrayerFont; display: inline; }\n" +
        "h2 { font-family: PrayerFont;  margin: 1.5em 0 1em 0; font-size: 0.9em; font-style: italic; font-weight: bold; text-align: center; color: %2$s; }\n" +
        "p, div { font-family: PrayerFont; margin: 0 0 1em 0; font-size: 1em; text-indent: 1em; line-height: 1.6em; color: %2$s; }\n" +
        "div { font-family: PrayerFont; color: #666666; }\n" +
        "span { font-family: PrayerFont; color: #666666; }\n" +
        "p i, div i { font-family: PrayerFont; display: inline; margin: 0; font-size: 0.9em; }\n" +
        "i { font-family: PrayerFont; display: block; margin: 0 0 1em 0; font-size: 0.8em; color: #666666; }\n" +
        "sup, sub { font-family: PrayerFont; line-height: 1em; font-size: 0.6em; color: %2$s;}\n" +
        "sup a { font-family: PrayerFont; color: red; }\n" +
        "div p, div p i { font-family: PrayerFont; color: #666666; }\n" +
        "a { font-family: PrayerFont; color: %2$s; text-decoration: none; cursor: pointer; }\n" +
        "a.select { font-family: PrayerFont;  }\n" +
        "a.select.find { font-family: PrayerFont; color: %3$s; background: #FFE338; }\n" +
        "a.select.current { font-family: PrayerFont; color: %3$s; background: #FFE338; }\n" +
        "\n" +
        "selection { font-family: PrayerFont; color: %3$s; background: #FFE338; }\n" +
        "\n" +
        "::-moz-selection { /* Code for Firefox */\n" +
        "  font-family: PrayerFont; color: %3$s; background: yellow;\n" +
        "}\n" +
        "\n" +
        "::selection {\n" +
        "    font-family: PrayerFont; color: %3$s; background: yellow;\n" +
        "}\n" +
        "body {\n" +
        "    font-family: PrayerFont;\n" +
        "    font-size: %4$sem;\n" +
        "    margin-bottom: 19px;\n" +
        "    margin-top: 19px;\n" +
        "    margin-left: 19px;\n" +
        "    margin-right: 19px;\n" +
        "}\n";

    /**
     * Builds the reader stylesheet from the font, size and theme in effect at call time.
     */
    public static String buildCss(Context context) {

        FontRegistry fontRegistry = new FontRegistry();
        FontRegistry.FontEntry fontEntry = fontRegistry.findFont(AppPreferences.getPrayerFontType());

        // An unregistered font id leaves the path empty rather than null, so formatting still
        // succeeds.
        String fontAssetPath = "";
        if (fontEntry != null) {
            fontAssetPath = fontEntry.getAssetPath();
        }

        String foregroundColor = !ThemeUtils.isNightMode(context) ? "#000000" : "#FFFFFF";
        String highlightColor = !ThemeUtils.isNightMode(context) ? "#000000" : "#000000";

        // Arguments are positional (%1$s to %4$s), so each can repeat in the template. Any literal
        // percent sign added to the template must be written as %%.
        return String.format(Locale.getDefault(), CSS_TEMPLATE, fontAssetPath, foregroundColor, highlightColor,
                AppPreferences.getPrayerTextFontSize() / 100.0F + 0.7F);
    }
}
