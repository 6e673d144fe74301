package com.dravoria.android.grocery.deal;

import java.util.UUID;

/**
 * A free-text entry of the shopping list. It is stored in the MyDeal table and recognised there by
 * the sentinel deal id; its deal is marked custom and carries the entry's identifier in extra.
 */
public class CustomListItem extends MyDeal {

	private static final long serialVersionUID = -4517683310976042129L;

	/**
	 * Deal id of every custom entry. Real deals have positive ids, unset ids are 0 and the parser
	 * uses -1 for missing ids, so none of those can be mistaken for a custom entry.
	 */
	public static final long CUSTOM_MY_DEAL_DEAL_ID = -2L;

	/**
	 * Starts with a new random identifier; a UUID has no commas, so it fits the comma-joined list
	 * of custom ids.
	 */
	public CustomListItem(String item) {
		Deal deal = new Deal();
		deal.setDealId(CUSTOM_MY_DEAL_DEAL_ID);
		deal.setItem(item);
		deal.setCustom(true);
		deal.setExtra(UUID.randomUUID().toString());
		setDeal(deal);
	}

	/**
	 * Takes over an identifier from elsewhere, such as the remote record's object id.
	 */
	public void setIdentifier(String identifier) {
		getDeal().setExtra(identifier);
	}

	@Override
	public String getStringUniqueIdentifier() {
		return getDeal().getExtra();
	}
}
