package app.navigation;

import java.util.List;

/**
 * NavigationItemViewHolder casts its t6.b_2 to this type, so build navigation lists with it.
 */
public class ItemList extends t6.b_2<v6.a_2>
{
	public ItemList(List<v6.a_2> data)
	{
		super(data);
	}
}
