package com.dravoria.android.grocery.deal;

/**
 * Custom shopping-list entry of older versions. Stored rows of this type are only read back so
 * that they can be converted to CustomListItem.
 */
@Deprecated
public class CustomMyDeal extends MyDeal {

	private static final long serialVersionUID = -1839463002847915774L;

}
