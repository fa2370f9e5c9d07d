/*
 * Adapter entry that shows one library's signature and its description, shortened by
 * DescriptionHolder. The shortened or expanded text that DescriptionHolder reports back through
 * setSpannable is kept in builder, with the full description in cachedText, so rebinding reuses
 * them instead of measuring again. Two items are equal when their libraries have equal ids.
 */
package library;

import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.List;

import app.adapter.AdapterBase;
import ru.brarevel.library.database.Library;
import ru.calrerel.allinone.R;
import app.selection.BaseSelectionAdapter;

public class LibraryDescriptionItem extends BaseSelectionAdapter<DescriptionHolder> {

    private LayoutInflater inflater;

    private Library library;
    private SpannableStringBuilder builder;
    private CharSequence cachedText;

    public LibraryDescriptionItem(final Library library) {
        this.library = library;
    }

    @Override
    public void bindViewHolder(AdapterBase adapter, DescriptionHolder holder, int position, List payloads) {
        // Clearing the tag first makes ellipsizeWithLink store this library's description rather
        // than text left by a previously bound item.
        holder.description.setTag(null);
        String text = library.getDescription();

        holder.signature.setText(library.getSignature());
        if (this.builder != null) {
            // Restoring the tag lets a tap on the marker still find the full description.
            holder.description.setText(this.builder);
            holder.description.setTag(this.cachedText);
        } else {

            holder.description.setText(text);

            holder.ellipsizeWithLink(holder.description, 3, "ещё", true, this);
            // ellipsizeWithLink sets the tag before deferring, so it already holds the full
            // description here even though shortening happens after layout.
            this.cachedText = (CharSequence) holder.description.getTag();
        }
    }

    @Override
    public DescriptionHolder createViewHolder(AdapterBase adapter, LayoutInflater inflater, ViewGroup viewGroup) {
        // The inflater is created once from the first parent's context and reused for later
        // holders.
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(viewGroup.getContext());
        }

        return new DescriptionHolder(this.inflater.inflate(getLayoutRes(), viewGroup, false));
    }

    @Override
    public int getLayoutRes() {
        return R.layout.library_description;
    }

    public void setSpannable(final SpannableStringBuilder builder) {
        this.builder = builder;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        } else if (obj instanceof LibraryDescriptionItem) {
            LibraryDescriptionItem item = (LibraryDescriptionItem) obj;

            return this.library.getId().equals(item.library.getId());
        }

        return false;
    }

}
