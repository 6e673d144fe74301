package com.dravoria.android.grocery.deal.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.WebInfoActivity;
import com.dravoria.android.grocery.base.robo.RoboObject;
import com.dravoria.android.grocery.base.util.StringUtil;
import com.dravoria.android.grocery.base.util.ViewUtil;
import com.dravoria.android.grocery.deal.Coupon;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.widget.StrikeableTextView;
import com.dravoria.android.grocery.widget.dialog.SimpleCustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds coupon rows straight into a LinearLayout instead of backing a list view.
 */
public class CouponViewAdapter extends RoboObject {

    private Activity activity;

    private LinearLayout parentLayout;

    @Inject
    private EventManager eventManager;
    
    /**
     * Keys are lower case because getGroupView lowercases the group name before the lookup. The
     * stacks key uses the same localized label that createGroups gives the stackable group.
     */
    private Map<String, String> urlMap = new HashMap<String, String>();

    // Note: This is a LinkedHashMap to preserve the order so the first category is always displayed first.
    private Map<String, List<Coupon>> couponTypeMap = new LinkedHashMap<String, List<Coupon>>();

    public CouponViewAdapter(Activity activity, LinearLayout parentLayout, List<Coupon> coupons) {
        super(activity);
        this.activity = activity;
        this.parentLayout = parentLayout;
        
        this.urlMap.put("ecoupons", "http://www.grocerydeals.example/glossary/#coupon_eCoupons");
        this.urlMap.put("printable", "http://www.grocerydeals.example/glossary/#coupon_Printable");
        this.urlMap.put("insert", "http://www.grocerydeals.example/glossary/#coupon_Insert");
        this.urlMap.put("magazine", "http://www.grocerydeals.example/glossary/#coupon_Magazine");
        this.urlMap.put("blinkie", "http://www.grocerydeals.example/glossary/#coupon_Blinkie");
        this.urlMap.put(this.activity.getString(R.string.deal_detail_stacks).toLowerCase(), "http://www.grocerydeals.example/glossary/#coupon_stacks");
       
        // Runs last because grouping reads a string from the activity.
        this.couponTypeMap = createGroups(coupons);
    }

    /**
     * Programmatically build up the custom view to display the coupons associated with the current deal.
     */
    public void buildViews() {
        // Each call appends rows, so calling it twice shows every group twice.
        for (String group : this.couponTypeMap.keySet()) {
            // Add coupon type
            this.parentLayout.addView(getGroupView(group));

            for (Coupon c : this.couponTypeMap.get(group)) {
                // Add coupon
                this.parentLayout.addView(getChildView(c));
            }
        }
    }

    /**
     * Iterates the coupon list and creates logical groups to display on screen.
     * 
     * @param coupons The full list of coupons for this deal.
     * @return The map of coupons that have been mapped by coupon type.
     */
    private Map<String, List<Coupon>> createGroups(List<Coupon> coupons) {
        // Groups appear in the order their format is first seen, and the stackable group is always
        // last.
        Map<String, List<Coupon>> couponTypeMap = new LinkedHashMap<String, List<Coupon>>();
        List<Coupon> stackable = new ArrayList<Coupon>();

        for (Coupon c : coupons) {
            // A stackable coupon never creates a group. For example, with a stackable "insert"
            // coupon followed by a plain "insert" coupon, the "insert" group is created by the
            // second one.
            boolean isNew = false;

            // Get the list of coupons by type.
            List<Coupon> couponTypeList = couponTypeMap.get(c.getFormat());

            if (couponTypeList == null) {
                couponTypeList = new ArrayList<Coupon>();
                isNew = true;
            }

            // Separate stackable coupons from other coupon types.
            if (c.isStackable()) {
                stackable.add(c);
                isNew = false;
            } else {
                // Add the current coupon to the list.
                couponTypeList.add(c);
            }

            if (isNew) {
                // Add the new list to the map by coupon type.
                couponTypeMap.put(c.getFormat(), couponTypeList);
            }

        }

        // The stacks group appears only when at least one coupon is stackable.
        if (stackable.size() > 0) {
            // Add all stackable coupons to this section.
            couponTypeMap.put(this.activity.getString(R.string.deal_detail_stacks), stackable);
        }

        return couponTypeMap;
    }

    /**
     * Gets the group view for the passed group name.
     * 
     * @param group Name of the group.
     * @return The view to display the group.
     */
    private View getGroupView(String group) {
        View view = View.inflate(this.activity, R.layout.deal_detail_coupon_group, null);
        TextView name = ButterKnife.findById(view, R.id.deal_detail_coupon_group_name);
        ImageView help = ButterKnife.findById(view, R.id.deal_detail_coupon_group_faq);

        name.setText(group);
        
        // Groups without a glossary entry get no help icon.
        final String url = this.urlMap.get(group.toLowerCase());
        
        if(StringUtil.isNotNullOrEmpty(url)){
        	help.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    final Intent toScreen = new Intent(CouponViewAdapter.this.activity, WebInfoActivity.class);
                    

					// The title is sent as a string resource id (an int), not as text.
					toScreen.putExtra("title", R.string.help_glossary);
					toScreen.putExtra("url", url);
					CouponViewAdapter.this.activity.startActivity(toScreen);

                }
            });
        } else {
        	help.setVisibility(View.GONE);
        }
        
        

        return view;
    }

    /**
     * Gets the view for the passed {@link Coupon} object.
     * 
     * @param coupon The coupon to build the view for.
     * @return The view for the selected coupon.
     */
    private View getChildView(final Coupon coupon) {
        View view = View.inflate(this.activity, R.layout.deal_detail_coupon, null);
        final StrikeableTextView couponText = ButterKnife.findById(view, R.id.deal_detail_coupon);
        couponText.setText(coupon.getValue() + " " + coupon.getProduct());

        // Only coupons with a URL are colored and clickable. Only "Mail in Rebate", matched
        // exactly and case-sensitively, opens that URL; other formats show the printables dialog.
        if (!StringUtil.isNullOrEmpty(coupon.getUrl())) {
        	couponText.setTextColor(this.activity.getResources().getColor(R.color.favado_dark_blue));
            
            // Set the coupon link or remove it.
            if (coupon.getFormat().equals("Mail in Rebate")) {
            	
                // Underline clickable text
                ViewUtil.underlineText(couponText);
                
                couponText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(coupon.getUrl());

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        CouponViewAdapter.this.activity.startActivity(intent);
                    }
                });
            } else {
                couponText.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        SimpleCustomDialog dialog = new SimpleCustomDialog(CouponViewAdapter.this.activity, CouponViewAdapter.this.activity.getResources()
                                .getString(R.string.about_printables_title), CouponViewAdapter.this.activity.getResources().getString(R.string.about_printables),
                                CouponViewAdapter.this.activity.getResources().getString(R.string.close), null);

                        // No dialog is shown for an activity that is finishing, since its window
                        // is going away.
                        if (!CouponViewAdapter.this.activity.isFinishing()) {
                            dialog.show();
                        }
                    }
                });
            }
        }

        // Any status other than ACTIVE counts as expired. The prefix is added to the text set
        // above, so this must stay after it.
        if (coupon.getStatus() != Coupon.STATUS.ACTIVE) {
            couponText.setText("EXPIRED: " + couponText.getText());
            couponText.setStrikeColor(this.activity.getResources().getColor(R.color.favado_black));
            couponText.setShouldStrike(true);
        }

        return view;
    }

}
