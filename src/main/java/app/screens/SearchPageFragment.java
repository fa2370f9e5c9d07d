package app.screens;

/**
 * updateSearch casts every search page to this type.
 */
public class SearchPageFragment extends BaseFragment
{
	// Does nothing by default; search pages override it to react to a new query
	public void updateQuery(String query, Object prayer)
	{
	}
}
