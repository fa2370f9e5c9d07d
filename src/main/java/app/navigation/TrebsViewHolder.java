package app.navigation;

import android.content.Context;
import android.view.View;

import ru.calrerel.allinone.R;
import ru.calrerel.library.widgets.ThinButton;

public class TrebsViewHolder extends x6.b_2
{
	/**
	 * Public so TrebsAdapter can attach the click listener at bind time.
	 */
	public ThinButton button;

	public TrebsViewHolder(Context context, View itemView, t6.b_2 adapter)
    {
        super(itemView, adapter);
		button = (ThinButton) itemView.findViewById(R.id.trebs_btn);
	}
}
