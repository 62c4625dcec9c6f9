/*
 * Holds one changelog entry: its id, author, creation date and the field changes it records.
 * getEventItems builds a cached sub-list of the items whose field is a tracked event, and
 * hasEventItems searches that sub-list.
 */
package com.elmevik.flyzuki.entities;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class ChangelogHistoryDTO extends BaseDTO {

    private String id;
    private UserDTO author;
    private Date created;
    private List<ChangelogHistoryItemDTO> items = new ArrayList<>();
    /**
     * Cache for getEventItems. It is filled from items only while it is empty.
     */
    private List<ChangelogHistoryItemDTO> eventItems = new ArrayList<>();

    public ChangelogHistoryDTO() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public UserDTO getAuthor() {
        return author;
    }

    public void setAuthor(UserDTO author) {
        this.author = author;
    }

    public Date getCreated() {
        return created;
    }

    public void setCreated(Date created) {
        this.created = created;
    }

    public List<ChangelogHistoryItemDTO> getItems() {
        return items;
    }

    public void setItems(List<ChangelogHistoryItemDTO> items) {
        this.items = items;
    }

    public List<ChangelogHistoryItemDTO> getEventItems() {
        // Once the cache holds anything it is returned as is, so a later setItems does not change
        // it. If no item qualifies, it stays empty and items is scanned again on every call.
        if (eventItems.isEmpty()) {
            for (ChangelogHistoryItemDTO item : items) {
                if (item.isEventItem()) {
                    eventItems.add(item);
                }
            }
        }
        return eventItems;
    }

    public void setEventItems(List<ChangelogHistoryItemDTO> eventItems) {
        this.eventItems = eventItems;
    }

    public boolean hasEventItems() {
        boolean found = false;
        Iterator<ChangelogHistoryItemDTO> itemIterator = getEventItems().iterator();
        // Stops at the first element that is an event item. An element passed in through
        // setEventItems might not be one, so the check is still made.
        while (itemIterator.hasNext() && !found) {
            found = itemIterator.next().isEventItem();
        }
        return found;
    }
}
