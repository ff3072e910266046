/*
 * Implements PaymentApi as a front that hands purchase work to a PaymentFlow and item loading to
 * an ItemsComposer. The constructor sets the process-wide PaymentClient.isProduction flag and
 * creates the flow. initialize wraps the caller's IGGPurchaseListener so that flow callbacks are
 * forwarded, except the platform-success callback, which is dropped. The composer is created on
 * the first loadItems call with a non-empty IGG id and rebuilt whenever that id changes;
 * getPurchaseLimit reads from it when it exists. destroy releases whichever of the two objects
 * exist.
 */
package com.syvitia.sdk.payment;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.syvitia.sdk.IGGSDKConstant.PaymentType;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.payment.bean.IGGGameItem;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.bean.IGGPaymentGatewayResult;
import com.syvitia.sdk.payment.bean.IGGPaymentPayload;
import com.syvitia.sdk.payment.bean.IGGPaymentPurchaseLimitation;
import com.syvitia.sdk.payment.configure.IGGPaymentConfigure;
import com.syvitia.sdk.payment.flow.PaymentFlow;
import com.syvitia.sdk.payment.flow.client.PaymentClient;
import com.syvitia.sdk.payment.flow.composing.ItemsComposer;
import com.syvitia.sdk.payment.flow.listener.IIGGLoadItemsListener;
import com.syvitia.sdk.payment.flow.listener.IIGGPurchaseStateListener;

/**
 * Payment iab.
 * 
 */
public class IGGPayment implements PaymentApi {

    /** Log tag. */
    private final static String TAG = "IGGPayment";

    /**
     * Created in the constructor; pay, subscribeTo, fraudPay, activity results and the game and
     * IGG id accessors all delegate to it.
     */
    private PaymentFlow paymentFlow;

    /**
     * Null until loadItems first runs with a non-empty IGG id; replaced whenever the IGG id
     * differs from cachedIggId.
     */
    private ItemsComposer composingFlow;

    private Activity activity = null;

    private PaymentType paymentType = null;

    /**
     * Starts empty, and loadItems returns early on an empty id, so the first real id always
     * differs from it and forces a composer to be created.
     */
    private String cachedIggId = "";

    /**
     * IGGPurchase listener.
     * 
     */
    public interface IGGPurchaseListener {
        /**
         * On iGG purchase preparing finished.
         * 
         * @param exception the exception
         */
        public void onIGGPurchasePreparingFinished(IGGException exception);

        /**
         * On iGG purchase starting finished.
         * 
         * @param exception the exception
         */
        public void onIGGPurchaseStartingFinished(IGGException exception);

        /**
         * On iGG subscription should make recurring payments instead.
         * 
         * @param item the item
         */
        void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(
                IGGGameItem item);

        /**
         * On iGG purchase finished.
         * 
         * @param exception the exception
         * @param purchase the purchase
         * @param result the result
         */
        void onIGGPurchaseFinished(IGGException exception,
                IGGPaymentClientPurchase purchase, IGGPaymentGatewayResult result);

        /**
         * On iGG purchase failed.
         * 
         * @param exception the exception
         * @param type the type
         * @param purchase the purchase
         */
        void onIGGPurchaseFailed(IGGException exception,
                IGGPurchaseFailureType type, IGGPaymentClientPurchase purchase);
    }

    /**
     * IGGPaymentItems listener.
     */
    public interface IGGPaymentItemsListener extends IIGGLoadItemsListener {
    }

    /**
     * The Enum IGGPurchaseFailureType.
     * 
     */
    public static enum IGGPurchaseFailureType {

        /** iab service. */
        IAB_SETUP,

        /** Client Purchase */
        IAB_PURCHASE,

        /** IGG Payment Gateway */
        IGG_GATEWAY,

        /** iab canceled. */
        IAB_CANCELED
    }

    /**
     * Uses GOOGLE_PLAY as the payment type.
     */
    public IGGPayment(Activity activity, String gameId, String iggId,
            boolean isProduction) {
        this(activity, PaymentType.GOOGLE_PLAY, gameId, iggId, isProduction);
    }

    /**
     * Initiate IGG purchase SDK.
     * 
     * @param gameId game id
     * @param iggId user IGG id
     */
    public IGGPayment(Activity activity, PaymentType paymentType,
            String gameId, String iggId, boolean isProduction) {
        this.activity = activity;
        this.paymentType = paymentType;
        Log.i(TAG, "paymentType:" + paymentType);
        Log.i(TAG, "gameId:" + gameId);
        Log.i(TAG, "IGGID:" + iggId);

        // This is a static field, so it applies to every PaymentClient, and the most recently
        // constructed IGGPayment decides its value.
        PaymentClient.isProduction = isProduction;

        paymentFlow = new PaymentFlow(activity, paymentType, gameId, iggId);
    }

    @Override
    public void initialize(final IGGPurchaseListener listener) {
        // Adapts the flow's listener interface to IGGPurchaseListener by forwarding each callback
        // unchanged.
        paymentFlow.initialize(new IIGGPurchaseStateListener() {

            @Override
            public void onIGGPurchasePreparingFinished(IGGException exception) {
                listener.onIGGPurchasePreparingFinished(exception);
            }

            @Override
            public void onIGGPurchaseStartingFinished(IGGException exception) {
                listener.onIGGPurchaseStartingFinished(exception);
            }

            @Override
            public void onIGGSubscriptionShouldMakeRecurringPaymentsInstead(
                    IGGGameItem item) {
                listener.onIGGSubscriptionShouldMakeRecurringPaymentsInstead(item);
            }

            // Platform-level success is not passed on; callers learn the outcome from
            // onIGGPurchaseFinished or onIGGPurchaseFailed.
            @Override
            public void onIGGPurchaseSuccessFromPlatfrom(
                    IGGPaymentClientPurchase clientPurchase) {
                // not used
            }

            @Override
            public void onIGGPurchaseFinished(IGGException exception,
                    IGGPaymentClientPurchase clientPurchase,
                    IGGPaymentGatewayResult paymentInfo) {
                listener.onIGGPurchaseFinished(exception, clientPurchase,
                        paymentInfo);
            }

            @Override
            public void onIGGPurchaseFailed(IGGException exception,
                    IGGPurchaseFailureType type, IGGPaymentClientPurchase purchase) {
                listener.onIGGPurchaseFailed(exception, type, purchase);
            }
        });
    }

    @Override
    public void destroy() {
        // Both objects are null-checked because the composer exists only after a successful
        // loadItems call.
        if (paymentFlow != null) {
            paymentFlow.destroy();
        }
        if (composingFlow != null) {
            composingFlow.destroy();
        }
    }

    /**
     * Load local game items.
     * 
     * @param listener {@link IGGPaymentItemsListener}
     * @return true, if successful, false don't need follow to load items. such as not login.
     */
    public boolean loadItems(IGGPaymentItemsListener listener) {
        // Samsung payments load the "samsung" catalog; every other payment type loads "android".
        if (paymentType == PaymentType.SAMSUNG) {
            return loadItems("samsung", listener);
        }
        return loadItems("android", listener);
    }

    /**
     * Load local game items.
     * 
     * @param store "android" or "samsung"
     * @param listener {@link IGGPaymentItemsListener}
     * @return true, if successful, false don't need follow to load items. such as not login.
     */
    public boolean loadItems(String store, IGGPaymentItemsListener listener) {
        // The id comes from paymentFlow, so a setIGGID call affects the next load.
        String iggId = getIGGID();

        // With no IGG id, the listener receives 120105/10 with null items synchronously, false is
        // returned, and the existing composer is left untouched.
        if (TextUtils.isEmpty(iggId)) {
            listener.onPaymentItemsLoadFinished(IGGExceptionUtils
                    .instantiatedIGGException("120105", "10"), null);
            return false;
        }

        // For example, after a load for id "100" and a later setIGGID("200"), the next call
        // destroys the old composer and builds one for "200". The third-platform-price setting is
        // read only when a composer is built.
        if (!cachedIggId.equals(iggId)) {
            cachedIggId = iggId;

            if (composingFlow != null) {
                composingFlow.destroy();
            }

            composingFlow = new ItemsComposer(activity, paymentType, iggId,
                    store, IGGPaymentConfigure.sharedInstance()
                            .isGetThirdPlatormPrice());
        }

        // The return value and the listener callbacks come from the composer.
        return composingFlow.loadItems(listener);
    }

    @Override
    public void fraudPay(String gid, String productId, IGGPaymentPayload payload) {
        paymentFlow.fraudPay(gid, productId, payload);
    }

    @Override
    public void pay(String gid, IGGPaymentPayload payload) {
        paymentFlow.pay(gid, payload);
    }

    @Override
    public void subscribeTo(String gid, IGGPaymentPayload payload) {
        paymentFlow.subscribeTo(gid, payload);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return paymentFlow.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public PaymentType getPaymentType() {
        return paymentFlow.getPaymentType();
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public String getGameId() {
        return paymentFlow.getGameId();
    }

    @Override
    public void setGameId(String gameId) {
        paymentFlow.setGameId(gameId);
    }

    @Override
    public String getIGGID() {
        return paymentFlow.getIGGID();
    }

    @Override
    public void setIGGID(String iggId) {
        paymentFlow.setIGGID(iggId);
    }

    /**
     * Get payment limit limit type.
     * 
     * @return {@link IGGPaymentPurchaseLimitation}
     */
    public int getPurchaseLimit() {
        // Before any composer exists, this returns the None limitation value.
        if (composingFlow == null) {
            return IGGPaymentPurchaseLimitation.IGGPaymentPurchaseLimitationNone
                    .getValue();
        }
        return composingFlow.getPurchaseLimit();
    }

    @Override
    public boolean isAvailable() {
        return paymentFlow.isAvailable();
    }
}
