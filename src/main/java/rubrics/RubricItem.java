package rubrics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;

import java.util.List;

import app.adapter.AdapterBase;
import app.data.DaoHelper;
import app.fragment.FragmentAdapter;
import app.reader.ThemeUtils;
import app.rest.RestClient;
import app.selection.BaseSelectionAdapter;
import app.util.IntDigestKey;
import ru.brarevel.library.database.Library;
import ru.brarevel.library.database.Rubric;
import ru.calrerel.allinone.R;

/**
 * A cell of the rubric grid: cover, title, library count and the highlight mark, in the rubric's
 * own colours.
 */
public class RubricItem extends BaseSelectionAdapter<RubricViewHolder> {

    private LayoutInflater inflater;
    private Rubric rubric;
    private int libraryCount;

    public RubricItem(Rubric rubric) {
        this.rubric = rubric;
        this.libraryCount = DaoHelper.countRaw(Library.class, "WHERE RUBRIC_ID = ? AND NOT T.ID = -1", rubric.getId().toString());
    }

    @Override
    public int getLayoutRes() {
        return R.layout.rubric_item;
    }

    @Override
    public RubricViewHolder createViewHolder(AdapterBase adapter, LayoutInflater inflater, ViewGroup parent) {
        if (this.inflater == null) {
            this.inflater = LayoutInflater.from(parent.getContext());
        }
        return new RubricViewHolder(this.inflater.inflate(getLayoutRes(), parent, false), adapter);
    }

    @Override
    public void bindViewHolder(AdapterBase adapter, RubricViewHolder holder, int position, List payloads) {
        FragmentAdapter fragmentAdapter = (FragmentAdapter) adapter;
        Context context = fragmentAdapter.getFragment().getActivity();
        holder.rubric = this.rubric;

        holder.titleView.setText(this.rubric.getTitle());
        // The last digit selects the numbered string, except in the teens, as for a library's
        // prayer count.
        long n = this.libraryCount % 100 / 10 == 1 ? 0 : this.libraryCount % 10;
        int id = n == 1 ? R.string.rubric_libraries_count1 : n > 1 && n < 5 ? R.string.rubric_libraries_count2 : R.string.rubric_libraries_count3;
        holder.countView.setText(context.getString(id, this.libraryCount));
        holder.highlightedView.setVisibility(Boolean.TRUE.equals(this.rubric.getIsHighlighted()) ? View.VISIBLE : View.INVISIBLE);
        // Colours that failed to parse are stored as 0; the layout's own colours stay then.
        if (this.rubric.getBackgroundColor() != 0) {
            holder.itemView.setBackgroundColor(this.rubric.getBackgroundColor());
        }
        if (this.rubric.getTextColor() != 0) {
            holder.titleView.setTextColor(this.rubric.getTextColor());
        }
        if (this.rubric.getSubTextColor() != 0) {
            holder.countView.setTextColor(this.rubric.getSubTextColor());
        }

        String url = RestClient.getServerUrl() + "api/v2/picture.php?level=2&id=" + this.rubric.getId();
        // The cover version is part of the cache key, so a new version loads a fresh image.
        Glide.with(fragmentAdapter.getFragment())
                .load(url)
                .signature(new IntDigestKey(this.rubric.getCoverVersion()))
                .centerCrop()
                .placeholder(ThemeUtils.getThemeDrawable(context, R.attr.colorPrimary))
                .into(holder.coverView);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj || (obj instanceof RubricItem && this.rubric.getId().equals(((RubricItem) obj).rubric.getId()));
    }
}
