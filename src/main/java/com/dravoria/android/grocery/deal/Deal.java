/*
 * Plain serializable record of one deal's server fields, also used as the deal inside MyDeal
 * entries. Apart from its accessors, only isActive and toString compute anything. CustomListItem
 * builds its deals here with dealId -2.
 */
package com.dravoria.android.grocery.deal;

import com.dravoria.android.grocery.category.Category;
import com.dravoria.android.grocery.store.StoreDealList;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A sale item of a store's deal list. Custom shopping-list items are Deals too: they are marked
 * custom and carry their identifier in extra.
 */
public class Deal implements Serializable {

	/**
	 * Kept fixed because a Deal serializes its Category, its Coupon list and its enums along with
	 * it. Category and Coupon carry fixed ids of their own.
	 */
	private static final long serialVersionUID = -6841930271552834610L;

	/**
	 * Constant names are the server's status text, matched exactly.
	 */
	public enum Status {
		/**
		 * Only one constant exists, so a deal either has Active or no status at all; isActive
		 * depends on that.
		 */
		Active
	}

	/**
	 * Server id of the deal. CustomListItem puts -2 here for every custom entry, so the id alone
	 * does not tell custom entries apart from each other; their extra does.
	 */
	private long dealId;
	private long dealListId;
	private long chainRegionId;
	/**
	 * A Category object carried inside the deal, printed by toString through Category.toString.
	 */
	private Category category;
	private String tag;
	private String item;
	private String itemDetails;
	/**
	 * Primitive, so deals that never get a price, such as custom items, read 0.
	 */
	private double salePrice;
	private String saleText;
	private String saleDetails;
	private String discountDescription;
	/**
	 * Starts empty so the coupon count can fall back to its size before any coupons are set.
	 */
	private List<Coupon> coupons = new ArrayList<Coupon>();
	/**
	 * Held apart from coupons: nothing in this class keeps numCoupons equal to coupons.size().
	 */
	private int numCoupons;
	/**
	 * Boxed, unlike salePrice, so it stays null when never set.
	 */
	private Double oopPrice;
	private Double finalPriceLow;
	private String finalPriceDescription;
	private boolean unadvertised;
	private int score;
	private Status status;
	/**
	 * Status of the deal's list, held on the deal itself and listed by toString.
	 */
	private StoreDealList.Status dealListStatus;
	private String dealListShortTitle;
	/**
	 * Explicitly false; CustomListItem sets it to true when it builds its deal.
	 */
	private boolean custom = false;
	private String extra;

	public long getDealId() {
		return dealId;
	}

	public void setDealId(long dealId) {
		this.dealId = dealId;
	}

	public long getDealListId() {
		return dealListId;
	}

	public void setDealListId(long dealListId) {
		this.dealListId = dealListId;
	}

	public long getChainRegionId() {
		return chainRegionId;
	}

	public void setChainRegionId(long chainRegionId) {
		this.chainRegionId = chainRegionId;
	}

	public Category getCategory() {
		return category;
	}

	public void setCategory(Category category) {
		this.category = category;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}

	public String getItemDetails() {
		return itemDetails;
	}

	public void setItemDetails(String itemDetails) {
		this.itemDetails = itemDetails;
	}

	public double getSalePrice() {
		return salePrice;
	}

	public void setSalePrice(double salePrice) {
		this.salePrice = salePrice;
	}

	public String getSaleText() {
		return saleText;
	}

	public void setSaleText(String saleText) {
		this.saleText = saleText;
	}

	public String getSaleDetails() {
		return saleDetails;
	}

	public void setSaleDetails(String saleDetails) {
		this.saleDetails = saleDetails;
	}

	public String getDiscountDescription() {
		return discountDescription;
	}

	public void setDiscountDescription(String discountDescription) {
		this.discountDescription = discountDescription;
	}

	public List<Coupon> getCoupons() {
		return coupons;
	}

	/**
	 * Replaces the list as a whole and may set it to null, which undoes the empty starting list.
	 */
	public void setCoupons(List<Coupon> coupons) {
		this.coupons = coupons;
	}

	public int getNumCoupons() {
		return numCoupons;
	}

	public void setNumCoupons(int numCoupons) {
		this.numCoupons = numCoupons;
	}

	public void setOopPrice(Double oopPrice) {
		this.oopPrice = oopPrice;
	}

	/**
	 * Null when the deal has no final price.
	 */
	public Double getFinalPriceLow() {
		return finalPriceLow;
	}

	public void setFinalPriceLow(Double finalPriceLow) {
		this.finalPriceLow = finalPriceLow;
	}

	public String getFinalPriceDescription() {
		return finalPriceDescription;
	}

	public void setFinalPriceDescription(String finalPriceDescription) {
		this.finalPriceDescription = finalPriceDescription;
	}

	public void setUnadvertised(boolean unadvertised) {
		this.unadvertised = unadvertised;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public Status getStatus() {
		return status;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * Only an Active deal is shown; a deal without a status is not active.
	 */
	public boolean isActive() {
		// == compares the enum constant directly and cannot throw on a null status.
		return status == Status.Active;
	}

	public void setDealListStatus(StoreDealList.Status dealListStatus) {
		this.dealListStatus = dealListStatus;
	}

	public String getDealListShortTitle() {
		return dealListShortTitle;
	}

	public void setDealListShortTitle(String dealListShortTitle) {
		this.dealListShortTitle = dealListShortTitle;
	}

	public boolean isCustom() {
		return custom;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}

	/**
	 * For custom items, the item's unique identifier; null for store deals.
	 */
	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	@Override
	public String toString() {
		// Omits itemDetails, saleDetails, discountDescription, coupons, oopPrice,
		// finalPriceDescription, unadvertised and dealListShortTitle; it prints every other field.
		return "Deal{" +
				"dealId=" + dealId +
				", dealListId=" + dealListId +
				", chainRegionId=" + chainRegionId +
				", category=" + category +
				", tag='" + tag + '\'' +
				", item='" + item + '\'' +
				", salePrice=" + salePrice +
				", saleText='" + saleText + '\'' +
				", finalPriceLow=" + finalPriceLow +
				", numCoupons=" + numCoupons +
				", score=" + score +
				", status=" + status +
				", dealListStatus=" + dealListStatus +
				", custom=" + custom +
				", extra='" + extra + '\'' +
				'}';
	}
}
