/*
 * Lets a user pick grocery stores near a location. The location comes from a five-character zip
 * geocoded in the background, or from the fused last-known location. It is kept in currentLatitude
 * and currentLongitude, after which GetStoresAsyncTask fetches stores and shows them in a list
 * with a footer for requesting a missing store. Those two coordinates are the shared state: they
 * are saved across recreation, and a nonzero restored latitude reloads stores straight away. The
 * Google API client is built and connected at the start of onCreate and disconnected in onDestroy.
 * The selection count and contextual action bar are driven from outside through the public
 * selection methods.
 */
package com.dravoria.android.grocery.store.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.InjectView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.inject.Inject;
import com.dravoria.android.grocery.R;
import com.dravoria.android.grocery.activity.GroceryActivity;
import com.dravoria.android.grocery.activity.LoginOrSignupActivity;
import com.dravoria.android.grocery.base.util.ViewUtil;
import com.dravoria.android.grocery.event.EventManager;
import com.dravoria.android.grocery.event.EventName;
import com.dravoria.android.grocery.exception.manager.ExceptionManager;
import com.dravoria.android.grocery.notification.LocalNotificationsManager;
import com.dravoria.android.grocery.store.Store;
import com.dravoria.android.grocery.store.StoreManager;
import com.dravoria.android.grocery.store.adapter.AddStoreActionModeCallback;
import com.dravoria.android.grocery.store.adapter.AddStoreListAdapter;
import com.dravoria.android.grocery.user.UserManager;
import com.dravoria.android.grocery.widget.dialog.RequestStoreDialog;
import com.dravoria.android.grocery.widget.dialog.SimpleCustomDialog;
import com.dravoria.android.grocery.widget.dialog.ZipCodeDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Displays a list of stores in for a user
 */
public class AddStoreActivity extends GroceryActivity implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {
	/**
	 * Back navigation leaves normally only once the saved store count reaches this value; with 1,
	 * an empty saved list keeps the user here.
	 */
	public static int MIN_STORES = 1;
	/**
	 * Extra and bundle keys; IS_WELCOME is read from both the starting intent and the restored
	 * bundle and is also passed on to LoginOrSignupActivity.
	 */
	public static String IS_WELCOME = "isWelcome";
	public static String STORE_RIBBON = "storeRibbon";
	public static String FROM_SETTINGS = "fromSettings";
    /**
     * Keys for the coordinates written in onSaveInstanceState and read back in onCreate.
     */
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";

    @Inject
    private UserManager userManager;

	@InjectView(R.id.add_store_get_location)
	protected LinearLayout locationLayout;

	@InjectView(R.id.add_store_enter_zip_copy)
	protected TextView zipCopy;

	@InjectView(R.id.add_store_zip_field)
	protected EditText zipEditText;

    @InjectView(R.id.add_store_enter_zip)
    protected ImageButton enterZipButton;

	@InjectView(R.id.add_store_gps_container)
	protected LinearLayout locateMeContainer;

	@InjectView(R.id.add_store_locate_me)
	protected Button locateMe;

	@InjectView(R.id.add_store_location_name)
	protected TextView mLocationName;

	@InjectView(R.id.add_store_progess_container)
	protected LinearLayout addStoreProgressContainer;

	@InjectView(R.id.add_store_list_container)
	protected LinearLayout listLayout;

	@InjectView(R.id.add_store_list_view)
	protected ListView chainRegionListView;

	/**
	 * Filled in onCreate; isWelcome decides the up arrow, the back behaviour and the welcome
	 * dialog. Only isWelcome is saved, so after recreation isStoreRibbon and isSettings are false.
	 */
	private boolean isWelcome = false;
    private boolean isStoreRibbon = false;
	private boolean isSettings = false;
	/**
	 * A latitude of 0.0 means no location has been chosen; onCreate tests it to decide whether
	 * stores load at once.
	 */
	private Double currentLatitude = 0.0d;
	private Double currentLongitude = 0.0d;
	private List<Long> myStoreIds = new ArrayList<Long>();
    /**
     * Non-null while the contextual action bar is open; setUpActionMode starts one only when this
     * is null and clearActionMode forgets it.
     */
    private ActionMode mActionMode;
	/**
	 * Count of selected stores, changed through the public setters; updateSelectedCount ends the
	 * action mode once it drops to 0 or below.
	 */
	private int numberSelected = 0;
	private GoogleApiClient mGoogleApiClient;
	/**
	 * Read only in onCreate, to show or hide the locate-me row; onConnectionFailed sets it to
	 * false.
	 */
	private boolean playServicesEnabled = true;

    /**
     * Kept so showLocationErrorToast can tell whether its previous toast is still on screen.
     */
    private Toast errorToast;

	@Inject
	private StoreManager storeManager;

	@Inject
	private LocalNotificationsManager localNotificationsManager;

	@Inject
	private EventManager eventManager;

	@Inject
	private ExceptionManager exceptionManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Connecting starts before the layout is set; locateMeHandler reads a location only once
        // isConnected reports true.
        buildGoogleApiClient();

		setContentView(R.layout.add_store_page);

		myStoreIds = storeManager.getSavedStoreIds();

        // A restored bundle takes precedence over the intent extras, and only the two coordinates
        // and isWelcome are read back from it.
        if(savedInstanceState != null) {
            currentLatitude = savedInstanceState.getDouble(LATITUDE);
            currentLongitude = savedInstanceState.getDouble(LONGITUDE);
            isWelcome = savedInstanceState.getBoolean(IS_WELCOME);
        }
        else {
            if (getIntent().getExtras() != null) {
                isWelcome = getIntent().getExtras().getBoolean(IS_WELCOME);
                isStoreRibbon = getIntent().getExtras().getBoolean(STORE_RIBBON);
                isSettings = getIntent().getExtras().getBoolean(FROM_SETTINGS);
            }
        }

        if(!isWelcome) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

		// If the restored state holds a nonzero latitude, stores load again for that point.
		// Bundle.getDouble returns 0.0 for a missing key, so a bundle without coordinates shows the
		// input. The zip and locate-me input is set up either way: it comes back when no stores or
		// no zip are found.
		if (currentLatitude == 0.0) {
            // If logged in, prefill their zip.
            if(userManager.isLoggedIn()) {
                // The logged-in user's zip is prefilled only when no location has been restored.
                zipEditText.setText(userManager.getUser().getZip());
            }
		}

        // Done on the soft keyboard or a hardware Enter key submits the zip; returning true
        // consumes the action, while false lets other actions pass through.
        zipEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    zipSubmitHandler();
                    handled = true;
                }
                return handled;
            }
        });

        enterZipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zipSubmitHandler();
            }
        });

        if(playServicesEnabled) {
            locateMeContainer.setVisibility(View.VISIBLE);
            locateMe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    locateMeHandler();
                }
            });
        }
        else {
            locateMeContainer.setVisibility(View.GONE);
        }
		// Restored coordinates skip the input step and fetch stores immediately.
		if (currentLatitude != 0.0) {
			setUpStores();
		}
        // Keeps the soft keyboard hidden on entry even though the zip field can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setUpActionBar();

        eventManager.logScreenView(EventName.FIND_STORES);

        //Initialize background location monitoring
        localNotificationsManager.requestLocationMonitoring(this);

	}

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // Passes the permission result on so the notifications manager can finish the location
        // monitoring it requested in onCreate.
        localNotificationsManager.locationMoinitoringRequestResult(this, requestCode, permissions, grantResults);
    }

	private void zipSubmitHandler() {
        hideKeyboard();
		String zip = zipEditText.getText().toString();
		// Only input of exactly five characters goes on; for example '1234' or '123456' shows
		// zip_error and leaves the input showing. The content is not checked here.
		if (zip.length() < 5 || zip.length() > 5) {
			Toast.makeText(this, R.string.zip_error, Toast.LENGTH_LONG).show();
		} else {
			// The input is swapped for the progress view before the lookup, which runs in the
			// background.
			locationLayout.setVisibility(View.GONE);
			addStoreProgressContainer.setVisibility(View.VISIBLE);

			getLocationFromZipAndSetupStores(zip);
		}
	}

	private void getLocationFromZipAndSetupStores(final String zip) {
		final Geocoder geocoder = new Geocoder(this);

		eventManager.logEventClickFindStoresZipCode(zip);

		// Geocoder calls block until they return, so the lookup runs off the UI thread.
		new SimpleAsyncTask() {
			// Carry the lookup result, or the caught IOException, from exceptionalLabor to
			// onPostSuccess.
			private List<Address> addresses;
			private IOException error;

			@Override
			public void exceptionalLabor() {
				try {
					addresses = geocoder.getFromLocationName(zip, 1);
				} catch (IOException e) {
					error = e;
				}
			}

			@Override
			protected void onPostSuccess() {
				// A caught IOException, a null list or an empty list all show the input again and
				// hide the progress view, undoing what zipSubmitHandler did.
				if (error != null || addresses == null || addresses.isEmpty()) {
					locationLayout.setVisibility(View.VISIBLE);
					addStoreProgressContainer.setVisibility(View.GONE);

					Toast.makeText(AddStoreActivity.this, R.string.add_store_geocode_error,
							Toast.LENGTH_LONG).show();
				} else {
					// Only one result was requested, so the first one is used.
					Address address = addresses.get(0);
					currentLatitude = address.getLatitude();
					currentLongitude = address.getLongitude();

					setUpStores();
				}
			}
		}.executeTask();
	}

	private void locateMeHandler() {
        hideKeyboard();
		// getLastLocation returns null when no recent fix is available. It may only be asked once
		// the client is connected, which it is not yet, or not after a failed connection.
		Location location = mGoogleApiClient.isConnected() ? LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) : null;
		if (location != null) {
			currentLatitude = location.getLatitude();
			currentLongitude = location.getLongitude();
			setUpStores();
		} else {
            showLocationErrorToast();
		}
	}

    private void showLocationErrorToast() {
        // Don't want to spam the user with toasts if they just keep pressing.
        if(errorToast == null || !errorToast.getView().isShown()) {
            errorToast = Toast.makeText(this, R.string.add_store_geocode_error,
                    Toast.LENGTH_SHORT);
            errorToast.show();
        }
    }

    @Override
    public String getActionBarTitle() {
        // The title follows which view is showing: add_store_title while the location input is
        // visible, otherwise add_store_tap_title. The null check covers calls made before the
        // views are bound.
        return (locationLayout != null && locationLayout.getVisibility() == View.VISIBLE) ?
                getResources().getString(R.string.add_store_title) : getResources().getString(R.string.add_store_tap_title);
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Navigates to the previous page when the icon is tapped in the action bar
			onBackPressed();
			break;
		}

		// The home item still goes on to super after onBackPressed has run.
		return super.onOptionsItemSelected(item);
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(currentLatitude != null)
        {
            // Both coordinates are saved together, as 0.0 when none was chosen, which onCreate
            // reads as "no location".
            outState.putDouble(LATITUDE, currentLatitude);
            outState.putDouble(LONGITUDE, currentLongitude);
        }
        outState.putBoolean(IS_WELCOME, isWelcome);
    }

    @Override
	public void onBackPressed() {
		// There are three outcomes. With enough saved stores the activity leaves normally. Outside
		// the welcome flow the user sees a toast and stays. In the welcome flow without stores the
		// activity is replaced by LoginOrSignupActivity, marked as welcome.
		if (storeManager.getSavedStores().size() >= MIN_STORES) {
			super.onBackPressed();
		} else if (!isWelcome) {
			Toast.makeText(this, R.string.my_store_list_remove_limit,
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(getApplication(),
					LoginOrSignupActivity.class);
			intent.putExtra(IS_WELCOME, true);

			startActivity(intent);
			finish();
		}
	}

	public boolean isWelcome() {
		return isWelcome;
	}

	public void setUpActionMode() {
        // Starts the action mode only when none is open, so repeated selections keep a single
        // action mode.
        if(mActionMode == null) {
            // Start the CAB using AddStoreActionModeCallback
            mActionMode = startActionMode(new AddStoreActionModeCallback(this));
        }
	}

    public void clearActionMode() {
        mActionMode = null;
    }

	public void updateSelectedCount() {
        if(mActionMode != null) {
            // A count of 0 or below ends the action mode and drops the reference; otherwise the
            // title shows the count, for example 3 formats selected_title with 3.
            if(numberSelected <= 0) {
                mActionMode.finish();
                clearActionMode();
            }
            else {
                mActionMode.setTitle(getResources().getString(R.string.selected_title, numberSelected));
            }
        }
	}

	public List<Long> getMyStoreIds() {
		return myStoreIds;
	}

	private void setUpStores() {
		log.d(AddStoreActivity.class, "Getting Stores for lat="
				+ currentLatitude + " long=" + currentLongitude);

		// The input is hidden and the progress view shown until GetStoresAsyncTask's onPostSuccess
		// switches to either the list or the input.
		locationLayout.setVisibility(View.GONE);
		addStoreProgressContainer.setVisibility(View.VISIBLE);

		new GetStoresAsyncTask().executeTask();
	}

	public int getNumberSelected() {
		return numberSelected;
	}

	public void setNumberSelected(int numberSelected) {
		this.numberSelected = numberSelected;
	}

	public void incrementNumberSelected() {
		numberSelected++;
	}

	public void decrementNumberSelected() {
		numberSelected--;
	}

	public Double getCurrentLongitude() {
		return currentLongitude;
	}

	public Double getCurrentLatitude() {
		return currentLatitude;
	}

	/**
	 * Looks up stores and the city name in exceptionalLabor, then in onPostSuccess either builds
	 * the list or shows the input again. A failure finishes the activity.
	 */
	private class GetStoresAsyncTask extends SimpleAsyncTask {

		/**
		 * Cleared at the start of each exceptionalLabor run before it is refilled from the lookup.
		 */
		private List<Store> mStores = new ArrayList<Store>();

		/**
		 * The location name, looked up in the background since Geocoder blocks.
		 */
		private String citySate;

        @Override
        protected void onPostSuccess() {
            getSupportActionBar().show();
            // An empty filtered result goes to the else branch, which shows the input again with
            // add_store_none_found.
            if(!mStores.isEmpty()) {
                AddStoreListAdapter adapter = new AddStoreListAdapter(getActivity());

                adapter.add(mStores);

                // The footer opens RequestStoreDialog for the current coordinates and, once the
                // dialog is shown, forces the keyboard onto its store-name field. The dialog is
                // skipped if the activity is finishing.
                View footer = getLayoutInflater().inflate(R.layout.add_store_list_footer, null);
                footer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final RequestStoreDialog requestStoreDialog = new RequestStoreDialog(AddStoreActivity.this, currentLatitude, currentLongitude);
                        requestStoreDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialog) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.showSoftInput(requestStoreDialog.getStoreName(), InputMethodManager.SHOW_FORCED);
                            }
                        });
                        if(!getActivity().isFinishing()) {
                            requestStoreDialog.show();
                        }
                    }
                });

                // Only add the footer IF - its NOT already added...
                if(chainRegionListView.getFooterViewsCount() == 0) {
                    // A later lookup, such as a new zip entered from the location-name dialog,
                    // reuses this list view, so this check keeps a single footer.
                    chainRegionListView.addFooterView(footer);
                }

                chainRegionListView.setAdapter(adapter);

                addStoreProgressContainer.setVisibility(View.GONE);
                listLayout.setVisibility(View.VISIBLE);
                // Refreshes the title now that the input is hidden, which switches it to
                // add_store_tap_title.
                setUpActionBar();

                if (isWelcome()) {
                    // In the welcome flow every successful lookup shows the welcome popup with an
                    // OK cancel label.
                    SimpleCustomDialog dialog = new SimpleCustomDialog(getActivity(),
                                    R.string.add_store_welcome_popup_title,
                                    R.string.add_store_welcome_popup_message);

                    dialog.setCancelLabel(getActivity().getResources().getString(R.string.ok));

                    // Only show the dialog if the activity is NOT finishing
                    // AKA the user has navigated away...
                    if(!isFinishing())
                    {
                        try {
                            dialog.show();
                        }
                        catch (Exception e){

                        }
                    }
                }

                // Reopens the action bar for a selection count left from earlier, such as after a
                // new lookup while stores were still selected.
                if(numberSelected > 0)
                    {
                    setUpActionMode();
                    updateSelectedCount();
                }
            }
            else{
                locationLayout.setVisibility(View.VISIBLE);
                addStoreProgressContainer.setVisibility(View.GONE);

                Toast.makeText(AddStoreActivity.this,R.string.add_store_none_found, Toast.LENGTH_LONG).show();
            }

            // A null city, from a failed or empty reverse lookup, falls back to the literal "You".
            if(citySate != null)
                mLocationName.setText(getString(R.string.add_store_location,citySate));
            else
                mLocationName.setText(getString(R.string.add_store_location,"You"));

            ViewUtil.underlineText(mLocationName);
            mLocationName.setVisibility(View.VISIBLE);

            // Rebuilds the options menu for the new state.
            invalidateOptionsMenu();
        }

        @Override
        protected void onPostFailure() {
            super.onPostFailure();

            // Terminate activity is there is a problem retrieving stores.
            getActivity().finish();
        }

        @Override
		public void exceptionalLabor() throws Exception {
            mStores.clear();

			List<Store> stores = storeManager.lookupStoresByLocation(
					currentLatitude, currentLongitude);
            for (Store store : stores) {
                // Stores in chain region 134556 are only shown to dev users.
                if ( userManager.getIsDev() || store.getChainRegionId() != 134556L) {
                    mStores.add(store);
                }
            }
            citySate = getCity();
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		log.d(AddStoreActivity.class, "Location Client Connected");
		// In the welcome flow the title is refreshed once the client connects.
		if(isWelcome()) {
			setUpActionBar();
		}
	}

	@Override
	public void onConnectionSuspended(int cause) {
		log.d(AddStoreActivity.class, String.format("Location Service Suspended (%d)", cause));
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// Shows the input again in case a lookup was in progress, records the failure without an
		// exception object and shows the geocode error.
		locationLayout.setVisibility(View.VISIBLE);
		addStoreProgressContainer.setVisibility(View.GONE);

		exceptionManager.recordException(AddStoreActivity.class, "Error getting lat/long from LocationClient", null);

		Toast.makeText(this, R.string.add_store_geocode_error,
				Toast.LENGTH_LONG).show();

		playServicesEnabled = false;
	}

    /**
     * Reverse geocodes the current coordinates to one address and takes its second address line
     * without its last six characters; for example "Springfield, IL 62701" gives "Springfield,
     * IL". Any exception, including a missing line or one shorter than six characters, yields
     * null.
     */
    public String getCity() {
        Geocoder geocoder = new Geocoder(this);
        String citySate = null;
        try {
            List<Address> addresses = geocoder.getFromLocation(currentLatitude, currentLongitude, 1);

            if (!addresses.isEmpty()) {
               Address address = addresses.get(0);
               String citySateAll = address.getAddressLine(1);

               citySate = citySateAll.substring(0,citySateAll.length()-6);
            }
        }
        catch(Exception e) {
        }

        return citySate;
    }

    // Location Name clicked
    public void onLocationNameClick() {
        // The dialog is seeded with the current city. A submitted zip hides both the input and the
        // list, shows progress and runs the same zip lookup as the input field.
        ZipCodeDialog dialog = new ZipCodeDialog(this,getCity(),new ZipCodeDialog.OnZipSubmitListener() {

            @Override
            public void onZipSubmit(String zipCode) {
                locationLayout.setVisibility(View.GONE);
                listLayout.setVisibility(View.GONE);
                addStoreProgressContainer.setVisibility(View.VISIBLE);

                getLocationFromZipAndSetupStores(zipCode);
            }
        });

        // Only show the dialog if the activity is NOT finishing
        // AKA the user clicking location name, then pressing the back button.
        if(!isFinishing())
            dialog.show();
    }

	/**
	 * Registers this activity for both connection callbacks, adds the fused location API and
	 * starts connecting at once.
	 */
	protected synchronized void buildGoogleApiClient() {
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(LocationServices.API)
				.build();
		mGoogleApiClient.connect();
	}

	@Override
	protected void onDestroy() {
		// The client holds this activity as its callbacks, so it is let go with the activity.
		mGoogleApiClient.disconnect();
		super.onDestroy();
	}


}
