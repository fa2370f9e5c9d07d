/*
 * Holds the views of one rubric grid cell, looked up once when the holder is created. RubricItem
 * fills them and sets the rubric on each bind. A tap on the cell then opens that rubric through
 * the AppActivity instance.
 */
package rubrics;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.adapter.AdapterBase;
import app.viewholder.BaseViewHolder;
import ru.brarevel.library.database.Rubric;
import ru.calrerel.allinone.R;
import ru.calrerel.library.AppActivity;

/**
 * Views of a rubric cell; a tap opens the rubric's libraries.
 */
public class RubricViewHolder extends BaseViewHolder {

    ImageView coverView;
    TextView titleView;
    TextView countView;
    ImageView highlightedView;

    /**
     * Set by RubricItem on each bind.
     */
    Rubric rubric;

    /**
     * These ids must exist in rubric_item, the layout that RubricItem inflates; a missing id
     * leaves its field null.
     */
    public RubricViewHolder(View view, AdapterBase adapter) {
        super(view, adapter);
        this.coverView = view.findViewById(R.id.ivImage);
        this.titleView = view.findViewById(R.id.tvTitle);
        this.countView = view.findViewById(R.id.tvCount);
        this.highlightedView = view.findViewById(R.id.ivHighlighted);
    }

    @Override
    public void onClick(View view) {
        // Uses the rubric from the latest bind, so a recycled holder opens the rubric it now
        // shows.
        AppActivity.getInstance().openRubric(this.rubric);
    }
}
