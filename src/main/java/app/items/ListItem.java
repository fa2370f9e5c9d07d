package app.items;

import tree.ChildItem;

/**
 * Node of an item tree: exposes its children, its parent and its class.
 */
public interface ListItem {

    public ChildItem[] getChildren();
    public ListItem getParent();
    public Class<?> getItemClass();

}
