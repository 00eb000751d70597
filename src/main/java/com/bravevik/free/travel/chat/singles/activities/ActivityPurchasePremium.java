/*
 * Shows a premium purchase screen that sizes three price tiles to the screen width, sets up a
 * BillingProcessor and fills the tile price labels once billing is initialized. Clicks go through
 * onClick, which refuses to buy until onBillingInitialized has set readyToPurchase. When a
 * purchase completes, the handler sends an expiry time to the server through EditRequestPurchase,
 * sets the "monthly_paid" default to "true" and starts a Timer. For the day product that Timer
 * later sets the flag back to "false"; for other products it rechecks the owned subscriptions. The
 * processor is released in onDestroy.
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

public class ActivityPurchasePremium extends Activity {

    public static final String MyPREFERENCES = "MyPrefs";

    public  Button premiumButton;
    public  Button premiumButtonDay;
    public  Button premiumButtonWeek;
    public  Button premiumButtonYear;
    public TextView ButtonText3_1;
    public TextView ButtonText3_2;

    public TextView ButtonText2_1;
    public TextView ButtonText2_2;

    public TextView ButtonText1_1;
    public TextView ButtonText1_2;

    private static final String LOG_TAG = "iabv3";
    private BillingProcessor bp;
    /**
     * Set to true only in onBillingInitialized; onClick checks it so no purchase call is made
     * before the billing connection is ready.
     */
    private boolean readyToPurchase = false;

 /**
  * Product and subscription ids passed to the billing library. PURCHASE_ID_day is the one bought
  * with purchase and consumed; the others go through subscribe.
  */
 private static final String PRODUCT_ID = "coin_test_2";
 private static final String SUBSCRIPTION_ID = "monthly_subscribe_2";
 private static final String SUBSCRIPTION_ID_weekly = "weekly_subscribe_2";
 private static final String SUBSCRIPTION_ID_6_months= "6months_subscribe_2";
 private static final String SUBSCRIPTION_ID_yearly = "yearly_subscribe_2";
 private static final String PURCHASE_ID_day = "day_purchase_2";



    public LinearLayout premiumButton1;
    public LinearLayout premiumButton2;
    public LinearLayout premiumButton3;

    ArrayList<String> arrayListOfProductIds;
    ArrayList<String> arrayListOfProductIds2;
    SharedPreferences sharedpreferences;
    /**
     * String flags, "true" or "false", that are sent with each EditRequestPurchase. Both are set
     * together in onProductPurchased, so they always hold opposite values.
     */
    private String payableAndroid, paidAndroid1Day;
    private Serializable paytimeAndroid;

    /**
     * Passed straight to the BillingProcessor constructor in onCreate as its merchant id and
     * license key.
     */
    private static final String MERCHANT_ID = "YOUR_MERCHANT_ID";
    private static final String LICENSE_KEY = "YOUR_LICENSE_KEY";

    /**
     * Intent extra key that counts how deep the chain of screens opened by launchMoreButton goes.
     */
    private static final String ACTIVITY_NUMBER = "activity_num";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_premium);
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        LinearLayout layoutButton4 = (LinearLayout) findViewById(R.id.layoutButton4);
        LinearLayout buttonLayout1 = (LinearLayout) findViewById(R.id.layoutButton1);
        LinearLayout buttonLayout2 = (LinearLayout) findViewById(R.id.layoutButton2);
        LinearLayout buttonLayout3 = (LinearLayout) findViewById(R.id.layoutButton3);


        // Makes the three tile layouts take touch events so their clicks can reach the click
        // handling.
        buttonLayout1.setClickable(true);
        buttonLayout2.setClickable(true);
        buttonLayout3.setClickable(true);
        layoutButton4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        // Each tile is set to a third of the screen width with some spare room. For example, a
        // width of 1080 px gives (int)(1080 / 3.3) = 327 px per tile. That leaves about 99 px for
        // margins between the tiles.
        LinearLayout layout1= (LinearLayout) findViewById(R.id.layoutButton1);
        ViewGroup.LayoutParams params1 = layout1.getLayoutParams();
        params1.width = (int) (width / 3.3);
        layout1.setLayoutParams(params1);

        LinearLayout layout2= (LinearLayout) findViewById(R.id.layoutButton2);
        ViewGroup.LayoutParams params2 = layout2.getLayoutParams();
        params2.width = (int) (width / 3.3);
        layout2.setLayoutParams(params2);

        LinearLayout layout3= (LinearLayout) findViewById(R.id.layoutButton3);
        ViewGroup.LayoutParams params3 = layout3.getLayoutParams();
        params3.width = (int) (width / 3.3);
        layout3.setLayoutParams(params3);

        final Button b = (Button) findViewById(R.id.saveBtn);

        // Scheduling happens on the main looper before finish, so closing the screen does not
        // cancel the pending consume. The delay is 112320000 ms, which is 112320 s.
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Consume the one-day purchase once its 31.2 hour period has passed
                new android.os.Handler().postDelayed(
                        new Runnable() {
                            public void run() {

                                bp.consumePurchaseAsync(PURCHASE_ID_day,
                                        new BillingProcessor.IPurchasesResponseListener() {
                                            @Override
                                            public void onPurchasesSuccess() {

                                            }

                                            @Override
                                            public void onPurchasesError() {

                                            }
                                        });

                            }
                        },
                        112320000L);
                finish();

            }
        });

        BillingProcessor.isIabServiceAvailable(this);
        // Every billing callback is handled in this anonymous handler. The purchase callback reads
        // bp, which is assigned here, so the field is set before any of those callbacks can use
        // it.
        bp = new BillingProcessor(this, LICENSE_KEY, MERCHANT_ID, new BillingProcessor.IBillingHandler() {
            @Override
            public void onProductPurchased(String productId, PurchaseInfo details) {
                // The one-day product and all subscriptions take different paths: a different
                // expiry offset, different flag values, and a different follow-up timer.
                if (productId.equals(PURCHASE_ID_day)) {

                    payableAndroid = "false";
                    paidAndroid1Day = "true";

                    // The expiry is Unix seconds plus 112320 s, which is 31.2 hours, so it matches
                    // the consume delay on the save button. For example, a purchase at 1000000000
                    // s gives 1000112320.
                    int expiryTime = (int) (System.currentTimeMillis() / 1000) + 112320;
                    String userId = new Me(getApplicationContext()).loadMe().get_id();
                    new EditRequestPurchase(ActivityPurchasePremium.this, userId, payableAndroid,expiryTime,paidAndroid1Day).makeRequest();
                    HomeActivity.setDefaults("monthly_paid", "true", getApplicationContext());

                    Timer timer1 = new Timer();
                    // The first run comes 112320000 ms (31.2 h) after purchase and then repeats
                    // every 31.2 h. Each run sets "monthly_paid" back to "false". TimerTask runs
                    // on the Timer's own background thread, not the UI thread.
                    timer1.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            HomeActivity.setDefaults("monthly_paid", "false", getApplicationContext());

                        }
                    }, 112320000, 112320000 );
                } else {
                    payableAndroid = "true";
                    paidAndroid1Day = "false";
                    // The subscription expiry is now plus 2678400 s, which is 31 days. For
                    // example, 1000000000 becomes 1002678400.
                    int expiryTime = (int) (System.currentTimeMillis() / 1000) + 2678400;

                    String userId = new Me(getApplicationContext()).loadMe().get_id();
                    new EditRequestPurchase(ActivityPurchasePremium.this, userId, payableAndroid,expiryTime,paidAndroid1Day).makeRequest();
                    HomeActivity.setDefaults("monthly_paid", "true", getApplicationContext());
                    Timer timer2 = new Timer();
                    // Runs every 2764800000 ms, which is 32 days, one day past the expiry sent
                    // above. The call binds to the handler's own checkIfUserIsSusbcribed, which
                    // re-derives "monthly_paid" from the subscriptions the user owns.
                    timer2.scheduleAtFixedRate(new TimerTask() {
                        @Override
                        public void run() {
                            checkIfUserIsSusbcribed();
                        }
                    }, 2764800000L, 2764800000L);
                }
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

                // The label views are looked up here, before the async listing requests below,
                // because their callbacks write into these fields.
                ButtonText1_1 = (TextView) findViewById(R.id.textButton1_1);
                ButtonText1_2 = (TextView) findViewById(R.id.textButton1_2);
                ButtonText2_1 = (TextView) findViewById(R.id.textButton2_1);
                ButtonText2_2 = (TextView) findViewById(R.id.textButton2_2);
                ButtonText3_1 = (TextView) findViewById(R.id.textButton3_1);
                ButtonText3_2 = (TextView) findViewById(R.id.textButton3_2);

                bp.getSubscriptionListingDetailsAsync(SUBSCRIPTION_ID_weekly, new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> skuDetails) {
                        if (skuDetails != null && !skuDetails.isEmpty()) {


                            // Builds the label from the raw price value, a space, the currency
                            // code and the period string. For example, 4.99 and "USD" become "4.99
                            // USD" followed by the week text. If the list is empty or null, the
                            // label keeps its layout text.
                            ButtonText1_2.setText(skuDetails.get(0).priceValue + " " + skuDetails.get(0).currency + getResources().getString(R.string.week));

                        }
                    }

                    @Override
                    public void onSkuDetailsError(String s) {


                    }
                });

                bp.getSubscriptionListingDetailsAsync(SUBSCRIPTION_ID, new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> skuDetails) {
                        if (skuDetails != null && !skuDetails.isEmpty()) {
                            ButtonText2_2.setText(skuDetails.get(0).priceValue + " " + skuDetails.get(0).currency + getResources().getString(R.string.month));

                        }
                    }

                    @Override
                    public void onSkuDetailsError(String s) {

                    }
                });

                bp.getSubscriptionListingDetailsAsync(SUBSCRIPTION_ID_6_months, new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> skuDetails) {
                        if (skuDetails != null && !skuDetails.isEmpty()) {
                            // Unlike the other labels, the six-month price is rounded to two
                            // decimals with the default locale. For example, 29.9 is shown as
                            // "29.90".
                            ButtonText3_2.setText(String.format("%.2f",skuDetails.get(0).priceValue) + " " + skuDetails.get(0).currency + getResources().getString(R.string.months_6));

                        }
                    }

                    @Override
                    public void onSkuDetailsError(String s) {

                    }
                });

                // The day product's details are fetched, but only the error path does anything: it
                // shows the error message as a toast.
                bp.getPurchaseListingDetailsAsync(PURCHASE_ID_day, new BillingProcessor.ISkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(List<SkuDetails> skuDetails) {
                        if (skuDetails != null && !skuDetails.isEmpty()) {
                        }


                    }

                    @Override
                    public void onSkuDetailsError(String s) {
                        showToast(s);
                    }
                });
            }

            @Override
            public void onBillingError(int i, Throwable throwable) {

            }

            @Override
            public void onPurchaseHistoryRestored() {

            }

            // Has the same logic as the activity's checkIfUserIsSusbcribed. Declaring it inside
            // the handler lets the 32-day TimerTask reach it by its plain name.
            void checkIfUserIsSusbcribed() {
                bp.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {
                    @Override
                    public void onPurchasesSuccess() {

                        PurchaseInfo purchaseInfo = bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID_weekly);
                        PurchaseInfo purchaseInfo1 = bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID_6_months);
                        // "monthly_paid" becomes "false" only when the monthly, weekly and
                        // six-month ids all have no subscription info after the reload. Any one of
                        // them being present sets it to "true".
                        if (bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID) == null && purchaseInfo == null && purchaseInfo1 == null) {
                            HomeActivity.setDefaults("monthly_paid", "false", getApplicationContext());
                        } else {
                            HomeActivity.setDefaults("monthly_paid", "true", getApplicationContext());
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
        // Refreshes the status labels each time the screen comes back. bp has already been created
        // in onCreate by this point.
        updateTextViews();
    }

    @Override
    public void onDestroy() {
        // Releases the billing connection. The null check covers the case where onCreate never got
        // as far as creating bp.
        if (bp != null)
            bp.release();

        super.onDestroy();
    }

    /**
     * Each label reads the processor's local purchase state. For example, an unowned product shows
     * "coin_test_2 is not purchased".
     */
    private void updateTextViews() {
        ((TextView) findViewById(R.id.productIdTextView)).setText(String.format("%s is%s purchased", PRODUCT_ID, (bp.isPurchased(PRODUCT_ID) ? "" : " not")));
        ((TextView) findViewById(R.id.subscriptionIdTextView)).setText(String.format("%s is%s subscribed", SUBSCRIPTION_ID, (bp.isSubscribed(SUBSCRIPTION_ID) ? "" : " not")));
    }

    /**
     * Picks the billing action from the clicked view's id. Until initialization is done, every
     * click ends at the toast.
     */
    public void onClick(View v) {
        if (!readyToPurchase) {
            showToast("Billing not initialized.");
            return;
        }
        switch (v.getId()) {
            case R.id.purchaseButton:
                bp.purchase(this, PRODUCT_ID);
                break;
            case R.id.layoutButton2:
                bp.subscribe(this, SUBSCRIPTION_ID);
                break;
            case R.id.layoutButton1:
                bp.subscribe(this, SUBSCRIPTION_ID_6_months);
                break;
            case R.id.layoutButton3:
                bp.subscribe(this, SUBSCRIPTION_ID_weekly);
                break;
            case R.id.consumeButton:
                // The labels are refreshed right away, before the asynchronous consume reports
                // back. Both listener callbacks are empty.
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
            case R.id.purchaseDayButton:
                bp.purchase(this, PURCHASE_ID_day);
                break;
            case R.id.restoreSubscriptionsButton:
                checkIfUserIsSusbcribed();
                break;
            case R.id.launchMoreButton:
                // Opens another instance of this screen with the counter raised by one. The first
                // screen has no extra, so it reads the default 1 and passes 2.
                Intent i = new Intent(this, ActivityPurchasePremium.class).
                        putExtra(ACTIVITY_NUMBER,
                                getIntent().
                                        getIntExtra(ACTIVITY_NUMBER, 1) + 1);
                startActivity(i);
                break;
        }
    }

    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Reloads owned purchases from the billing service and then sets "monthly_paid" from the
     * monthly, weekly and six-month subscriptions. If the reload fails, it only refreshes the
     * status labels.
     */
    void checkIfUserIsSusbcribed() {

        bp.loadOwnedPurchasesFromGoogleAsync(new BillingProcessor.IPurchasesResponseListener() {
            @Override
            public void onPurchasesSuccess() {


                PurchaseInfo purchaseInfo = bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID_weekly);
                PurchaseInfo purchaseInfo1 = bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID_6_months);
                if (bp.getSubscriptionPurchaseInfo(SUBSCRIPTION_ID) == null && purchaseInfo == null && purchaseInfo1 == null) {
                    HomeActivity.setDefaults("monthly_paid", "false", getApplicationContext());
                } else {
                    HomeActivity.setDefaults("monthly_paid", "true", getApplicationContext());
                }
            }

            @Override
            public void onPurchasesError() {
                updateTextViews();
            }
        });
    }


}
