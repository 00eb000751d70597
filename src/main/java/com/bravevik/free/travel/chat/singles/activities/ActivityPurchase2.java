/*
 * Shows a premium purchase screen and drives in-app billing through the anjlab BillingProcessor.
 * onCreate sizes three plan buttons to the screen width, wires a close button and creates the
 * processor. Once billing initializes, its callback fetches prices for the weekly, monthly and
 * six-month subscriptions and writes a per-month price into each button. Clicks reach onClick,
 * which does nothing but show a toast until readyToPurchase is set, and otherwise starts the
 * purchase or subscription for the clicked view. A completed purchase sends the user id, flags and
 * an expiry time through EditRequestPurchase, sets monthly_paid, and schedules a Timer to clear or
 * recheck it later.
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

public class ActivityPurchase2 extends Activity {

    /**
     * Created at the end of onCreate and released in onDestroy; every price query, purchase and
     * ownership check goes through it.
     */
    private BillingProcessor bp;
    /**
     * Set to true only in onBillingInitialized; onClick checks it before starting any purchase.
     */
    private boolean readyToPurchase = false;
    private static final String PRODUCT_ID = "coin_test_1";
    private static final String SUBSCRIPTION_ID = "monthly_subscribe_1";
    private static final String SUBSCRIPTION_ID_weekly = "weekly_subscribe_1";
    private static final String SUBSCRIPTION_ID_yearly = "yearly_subscribe_1";
    /**
     * One-day product, bought with purchase rather than subscribe and consumed later so it can be
     * bought again.
     */
    private static final String PURCHASE_ID_day = "day_purchase_1";
    private static final String SUBSCRIPTION_ID_6_months = "6months_subscribe_1";
    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    ArrayList<String> arrayListOfProductIds;
    ArrayList<String> arrayListOfProductIds2;
    public TextView ButtonText1_1;
    public TextView ButtonText1_2;
    public TextView ButtonText2_1;
    public TextView ButtonText2_2;
    public TextView ButtonText3_1;
    public TextView ButtonText3_2;
    public TextView TextSave1;
    public TextView TextSave2;
    public TextView TextSave3;
    public LinearLayout premiumButton1;
    public LinearLayout premiumButton2;
    public LinearLayout premiumButton3;
    public Button premiumButton;

    public static final String MyPREFERENCES = "MyPrefs";
    SharedPreferences sharedpreferences;
    public Button premiumButtonYear;
    public Button premiumButtonDay;
    public Button premiumButtonWeek;
    private Serializable paytimeAndroid;
    /**
     * Kept as the strings "true" or "false", not booleans, and passed that way to
     * EditRequestPurchase together with paidAndroid1Day.
     */
    private String payableAndroid;
    private String paidAndroid1Day;
    /**
     * Intent extra key; each launchMoreButton click starts a new copy of this screen with the
     * value raised by one.
     */
    private static final String ACTIVITY_NUMBER = "activity_num";
    private static final String LOG_TAG = "iabv3";

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_purchase2);
    TextView titleView = (TextView) findViewById(R.id.titleTextView);
    // The listener does nothing, so clicks on layoutButton4 are consumed without any effect.
    LinearLayout Lyt4 = (LinearLayout) findViewById(R.id.layoutButton4);
    LinearLayout Lyt1 = (LinearLayout) findViewById(R.id.layoutButton1);
    LinearLayout Lyt2 = (LinearLayout) findViewById(R.id.layoutButton2);
    LinearLayout Lyt3 = (LinearLayout) findViewById(R.id.layoutButton3);
    // The three plan layouts must be clickable for taps on them to reach onClick.
    Lyt1.setClickable(true);
    Lyt2.setClickable(true);
    Lyt3.setClickable(true);
    Lyt4.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        }
    });
    DisplayMetrics displayMetrics = new DisplayMetrics();
    this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    int height = displayMetrics.heightPixels;
    int width = displayMetrics.widthPixels;
    LinearLayout nums = (LinearLayout) findViewById(R.id.layoutButton1);
    // get layout params of view
    ViewGroup.LayoutParams params = nums.getLayoutParams();

    // set width
    params.width = (int) (width/3.3);
    nums.setLayoutParams(params);
    LinearLayout nums2 = (LinearLayout) findViewById(R.id.layoutButton2);
    // get layout params of view
    ViewGroup.LayoutParams params2 = nums2.getLayoutParams();
// set width
    params2.width = (int) (width/3.3);
    nums2.setLayoutParams(params2);
    LinearLayout nums3 = (LinearLayout) findViewById(R.id.layoutButton3);
    // get layout params of view
    ViewGroup.LayoutParams params3 = nums3.getLayoutParams();
    // set width
    params3.width = (int) (width/3.3);
    nums3.setLayoutParams(params3);

    Button button = (Button) findViewById(R.id.saveBtn);
    button.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {

            // this method is called when the Button is clicked
            Handler handler = new Handler();

            // consume the day purchase once its period (31.2 hours) is over
            handler.postDelayed(new Runnable() {
                public void run() {
                    bp.consumePurchaseAsync(PURCHASE_ID_day, new BillingProcessor.IPurchasesResponseListener() {
                        @Override
                        public void onPurchasesError() {

                        }
                        @Override
                        public void onPurchasesSuccess() {

                        }
                    });
                }
            }, 112320000);
            // Closes the screen straight after scheduling the consume; the posted Runnable is not
            // tied to the activity's lifecycle.
            finish();
        }
    });
    BillingProcessor.isIabServiceAvailable(this);

        // Everything in the handler below runs only after the processor reports back, so prices
        // and the ready flag are not available right after onCreate returns.
        bp = new BillingProcessor(this, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
        @Override
        public void onProductPurchased(String productId, PurchaseInfo purchaseInfo) {
            // The day product gets a 112320 second (31.2 hour) expiry; every other product id
            // takes the else branch and is treated as a 31-day subscription.
            if (productId.equals(PURCHASE_ID_day)) {
                payableAndroid = "false";
                paidAndroid1Day = "true";
                // Unix time in seconds, narrowed to int; with a time of 1,700,000,000 the stored
                // expiry becomes 1,700,112,320.
                int epoch = (int) (System.currentTimeMillis() / 1000L);
                epoch = epoch + 112320;

                String userid = new Me(ActivityPurchase2.this.getApplicationContext()).loadMe().get_id();
                // The user id comes from get_id() on the object loadMe returns.
                new EditRequestPurchase(ActivityPurchase2.this, userid, payableAndroid, (int) epoch, paidAndroid1Day).makeRequest();


                HomeActivity.setDefaults("monthly_paid", "true", getApplicationContext());
                Timer timer = new Timer();
                // Clears monthly_paid after 112320000 ms (31.2 hours) and again every 31.2 hours
                // after that, matching the expiry sent above.
                timer.scheduleAtFixedRate(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        HomeActivity.setDefaults("monthly_paid", "false", getApplicationContext());
                    }
                }, 112320000, 112320000);
            } else {
                payableAndroid = "true";
                paidAndroid1Day = "false";
                int epoch = (int) (System.currentTimeMillis() / 1000L);
                // 2678400 seconds is 31 days of 86400 seconds.
                epoch = epoch + 2678400;

                String userid = new Me(ActivityPurchase2.this.getApplicationContext()).loadMe().get_id();
                new EditRequestPurchase(ActivityPurchase2.this, userid, payableAndroid, (int) epoch, paidAndroid1Day).makeRequest();

                HomeActivity.setDefaults("monthly_paid", "true", getApplicationContext());
                Timer timer = new Timer();
                // Rechecks ownership after 2764800000 ms (32 days) and every 32 days after that,
                // one day later than the 31-day expiry sent with the request.
                timer.scheduleAtFixedRate(new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        checkIfUserIsSusbcribed();
                    }
                }, 2764800000L, 2764800000L);
            }
        }
        @Override
        public void onBillingError(int errorCode, Throwable error) {
        }
        @Override
        public void onBillingInitialized() {
            // From here on onClick allows purchases.
            readyToPurchase = true;

            // Weekly, monthly, yearly and six-month ids go in the first list and the day product
            // in the second.
            arrayListOfProductIds = new ArrayList<String>();
            arrayListOfProductIds2 = new ArrayList<String>();
            arrayListOfProductIds.add(SUBSCRIPTION_ID_weekly);
            arrayListOfProductIds.add(SUBSCRIPTION_ID);
            arrayListOfProductIds.add(SUBSCRIPTION_ID_yearly);
            arrayListOfProductIds.add(SUBSCRIPTION_ID_6_months);
            arrayListOfProductIds2.add(PURCHASE_ID_day);

            // Looked up here, not in onCreate, so the price callbacks below are the code that
            // fills these views.
            ButtonText1_1 = (TextView) findViewById(R.id.textButton1_1);
            ButtonText1_2 = (TextView) findViewById(R.id.textButton1_2);
            ButtonText2_1 = (TextView) findViewById(R.id.textButton2_1);
            ButtonText2_2 = (TextView) findViewById(R.id.textButton2_2);
            ButtonText3_1 = (TextView) findViewById(R.id.textButton3_1);
            ButtonText3_2 = (TextView) findViewById(R.id.textButton3_2);

            bp.getSubscriptionListingDetailsAsync(SUBSCRIPTION_ID_weekly, new BillingProcessor.ISkuDetailsResponseListener(){
                @Override
                public void onSkuDetailsResponse(List<SkuDetails> products) {
                    if(products != null && !products.isEmpty()) {

                        // The weekly price times four is shown as a monthly figure on the third
                        // button; a price of 2.5 is written as 10.0 with the currency and the
                        // month label.
                        String title = products.get(0).priceValue*4 + " " + products.get(0).currency + getResources().getString(R.string.month);
                        ButtonText3_2.setText(title);
                    }
                }

                @Override
                public void onSkuDetailsError(String error) {
                }
            });
            bp.getSubscriptionListingDetailsAsync(SUBSCRIPTION_ID, new BillingProcessor.ISkuDetailsResponseListener(){
                @Override
                public void onSkuDetailsResponse(List<SkuDetails> products) {
                    if(products != null && !products.isEmpty()) {

                        // The monthly price is shown unchanged on the second button.
                        String title = products.get(0).priceValue + " " + products.get(0).currency + getResources().getString(R.string.month);
                        ButtonText2_2.setText(title);
                    }
                }

                @Override
                public void onSkuDetailsError(String error) {
                }
            });
            bp.getSubscriptionListingDetailsAsync(SUBSCRIPTION_ID_6_months, new BillingProcessor.ISkuDetailsResponseListener(){
                @Override
                public void onSkuDetailsResponse(List<SkuDetails> products) {
                    if(products != null && !products.isEmpty()) {

                        // The six-month price divided by six, rounded to two decimals by %.2f;
                        // 59.94 becomes 9.99 on the first button.
                        double cost = (Double) products.get(0).priceValue/6;
                        String title = String.format("%.2f", cost) + " " + products.get(0).currency + getResources().getString(R.string.month);
                        ButtonText1_2.setText(title);

                    }
                }

                @Override
                public void onSkuDetailsError(String error) {
                }
            });
            bp.getPurchaseListingDetailsAsync(PURCHASE_ID_day, new BillingProcessor.ISkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(List<SkuDetails> products) {
                    // A successful day-product lookup changes nothing on screen; only its error
                    // path shows anything.
                    if (products != null) {
                        if (!products.isEmpty()) {
                        }
                    }
                }

                @Override
                public void onSkuDetailsError(String error) {
                    //show error here
                    showToast(error);
                }
            });

        }

        @Override
        public void onPurchaseHistoryRestored() {
        }
    });

}

    @Override
    protected void onResume() {
        super.onResume();
        // bp already exists here because onCreate always runs before onResume.
        updateTextViews();
    }

    @Override
    public void onDestroy() {
        // Frees the billing connection; the null check covers the case where onCreate did not get
        // far enough to create it.
        if (bp != null)
            bp.release();
        super.onDestroy();
    }

    /**
     * Builds each label by inserting an empty string or " not" into the format, e.g. "coin_test_1
     * is not purchased".
     */
    private void updateTextViews() {
        ((TextView) findViewById(R.id.productIdTextView)).setText(String.format("%s is%s purchased", PRODUCT_ID,
                bp.isPurchased(PRODUCT_ID) ? "" : " not"));
        ((TextView) findViewById(R.id.subscriptionIdTextView)).setText(String.format("%s is%s subscribed", SUBSCRIPTION_ID,
                bp.isSubscribed(SUBSCRIPTION_ID) ? "" : " not"));
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Refreshes owned purchases first so the lookups below see current data, then sets
     * monthly_paid from the result.
     */
    void checkIfUserIsSusbcribed()
    {
        bp.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {
            @Override
            public void onPurchasesSuccess()
            {
                PurchaseInfo localPurchaseInfo = bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID_weekly);
                PurchaseInfo localPurchaseInfo2 = bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID_6_months);

                // monthly_paid becomes false only when none of the monthly, weekly and six-month
                // subscriptions has purchase info; the yearly id is not among those checked.
                if(bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID) == null && localPurchaseInfo == null && localPurchaseInfo2 == null)
                {
                    HomeActivity.setDefaults("monthly_paid", "false", getApplicationContext());
                } else {
                    HomeActivity.setDefaults("monthly_paid", "true", getApplicationContext());
                }
            }

            @Override
            public void onPurchasesError()
            {
                // On a failed refresh monthly_paid is left as it was and only the status labels
                // are redrawn.
                updateTextViews();
            }
        });
    }

    /**
     * Dispatches on the clicked view's id; layoutButton1, 2 and 3 map to the six-month, monthly
     * and weekly plans, matching the prices written into those buttons.
     */
    public void onClick(View view) {
        if (!readyToPurchase) {
            showToast("Billing not initialized.");
            return;
        }
        switch (view.getId()) {

            case R.id.purchaseButton:
                bp.purchase(this, PRODUCT_ID);
                break;
            case R.id.layoutButton1:
                bp.subscribe(this, SUBSCRIPTION_ID_6_months);

                break;
            case R.id.layoutButton2:
                bp.subscribe(this, SUBSCRIPTION_ID);
                break;
            case R.id.layoutButton3:
                bp.subscribe(this, SUBSCRIPTION_ID_weekly);
                break;
            case R.id.purchaseDayButton:
                bp.purchase(this, PURCHASE_ID_day);
                break;
            // The consume result is ignored, and updateTextViews runs right away without waiting
            // for the async call to finish.
            case R.id.consumeButton:
                bp.consumePurchaseAsync(PURCHASE_ID_day, new BillingProcessor.IPurchasesResponseListener() {
                    @Override
                    public void onPurchasesError() {

                    }

                    @Override
                    public void onPurchasesSuccess() {

                    }
                });
                updateTextViews();


                break;
            case R.id.launchMoreButton:
                startActivity(new Intent(ActivityPurchase2.this, ActivityPurchase2.class)
                        .putExtra(ACTIVITY_NUMBER, getIntent().getIntExtra(ACTIVITY_NUMBER, 1) + 1));
                break;
            case R.id.restoreSubscriptionsButton:
                checkIfUserIsSusbcribed();
                break;
            default:
                break;
        }
    }
}
