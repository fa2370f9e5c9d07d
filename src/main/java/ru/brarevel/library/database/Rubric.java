/*
 * Holds one row of the RUBRIC table: title, highlight flag, order, cover version, three Integer
 * colour values and a buyAll flag, all nullable. Unlike Prayer, it has no session, no relation and
 * no update or refresh methods. RubricDao fills it through the nine-argument constructor or the
 * setters, and reads it back through the getters, so it is a plain value holder.
 */
package ru.brarevel.library.database;

public class Rubric {

    private Long id;
    private String title;
    private Boolean isHighlighted;
    private Integer orderNumber;
    private Integer coverVersion;
    private Integer backgroundColor;
    private Integer textColor;
    private Integer subTextColor;
    private Boolean buyAll;


    public Rubric() {
    }

    public Rubric(Long id) {
        this.id = id;
    }

    /**
     * The argument order matches the column indexes 0 to 8 that RubricDao.readEntity reads, so a
     * reorder here must be mirrored there.
     */
    public Rubric(Long id, String title, Boolean isHighlighted, Integer orderNumber, Integer coverVersion, Integer backgroundColor, Integer textColor, Integer subTextColor, Boolean buyAll) {
        this.id = id;
        this.title = title;
        this.isHighlighted = isHighlighted;
        this.orderNumber = orderNumber;
        this.coverVersion = coverVersion;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.subTextColor = subTextColor;
        this.buyAll = buyAll;
    }

    /**
     * Returns the stored Integer unchanged, and null when the column was NULL.
     */
    public Integer getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(Integer backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * The stored value is null when BUY_ALL was NULL. It is not defaulted to false.
     */
    public Boolean getBuyAll() {
        return buyAll;
    }

    public void setBuyAll(Boolean buyAll) {
        this.buyAll = buyAll;
    }

    public Integer getCoverVersion() {
        return coverVersion;
    }

    public void setCoverVersion(Integer coverVersion) {
        this.coverVersion = coverVersion;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Boolean getIsHighlighted() {
        return isHighlighted;
    }

    public void setIsHighlighted(Boolean isHighlighted) {
        this.isHighlighted = isHighlighted;
    }

    public Integer getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(Integer orderNumber) {
        this.orderNumber = orderNumber;
    }

    public Integer getSubTextColor() {
        return subTextColor;
    }

    public void setSubTextColor(Integer subTextColor) {
        this.subTextColor = subTextColor;
    }

    public Integer getTextColor() {
        return textColor;
    }

    public void setTextColor(Integer textColor) {
        this.textColor = textColor;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

}
