package com.dravoria.android.grocery.store;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

/**
 * One ad list of a store, such as its weekly circular. Whether the user selected it is kept with
 * the list.
 */
public class StoreDealList implements Serializable {

    private static final long serialVersionUID = 5379054821716590733L;

    public enum ListType {
        Weekly,
        MultiItem,
        Other;

        /**
         * Matches the constant name ignoring case, so "Weekly", "weekly" and "WEEKLY" all give
         * Weekly. Unknown text throws IllegalArgumentException, as valueOf does.
         */
        public static ListType getEnum(String value) {
            for (ListType listType : values()) {
                if (listType.name().equalsIgnoreCase(value)) {
                    return listType;
                }
            }
            throw new IllegalArgumentException("Unknown list type: " + value);
        }
    }

    /**
     * Constant names are the server's status text, matched exactly.
     */
    public enum Status {
        Published
    }

    private long id;
    private String name;
    /**
     * Either date stays null when the server sends none.
     */
    private Date startDate;
    private Date endDate;
    private String description;
    private ListType listType;
    private boolean selected = false;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ListType getListType() {
        return listType;
    }

    public void setListType(ListType listType) {
        this.listType = listType;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Same rule as MyDeal.isExpired: a list counts as current through the whole of its end date.
     * A missing end date reports not expired.
     */
    public boolean isExpired() {
        boolean result = false;
        try {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DAY_OF_YEAR, -1);
            result = this.endDate.before(cal.getTime());
        } catch (Exception ex) {

        }

        return result;
    }

    @Override
    public String toString() {
        return "StoreDealList{" +
                "id=" + id +
                ", name='" + name + '\'' +
                ", startDate=" + startDate +
                ", endDate=" + endDate +
                ", description='" + description + '\'' +
                ", listType=" + listType +
                ", selected=" + selected +
                '}';
    }
}
