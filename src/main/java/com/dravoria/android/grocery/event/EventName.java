/*
 * Names of screens and actions as reported to analytics, each constant holding the display id that
 * getId returns and logScreenView sends.
 */
package com.dravoria.android.grocery.event;

public enum EventName {
    COMPARE_SALES("Compare Sales"),
    FAVORITE_SALES("Favorite Sales"),
    TOP_SALES("Top Deals"),
    SALE_DETAILS("Sale Details"),
    FEEDBACK("Feedback"),
    COUPON_POLICY("Coupon Policy"),
    DEAL_LIST_SELECTOR("Select Deal Lists To Compare"),
    FIND_STORES("Find Stores"),
    LOGIN("Login"),
    SIGNUP("Sign up"),
    SHOPPING_LIST("Shopping List"),
    SETTINGS("Settings"),
    SEARCH("Search"),
    SEARCH_RESULTS("Search Results"),
    HELP("Help"),
    Opened_App("Opened App"),
    Click_List_Add("Click - List Add"),
    Click_Action_Bar_Icons("Click - Action Bar Icons"),
    Click_Signup_Submit("Click - Signup Submit"),;

    private String id;

    private EventName(String id) {
        this.id = id;
    }

    /**
     * Would build the id from the constant name by swapping underscores for spaces, e.g.
     * Opened_App becomes "Opened App"; every constant listed here passes an explicit id instead.
     */
    private EventName() {
        this.id = name().replace('_', ' ');
    }

    public String getId() {
        return this.id;
    }


}
