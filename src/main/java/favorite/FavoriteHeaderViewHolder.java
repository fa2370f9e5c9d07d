package favorite;

import android.view.View;
import android.widget.TextView;

import ru.calrerel.allinone.R;

public class FavoriteHeaderViewHolder extends x6.b_2 {
    TextView titleView;

    public FavoriteHeaderViewHolder(View view, t6.b_2 adapter) {
        // Only the title view is looked up; the header layout binds no other widget.
        super(view, adapter, true);
        this.titleView = (TextView) view.findViewById(R.id.title);
    }
}
