/*
 * Reports install and sign-up events to an Adwords reporting endpoint chosen by the IDC given at
 * construction. reportInstallation and reportSigningUp each build a fresh parameter map holding
 * the event type, plus the numeric IGG id for sign-up, and hand it to reportEvent. reportEvent
 * adds the game id from the compatibility proxy and a step value. It then adds the advertising id
 * and a hashed Android id on a new thread, when they are available, and sends the request through
 * IGGService. The response callback reads error_no from the JSON reply and maps it to an
 * IGGException through toIGGException before calling the caller's listener.
 */
package com.syvitia.sdk.marketing;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.IGGURLHelper;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.error.utils.IGGExceptionUtils;
import com.syvitia.sdk.service.request.IGGDefaultRequestHeaders;
import com.syvitia.sdk.service.request.IGGService;
import com.syvitia.util.DeviceUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * IGG Adwords Event Reporter<br>
 * Used to report events such as installation and signing up to the Google Adwords API
 */
public class IGGAdwordsEventReporter {

    private static final String TAG = "IGGAdwordsEventReporter";

    /**
     * Supplies the game id; reportEvent reads it on the caller's thread at the start of each
     * report, so a replacement takes effect for later reports only.
     */
    private IGGAdwordsEventReporterCompatProxy compatProxy;

    /**
     * Passed to IGGURLHelper.getGoogleAdwordsAPI on every request to choose the endpoint URL.
     */
    private IGGSDKConstant.IGGIDC idc;

    private static final int STATUS_UNKNOWN = -1;
    private static final int STATUS_FAILED = -2;
    private static final int STATUS_ERROR = -10;

    /**
     * Initialize an event reporter
     *
     * @param newIdc IGG IDC, used to get the Adwords API URL
     */
    public IGGAdwordsEventReporter(IGGSDKConstant.IGGIDC newIdc) {
        this.idc = newIdc;

        // A default proxy is installed so reportEvent can call getGameId before any custom proxy
        // is set.
        this.compatProxy = new IGGAdwordsEventReporterCompatDefaultProxy();
    }

    /**
     * Get compatibility proxy instance
     */
    public IGGAdwordsEventReporterCompatProxy getAdwordsEventReporterCompatProxy() {
        return this.compatProxy;
    }

    /**
     * Change compatibility proxy instance
     */
    public void changeAdwordsEventReporterCompatProxy(
            IGGAdwordsEventReporterCompatProxy proxy) {
        // The proxy must be non-null, because reportEvent calls getGameId on it without a check.
        this.compatProxy = proxy;
    }

    /**
     * Event types to be report
     *
     */
    private enum IGGAdwordsEventType {
        /**
         * The string value, not the constant name, is what gets sent as the event_type parameter.
         */
        INSTALL("install"),
        SIGNUP("signup");

        private String stringValue;

        private IGGAdwordsEventType(String value) {
            this.stringValue = value;
        }

        public String getStringValue() {
            return this.stringValue;
        }
    }

    /**
     * Report event listener
     *
     */
    public interface IGGAdwordsEventReportListener {
        /**
         * Report event finished
         *
         * @param exception An {@link IGGException} object, a none exception if succeeded.
         */
        void onFinished(IGGException exception);
    }

    /**
     * Report installation
     */
    public void reportInstallation(final IGGAdwordsEventReportListener listener) {
        HashMap<String, String> bodyData = new HashMap<String, String>();
        bodyData.put("event_type", IGGAdwordsEventType.INSTALL.getStringValue());
        reportEvent(bodyData, listener);
    }

    /**
     * Report signing up
     *
     * @param IGGId user IGG id.
     */
    public void reportSigningUp(String IGGId,
                                final IGGAdwordsEventReportListener listener) throws Exception {
        // TextUtils.isEmpty also rejects null; validation throws synchronously, so the listener is
        // not called for a rejected id.
        if (TextUtils.isEmpty(IGGId)) {
            throw new Exception("IGGId Can not be empty");
        }
        // Rejects values such as "12a" or "-5", because only the characters 0-9 pass isDigitsOnly.
        if (!TextUtils.isDigitsOnly(IGGId)) {
            throw new Exception("IGGId must be a numeric type");
        }

        HashMap<String, String> bodyData = new HashMap<String, String>();
        bodyData.put("event_type", IGGAdwordsEventType.SIGNUP.getStringValue());
        bodyData.put("iggid", IGGId);
        reportEvent(bodyData, listener);
    }

    /**
     * bodyData is written first on the caller's thread and then on the worker thread, so each call
     * needs its own map, as both public callers create.
     */
    private void reportEvent(final HashMap<String, String> bodyData,
                             final IGGAdwordsEventReportListener listener) {
        bodyData.put("gid", this.compatProxy.getGameId());
        bodyData.put("step", "1");

        final IGGService.GeneralRequestListener requestListener = new IGGService.GeneralRequestListener() {

            @Override
            public void onGeneralRequestFinished(IGGException e, Integer state,
                                                 String response) {
                // Transport failures are mapped from e.getCode(); toIGGException parses that code
                // as an integer, so this path relies on a numeric code.
                if (e.isOccurred()) {
                    listener.onFinished(toIGGException(e.getCode()));
                } else {
                    try {

                        Log.i(IGGAdwordsEventReporter.TAG, response);

                        // A reply that is not JSON, or that lacks an integer error_no, throws
                        // JSONException and ends in the 280102/20 exception with code 301 below.
                        JSONObject jsonObject = new JSONObject(response);

                        int errorNumber = jsonObject.getInt("error_no");

                        if (errorNumber == 0) {
                            listener.onFinished(IGGException.noneException());
                        } else {
                            // error_no is read again as a string for toIGGException; for example,
                            // a reply of 5000 becomes "5000" and maps to 280102/20 wrapping the
                            // original code.
                            String errorNO = jsonObject.getString("error_no");
                            listener.onFinished(toIGGException(errorNO));
                        }
                    } catch (JSONException exception) {
                        exception.printStackTrace();
                        listener.onFinished(IGGExceptionUtils
                                .instantiatedIGGException("280102", "20",
                                        301));
                    }
                }
            }
        };

        // The work runs off the caller's thread because AdvertisingIdClient.getAdvertisingIdInfo
        // blocks and must not run on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // check play service
                try {
                    GoogleApiAvailability googleAPI = GoogleApiAvailability
                            .getInstance();
                    int result = googleAPI.isGooglePlayServicesAvailable(IGGSDK
                            .sharedInstance().getApplication());
                    // The advertising id is looked up only when Play services report SUCCESS; any
                    // exception in the lookup is caught below, so the report is still sent without
                    // adid.
                    if (result == ConnectionResult.SUCCESS) {
                        AdvertisingIdClient.Info idInfo = AdvertisingIdClient
                                .getAdvertisingIdInfo(IGGSDK.sharedInstance()
                                        .getApplication());
                        String advertId = idInfo.getId();
                        if (!TextUtils.isEmpty(advertId)) {
                            bodyData.put("adid", advertId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // muid is added only when an Android id could be read and hashed.
                String muid = computeMuid();
                if (!TextUtils.isEmpty(muid)) {
                    bodyData.put("muid", muid);
                }

                IGGService coreService = new IGGService();

                IGGDefaultRequestHeaders header = new IGGDefaultRequestHeaders();

                // The request is sent only after both optional identifiers have been added, so the
                // map is complete by the time the service reads it.
                coreService.getRequest(
                        IGGURLHelper.getGoogleAdwordsAPI(idc), bodyData, header,
                        requestListener);
            }
        }).start();
    }

    // Maps an Adwords API error number to an IGG exception
    private IGGException toIGGException(String errorCode) {
        IGGException error = IGGException.exception(errorCode);
        // A non-numeric errorCode throws NumberFormatException here, before any mapping takes
        // place.
        int code = Integer.parseInt(errorCode);

        // Codes 4000 and 6000 become 280101/32, and 5000 and 5001 become 280102/20, each wrapping
        // the original code; any other code, for example 7, becomes 280103/10 carrying 7.
        switch (code) {

            case 4000:
            case 6000:
                return IGGException.exception("280101", "32")
                        .underlyingException(error);

            case 5000:
                return IGGException.exception("280102", "20")
                        .underlyingException(error);

            case 5001:
                return IGGException.exception("280102", "20")
                        .underlyingException(error);

            default:
                return IGGExceptionUtils.instantiatedIGGException("280103",
                        "10", code);
        }
    }

    /**
     * Hashes the Android id bytes with MD5 and encodes the 16-byte digest as URL-safe Base64
     * without padding or line breaks, which gives 22 characters; returns null when the Android id
     * is empty or MD5 is unavailable.
     */
    private String computeMuid() {
        String muid = null;
        String androidId = DeviceUtil.getAndroidId(IGGSDK.sharedInstance()
                .getApplication());

        try {
            if (!TextUtils.isEmpty(androidId)) {
                MessageDigest originMd = MessageDigest
                        .getInstance("MD5");
                originMd.update(androidId.getBytes());
                muid = Base64.encodeToString(originMd.digest(),
                        Base64.NO_PADDING | Base64.URL_SAFE | Base64.NO_WRAP);
            }
        } catch (NoSuchAlgorithmException e) {
        }

        return muid;
    }
}
