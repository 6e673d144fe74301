/*
 * Represents one store as a syncable persistent entity whose identity is its chain region id,
 * together with the deal lists offered there. getCurrentWeeklyList picks the weekly list whose
 * date window contains the present moment, and otherwise falls back to the first list. updateStore
 * merges freshly fetched data into an existing instance while carrying over which deal lists the
 * user had selected, matched by id. Of the setters, only setSelected marks the entity as unsynced.
 */
package com.dravoria.android.grocery.store;

import com.dravoria.android.grocery.base.model.SyncablePersistentEntity;
import com.dravoria.android.grocery.base.persistence.database.Column;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Store extends SyncablePersistentEntity {

    private static final long serialVersionUID = -225400160016926907L;

    /**
     * This is the only field here annotated as a column, and it also serves as the entity's unique
     * identifier in both identifier methods.
     */
    @Column
    private long chainRegionId;
    private String name;
    private String chainRegionName;
    private long chainId;
    private String couponPolicy;
    private String imageUrl;
    private boolean selected = false;
    private boolean hasSales = true;
    private long lastLocalNotification = 0;

    private StoreLocation location;
    /**
     * Starts as an empty list, so hasLists, addList and getCurrentWeeklyList work before any
     * setLists call; setLists stores the caller's list reference rather than a copy.
     */
    private List<StoreDealList> lists = new ArrayList<>();

    private String cellFireMerchantId;

    @Deprecated
    private StoreType type;

    @Deprecated
    private long storeId;

    @Deprecated
    public enum StoreType {
        GROCERY,
        DRUG,
        BIG_BOX,
        OTHER
    }

    public Store() {
        super();
    }

    public Store(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<StoreDealList> getLists() {
        return lists;
    }

    public void setLists(List<StoreDealList> lists) {
        this.lists = lists;
    }

    public void addList(StoreDealList list) {
        lists.add(list);
    }

    public long getChainRegionId() {
        return chainRegionId;
    }

    public void setChainRegionId(long chainRegionId) {
        this.chainRegionId = chainRegionId;
    }

    public String getCouponPolicy() {
        return couponPolicy;
    }

    public void setCouponPolicy(String couponPolicy) {
        this.couponPolicy = couponPolicy;
    }

    public boolean hasLists() {

        return !lists.isEmpty();
    }

    public String getChainRegionName() {
        return chainRegionName;
    }

    public void setChainRegionName(String chainRegionName) {
        this.chainRegionName = chainRegionName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public long getChainId() {
        return chainId;
    }

    public void setChainId(long chainId) {
        this.chainId = chainId;
    }

    public StoreLocation getLocation() {
        return location;
    }

    public void setLocation(StoreLocation location) {
        this.location = location;
    }

    /**
     * Only lists of type Weekly are considered, and the window test is strict on both ends, so a
     * list whose start or end date equals the current instant exactly is not chosen.
     */
    public StoreDealList getCurrentWeeklyList() {

        StoreDealList list;
        for (Iterator<StoreDealList> i = lists.iterator(); i.hasNext(); ) {
            list = i.next();
            if (!list.getListType().equals(StoreDealList.ListType.Weekly))
                continue;

            // The current time is taken afresh for each weekly list examined.
            Date now = new Date();
            if (now.after(list.getStartDate()) && now.before(list.getEndDate()))
                return list;
        }

        // No weekly list is currently running: fall back to the first list, if any
        if (!lists.isEmpty())
            return lists.get(0);

        return null;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        // The other setters leave the sync flag untouched, so only a selection change marks the
        // store as needing a sync.
        setSynced(false);
    }

    public boolean hasSales() {
        return hasSales;
    }

    public void setHasSales(boolean hasSales) {
        this.hasSales = hasSales;
    }

    public long getLastLocalNotification() {
        return lastLocalNotification;
    }

    public void setLastLocalNotification(long lastLocalNotification) {
        this.lastLocalNotification = lastLocalNotification;
    }

    @Override
    public Long getUniqueIdentifier() {
        // The chain region id is boxed to a Long, so two Store objects with the same chain region
        // id share one identifier.
        return chainRegionId;
    }

    @Override
    public String getStringUniqueIdentifier() {
        // Concatenation with an empty string turns the id into its decimal text, for example 42
        // becomes "42".
        return "" + chainRegionId;
    }

    public String getCellFireMerchantId() {
        return cellFireMerchantId;
    }

    public void setCellFireMerchantId(String cellFireMerchantId) {
        this.cellFireMerchantId = cellFireMerchantId;
    }

    /**
     * Only name, region name, coupon policy, image URL, sales flag and merchant id are copied; the
     * ids, location, store selection and last notification time keep their local values.
     */
    public void updateStore(Store updatedStore) {
        this.name = updatedStore.name;
        this.chainRegionName = updatedStore.chainRegionName;
        this.couponPolicy = updatedStore.couponPolicy;
        this.imageUrl = updatedStore.getImageUrl();
        this.hasSales = updatedStore.hasSales;
        this.cellFireMerchantId = updatedStore.cellFireMerchantId;

        // Keep the selection state of deal lists across the replacement
        List<Long> selectedDealListIds = new ArrayList<>();
        for (StoreDealList localList : getLists()) {
            if (localList.isSelected()) {
                selectedDealListIds.add(localList.getId());
            }
        }

        // The existing list object is cleared and refilled rather than replaced, so anyone holding
        // the reference returned by getLists sees the new contents.
        this.lists.clear();
        this.lists.addAll(updatedStore.getLists());
        // Selection is reapplied by id: if local lists 5 (selected) and 7 arrive as 5 and 9, list
        // 5 ends up selected and list 9 deselected.
        for (StoreDealList list : getLists()) {
            if (selectedDealListIds.contains(list.getId())) {
                list.setSelected(true);
            } else {
                list.setSelected(false);
            }
        }

    }

    @Override
    public String toString() {
        // The merchant id, type and old store id are left out of this text.
        return "Store{" +
                "chainRegionId=" + chainRegionId +
                ", name='" + name + '\'' +
                ", chainRegionName='" + chainRegionName + '\'' +
                ", chainId=" + chainId +
                ", couponPolicy='" + couponPolicy + '\'' +
                ", imageUrl='" + imageUrl + '\'' +
                ", selected=" + selected +
                ", hasSales=" + hasSales +
                ", lastLocalNotification=" + lastLocalNotification +
                ", location=" + location +
                ", lists=" + lists +
                '}';
    }


}
