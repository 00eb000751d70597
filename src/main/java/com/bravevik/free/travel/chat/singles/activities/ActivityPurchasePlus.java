/*
 * Presents a premium purchase screen built on the anjlab in-app billing library. onCreate sizes
 * three plan tiles to a share of the screen width and creates a BillingProcessor whose handler
 * fills price labels once billing initializes and records completed purchases. Each completed
 * purchase posts the user's id, two flags and a Unix-seconds expiry to the server through
 * EditRequestPurchase, sets the shared "monthly_paid" default to true, and arms a Timer that later
 * clears that default or rechecks owned subscriptions. Clicks handled by onClick do nothing until
 * initialization has set readyToPurchase. The BillingProcessor field bp is used by every method
 * and is released in onDestroy.
 */
package com.bravevik.free.travel.chat.singles.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.anjlab.android.iab.v3.SkuDetails;
import com.bravevik.free.travel.chat.singles.R;
import com.bravevik.free.travel.chat.singles.requests.EditRequestPurchase;
import com.bravevik.free.travel.chat.singles.utils.Me;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ActivityPurchasePlus extends Activity {
    public static final String MyPREFERENCES = "MyPrefs" ;

    SharedPreferences sharedpreferences;
    // PRODUCT & SUBSCRIPTION IDS
    private static final String PRODUCT_ID = "coin_test_1";
    /**
     * Id of the one-off day product. onProductPurchased compares against it to pick the shorter
     * expiry branch, and both the save button and the consume button consume it.
     */
    private static final String PURCHASE_ID_day = "day_purchase_1";
    /**
     * Created in onBillingInitialized with the four subscription ids in the order weekly, monthly,
     * yearly, six-month; null before billing initializes.
     */
    ArrayList<String> arrayListOfProductIds;
    /**
     * Created together with the first list and holds only the day purchase id.
     */
    ArrayList<String> arrayListOfProductIds2;
    /**
     * Monthly subscription id: the id whose status updateTextViews shows, and one of the three ids
     * checked when deciding monthly_paid.
     */
    private static final String SUBSCRIPTION_ID = "monthly_subscribe_1";
    private static final String SUBSCRIPTION_ID_weekly = "weekly_subscribe_1";
    private static final String SUBSCRIPTION_ID_yearly = "yearly_subscribe_1";
    private static final String SUBSCRIPTION_ID_6_months = "6months_subscribe_1";
    /**
     * Passed with MERCHANT_ID to the BillingProcessor constructor in onCreate.
     */
    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";

    // DEBUGGING
    private static final String ACTIVITY_NUMBER = "activity_num";
    private static final String LOG_TAG = "iabv3";

    public Button premiumButton;
    public LinearLayout premiumButton1;
    public LinearLayout premiumButton2;
    public LinearLayout premiumButton3;
    public Button premiumButtonDay;
    public Button premiumButtonWeek;
    public Button premiumButtonYear;
    public TextView TextSave1;
    public TextView TextSave2;
    public TextView TextSave3;
    /**
     * Looked up in onBillingInitialized rather than onCreate; in the code here only the *_2 views
     * receive text, set to prices.
     */
    public TextView ButtonText1_1;
    public TextView ButtonText1_2;
    public TextView ButtonText2_1;
    public TextView ButtonText2_2;
    public TextView ButtonText3_1;
    public TextView ButtonText3_2;

    // PROPERTIES
    private BillingProcessor bp;
    /**
     * Set to true only in onBillingInitialized; onClick checks it first, so no billing call is
     * made before the processor reports ready.
     */
    private boolean readyToPurchase = false;
    /**
     * String flags sent to the server with paidAndroid1Day: the day branch sends "false"/"true",
     * and any other product sends "true"/"false".
     */
    private String payableAndroid;
    private String paidAndroid1Day;
    private Serializable paytimeAndroid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_plus);
        TextView titleView = (TextView) findViewById(R.id.titleTextView);
        LinearLayout layoutBtn4 = (LinearLayout)findViewById(R.id.layoutButton4);
        LinearLayout layoutBtn1 = (LinearLayout)findViewById(R.id.layoutButton1);
        LinearLayout layoutBtn2 = (LinearLayout)findViewById(R.id.layoutButton2);
        LinearLayout layoutBtn3 = (LinearLayout)findViewById(R.id.layoutButton3);
        // The ids of these three tiles are cases in onClick's switch, each starting a different
        // subscription.
        layoutBtn1.setClickable(true);
        layoutBtn2.setClickable(true);
        layoutBtn3.setClickable(true);
        // The empty listener makes the fourth tile clickable, but a tap on it does nothing.
        layoutBtn4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        LinearLayout premiumLayout1 = (LinearLayout) findViewById(R.id.layoutButton1);
        ViewGroup.LayoutParams params1 = premiumLayout1.getLayoutParams();
        // Each tile gets the screen width divided by 3.3, truncated to int. For example, 1080 px
        // gives 327 px per tile, so the three tiles take 981 px and leave 99 px.
        int kk = (int)(width/3.3);
        params1.width = kk;
        premiumLayout1.setLayoutParams(params1);

        LinearLayout premiumLayout2 = (LinearLayout) findViewById(R.id.layoutButton2);
        ViewGroup.LayoutParams params2 = premiumLayout2.getLayoutParams();
        params2.width = kk;
        premiumLayout2.setLayoutParams(params2);

        LinearLayout premiumLayout3 = (LinearLayout) findViewById(R.id.layoutButton3);
        ViewGroup.LayoutParams params3 = premiumLayout3.getLayoutParams();
        params3.width = kk;
        premiumLayout3.setLayoutParams(params3);
        Button button = (Button) findViewById(R.id.saveBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Posts a consume of the day purchase to run after 112320000 ms, the same 112320
                // seconds added to the day expiry. finish() then closes the screen without waiting
                // for that delay.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bp.consumePurchaseAsync(PURCHASE_ID_day, new BillingProcessor.IPurchasesResponseListener() {
                            @Override
                            public void onPurchasesSuccess() {

                            }

                            @Override
                            public void onPurchasesError() {
                            }

                        });
                    }
                }, 112320000L); // 1 sec = 1000
                finish();
            }
        });

        // IN-APP BILLING CONNECTION
        BillingProcessor.isIabServiceAvailable(ActivityPurchasePlus.this);
        // The handler's callbacks drive the screen: onBillingInitialized unlocks onClick, and
        // onProductPurchased syncs the purchase to the server and to local defaults.
        bp = new BillingProcessor(this, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            // Purchase has been successful
            @Override
            public void onProductPurchased(String productId, PurchaseInfo details) {
               // Current time in whole Unix seconds; the expiry sent to the server is this value
               // plus the purchase span.
               int expirationTime = (int) (System.currentTimeMillis() / 1000);
                // The day product adds 112320 seconds to expiry. Every other id, including each
                // subscription, takes the 31-day branch.
                if (productId.equals(PURCHASE_ID_day)) {
                    payableAndroid = "false";
                    paidAndroid1Day = "true";
                    expirationTime = expirationTime + 112320;

                    // The stored current user from Me supplies the id whose server record the
                    // request updates.
                    String currentUser = new Me(getApplicationContext()).loadMe().get_id();

                    EditRequestPurchase editRequestPurchase = new EditRequestPurchase(ActivityPurchasePlus.this, currentUser, payableAndroid, expirationTime, paidAndroid1Day);
                    editRequestPurchase.makeRequest();

                    // The local flag becomes true at once and does not wait for the server request
                    // to finish.
                    HomeActivity.setDefaults("monthly_paid", "true", getApplicationContext());
                    // The Timer is non-daemon. It first fires 112320000 ms from now and then every
                    // 112320000 ms after that, each time writing monthly_paid as false.
                    Timer myTimer = new Timer();
                    TimerTask doAsynchronousTask = new TimerTask() {
                        @Override
                        public void run() {
                            HomeActivity.setDefaults("monthly_paid", "false", getApplicationContext());
                        }
                    };
                    myTimer.scheduleAtFixedRate(doAsynchronousTask, 112320000L, 112320000L);

                } else {
                    payableAndroid = "true";
                    paidAndroid1Day = "false";

                    // 3600 * 24 * 31 = 2678400 seconds, which is 31 days added to now.
                    expirationTime = expirationTime + (3600 * 24 * 31);

                    String currentUser = new Me(getApplicationContext()).loadMe().get_id();

                    EditRequestPurchase editRequestPurchase = new EditRequestPurchase(ActivityPurchasePlus.this, currentUser, payableAndroid, expirationTime, paidAndroid1Day);
                    editRequestPurchase.makeRequest();

                    HomeActivity.setDefaults("monthly_paid", "true", getApplicationContext());

                    Timer myTimer = new Timer();
                    TimerTask doAsynchronousTask = new TimerTask() {
                        @Override
                        public void run() {
                            // Inside this anonymous handler, the unqualified call resolves to the
                            // handler's own checkIfUserIsSusbcribed, not the activity's method of
                            // the same name and body.
                            checkIfUserIsSusbcribed();
                        }
                    };
                    // The first run and the period are both 32 days. 3600 * 24 * 32 = 2764800
                    // still fits in an int, but multiplying by 1000L gives 2764800000, which is
                    // above Integer.MAX_VALUE, so the long literal prevents overflow.
                    myTimer.scheduleAtFixedRate(doAsynchronousTask, 3600 * 24 * 32 * 1000L, 3600 * 24 * 32 * 1000L);
                }

            }

            @Override
            public void onPurchaseHistoryRestored() {

            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {

            }

            @Override
            public void onBillingInitialized() {
                readyToPurchase = true;
                arrayListOfProductIds = new ArrayList<>();
                arrayListOfProductIds2 = new ArrayList<>();
                arrayListOfProductIds.add(SUBSCRIPTION_ID_weekly);
                arrayListOfProductIds.add(SUBSCRIPTION_ID);
                arrayListOfProductIds.add(SUBSCRIPTION_ID_yearly);
                arrayListOfProductIds.add(SUBSCRIPTION_ID_6_months);
                arrayListOfProductIds2.add(PURCHASE_ID_day);

                // These views exist because setContentView ran in onCreate before the processor
                // was built.
                ButtonText1_1 = (TextView) findViewById(R.id.textButton1_1);
                ButtonText1_2 = (TextView) findViewById(R.id.textButton1_2);
                ButtonText2_1 = (TextView) findViewById(R.id.textButton2_1);
                ButtonText2_2 = (TextView) findViewById(R.id.textButton2_2);
                ButtonText3_1 = (TextView) findViewById(R.id.textButton3_1);
                ButtonText3_2 = (TextView) findViewById(R.id.textButton3_2);

                // Each price query is asynchronous, and its response fills the second text of one
                // tile. For example, priceValue 4.99 with currency USD gives "4.99 USD" directly
                // followed by the week string.
                bp.getSubscriptionListingDetailsAsync(SUBSCRIPTION_ID_weekly, new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> products) {
                        // A null or empty list leaves the label as the layout defines it.
                        if (products != null && !products.isEmpty()) {
                            ButtonText1_2.setText(products.get(0).priceValue + " "+products.get(0).currency +getResources().getString(R.string.week));
                        }
                    }

                    @Override
                    public void onSkuDetailsError(String error) {
                    }
                });

                bp.getSubscriptionListingDetailsAsync(SUBSCRIPTION_ID, new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> products) {
                        if (products != null && !products.isEmpty()) {
                            ButtonText2_2.setText(products.get(0).priceValue + " "+products.get(0).currency +getResources().getString(R.string.month));
                        }
                    }

                    @Override
                    public void onSkuDetailsError(String error) {
                    }
                });

                bp.getSubscriptionListingDetailsAsync(SUBSCRIPTION_ID_6_months, new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> products) {
                        if (products != null && !products.isEmpty()) {
                            // %.2f rounds or pads to two decimals in the default locale, so 29.9
                            // shows as 29.90 and 29.999 as 30.00.
                            ButtonText3_2.setText(String.format("%.2f", products.get(0).priceValue) + " "+products.get(0).currency +getResources().getString(R.string.months_6));
                        }
                    }

                    @Override
                    public void onSkuDetailsError(String error) {
                    }
                });

                // For the day product only the error path does anything: the error message is
                // shown in a toast.
                bp.getPurchaseListingDetailsAsync(PURCHASE_ID_day, new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> products) {
                        if (products != null && !products.isEmpty()) {
                        }
                    }

                    @Override
                    public void onSkuDetailsError(String error) {
                        showToast(error);
                    }
                });
            }

            // Function that checks if the user is subscribed
            void checkIfUserIsSusbcribed() {
                bp.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {
                    @Override
                    public void onPurchasesSuccess() {
                        boolean subscribed = true;
                        PurchaseInfo six_months_plan = bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID_weekly);
                        PurchaseInfo yearly_plan = bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID_6_months);
                        PurchaseInfo monthly_plan = bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID);
                        if (monthly_plan == null && six_months_plan == null && yearly_plan == null) {
                            subscribed = false;
                        }
                        if (subscribed == true) {
                            HomeActivity.setDefaults("monthly_paid", "true", getApplicationContext());
                        } else {
                            HomeActivity.setDefaults("monthly_paid", "false", getApplicationContext());
                        }
                    }

                    @Override
                    public void onPurchasesError() {
                        updateTextViews();
                    }
                });
            }
        });


    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, when bp already exists.
        updateTextViews();
    }

    @Override
    public void onDestroy() {
        // bp stays null only if onCreate never reached the constructor. It is released before
        // super.onDestroy.
        if (bp != null) {
            bp.release();
        }
        super.onDestroy();
    }

    /**
     * Sets each label with a "%s is%s" pattern: an empty second value gives "coin_test_1 is
     * purchased", and " not" gives "coin_test_1 is not purchased".
     */
    private void updateTextViews () {
        ((TextView) findViewById(R.id.productIdTextView)).setText(String.format("%s is%s purchased", PRODUCT_ID, bp.isPurchased(PRODUCT_ID) ? "" : " not"));
        ((TextView) findViewById(R.id.subscriptionIdTextView)).setText(String.format("%s is%s subscribed", SUBSCRIPTION_ID, bp.isSubscribed(SUBSCRIPTION_ID) ? "" : " not"));
    }

    private void showToast(String message) {
        Toast.makeText(ActivityPurchasePlus.this, message, Toast.LENGTH_LONG).show();
    }

    void checkIfUserIsSusbcribed() {
        // Loads owned purchases, then looks up cached info for the weekly, six-month and monthly
        // ids. A non-null result for any of them writes monthly_paid true, and all three null
        // writes false. On error the status labels are refreshed and monthly_paid is left
        // unchanged.
        bp.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {
            @Override
            public void onPurchasesSuccess() {
                boolean subscribed = true;
                PurchaseInfo six_months_plan = bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID_weekly);
                PurchaseInfo yearly_plan = bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID_6_months);
                PurchaseInfo monthly_plan = bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID);
                if (monthly_plan == null && six_months_plan  == null && yearly_plan == null) {
                    subscribed = false;
                }
                if (subscribed == true) {
                    HomeActivity.setDefaults("monthly_paid", "true", getApplicationContext());
                } else {
                    HomeActivity.setDefaults("monthly_paid", "false", getApplicationContext());
                }
            }

            @Override
            public void onPurchasesError() {
                updateTextViews();
            }
        });
    }
    // BUTTON CLICK
    public void onClick(View v) {
        // Dispatches by view id. Before billing is ready every click only shows this toast and
        // returns, whatever view was tapped.
        if (!readyToPurchase) {
            showToast("Billing not initialized.");
            return;
        }
        switch (v.getId()) {
            case R.id.purchaseButton:
                bp.purchase(this, PRODUCT_ID);
                break;
            case R.id.purchaseDayButton:
                bp.purchase(this, PURCHASE_ID_day);
                break;
            case R.id.consumeButton:
                // Consumes the day purchase; both listener outcomes are ignored.
                bp.consumePurchaseAsync(PURCHASE_ID_day, new BillingProcessor.IPurchasesResponseListener() {
                    @Override
                    public void onPurchasesSuccess() {

                    }

                    @Override
                    public void onPurchasesError() {
                    }

                });

                updateTextViews();
                break;
            // layoutButton1 subscribes to the six-month plan, layoutButton2 to the monthly plan,
            // and layoutButton3 to the weekly plan.
            case R.id.layoutButton1:
                bp.subscribe(this, SUBSCRIPTION_ID_6_months);
                break;
            case R.id.layoutButton2:
                bp.subscribe(this, SUBSCRIPTION_ID);
                break;
            case R.id.layoutButton3:
                bp.subscribe(this, SUBSCRIPTION_ID_weekly);
                break;
            case R.id.restoreSubscriptionsButton:
                // Restore re-reads owned purchases and rewrites monthly_paid from them.
                checkIfUserIsSusbcribed();
                break;
            case R.id.launchMoreButton:
                // Starts another instance of this activity with activity_num incremented. The
                // value defaults to 1 when absent, so the first launch passes 2, and that screen's
                // launch passes 3.
                startActivity(new Intent(this, ActivityPurchasePlus.class)
                        .putExtra(ACTIVITY_NUMBER, getIntent().getIntExtra(ACTIVITY_NUMBER, 1) + 1));
                break;
        }
    }
}
