package ru.calrerel.library.rest.model.necessary;

/**
 * A recommended collection, by its library id and its place in the group.
 */
public class NecessaryLibraryResponse {
    public Long id;
    public Integer orderNumber;
}
