/*
 * Serializable holder of one coupon's fields, with no logic of its own. Several fields, such as
 * expiration, finePrint, region, issuer and cellfireOfferId, have a setter here but no getter.
 */
package com.dravoria.android.grocery.deal;

import java.io.Serializable;
import java.util.Date;

/**
 * A manufacturer or store coupon attached to a deal.
 */
public class Coupon implements Serializable {

	/**
	 * Kept fixed so that serialized coupons, including those inside a serialized Deal, stay
	 * readable across compatible changes to the fields.
	 */
	private static final long serialVersionUID = 2790641553016207415L;

	/**
	 * Anything other than ACTIVE is shown as expired.
	 */
	public enum STATUS {
		ACTIVE,
		EXPIRED
	}

	private long id;
	/**
	 * Null until set, which is also not ACTIVE.
	 */
	private STATUS status;
	private String category;
	private String product;
	/**
	 * Kept as text, not a number, so it holds whatever wording it is given.
	 */
	private String value;
	private String url;
	/**
	 * The Date is held as given, not copied, so changing the Date passed in changes the coupon
	 * too; the same holds for issued.
	 */
	private Date expiration;
	private String finePrint;
	private String region;
	private String couponType;
	/**
	 * 0 when never set.
	 */
	private long chainId;
	/**
	 * Groups coupons on the detail screen, e.g. "Mail in Rebate".
	 */
	private String format;
	private String issuer;
	private Date issued;
	private String difficulty;
	/**
	 * Both flags are false unless set.
	 */
	private boolean affiliate;
	private boolean stackable;
	private String cellfireOfferId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public STATUS getStatus() {
		return status;
	}

	public void setStatus(STATUS status) {
		this.status = status;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setExpiration(Date expiration) {
		this.expiration = expiration;
	}

	public void setFinePrint(String finePrint) {
		this.finePrint = finePrint;
	}

	public void setRegion(String region) {
		this.region = region;
	}

	public void setCouponType(String couponType) {
		this.couponType = couponType;
	}

	public long getChainId() {
		return chainId;
	}

	public void setChainId(long chainId) {
		this.chainId = chainId;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public void setIssuer(String issuer) {
		this.issuer = issuer;
	}

	public void setIssued(Date issued) {
		this.issued = issued;
	}

	public void setDifficulty(String difficulty) {
		this.difficulty = difficulty;
	}

	public void setAffiliate(boolean affiliate) {
		this.affiliate = affiliate;
	}

	public boolean isStackable() {
		return stackable;
	}

	public void setStackable(boolean stackable) {
		this.stackable = stackable;
	}

	public void setCellfireOfferId(String cellfireOfferId) {
		this.cellfireOfferId = cellfireOfferId;
	}
}
