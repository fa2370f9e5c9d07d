package app.items;

/**
 * Creates a list item for the given item class.
 */
public interface ItemFactory {

    public ListItem createItem(Class<?> itemClass);

}
