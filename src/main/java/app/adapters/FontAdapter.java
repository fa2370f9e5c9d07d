/*
 * Lists FontRegistry's fonts for a spinner, replacing the default toString text of both the closed
 * row and each drop-down row with the font's name.
 */
package app.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.reader.FontRegistry;

/**
 * The fonts of FontRegistry for the settings' font spinner; each row shows the font's name.
 */
public class FontAdapter extends ArrayAdapter<FontRegistry.FontEntry> {

    public FontAdapter(Context context, int layout) {
        // A new FontRegistry supplies the list each time an adapter is created.
        super(context, layout, new FontRegistry().getFonts());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout's root view must be a TextView for this cast to succeed.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getDropDownView(position, convertView, parent);
        view.setText(getItem(position).getName());
        return view;
    }
}
