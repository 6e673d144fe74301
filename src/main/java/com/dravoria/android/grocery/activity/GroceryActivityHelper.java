/*
 * Declares the network check, keyboard hiding and action bar title that GroceryActivity
 * implements.
 */
package com.dravoria.android.grocery.activity;

public interface GroceryActivityHelper
{
	public boolean isNetworkAvailable();
	public void hideKeyboard();
    public String getActionBarTitle();
}
