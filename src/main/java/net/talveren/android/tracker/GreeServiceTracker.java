/*
 * Singleton entry point for app analytics: public calls check their input, pack it as a map or
 * JSON object and post a task to one background handler thread, so all event storage and sending
 * run in submission order. Events go to a persistent store, and a single reusable dispatch runner
 * is reposted on that thread at the report period to hand stored events to a network dispatcher. A
 * busy flag, read and written only in synchronized methods, blocks another handover until
 * dispatchFinished clears it. The handler exists only after initialize, startSession or
 * showInterstitial, so the public logging calls made earlier return false and post nothing. The
 * class also drives a full-screen interstitial, loading it on the worker thread and destroying it
 * on the UI thread.
 */
package net.talveren.android.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.security.InvalidParameterException;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import net.talveren.android.tracker.common.InterstitialRequest;
import net.talveren.android.tracker.common.SystemChecks;
import net.talveren.android.tracker.core.ServiceHub;
import net.talveren.android.tracker.interstitial.InterstitialView;
import net.talveren.android.tracker.storage.PrefsStore;

public class GreeServiceTracker {
    private static final int DELAY_TIME_TO_SEND_SESSION = 6;
    /**
     * Created eagerly when the class loads, so getInstance returns this instance; getActivity and
     * getContext also read through it.
     */
    private static GreeServiceTracker mTracker = new GreeServiceTracker();

    /**
     * Shared between the worker thread, which creates and loads it, and the UI thread, which
     * destroys it; null means no interstitial is held.
     */
    InterstitialView mInterstitialView;

    private NetworkDispatcher mNetworkDispatcher;
    EventStore mPersistEventStore;
    /**
     * Seconds between dispatch runs: zero posts the runner at once, a positive value delays it,
     * and a negative value schedules nothing.
     */
    private int mReportPeriod;
    /**
     * Handler on the single background thread that every task in this class is posted to; null
     * until prepareCoreHandler first runs.
     */
    Handler mSdkCoreHandler;
    /**
     * True from the moment a batch is handed to the dispatcher until dispatchFinished clears it.
     */
    private boolean mDispatcherIsBusy;

    Context mCallerContext = null;
    Activity mCallerActivity = null;
    /**
     * Becomes true once TrackerSetup.sendDeviceInfo reports success, so device info is resent on
     * each configureConsumerKey call until it does.
     */
    private volatile boolean mInnerInitialized = false;
    long mStartTime = 0L;
    long mEndTime = 0L;

    /**
     * Floor, in seconds, that dispatch raises the report period to.
     */
    private final int DEFAULT_REPORT_PERIOD = 60;

    volatile boolean mSdkIsInitialized;
    /**
     * Set by StartSessionTask once a session begins; stopSession posts its stop task only while
     * this is true.
     */
    volatile boolean mTrackingSession;

    private GreeServiceTracker() {
        mSdkIsInitialized = false;
        mTrackingSession = false;
        mInnerInitialized = false;
        mRunnerForNetworkDispatcher = new DispatchRunner(this);
    }

    /**
     * Removes the queued dispatch runner, if any; this works because the same runner object is the
     * one posted every time.
     */
    private void cancelPendingDispatches() {
        if (this.mSdkCoreHandler != null)
            this.mSdkCoreHandler.removeCallbacks(this.mRunnerForNetworkDispatcher);
    }

    public static GreeServiceTracker getInstance() {
        if (mTracker == null) {
            mTracker = new GreeServiceTracker();
        }
        return mTracker;
    }

    /**
     * Looks the preferences store up in ServiceHub on each call rather than keeping it.
     */
    private static PrefsStore getLocalStorage() {
        return (PrefsStore) ServiceHub.getService(PrefsStore.class);
    }

    /**
     * Needs the core handler to exist already; the url is wrapped in a map and recorded on the
     * worker thread.
     */
    private void logPageView(String pageUrl) {
        if (pageUrl == null) {
            throw new IllegalArgumentException("pageUrl cannot be null");
        }

        Map eventData = new HashMap();
        eventData.put("url", pageUrl);
        this.mSdkCoreHandler.post(new LogPageViewTask(this, eventData));
    }

    /**
     * Starts the worker thread only on the first call; later calls reuse the same handler, so
     * tasks from all callers share one queue and run in order.
     */
    private void prepareCoreHandler() {
        if (this.mSdkCoreHandler == null) {
            HandlerThread thread = new HandlerThread("GreeServiceTracker");
            thread.start();
            this.mSdkCoreHandler = new Handler(thread.getLooper());
        }
    }

    /**
     * Posts the shared runner once per call: with a period of 60 it runs 60000 ms later, with 0 at
     * the next turn of the queue, and with a negative period or no handler not at all.
     */
    private void requestNextDispatch() {
        if (this.mReportPeriod == 0) {
            if (this.mSdkCoreHandler != null) {
                this.mSdkCoreHandler.post(this.mRunnerForNetworkDispatcher);
            }
        }
        else if (this.mReportPeriod >= 0 && this.mSdkCoreHandler != null) {
            this.mSdkCoreHandler
                    .postDelayed(this.mRunnerForNetworkDispatcher, this.mReportPeriod * 1000);
        }
    }

    /**
     * Returns null when all three parts are empty; otherwise joins them as year-month-day and
     * throws InvalidParameterException unless the result has a year from 1000 to 9999, a two-digit
     * month from 00 to 19 and a two-digit day from 00 to 39. For example 1990, 04, 05 gives
     * 1990-04-05, while 1990, 4, 5 or 1990 with empty month and day fails.
     */
    private String generateBirth(String yearIn, String monthIn, String dayIn) {
        String birth = null;
        if (TextUtils.isEmpty(yearIn) && TextUtils.isEmpty(monthIn) && TextUtils.isEmpty(dayIn)) {
            Log.e("TrackerLog", "No birthday info");
            birth = null;
        }
        else {
            birth = yearIn + "-" + monthIn + "-" + dayIn;
            Pattern p = Pattern.compile("^[1-9][0-9]{3}-[0-1][0-9]-[0-3][0-9]$");
            Matcher m = p.matcher(birth);
            if (m.matches() == false) {
                Log.e("TrackerLog", "invalid birthday format");
                throw new InvalidParameterException();
            }
        }
        return birth;
    }

    /**
     * Only the Application context is kept; the consumer key goes to an InitializeTask that runs
     * on the worker thread.
     */
    public void initialize(Application caller, String consumerKey) {
        if (caller == null || TextUtils.isEmpty(consumerKey)) {
            throw new IllegalArgumentException("Null Application or consumerKey is not allowed");
        }
        mCallerContext = caller.getApplicationContext();
        this.prepareCoreHandler();
        this.mSdkCoreHandler.post(new InitializeTask(this, consumerKey));
    }

    /**
     * Hands TrackerSetup the stored caller context, not the context argument.
     */
    final void initializeInternal(Context context) {
        TrackerSetup.initialize(this.mCallerContext);
    }

    /**
     * Runs on the worker thread and may be called more than once: the event store and default
     * dispatcher are created only if absent, but fresh callbacks are attached and the busy flag is
     * cleared on each call before the SDK is marked initialized.
     */
    final void configureConsumerKey(Context context, String consumerKey) {
        if (context == null || TextUtils.isEmpty(consumerKey)) {
            throw new IllegalStateException("Null Application or consumerKey is not allowed.");
        }
        if (null == this.mPersistEventStore) {
            mPersistEventStore = new PersistentEventStore(context);
        }

        if (!this.mInnerInitialized) {
            mInnerInitialized = TrackerSetup.sendDeviceInfo(consumerKey);
        }

        if (null == this.mNetworkDispatcher) {
            this.mNetworkDispatcher = new DefaultNetworkDispatcher();
        }
        this.mNetworkDispatcher.setCallbacks(new TrackerCallbacks(this));
        this.mDispatcherIsBusy = false;
        mSdkIsInitialized = true;
    }

    final String getConsumerKey() {
        return getLocalStorage().getStringOrDefault("consumer_key", "");
    }

    /**
     * Synchronized with dispatchFinished and setDispatcher so the busy flag cannot change
     * mid-check. A busy dispatcher or a missing network reschedules the runner and returns false;
     * an absent or empty store returns false without rescheduling; otherwise it returns true, even
     * when no dispatcher is set.
     */
    final synchronized boolean dispatch() {
        boolean doDispatch;
        // A period below 60, such as the 0 set by StartSessionTask, is raised to 60 here, so later
        // requests are delayed by 60 seconds.
        if (this.mReportPeriod < this.DEFAULT_REPORT_PERIOD) {
            this.setDispatchPeriod(this.DEFAULT_REPORT_PERIOD);
        }
        if (this.mDispatcherIsBusy) {
            this.requestNextDispatch();
            doDispatch = false;
        }
        else {
            // Uses the stored caller context, so initialize or startSession must have run first.
            ConnectivityManager connectivityManager = (ConnectivityManager)getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            boolean isNetworkAvailable = false;
            // No active network counts as offline.
            if (null != connectivityManager.getActiveNetworkInfo()) {
                isNetworkAvailable = connectivityManager.getActiveNetworkInfo().isConnected();
            }

            if (!isNetworkAvailable) {
                this.requestNextDispatch();
                doDispatch = false;
            }
            else if (mPersistEventStore == null || mPersistEventStore.count() == 0) {
                doDispatch = false;
            }
            else {
                doDispatch = true;
                // All stored events are handed over at once; the busy flag then blocks another
                // handover until dispatchFinished runs.
                StoredEvent[] events = mPersistEventStore.loadAll();
                if (null != this.mNetworkDispatcher) {
                    this.mNetworkDispatcher.dispatch(events);
                    this.mDispatcherIsBusy = true;
                    this.requestNextDispatch();
                }
            }
        }
        return doDispatch;
    }

    /**
     * Clears the busy flag so the next dispatch or setDispatcher call can go ahead.
     */
    synchronized void dispatchFinished() {
        this.mDispatcherIsBusy = false;
    }

    /**
     * Both tasks go onto the single worker queue, so the setup task finishes before the session
     * start is recorded.
     */
    public void startSession(Activity owner) {
        if (owner == null) {
            throw new IllegalArgumentException("Null Activity is not allowed");
        }
        if (mCallerContext == null) {
            mCallerContext = owner.getApplicationContext();
        }
        mCallerActivity = owner;
        this.prepareCoreHandler();
        this.mSdkCoreHandler.post(new StartSessionSetupTask(this));
        this.mSdkCoreHandler.post(new StartSessionTask(this));
    }

    public void stopSession() {

        // The interstitial is dismissed on the calling thread before any stop task is queued, even
        // when no session is being tracked.
        this.dismissInterstitial();
        if (this.mTrackingSession && this.mSdkCoreHandler != null) {
            this.mSdkCoreHandler.post(new StopSessionTask(this));
        }
    }

    /**
     * Adds a where field made of the package name, a dot and the activity's local class name, so
     * package a.b with activity ui.Main gives a.b.ui.Main. A given map is changed in place; for
     * null a new map is used. Nothing is stored when the event store has not been created.
     */
    void storeLogEvent(String type, Map extra) {
        long stamp = SystemChecks.getTimestamp();
        if (null != extra) {
            if (null != mCallerActivity) {
                String where = mCallerActivity.getPackageName() + "."
                        + mCallerActivity.getLocalClassName();
                extra.put("where", where);
            }
            if (null != this.mPersistEventStore)
                this.mPersistEventStore.store(stamp, type, extra);
        }
        else {
            Map eventData = new HashMap();
            if (null != mCallerActivity) {
                String where = new StringBuilder().append(mCallerActivity.getPackageName())
                            .append(".").append(mCallerActivity.getLocalClassName()).toString();
                eventData.put("where", where);
            }
            if (null != this.mPersistEventStore)
                this.mPersistEventStore.store(stamp, type, eventData);
        }
    }

    /**
     * Works like the map version, but a JSONException from adding the where field is ignored and
     * the event is still stored without it.
     */
    void storeLogEvent(String type, JSONObject json) {
        long stamp = SystemChecks.getTimestamp();

        if (null != json) {
            try {
                if (null != mCallerActivity) {
                    String where = mCallerActivity.getPackageName() + "."
                            + mCallerActivity.getLocalClassName();

                    json.put("where", where);
                }
            }
            catch (JSONException e) {
            }

            if (null != this.mPersistEventStore)
                this.mPersistEventStore.store(stamp, type, json);
        }
        else {
            JSONObject eventData = new JSONObject();
            try {

                if (null != mCallerActivity) {
                    String where = mCallerActivity.getPackageName() + "."
                        + mCallerActivity.getLocalClassName();
                    eventData.put("where", where);
                }
            }
            catch (JSONException e) {
            }

            if (null != this.mPersistEventStore)
                this.mPersistEventStore.store(stamp, type, eventData);
        }
    }

    /**
     * Reads through the singleton, so the result is the activity last passed to startSession or
     * showInterstitial, or null.
     */
    public Activity getActivity() {
        return mTracker.mCallerActivity;
    }

    public Context getContext() {
        return mTracker.mCallerContext;
    }

    private void setBirthday(String birthday) {
        TrackerSetup.setBirthday(birthday);
    }

    private void setGender(int gender) {
        TrackerSetup.setGender(gender);
    }

    NetworkDispatcher getDispatcher() {
        return this.mNetworkDispatcher;
    }

    /**
     * Replacing a positive period first removes the queued runner so only the newly scheduled run
     * stays pending; when the previous period was zero or negative the runner is posted without
     * removing any earlier post.
     */
    final void setDispatchPeriod(int seconds) {

        int prevPeriod = this.mReportPeriod;
        this.mReportPeriod = seconds;

        if (prevPeriod <= 0) {
            this.requestNextDispatch();
        }
        else {
            this.cancelPendingDispatches();
            this.requestNextDispatch();
        }
    }

    /**
     * Returns false and changes nothing while a batch is in flight; otherwise releases the current
     * dispatcher and wires fresh callbacks to the new one.
     */
    public synchronized boolean setDispatcher(NetworkDispatcher aDispatcher) {
        boolean result = true;
        if (mDispatcherIsBusy) {
            result = false;
        }
        else {
            if (null != this.mNetworkDispatcher) {
                this.mNetworkDispatcher.release();
            }
            mNetworkDispatcher = aDispatcher;
            mNetworkDispatcher.setCallbacks(new TrackerCallbacks(this));
            result = true;
        }
        return result;
    }

    /**
     * A null or empty id is still posted as an empty user_id, but the method then returns false;
     * it returns true only when the id is non-empty and the handler exists.
     */
    public boolean setUserId(String id) {
        boolean result = false;
        JSONObject setId = new JSONObject();
        boolean inputIsValid = true;

        if (id == null || id.equals("")) {
            Log.e("TrackerLog", "Empty ID.");
            inputIsValid = false;
        }

        try {
            if (inputIsValid)
                setId.put("user_id", id);
            else
                setId.put("user_id", "");
        }
        catch (JSONException e) {
            Log.e("TrackerLog", "Illegal ID format : " + e.getMessage());
            inputIsValid = false;
        }

        if (this.mSdkCoreHandler == null) {
            Log.e("TrackerLog", "handler is null");
        }
        else {
            this.mSdkCoreHandler.post(new SetUserIdTask(this, setId));
            result = inputIsValid;
        }

        return result;
    }

    /**
     * Takes the raw purchase receipt and product details as JSON text; either may be null, but not
     * both. A JSONException from bad JSON or a missing key returns false and posts nothing;
     * otherwise the result is true only when the handler exists.
     */
    public boolean logPayment(String receipt, String details) {
        boolean result = false;

        if (receipt == null && details == null) {
            Log.e("TrackerLog", "one of the input string must not be null.");
        }
        else {
            try {
                JSONObject payment = new JSONObject();
                if (receipt != null) {
                    JSONObject receiptJsonObject = new JSONObject(receipt);
                    payment.put("product_id", receiptJsonObject.getString("productId"));
                    payment.put("transaction_id", receiptJsonObject.getString("orderId"));
                    payment.put("status", receiptJsonObject.getInt("purchaseState"));
                }

                if (details != null) {
                    JSONObject detailsJsonObject = new JSONObject(details);
                    payment.put("product_title", detailsJsonObject.getString("title"));

                    String targetStringPrice = detailsJsonObject.getString("price");

                    // Keeps only digits, dots and commas: "$1.99" gives 1.99, and "1,200" gives
                    // 1200.0. A comma before the last one or two digits is a decimal comma, so
                    // "1.234,56 €" gives 1234.56. A price with no digits throws
                    // NumberFormatException, which is not caught here.
                    String targetNumber = targetStringPrice.replaceAll("[^0-9\\.,]", "");
                    if (targetNumber.matches(".*,[0-9]{1,2}")) {
                        targetNumber = targetNumber.replace(".", "").replace(',', '.');
                    }
                    double priceValue = Double.parseDouble(targetNumber.replace(",", ""));

                    // The currency text is whatever remains once digits, separators and spaces
                    // are removed, so "$1.99" and "1,99 €" give "$" and "€".
                    String targetCurrency = targetStringPrice.replaceAll("[0-9\\.,\\s\\p{Z}]", "");

                    // The three common symbols are mapped directly; any other currency text is
                    // compared against the currency of each available locale.
                    Locale[] localeList = Locale.getAvailableLocales();
                    if (targetCurrency.equals("¥")) {
                        payment.put("price_locale", "JPY");
                    }
                    else if (targetCurrency.equals("$")) {
                        payment.put("price_locale", "USD");
                    }
                    else if (targetCurrency.equals("€")) {
                        payment.put("price_locale", "EUR");
                    }
                    else
                        for (int i = 0; i < localeList.length; i++) {
                            try {
                                Currency curItem = Currency.getInstance(localeList[i]);
                                String curItemSymbol = SystemChecks.normalizeSymbol(curItem.getSymbol(localeList[i]));
                                // A currency matches when its default symbol, its symbol for that
                                // locale, or the normalized form starts with the extracted text;
                                // the first match wins, and with no match price_locale is left
                                // out.
                                if (curItem.getSymbol().startsWith(targetCurrency)
                                        || curItem.getSymbol(localeList[i]).startsWith(
                                                targetCurrency)
                                        || curItemSymbol.startsWith(targetCurrency)) {
                                    payment.put("price_locale", curItem.getCurrencyCode());
                                    break;
                                }
                            }
                            catch (IllegalArgumentException e) {
                                // not support currency
                            }
                        }
                    payment.put("price", priceValue);
                }

                if (this.mSdkCoreHandler == null) {
                    Log.e("TrackerLog", "handler is null");
                }
                else {
                    this.mSdkCoreHandler.post(new LogPaymentJsonTask(this, payment));
                    result = true;
                }

            }
            catch (JSONException e) {
                Log.e("TrackerLog", "input string isn't json format. : " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Null strings are sent as "" and the method returns false. A null transactionId is sent as ""
     * without affecting the result.
     */
    public boolean logPayment(String productId, String productTitle, double price,
            String priceLocale, int status, String transactionId, int paymentNum) {
        boolean result = false;
        boolean inputIsValid = true;

        // The payment is still built and posted with empty strings when a required value is
        // missing; only the result reflects the missing input.
        if (productId == null || productTitle == null || priceLocale == null) {
            Log.e("TrackerLog", "one of the input string must not be null.");
            inputIsValid = false;
        }
        try {
            JSONObject payment = new JSONObject();
            if (productId != null) {
                payment.put("product_id", productId);
            }
            else {
                payment.put("product_id", "");
            }

            if (transactionId != null) {
                payment.put("transaction_id", transactionId);
            }
            else {
                payment.put("transaction_id", "");
            }
            payment.put("status", status);

            if (productTitle != null) {
                payment.put("product_title", productTitle);
            }
            else {
                payment.put("product_title", "");
            }

            if (priceLocale != null) {
                payment.put("price_locale", priceLocale);
            }
            else {
                payment.put("price_locale", "");
            }
            payment.put("price", price);

            if (this.mSdkCoreHandler == null) {
                Log.e("TrackerLog", "handler is null");
            }
            else {
                this.mSdkCoreHandler.post(new LogPaymentTask(this, payment));
                result = inputIsValid;
            }

        }
        catch (JSONException e) {
            Log.e("TrackerLog", "input string isn't json format. : " + e.getMessage());
        }
        return result;
    }

    /**
     * An id of -1 in any argument counts as missing and nothing is posted; every other value,
     * including other negatives, is accepted.
     */
    public boolean logImpression(int campaign_id, int ad_area_id, int creative_id) {
        boolean result = false;
        if (campaign_id == -1 || ad_area_id == -1 || creative_id == -1) {
            Log.e("TrackerLog", "all input params cannot be null");
        }
        else {
            JSONObject adLog = new JSONObject();
            try {
                adLog.put("campaign_id", campaign_id);
                adLog.put("ad_area_id", ad_area_id);
                adLog.put("creative_id", creative_id);
                if (this.mSdkCoreHandler == null) {
                    Log.e("TrackerLog", "handler is null");
                }
                else {
                    this.mSdkCoreHandler.post(new LogImpressionTask(this, adLog));
                    result = true;
                }
            }
            catch (JSONException e) {
                Log.e("TrackerLog", "invalid input params exist. : " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * Follows the same -1 rule as logImpression; click coordinates are passed through unchecked.
     */
    public boolean logClick(int campaign_id, int ad_area_id, int creative_id,
            int click_position_x, int click_position_y) {
        boolean result = false;
        if (campaign_id == -1 || ad_area_id == -1 || creative_id == -1) {
            Log.e("TrackerLog", "all input params cannot be null");
        }
        else {
            JSONObject clickLog = new JSONObject();
            try {
                clickLog.put("campaign_id", campaign_id);
                clickLog.put("ad_area_id", ad_area_id);
                clickLog.put("creative_id", creative_id);
                clickLog.put("click_position_x", click_position_x);
                clickLog.put("click_position_y", click_position_y);
                if (this.mSdkCoreHandler == null) {
                    Log.e("TrackerLog", "handler is null");
                }
                else {
                    this.mSdkCoreHandler.post(new LogClickTask(this, clickLog));
                    result = true;
                }
            }
            catch (JSONException e) {
                Log.e("TrackerLog", "invalid input params exist. : " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * A null or empty name is still posted as an empty name, but the method returns false. Params
     * are added only for a non-empty map, and a JSONException returns false before anything is
     * posted.
     */
    public boolean logEvent(String event, Map<String, String> paramMap) {
        boolean result = false;
        boolean inputIsValid = true;
        if (event == null || event.equals("")) {
            Log.e("TrackerLog", "event cannot be null");
            inputIsValid = false;
        }
        JSONObject events = new JSONObject();
        try {
            if (inputIsValid) {
                events.put("name", event);
            }
            else {
                events.put("name", "");
            }
            if (paramMap != null && !paramMap.isEmpty()) {
                events.put("params", new JSONObject(paramMap));
            }
        }
        catch (JSONException e) {
            Log.e("TrackerLog", "invalid data format. : " + e.getMessage());
            return result;
        }

        if (this.mSdkCoreHandler == null) {
            Log.e("TrackerLog", "handler is null");
        }
        else {
            this.mSdkCoreHandler.post(new LogEventTask(this, events));
            result = inputIsValid;
        }
        return result;
    }

    /**
     * Invalid input still posts a profile but makes the result false. An invalid birthday, as
     * judged by generateBirth, is sent as an empty string and not passed to TrackerSetup; a valid
     * one is sent and also stored through setBirthday.
     */
    public boolean setUserProfile(String birthYear, String birthMonth, String birthDay, int gender) {
        boolean result = false;
        boolean inputIsValid = true;

        JSONObject userProfile = new JSONObject();
        String birth = null;

        try {
            birth = this.generateBirth(birthYear, birthMonth, birthDay);
        }
        catch (InvalidParameterException e) {
            Log.e("TrackerLog", "invalid birthday format");
            inputIsValid = false;
        }

        if (birth != null) {
            try {
                userProfile.put("birthday", birth);
            }
            catch (JSONException e) {
            }
            this.setBirthday(birth);
        }
        else {
            try {
                userProfile.put("birthday", "");
            }
            catch (JSONException e) {
            }
        }

        // Only 0, 1, 2 and 9 are accepted; any other gender is still sent and stored but makes the
        // result false.
        if (gender == 1 || gender == 2 || gender == 0 || gender == 9) {

        }
        else {
            Log.e("TrackerLog", "unassigned gender value");
            inputIsValid = false;
        }

        try {
            userProfile.put("gender", gender);
        }
        catch (JSONException e) {
        }
        this.setGender(gender);

        try {
            // Both come from the device default locale, for example ja and ja_JP.
            userProfile.put("language", Locale.getDefault().getLanguage());
            userProfile.put("locale", Locale.getDefault().toString());
        }
        catch (JSONException e) {
        }

        if (this.mSdkCoreHandler == null) {
            Log.e("TrackerLog", "handler is null");
        }
        else {
            this.mSdkCoreHandler.post(new SetUserProfileTask(this, userProfile));
            result = inputIsValid;
        }
        return result;
    }

    /**
     * Takes the activity the interstitial will be built for; setup and show are queued in that
     * order on the worker thread.
     */
    public void showInterstitial(Activity owner) {
        if (owner == null) {
            throw new IllegalArgumentException("Null Activity is not allowed");
        }
        if (mCallerContext == null) {
            mCallerContext = owner.getApplicationContext();
        }

        mCallerActivity = owner;
        this.prepareCoreHandler();
        this.mSdkCoreHandler.post(new InterstitialSetupTask(this));
        this.mSdkCoreHandler.post(new InterstitialShowTask(this));
    }

    /**
     * Called on the worker thread. With no view, or one needing reload, it builds one for the
     * current activity, attaches a listener that shows it when ready and starts a load; an
     * existing loaded view is shown only when it is neither showing nor loading and its status is
     * -1. Returns true when a load or show was started.
     */
    final boolean startInterstitial() {

        InterstitialRequest request = new InterstitialRequest();
        if (this.mInterstitialView == null || this.mInterstitialView.needsReload()) {
            if (this.mInterstitialView == null)
                this.mInterstitialView = new InterstitialView(getActivity());

            if (this.mInterstitialView.isLoading())
                return false;
            if (this.mInterstitialView.isShowing())
                return false;
            if (this.mInterstitialView.getListener() == null) {
                this.mInterstitialView.setListener(new InterstitialCallbackHandler(this));
            }
            this.mInterstitialView.load(request);
        }
        else {
            if (this.mInterstitialView.isShowing()) {
                return false;
            }
            if (this.mInterstitialView.isLoading()) {
                return false;
            }
            if (this.mInterstitialView.getStatus() != -1) {
                return false;
            }
            this.mInterstitialView.show();
        }
        return true;
    }

    public void dismissInterstitial() {
        this.stopInterstitial();
    }

    /**
     * Hides a showing view first, then destroys it; off the UI thread the destroy is posted
     * through the caller activity, and with no activity the view is kept.
     */
    private void stopInterstitial() {

        if (this.mInterstitialView != null) {
            if (this.mInterstitialView.isShowing())
                this.mInterstitialView.hide();
            // the view has to be destroyed on the UI thread
            if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
                if (null != this.mCallerActivity) {
                    this.mCallerActivity.runOnUiThread(new DismissInterstitialTask(this));
                }
            }
            else if (this.mInterstitialView != null) {
                this.mInterstitialView.destroy();
                this.mInterstitialView = null;
            }
        }
    }

    /**
     * Does nothing until the worker thread exists; the flag is passed unchanged to ForceSendTask.
     */
    public void forceSend(boolean countSession) {
        if (this.mSdkCoreHandler != null) {
            this.mSdkCoreHandler.post(new ForceSendTask(this, countSession));
        }
    }

    public InterstitialView getInterstitial() {
        return mInterstitialView;
    }

    public void setInterstitial(InterstitialView interstitial) {
        this.mInterstitialView = interstitial;
    }

    /**
     * Returns true only when it destroyed a showing interstitial.
     */
    public boolean onBackPressed() {
        if (this.mInterstitialView != null && this.mInterstitialView.isShowing()) {
            this.mInterstitialView.destroy();
            return true;
        }
        else
            return false;

    }

    /**
     * Returns false, without running the task, when the worker thread has not been started.
     */
    public boolean runOnServiceTrackerThread(Runnable aTask) {
        boolean executed = false;
        if (this.mSdkCoreHandler != null) {
            this.mSdkCoreHandler.post(aTask);
            executed = true;
        }
        return executed;
    }

    /**
     * One runner instance for the tracker's lifetime, which lets removeCallbacks find and cancel
     * its queued post.
     */
    private Runnable mRunnerForNetworkDispatcher;
}
