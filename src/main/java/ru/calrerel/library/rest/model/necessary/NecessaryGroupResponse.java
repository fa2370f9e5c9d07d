/*
 * Holds one group of recommended collections as received, with its collections and their order.
 */
package ru.calrerel.library.rest.model.necessary;

import java.util.List;

/**
 * One group of recommended collections.
 */
public class NecessaryGroupResponse {
    public Long id;
    public String title;
    public Integer orderNumber;
    public List<NecessaryLibraryResponse> collections;
}
