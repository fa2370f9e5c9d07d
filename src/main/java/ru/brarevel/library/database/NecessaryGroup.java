/*
 * Plain holder for one NECESSARY_GROUP row, with a nullable id, title and order number and no
 * session or relations, filled by its DAO through the all-fields constructor or the setters.
 */
package ru.brarevel.library.database;

public class NecessaryGroup {

    private Long id;
    private String title;
    private Integer orderNumber;


    public NecessaryGroup() {
    }

    public NecessaryGroup(Long id, String title, Integer orderNumber) {
        this.id = id;
        this.title = title;
        this.orderNumber = orderNumber;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
