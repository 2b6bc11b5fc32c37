/*
 * Runs a metered paywall on Android for one or more app ids. It fetches a JSON config per app,
 * tracks how many products of each type a visitor may still open, and decides whether a given
 * content id (ACI) may be shown, launching popup activities for alerts, login and the paywall.
 * State is held in maps keyed by app id and mirrored in one SharedPreferences file under
 * prefix-plus-app-id keys. The expected order is initInstance, setCallbacks, ta_initPaywall, then
 * ta_validateContent. The package-private receive methods take server answers, update counters and
 * login state, and report back through TaMeteredPaywallCallbacks and Observable notifications.
 */
package com.quadevia.paywall;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.telsavio.gridview.app.RSSActivity;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.DateUtils;
import com.telsavio.gridview.library.utilities.StringUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide single instance, extending Observable so that observers receive the login JSON each
 * time setLoginStatus runs.
 */
public class TaMeteredPaywall extends Observable {

	/**
	 * Stays null until initInstance runs, so getInstance and the getInstance() calls in the text
	 * getters need initInstance to have been called first.
	 */
	protected static TaMeteredPaywall instance = null;

	private static final String TAG = "TA_METERED_PAYWALL";

	/* POPUP PARAMS DICTIONARY */
	// {'app_id', 'user', 'ACI', 'productsLeft'}

    public String paywallBackgroundColor;

	/**
	 * Name of the SharedPreferences file that holds the machine id, configs, counters, accessed
	 * lists and logins for every app id.
	 */
	private static final String SP_NAME_METERED_PAYWALL = "ta_metered_paywall";

	private static final String TA_PREF_MACHINE_ID = "ta_MACHINE_ID";
	/**
	 * Each prefix is concatenated with an app id, e.g. "ta_paywall_config_" + "news".
	 * ta_initPaywall reverses this with replace() to recover the app id from a stored key.
	 */
	private static final String TA_PREF_CONFIG = "ta_paywall_config_";
	private static final String TA_PREF_ACCESSED_PROD = "ta_accessed_products_";
	/**
	 * This key contains TA_PREF_ACCESSED_PROD as a substring, and the products-left expire key
	 * below contains TA_PREF_PROD_LEFT, which is why ta_initPaywall skips expire keys before
	 * testing the shorter prefixes.
	 */
	private static final String TA_PREF_ACCESSED_EXPIRE_DATE = "ta_accessed_products_expire_date_";
	private static final String TA_PREF_PROD_LEFT = "ta_products_left_";
	private static final String TA_PREF_PROD_LEFT_EXPIRE_DATE = "ta_products_left_expire_date_";
	private static final String TA_PREF_USER_LOGIN = "ta_user_login_";


	/**
	 * Popup codes understood by ta_intentPaywallPopup. The negative codes send only a base or test
	 * URL, and any value not listed makes that method return without starting an activity.
	 */
	private static final int TA_POPUP_TYPE_PAYMENT_ALERT = 0,
							   TA_POPUP_TYPE_PAYWALL = 1,
							   TA_POPUP_TYPE_PRODUCTS_LEFT = 2,
							   TA_POPUP_TYPE_USER_PROFILE = 3,
							   TA_POPUP_TYPE_LOGIN_FORM = 4,
							   TA_POPUP_TYPE_TIMEOUT_TEST = -2,
							   TA_POPUP_TYPE_BAD_URL_TEST = -3,
							   TA_POPUP_TYPE_KILL = -1
							   ;

	/**
	 * Status codes stored in the status maps and passed to callbacks. Some values are shared:
	 * WRONG_ACI and USER_NOT_LOGGED are both -3, and VALIDATION_FAIL and SUCCESS are both 1, so a
	 * stored value is read against the operation that produced it.
	 */
	public class Status{
		static final int CONNECTION_ERROR = -1;
		static final int WRONG_APP_ID = -2;
		static final int WRONG_ACI = -3;
		static final int USER_NOT_LOGGED = -3;
		static final int SESSION_EXPIRED = -4;
		static final int INTERNAL_ERROR= -5;
		static final int USER_GIVE_UP= -6;

		/**
		 * Locally 0 means a request is pending, while in a server answer an error.status of 0
		 * means the request succeeded.
		 */
		static final int WAITING_FOR_SERVER_RESPONSE = 0;

		static final int SUCCESS = 1;

		static final int VALIDATION_SUCCESS = 2;
		static final int VALIDATION_FAIL = 1;
	}

	private Context context;
	private String app_id = "";
	/**
	 * Per-app state of the last config request: WAITING after ta_initPaywall, then SUCCESS or an
	 * error code from ta_receiveConfigJSON.
	 */
	private Map<String, Integer> initStatuses;
	private LinkedHashMap<String, Integer> logoutStatuses;
	/**
	 * app id -> ACI -> entry JSON holding "status", "strict_mode" and "login_screen". The receive,
	 * login and logout paths read the two flags back from here when they re-validate.
	 */
	private Map<String, Map<String, JSONObject>> validateStatuses;

	/**
	 *  Caching system: configJSONs contains the configs downloaded from the website.
	 *  productsLeftCounters contains the counters of online products for each type of product.
	 */

	private Map<String, JSONObject> configJSONs;
	/**
	 * app id -> JSON mapping each subscription type to {productType: remaining count}. A null
	 * value for an app means no counters, which makes setup and user validation show the welcome
	 * popup and reseed from config.
	 */
	private Map<String, JSONObject> productsLeftCounters;
	/**
	 * app id -> array of ACIs already granted, so that opening one again succeeds without another
	 * server call or count.
	 */
	private Map<String, JSONArray> accessedProductsLists;
	/**
	 * app id -> login JSON that may hold "subscription", "user", "password" and "extid"; only
	 * written through setLoginStatus.
	 */
	private Map<String, JSONObject> userLogins;

	/**
	 * Caller-supplied parameters saved at request time so that asynchronous answers can hand them
	 * back to the callbacks. Validation keeps them per app and per ACI.
	 */
	private Map<String, String[]> initCallbackParameters;
	private Map<String, Map<String, String[]>> validateCallbackParameters;
	private Map<String, String[]> logoutCallbackParameters;

	private String SERVER_BASE_URL = ".meter.example";

	public TaMeteredPaywallCallbacks callbacks;

	private final String INCLUDE_PAGE = "include_android5.php";

	private String MACHINE_ID; // stored id, or md5 of Settings.Secure.ANDROID_ID when none is stored

	/**
	 * Set from the config's optional "disable_paywall". While true, setup stops early, every
	 * non-free validation succeeds without a request, and logout reports code 0.
	 */
	private boolean disablePaywall = false;
	/**
	 * These four flags start true and keep their last values until a config that reaches the
	 * show_* keys overwrites them. They gate the welcome, first and latest products-left popups
	 * and the paywall popup.
	 */
	private boolean showWelcomePopup = true;
	private boolean showFirstProductsLeftPopup = true;
	private boolean showLatestProductsLeftPopup = true;
	private boolean showPaywall = true;


	/**
	 * Use this variable in order to allow/disallow the paywall from showing
	 */

	private boolean enablePaywall = true;



	//////////////////////////////////////////////////////////////
	//////////////////// 	INSTANCING		//////////////////////
	//////////////////////////////////////////////////////////////

	private TaMeteredPaywall(Context c){

		// Every map is a LinkedHashMap, so iteration follows insertion order.
		context = c;

		initStatuses = new LinkedHashMap<String, Integer>();
		logoutStatuses = new LinkedHashMap<String, Integer>();
		validateStatuses = new LinkedHashMap<String, Map<String, JSONObject>>();

		configJSONs = new LinkedHashMap<String, JSONObject>();
		productsLeftCounters = new LinkedHashMap<String, JSONObject>();
		accessedProductsLists = new LinkedHashMap<String, JSONArray>();
		userLogins = new LinkedHashMap<String, JSONObject>();

		initCallbackParameters = new LinkedHashMap<String, String[]>();
		validateCallbackParameters = new LinkedHashMap<String, Map<String, String[]>>();
		logoutCallbackParameters = new LinkedHashMap<String, String[]>();


        // Reuses a stored machine id so the same id goes into every request across runs. An empty
        // stored value leads to a new id derived from ANDROID_ID, which is stored at once.
        String mac_id = SharedPreferencesUtils.getString(c, SP_NAME_METERED_PAYWALL, TA_PREF_MACHINE_ID);
		if(!mac_id.equals("")) MACHINE_ID = mac_id;
		else ta_createMACHINE_ID();

		// Stays null until setCallbacks runs. ta_intentPaywallPopup and the init-success path
		// dereference it without a check, so callbacks must be set before ta_initPaywall.
		callbacks = null;

	}



	/**
	 * Check if there is already a TaMeteredPaywall instanced
	 * @return flag "true" if there is already a TaMeteredPaywall instanced
	 */

	public static boolean isInstanced(){
		// True once initInstance has created the instance; nothing here clears it again.
		if(instance!=null) return true;
		else return false;
	}


	/**
	 *
	 * @return the only TaMeteredPaywall instance, or null if it has not been initialized yet.
	 */

	public static TaMeteredPaywall getInstance(){
		return instance;
	}

	/**
	 * Only the first call creates the instance. Later calls, even with another Context, keep the
	 * first Context.
	 */
	public static void initInstance(Context c){
		if(instance==null) instance = new TaMeteredPaywall(c);
	}


    public Context getContext() {
        return context;
    }

	/**
	 * Set the callback listener to be used for paywall communications.
	 * @param callbacks instance of a class implementing TaMeteredPaywallCallbacks
	 */

	public void setCallbacks(TaMeteredPaywallCallbacks callbacks) {
		this.callbacks = callbacks;
	}
    public boolean getEnablePaywall(){
        return enablePaywall;
    }



    public TaMeteredPaywallCallbacks getCallbacks() {
        return callbacks;
    }
    private void setLogoutStatus(String app_id, int status){
		logoutStatuses.put(app_id, status);
	}

	private JSONObject getLoginStatus(String app_id){
		return userLogins.get(app_id);
	}
	/**
	 * Observers are notified on every call, including with a null login, which ta_initPaywall
	 * passes when the stored login does not parse.
	 */
	private void setLoginStatus(String app_id,JSONObject obj){
		userLogins.put(app_id, obj);
		setChanged();
		notifyObservers(obj);
	}

    public String getApp_id() {
        return app_id;
    }
    //////////////////////////////////////////////////////////////
	///////////// INIT PAYWALL (get config)	//////////////////////
	//////////////////////////////////////////////////////////////

	public void ta_initPaywall(String app_id, String[] callbackParams){

		// The app id becomes the current one, which popups, the text getters and error callbacks
		// use. The method then rebuilds the caches from preferences, re-checks the current app's
		// expiry dates, loads its login and starts a fresh config request.
		this.app_id = app_id;
		initCallbackParameters.put(app_id, callbackParams);

		//get all sp and update local map
		Map<String,?> prefMap = SharedPreferencesUtils.getAll(context,SP_NAME_METERED_PAYWALL);
		// Walks every stored key. Matching uses contains() and the app id is whatever remains
		// after removing the prefix.
		for(String key: prefMap.keySet()){
			// Without this skip, "ta_products_left_expire_date_news" would also match
			// TA_PREF_PROD_LEFT and be parsed as counters for an app named "expire_date_news".
			if(key.contains(TA_PREF_PROD_LEFT_EXPIRE_DATE) || key.contains(TA_PREF_ACCESSED_EXPIRE_DATE)) continue;
			if(key.contains(TA_PREF_CONFIG)){
				//retrieve config
				try {
					JSONObject configJSON = new JSONObject(SharedPreferencesUtils.getString(context, SP_NAME_METERED_PAYWALL, key));
					configJSONs.put(key.replace(TA_PREF_CONFIG, ""), configJSON);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}else if(key.contains(TA_PREF_ACCESSED_PROD)){
				try {
					String keyval = SharedPreferencesUtils.getString(context, SP_NAME_METERED_PAYWALL, key);
					JSONArray accessedProducts = null;
					// An empty stored string maps to a null list, the same state as never having
					// accessed anything.
					if(!keyval.equals("")) accessedProducts = new JSONArray(keyval);
					accessedProductsLists.put(key.replace(TA_PREF_ACCESSED_PROD, ""), accessedProducts);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(key.contains(TA_PREF_PROD_LEFT)){
				try {
					JSONObject prodLeft = new JSONObject(SharedPreferencesUtils.getString(context, SP_NAME_METERED_PAYWALL, key));
					productsLeftCounters.put(key.replace(TA_PREF_PROD_LEFT, ""), prodLeft);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else if(key.contains(TA_PREF_USER_LOGIN)){
				try {
					JSONObject userLogin = new JSONObject(SharedPreferencesUtils.getString(context, SP_NAME_METERED_PAYWALL, key));
					// Restored logins go through setLoginStatus, so observers hear each one, not
					// only the current app's.
					setLoginStatus(key.replace(TA_PREF_USER_LOGIN, "") , userLogin);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

        /**
		 * Check if there is an already stored values of ProductsLeft or AccessedProducts
		 */

		if(SharedPreferencesUtils.contains(context, SP_NAME_METERED_PAYWALL, TA_PREF_PROD_LEFT+app_id) &&
			SharedPreferencesUtils.contains(context, SP_NAME_METERED_PAYWALL, TA_PREF_PROD_LEFT_EXPIRE_DATE+app_id)){
			// Counters for the current app are kept only when both the value and its expiry key
			// exist, the date parses to a moment after now, and the value is non-empty. Otherwise
			// they are set to null so setup reseeds them from config.
			String productsLeftRaw = SharedPreferencesUtils.getString(context, SP_NAME_METERED_PAYWALL, TA_PREF_PROD_LEFT+app_id);
			String productsLeftExpireDateRaw = SharedPreferencesUtils.getString(context, SP_NAME_METERED_PAYWALL, TA_PREF_PROD_LEFT_EXPIRE_DATE+app_id);
			if(!productsLeftExpireDateRaw.equals("")){
				Date productsLeftExpireDate;
				try {
					// The pattern matches the one ta_storeProductsLeft writes, e.g. "20240131
					// 09:15:00".
					productsLeftExpireDate = DateUtils.getDateFromStringByPatter(productsLeftExpireDateRaw, "yyyyMMdd HH:mm:ss");
				}catch (Exception e){
					productsLeftExpireDate = new Date(1970, 1, 1, 0, 0, 0);
				}
				if(!"".equals(productsLeftRaw) && productsLeftExpireDate != null && productsLeftExpireDate.after(new Date())){
					try {
						productsLeftCounters.put(app_id, new JSONObject(productsLeftRaw));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					productsLeftCounters.put(app_id, null);
				}
			}else{
				productsLeftCounters.put(app_id, null);
			}
		}else{
			// If either key of the pair is missing, both are rewritten together, so a counter
			// value is not left without its expiry date.
			SharedPreferencesUtils.setString(context, SP_NAME_METERED_PAYWALL, TA_PREF_PROD_LEFT+app_id, null);
			SharedPreferencesUtils.setString(context, SP_NAME_METERED_PAYWALL, TA_PREF_PROD_LEFT_EXPIRE_DATE+app_id, null);
		}




		// Same expiry check for the accessed list of the current app. Its window is one day, set
		// in ta_storeAccessedProducts, against thirty days for counters.
		if(SharedPreferencesUtils.contains(context, SP_NAME_METERED_PAYWALL,TA_PREF_ACCESSED_PROD+app_id) &&
			SharedPreferencesUtils.contains(context, SP_NAME_METERED_PAYWALL,TA_PREF_ACCESSED_EXPIRE_DATE+app_id)){
			String accessedProductsRaw = SharedPreferencesUtils.getString(context, SP_NAME_METERED_PAYWALL, TA_PREF_ACCESSED_PROD+app_id);
			String accessedProductsExpireDateRaw = SharedPreferencesUtils.getString(context, SP_NAME_METERED_PAYWALL, TA_PREF_ACCESSED_EXPIRE_DATE+app_id);
			if(!accessedProductsExpireDateRaw.equals("")){
				Date accessedProductsExpireDate;
				try {
					accessedProductsExpireDate = DateUtils.getDateFromStringByPatter(accessedProductsExpireDateRaw, "yyyyMMdd HH:mm:ss");
				}catch (Exception e){
					accessedProductsExpireDate = new Date(1970, 1, 1, 0, 0, 0);
				}
				if(!"".equals(accessedProductsRaw) && accessedProductsExpireDate != null && accessedProductsExpireDate.after(new Date())){
					try {
						accessedProductsLists.put(app_id, new JSONArray(accessedProductsRaw));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					accessedProductsLists.put(app_id, null);
				}
			}else{
				accessedProductsLists.put(app_id, null);
			}
		}else{
			SharedPreferencesUtils.setString(context, SP_NAME_METERED_PAYWALL, TA_PREF_ACCESSED_PROD+app_id, null);
			SharedPreferencesUtils.setString(context, SP_NAME_METERED_PAYWALL, TA_PREF_ACCESSED_EXPIRE_DATE+app_id, null);
		}
		// An empty or malformed stored login throws JSONException and becomes null, which
		// ta_setupPaywall turns into a fresh UNREGISTERED login.
		String userLoginRaw = SharedPreferencesUtils.getString(context, SP_NAME_METERED_PAYWALL, TA_PREF_USER_LOGIN+app_id, "");
		try {
			setLoginStatus(app_id, new JSONObject(userLoginRaw));
		} catch (JSONException e) {
			setLoginStatus(app_id, null);
		}




		/*
		 * Let's remove old cache of config files..
		 */

		if(configJSONs != null && configJSONs.get(app_id) != null) configJSONs.remove(app_id);

		/**
		 * Prepare config params and details..
		 */

		String url = "http://"+app_id+SERVER_BASE_URL+"/"+INCLUDE_PAGE+"?service=get_config&ta_MACHINE_ID=" + MACHINE_ID;

		// Nothing is handled here. ta_receiveConfigJSON is the entry for a config answer, and
		// ta_resetPayWall feeds it the synchronous result of a request created with the same code
		// 0.
		TaMeteredPaywallHttpRequest configJSONRequest = new TaMeteredPaywallHttpRequest(0);
		configJSONRequest.getJSONAsynchronouslyFromUrl(url);

		// While this status is WAITING, ta_validateContent lets non-strict content through and
		// fails strict requests, provided counters already exist.
		initStatuses.put(app_id, Status.WAITING_FOR_SERVER_RESPONSE);

		initStatuses.get(app_id);
	}


	/**
	 * Handles the config response; package-private.
	 */

	void ta_receiveConfigJSON(JSONObject config){

		// A null answer carries no app id, so the error is reported for the current app with
		// INTERNAL_ERROR. initStatuses is not changed on this path.
		if(config == null){

			String[] callbackParams;
			try{
				callbackParams = initCallbackParameters.get(this.app_id);
			}catch(Exception e){
				e.printStackTrace();
				callbackParams = null;
			}
			if(callbacks != null && enablePaywall) callbacks.ta_onInitPaywallError(Status.INTERNAL_ERROR, this.app_id, callbackParams);

		}else{

			int status;
			try {
					// A missing "error" object is treated as INTERNAL_ERROR and falls through to
					// the error switch below.
					status = config.getJSONObject("error").getInt("status");
			} catch (JSONException e) {
				status = Status.INTERNAL_ERROR;
				e.printStackTrace();
			}

			if(status == 0){
				String app_id;
				JSONObject configJSON;
				try {
					// The app id is taken from the answer, not from this.app_id, so the config is
					// cached under whatever app the server names.
					app_id = config.getString("app_id");
					configJSON = config.getJSONObject("outcome");

					configJSONs.put(app_id, configJSON);
					// The config is cached and stored before ta_setupPaywall runs, because setup
					// and ta_setProductsLeft read it back from configJSONs. SUCCESS is set only
					// after setup has seeded the counters.
					ta_storeConfigJSON(app_id, configJSON);
					ta_setupPaywall(app_id);

					initStatuses.put(app_id, Status.SUCCESS);
					String[] callbackParams;
					try{
						callbackParams = initCallbackParameters.get(app_id);
					}catch(Exception e){
						e.printStackTrace();
						callbackParams = null;
					}
					// Unlike the error paths, this call checks neither callbacks nor
					// enablePaywall.
					callbacks.ta_onInitPaywallSuccess(app_id, callbackParams);

				} catch (JSONException e) {
					// A success answer without "app_id" or "outcome" records INTERNAL_ERROR under
					// the current app, and no callback fires.
					initStatuses.put(this.app_id, Status.INTERNAL_ERROR);
					e.printStackTrace();
				}
			}else{
				// Known server codes are mirrored into initStatuses, and anything else becomes
				// INTERNAL_ERROR. The callback still receives the raw server status.
				switch (status){
					case Status.WRONG_APP_ID:
						initStatuses.put(this.app_id, Status.WRONG_APP_ID);
						break;
					case Status.CONNECTION_ERROR:
						initStatuses.put(this.app_id, Status.CONNECTION_ERROR);
						break;
					default:
						initStatuses.put(this.app_id, Status.INTERNAL_ERROR);
						break;
				}
				String[] callbackParams;
				try{
					callbackParams = initCallbackParameters.get(this.app_id);
				}catch(Exception e){
					e.printStackTrace();
					callbackParams = null;
				}
				if(callbacks != null && enablePaywall) callbacks.ta_onInitPaywallError(status, this.app_id, callbackParams);
			}
		}
	}

	private void ta_setupPaywall(String app_id){
		JSONObject configJSON = null;
		JSONObject userLogin = null;
		JSONObject productsLeft = null;


		// "disable_paywall" is optional, but the four show_* keys are read with getInt. If one is
		// missing, the JSONException skips the remaining flags while the login handling below
		// still runs.
		try {
			configJSON = configJSONs.get(app_id);
			productsLeft = productsLeftCounters.get(app_id);

			if(configJSON.has("disable_paywall")){
				disablePaywall = (configJSON.getInt("disable_paywall") > 0);
			}
			// When disabled, setup stops before any login validation, welcome popup or counter
			// seeding, so counters can stay null for that app.
			if(disablePaywall) return;


			showWelcomePopup = (configJSON.getInt("show_welcome_popup") > 0);
			showFirstProductsLeftPopup = (configJSON.getInt("show_first_products_left_popup") > 0);
			showLatestProductsLeftPopup = (configJSON.getInt("show_latest_products_left_popup") > 0);
			showPaywall = (configJSON.getInt("show_paywall") > 0);
            // The background color has its own try, so a config without it keeps the previous
            // color and does not abort setup.
            try{
                paywallBackgroundColor= configJSON.getString("paywallBackgroundColor");
            } catch (JSONException e) {
                e.printStackTrace();
            }

		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(userLogins != null){
			userLogin = getLoginStatus(app_id);
		}

		/**
		 * If user is not logged in for the moment, start a new session with unregistered
		 */

		if(userLogin == null){
			// A visitor with no stored login starts as UNREGISTERED. The login is broadcast and
			// stored so the next start restores it.
			userLogin = new JSONObject();
			try {
				userLogin.put("subscription", "UNREGISTERED");
				setLoginStatus(app_id,userLogin);
				ta_storeUserLogin(app_id, userLogin);
			} catch (JSONException e) {
				e.printStackTrace();
				ta_storeUserLogin(app_id,null);
			}
		}else{
			/**
			 * If user has already been logged in, silently re-validate it,
			 * otherwise try the auto login
			 */
			String subs = "UNREGISTERED";
			// A login without "subscription" is treated as UNREGISTERED.
			try {
				subs = userLogin.getString("subscription");
			}catch (JSONException e){}
			// Registered users are re-checked against the server. Unregistered ones get the login
			// form only if ta_autoLogin finds a stored user and password.
			if(!subs.equals("UNREGISTERED")) ta_validateUser(app_id, userLogin);
			else ta_autoLogin(app_id);
		}

		/**
		 * If there are no stored products, it will be a new User:
		 * lets say "Welcome to our website" (only if a "Welcome" is desired in the config)
		 * and setup his products. Here the products will be set although the future valid products
		 * are not yet updated into the paywall server.
		 */

		if(productsLeft == null){
			// Null counters mean a new visitor. The welcome popup carries app_id and, when
			// present, the user name, and the counters are then seeded from config thresholds.
			if(showWelcomePopup){
				// send the welcome popup
				HashMap<String, String> params;
				params = new HashMap<String, String>();
				params.put("app_id",app_id);
				if(userLogin.has("user")) try {
					params.put("user", userLogin.getString("user"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if(enablePaywall) ta_intentPaywallPopup(TA_POPUP_TYPE_PAYMENT_ALERT, params);
			}
			ta_setProductsLeft(app_id);
		}


	}


	/**
	 * Drops the stored config and fetches a new one. The result goes straight into
	 * ta_receiveConfigJSON on the calling thread, so setup and init callbacks run inside this
	 * call.
	 */
	private void ta_resetPayWall(String app_id){
		configJSONs.remove(TA_PREF_CONFIG+app_id);
		SharedPreferencesUtils.remove(context, SP_NAME_METERED_PAYWALL, TA_PREF_CONFIG+app_id);
		TaMeteredPaywallHttpRequest configJSONRequest = new TaMeteredPaywallHttpRequest(0);
		String url = "http://"+app_id+SERVER_BASE_URL+"/"+INCLUDE_PAGE+"?service=get_config&ta_MACHINE_ID="+MACHINE_ID;
		JSONObject configJSON = configJSONRequest.getJSONSynchronouslyFromUrl(url); // update data from server
		ta_receiveConfigJSON(configJSON);
	}

	//////////////////////////////////////////////////////////////
	//////////////// USER VALIDATION */
	//////////////////////////////////////////////////////////////


	private void ta_validateUser(String app_id, JSONObject userLogin){

		// Only logins whose subscription is non-empty and not UNREGISTERED produce a request.
		// Others return without any change.
		String userSubscription;

		try {
			userSubscription = userLogin.getString("subscription");
		} catch (JSONException e) {
			e.printStackTrace();
			userSubscription = "UNREGISTERED";
		}

		if(userSubscription == null || userSubscription.equals("")) userSubscription = "UNREGISTERED";

		if(!userSubscription.equals("UNREGISTERED")){

			String user;
			try {
				user = userLogin.getString("user");
			} catch (JSONException e) {
				e.printStackTrace();
				user = "";
			}

			// The signature covers exactly this query string before "&mac=" is appended: mac =
			// md5(md5("ta_MACHINE_ID=ab&user=u") + sessionString), with sessionString taken from
			// the current config.
			String params = "ta_MACHINE_ID="+MACHINE_ID+"&user="+user;

			String mac;
			try {
				// A config without "sessionString" leaves the mac empty, but the request is still
				// sent.
				mac = md5(md5(params)+configJSONs.get(app_id).get("sessionString"));
			} catch (JSONException e) {
				e.printStackTrace();
				mac = "";
			}

			params += ("&mac="+mac);

			String url = "http://"+app_id+SERVER_BASE_URL+"/"+INCLUDE_PAGE+"?service=user_validate&"+params;

			// Sent asynchronously. ta_receiveUserValidationJSON is the method that handles a
			// user-validation answer.
			TaMeteredPaywallHttpRequest userValidationRequest = new TaMeteredPaywallHttpRequest(2);
			userValidationRequest.getJSONAsynchronouslyFromUrl(url);
		}

	}

	/**
	 * Seeds counters from config by copying, for each name in "subscription_types", the object the
	 * config holds under that name. For example, ["UNREGISTERED"] with UNREGISTERED {"article":5}
	 * gives {"UNREGISTERED":{"article":5}}. ta_receiveValidation later compares counts with these
	 * same config values as maximum thresholds.
	 */
	private void ta_setProductsLeft(String app_id){

		JSONObject configJSON;
		JSONObject productsLeft = new JSONObject();

		try {
			configJSON = configJSONs.get(app_id);


			JSONArray subscriptionTypes = configJSON.getJSONArray("subscription_types");
			if(subscriptionTypes != null){
				for(int i=0; i<subscriptionTypes.length(); i++){
					String currentSubscriptionType = subscriptionTypes.getString(i);
					JSONObject productTypeThresholds = configJSON.getJSONObject(currentSubscriptionType);
					JSONObject productTypeThresholdsCopy; // a copy, so the counters don't share a reference with the config json
					productTypeThresholdsCopy = new JSONObject(productTypeThresholds.toString());
					productsLeft.put(currentSubscriptionType, productTypeThresholdsCopy);
				}

				// Counters are replaced and stored only after every type copied. A JSONException
				// midway leaves the previous counters untouched.
				productsLeftCounters.put(app_id, productsLeft);
				ta_storeProductsLeft(app_id,productsLeft);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	void ta_receiveUserValidationJSON(JSONObject userValidation){
		if(userValidation != null){
			JSONObject userLogin;

			String app_id;
			try {
				// An answer without "app_id" is processed under the empty app id.
				app_id = userValidation.getString("app_id");
			} catch (JSONException e) {
				e.printStackTrace();
				app_id = "";
			}

			// Stays INTERNAL_ERROR when the answer has no error status, so neither branch below
			// runs and only the new-user check follows.
			int errorCode = Status.INTERNAL_ERROR;

			try {
					errorCode = userValidation.getJSONObject("error").getInt("status");
			} catch (JSONException e) {
			}

			if(errorCode == 0){
				boolean userValid;
				try {
					userValid = userValidation.getJSONObject("outcome").getBoolean("isLogged");
				} catch (Exception e) {
					e.printStackTrace();
					userValid = false;
				}
				// autoLogin runs only for a user the server no longer accepts. If it finds no
				// stored credentials, the login is downgraded to UNREGISTERED and stored.
				if(!userValid && !ta_autoLogin(app_id)){
					userLogin = getLoginStatus(app_id);
					try {
						userLogin.put("subscription", "UNREGISTERED");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					setLoginStatus(app_id, userLogin);
					ta_storeUserLogin(app_id,userLogin);
				}
			}else if(errorCode == Status.SESSION_EXPIRED){
				// An expired session triggers a synchronous config reload, which reruns setup for
				// the app named in the answer.
				ta_resetPayWall(app_id);
			}


			// check if it's a new user
			JSONObject productsLeft = productsLeftCounters.get(app_id);

			if(productsLeft == null){

				// Same new-visitor handling as in ta_setupPaywall; this path also sets the logout
				// status to WAITING.
				if(showWelcomePopup){

					HashMap<String, String> params;
					params = new HashMap<String, String>();
					params.put("app_id",app_id);
					userLogin = getLoginStatus(app_id);
					if(userLogin.has("user")) try {
						params.put("user", userLogin.getString("user"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if(enablePaywall)ta_intentPaywallPopup(TA_POPUP_TYPE_PAYMENT_ALERT, params);
					setLogoutStatus(app_id, Status.WAITING_FOR_SERVER_RESPONSE);
				}

				ta_setProductsLeft(app_id);
			}
		}
	}




	//////////////////////////////////////////////////////////////
	///////////// VALIDATE CONTENT: SMART /////////////////////
	//////////////////////////////////////////////////////////////

	/**
	 *
	 * @param app_id
	 * @param ACI
	 * @param strictMode if set to true, the validation request to the server is made
	 * synchronously; if it's set to false, it is made asynchronously
	 * @param eventuallyLoginScreen whether the paywall popup may be shown
	 *
	 * @return the validation status stored for the ACI
	 */
	public int ta_validateContent(String app_id, String ACI, boolean strictMode, boolean eventuallyLoginScreen, String[] callbackParameters) throws JSONException {

		// Decides in this order: no counters gives INTERNAL_ERROR; a pending init gives success
		// unless strict; a disabled paywall, an already accessed ACI or the free product type give
		// success; anything else sends a signed request. The return value is the status stored for
		// the ACI at the end, so a non-strict request returns WAITING.
		JSONObject ACIEntry;
		ACIEntry = new JSONObject();

		JSONObject configJSON = configJSONs.get(app_id);
		JSONArray accessedProducts = accessedProductsLists.get(app_id);
		JSONObject productsLeft = productsLeftCounters.get(app_id);

		// The ACI is decoded before use as a map key, so encoded and plain forms share one entry.
		// It is encoded again when placed in URLs.
		ACI = URLDecoder.decode(ACI);

		ACIEntry.put("strict_mode", strictMode);
		ACIEntry.put("login_screen", eventuallyLoginScreen);

		// Parameters are kept per ACI so the asynchronous answer can return them. A null argument
		// leaves any earlier parameters for that ACI in place.
		if(callbackParameters != null){
			Map<String, String[]> validateCallbackParams;

			try{
				validateCallbackParams = validateCallbackParameters.get(app_id);
			}catch(Exception e){
				e.printStackTrace();
				validateCallbackParams = new HashMap<String, String[]>();
			}

			if(validateCallbackParams == null) validateCallbackParams = new HashMap<String, String[]>();

			validateCallbackParams.put(ACI, callbackParameters);
			validateCallbackParameters.put(app_id, validateCallbackParams);
		}

		// Counters are null before setup seeds them, after they expire, or when the paywall is
		// disabled before seeding, and validation then fails with INTERNAL_ERROR.
		if(productsLeft == null){
			ACIEntry.put("status", Status.INTERNAL_ERROR);

			Map<String, JSONObject> valStatus = validateStatuses.get(app_id);
			if(valStatus == null) valStatus = new HashMap<String, JSONObject>();
			valStatus.put(ACI, ACIEntry);
			validateStatuses.put(app_id, valStatus);

			if(callbacks != null && enablePaywall) callbacks.ta_onValidationError(Status.INTERNAL_ERROR, app_id, ACI, callbackParameters);

		}else if(initStatuses.get(app_id) == Status.WAITING_FOR_SERVER_RESPONSE){

			// while the init is still waiting for the server, let the content through unless in strict mode
			if(!strictMode){

				ACIEntry.put("status", Status.VALIDATION_SUCCESS);
				Map<String, JSONObject> valStatus = validateStatuses.get(app_id);
				if(valStatus == null) valStatus = new HashMap<String, JSONObject>();
				valStatus.put(ACI, ACIEntry);
				validateStatuses.put(app_id, valStatus);

				if(callbacks != null && enablePaywall) callbacks.ta_onValidationSuccess(app_id, ACI, callbackParameters);

			}else{
				ACIEntry.put("status", Status.INTERNAL_ERROR);

				Map<String, JSONObject> valStatus = validateStatuses.get(app_id);
				if(valStatus == null) valStatus = new HashMap<String, JSONObject>();
				valStatus.put(ACI, ACIEntry);
				validateStatuses.put(app_id, valStatus);

				if(callbacks != null && enablePaywall) callbacks.ta_onValidationError(Status.INTERNAL_ERROR, app_id, ACI, callbackParameters);
			}
		}else{
			// Disabled paywalls succeed without touching counters or the accessed list.
			if(disablePaywall){
				ACIEntry.put("status", Status.VALIDATION_SUCCESS);

				Map<String, JSONObject> valStatus = validateStatuses.get(app_id);
				if(valStatus == null) valStatus = new HashMap<String, JSONObject>();
				valStatus.put(ACI, ACIEntry);
				validateStatuses.put(app_id, valStatus);


				if(callbacks != null && enablePaywall) callbacks.ta_onValidationSuccess(app_id, ACI, callbackParameters);
				return Status.VALIDATION_SUCCESS;
			}


			/*
			 * Check if the current page has already been validated (products left decreased already)
			 */

			if(accessedProducts != null){
				// A linear scan with String.equals; the same ACI string must have been stored by
				// ta_receiveValidation.
				boolean isProductAlreadyAccessed = false;
				for(int i=0; i<accessedProducts.length(); i++){
					if(accessedProducts.get(i).equals(ACI) ){
						isProductAlreadyAccessed = true;
						break;
					}
				}
				if(isProductAlreadyAccessed){
					ACIEntry.put("status", Status.VALIDATION_SUCCESS);
					Map<String, JSONObject> valStatus = validateStatuses.get(app_id);
					if(valStatus == null) valStatus = new HashMap<String, JSONObject>();
					valStatus.put(ACI, ACIEntry);
					validateStatuses.put(app_id, valStatus);
					if(callbacks != null && enablePaywall) callbacks.ta_onValidationSuccess(app_id, ACI, callbackParameters);
					return Status.VALIDATION_SUCCESS;
				}
			}else{
				// An empty list is registered now so the receive path appends to the same array
				// object.
				accessedProducts = new JSONArray();
				accessedProductsLists.put(app_id, accessedProducts);
			}


			// "products_rules.rules" is required: a missing key throws JSONException out of this
			// method.
			JSONArray rules = configJSON.getJSONObject("products_rules").getJSONArray("rules");

			String productType = ta_getProductType(ACI, rules, app_id);
			if(productType==null){
				productType = "";
			}

			String urlParams;

			// Content of the config's "free_product_type" succeeds locally and is not added to the
			// accessed list.
			if(!productType.equals(configJSON.getString("free_product_type"))){

				// When RSSActivity's prefs hold a non-empty "TAUID", it is appended to the machine
				// id with a comma unless the id already contains one, e.g. MACHINE_ID "ab" and
				// TAUID "42" give ta_MACHINE_ID=ab,42.
				if(!RSSActivity.getInstance().prefs.getString("TAUID","").equals("")){
					if(!MACHINE_ID.contains(","))
						urlParams = "ta_MACHINE_ID="+MACHINE_ID+","+RSSActivity.getInstance().prefs.getString("TAUID", "")+"&ACI="+URLEncoder.encode(ACI)+"&productType="+productType;
					else urlParams = "ta_MACHINE_ID="+MACHINE_ID+"&ACI="+URLEncoder.encode(ACI)+"&productType="+productType;
				}

				else urlParams = "ta_MACHINE_ID="+MACHINE_ID+"&ACI="+URLEncoder.encode(ACI)+"&productType="+productType;
				// The mac is computed over urlParams before "&mac=" is appended, the same scheme
				// as user validation.
				String mac = md5(md5(urlParams)+configJSONs.get(app_id).get("sessionString"));
				urlParams+= "&mac="+mac;

				String url = "http://"+app_id+SERVER_BASE_URL+"/"+INCLUDE_PAGE+"?service=validate&"+urlParams;

				// WAITING is stored before sending, so the answer path can read strict_mode and
				// login_screen back from this entry.
				ACIEntry.put("status", Status.WAITING_FOR_SERVER_RESPONSE);

				Map<String, JSONObject> valStatus = validateStatuses.get(app_id);
				if(valStatus == null) valStatus = new HashMap<String, JSONObject>();
				valStatus.put(ACI, ACIEntry);
				validateStatuses.put(app_id, valStatus);

				// Non-strict requests return at once with WAITING. Strict ones are handled inline,
				// so the status read below is the final one.
				if(!strictMode){
					TaMeteredPaywallHttpRequest validationJSONRequest = new TaMeteredPaywallHttpRequest(1);
					validationJSONRequest.getJSONAsynchronouslyFromUrl(url);
				}else{
					TaMeteredPaywallHttpRequest validationJSONRequest = new TaMeteredPaywallHttpRequest(1);
					JSONObject validationJSON = validationJSONRequest.getJSONSynchronouslyFromUrl(url);
					ta_receiveValidation(validationJSON, ACI, callbackParameters);
				}

			}else{
				ACIEntry.put("status", Status.VALIDATION_SUCCESS);

				Map<String, JSONObject> valStatus = validateStatuses.get(app_id);
				if(valStatus == null) valStatus = new HashMap<String, JSONObject>();
				valStatus.put(ACI, ACIEntry);
				validateStatuses.put(app_id, valStatus);

				if(callbacks != null && enablePaywall) callbacks.ta_onValidationSuccess(app_id, ACI, callbackParameters);
			}
		}

		// Reads the entry rather than a local, because ta_receiveValidation may have stored a new
		// entry for this ACI during the strict path.
		return validateStatuses.get(app_id).get(ACI).getInt("status");
	}




	void ta_receiveValidation(JSONObject validation, String ACI_param, String[] callbackParameters) throws JSONException{

		// getString throws rather than returning null for a missing key, so an answer without
		// "ACI" propagates a JSONException. A null answer reports INTERNAL_ERROR for the current
		// app and the caller's ACI.
		if(validation == null || validation.getString("ACI") == null){
			if(callbacks != null && enablePaywall) callbacks.ta_onValidationError(Status.INTERNAL_ERROR, app_id, ACI_param, callbackParameters);
		}else{

			// The app id and ACI come from the answer, so the pending entry is matched by what the
			// server echoes, after decoding.
			String app_id = validation.getString("app_id");
			String ACI = validation.getString("ACI");

			ACI = URLDecoder.decode(ACI);

			JSONObject configJSON = configJSONs.get(app_id);
			JSONArray accessedProducts = accessedProductsLists.get(app_id);
			JSONObject productsLeft = productsLeftCounters.get(app_id);
			JSONObject userLogin = getLoginStatus(app_id);

			boolean strictMode = false;
			boolean eventuallyLoginScreen = true;

			// Flags default to non-strict with login screen allowed when no pending entry is
			// found.
			try{
				if(validateStatuses.containsKey(app_id) && validateStatuses.get(app_id).containsKey(ACI)){
					if(validateStatuses.get(app_id).get(ACI).has("login_screen")) eventuallyLoginScreen = validateStatuses.get(app_id).get(ACI).getBoolean("login_screen");
					if(validateStatuses.get(app_id).get(ACI).has("strict_mode")) strictMode = validateStatuses.get(app_id).get(ACI).getBoolean("strict_mode");
				}
			}catch(Exception e){}

			JSONObject ACIEntry = validateStatuses.get(app_id).get(ACI);

			if(ACIEntry == null) ACIEntry = new JSONObject();

			// Defaults let an unseeded app still record access, but those new objects are
			// registered in the maps only on the paths that put them back.
			if(accessedProducts == null) accessedProducts = new JSONArray();
			if(productsLeft == null) productsLeft = new JSONObject();

			int status;

			try {
				status = validation.getJSONObject("error").getInt("status");
			} catch (JSONException e) {
				status = Status.INTERNAL_ERROR;
				e.printStackTrace();
			}

			if(status == 0){

				// "productsLeft" is read as a string: "unlimited", "null", or a count.
				String productType = validation.getJSONObject("outcome").getString("productType");
				String prodsLeft = validation.getJSONObject("outcome").getString("productsLeft");


				/**
				 * Detect if there are online-products left to count:
				 * if there are not, the value will be "unlimited"
				 * otherwise, it will be "-1" (no more online products left) or
				 * "x" (#x online products left).
				 */
				if(prodsLeft.equals("unlimited")){
					// Unlimited access records the ACI and grants it without changing any counter.
					accessedProducts.put(ACI);
					accessedProductsLists.put(app_id, accessedProducts);
					ta_storeAccessedProducts(app_id,accessedProducts);

					ACIEntry.put("status",Status.VALIDATION_SUCCESS);

					String[] callbackParams = null;
					try{
						if(validateCallbackParameters.containsKey(app_id)) callbackParams = validateCallbackParameters.get(app_id).get(ACI);
					}catch(Exception e){
						e.printStackTrace();
						callbackParams = null;
					}

					if(callbacks != null && enablePaywall) callbacks.ta_onValidationSuccess(app_id, ACI, callbackParams);

					Map<String, JSONObject> valStatus = validateStatuses.get(app_id);
					if(valStatus == null) valStatus = new HashMap<String, JSONObject>();
					valStatus.put(ACI, ACIEntry);
					validateStatuses.put(app_id, valStatus);


				}else{

					// A "null" productsLeft keeps -1, which leads to the no-products branch.
					int left = -1;

					if(!validation.getJSONObject("outcome").getString("productsLeft").equals("null")) {
						left =  validation.getJSONObject("outcome").getInt("productsLeft");
					}


					if(left >= 0){

						// A count of zero or more grants access. The ACI is recorded first so
						// repeat visits skip the server.
						accessedProducts.put(ACI);
						accessedProductsLists.put(app_id, accessedProducts);
						ta_storeAccessedProducts(app_id,accessedProducts);

						String userSubscription = "UNREGISTERED";
						if(userLogin != null){
							try {
								userSubscription = (String) userLogin.getString("subscription");
							}catch (Exception e){
								e.printStackTrace();
								userSubscription = "UNREGISTERED";
							}
						}

						if(userSubscription == null || userSubscription.equals("")) userSubscription = "UNREGISTERED";

						//look for the productType
						JSONObject prodLeft = null;

						// The counter bucket is the user's subscription, then the UNREGISTERED
						// bucket, then a new empty object.
						try {
							prodLeft = productsLeft.getJSONObject(userSubscription);
						} catch (JSONException e) {
							e.printStackTrace();
							try {
								prodLeft = productsLeft.getJSONObject("UNREGISTERED");
							}catch(JSONException j){
								j.printStackTrace();
								prodLeft = new JSONObject();
							}
						}

						if(prodLeft == null) prodLeft = new JSONObject();

						// The server's count replaces the local one, and nothing here decrements
						// locally. For example, an answer of 3 for "article" sets
						// UNREGISTERED.article to 3.
						prodLeft.put(productType, left);
						productsLeft.put(userSubscription, prodLeft);

						productsLeftCounters.put(app_id, productsLeft);
						ta_storeProductsLeft(app_id, productsLeft);


						// look for the min threshold
						JSONObject productTypeThresholds = configJSON.getJSONObject(userSubscription);
						// The max threshold is config[subscription][productType] and the min is
						// config[productType].min_threshold. With max 5 and min 2, left 4 shows
						// the first popup (4+1 == 5), left 3 or 2 shows none, and left 1 or 0
						// shows the latest popup. The first check wins through else-if.
						int maxThresholdPerType = productTypeThresholds.getInt(productType);
						productTypeThresholds = configJSON.getJSONObject(productType);
						int minThresholdPerType = productTypeThresholds.getInt("min_threshold");


						// check if the paywall must send alerts (first/latest)
						if(showFirstProductsLeftPopup && (left+1) == maxThresholdPerType){

							// send products left popup

							HashMap<String, String> params;
							params = new HashMap<String, String>();
							params.put("app_id",app_id);
							params.put("ACI",ACI);
							params.put("productsLeft", Integer.toString(left));
							if(userLogin!=null && userLogin.has("user")) params.put("user", userLogin.getString("user"));

							if(enablePaywall)ta_intentPaywallPopup(TA_POPUP_TYPE_PRODUCTS_LEFT, params);
						}else if(showLatestProductsLeftPopup && left < minThresholdPerType){

							// send products left popup
							HashMap<String, String> params;
							params = new HashMap<String, String>();
							params.put("app_id",app_id);
							params.put("ACI",ACI);
							params.put("productsLeft", Integer.toString(left));
							if(userLogin!=null && userLogin.has("user")) params.put("user", userLogin.getString("user"));

							if(enablePaywall)ta_intentPaywallPopup(TA_POPUP_TYPE_PRODUCTS_LEFT, params);
						}

						// The callback fires before the status entry is stored.
						ACIEntry.put("status",Status.VALIDATION_SUCCESS);

						String[] callbackParams = null;
						try{
							if(validateCallbackParameters.containsKey(app_id)) callbackParams = validateCallbackParameters.get(app_id).get(ACI);
						}catch(Exception e){
							e.printStackTrace();
							callbackParams = null;
						}

						if(callbacks != null && enablePaywall) callbacks.ta_onValidationSuccess(app_id, ACI, callbackParams);

						Map<String, JSONObject> valStatus = validateStatuses.get(app_id);
						if(valStatus == null) valStatus = new HashMap<String, JSONObject>();
						valStatus.put(ACI, ACIEntry);
						validateStatuses.put(app_id, valStatus);

					}else{

						// no products left: show the paywall
						if(eventuallyLoginScreen && showPaywall){
							// The paywall popup needs both the request's login_screen flag and the
							// config's show_paywall. ta_intentPaywallPopup opens it with closing
							// disabled.
							HashMap<String, String> params;
							params = new HashMap<String, String>();
							params.put("app_id",app_id);
							params.put("ACI",ACI);
							if(userLogin.has("user")) params.put("user", userLogin.getString("user"));
							if(enablePaywall) ta_intentPaywallPopup(TA_POPUP_TYPE_PAYWALL, params);
						}

						// Denied content is not added to the accessed list, so it is asked for
						// again on the next validation.
						ACIEntry.put("status",Status.VALIDATION_FAIL);

						Map<String, JSONObject> valStatus = validateStatuses.get(app_id);
						if(valStatus == null) valStatus = new HashMap<String, JSONObject>();
						valStatus.put(ACI, ACIEntry);
						validateStatuses.put(app_id, valStatus);

						String[] callbackParams = null;
						try{
							if(validateCallbackParameters.containsKey(app_id)) callbackParams = validateCallbackParameters.get(app_id).get(ACI);
						}catch(Exception e){
							e.printStackTrace();
							callbackParams = null;
						}

						if(callbacks != null && enablePaywall) callbacks.ta_onValidationFail(app_id, ACI, callbackParams);
					}
				}
			}else{

				int validateStatus;

				// Known server codes map onto Status values, with -3 passed through as is.
				// Anything else becomes INTERNAL_ERROR.
				switch(status){
					case -1:
						validateStatus = Status.CONNECTION_ERROR;
						break;
					case -2:
						validateStatus = Status.WRONG_APP_ID;
						break;
					case -3:
						validateStatus = -3;
						break;
					case -4:
						validateStatus = Status.SESSION_EXPIRED;
						break;
					default:
						validateStatus = Status.INTERNAL_ERROR;
						break;
				}

				// After an expired session the config is reloaded synchronously and the same ACI
				// is validated again with its saved flags. Null callback parameters keep the ones
				// already stored for that ACI.
				if(validateStatus == Status.SESSION_EXPIRED){

					// Paywall must perform a new config check.
					ta_resetPayWall(app_id);
					ta_validateContent(app_id, ACI, strictMode, eventuallyLoginScreen, null);

				}else{

					ACIEntry.put("status", validateStatus);

					Map<String, JSONObject> valStatus = validateStatuses.get(app_id);
					if(valStatus == null) valStatus = new HashMap<String, JSONObject>();
					valStatus.put(ACI, ACIEntry);
					validateStatuses.put(app_id, valStatus);

					String[] callbackParams;
					try{
						callbackParams = validateCallbackParameters.get(app_id).get(ACI);
					}catch(Exception e){
						e.printStackTrace();
						callbackParams = null;
					}

					if(callbacks != null && enablePaywall) callbacks.ta_onValidationError(validateStatus, app_id, ACI, callbackParams);
				}
			}
		}
	}

	//////////////////////////////////////////////////////////////
	//////////////////	LOGOUT			//////////////////////
	//////////////////////////////////////////////////////////////

	///////////// USER_LOGIN
	private void ta_logout(String app_id, String[] callbackParameters){

		// Null parameters keep any earlier logout parameters for this app, which the later
		// confirmation hands back.
		if(callbackParameters != null) logoutCallbackParameters.put(app_id, callbackParameters);



		// check if it's an unregistered user
		JSONObject userLogin = getLoginStatus(app_id);
		// Unregistered users cannot log out: the status and error callback use USER_NOT_LOGGED.
		try {
			String userSubscription = userLogin.getString("subscription");
			if(userSubscription != null && userSubscription.equals("UNREGISTERED")){
				setLogoutStatus(app_id, Status.USER_NOT_LOGGED);
				String[] callbackParams;
				try{
					callbackParams = logoutCallbackParameters.get(app_id);
				}catch(Exception e){
					e.printStackTrace();
					callbackParams = null;
				}
				if(callbacks != null && enablePaywall) callbacks.ta_onLogoutError(Status.USER_NOT_LOGGED, app_id, callbackParams);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


		String user = null;
		try {
			// A login without "user" leaves user null and is reported as not logged in.
			user = userLogin.getString("user");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if(user == null){
			setLogoutStatus(app_id, Status.USER_NOT_LOGGED);
			String[] callbackParams;
			try{
				callbackParams = logoutCallbackParameters.get(app_id);
			}catch(Exception e){
				e.printStackTrace();
				callbackParams = null;
			}
			if(callbacks != null && enablePaywall) callbacks.ta_onLogoutError(Status.USER_NOT_LOGGED, app_id, callbackParams);
		}else{

			// With the paywall disabled, logout ends at once with code 0, delivered through the
			// error callback.
			if(disablePaywall){
				setLogoutStatus(app_id, 0);
				String[] callbackParams;
				try{
					callbackParams = logoutCallbackParameters.get(app_id);
				}catch(Exception e){
					e.printStackTrace();
					callbackParams = null;
				}
				if(callbacks != null && enablePaywall) callbacks.ta_onLogoutError(0, app_id, callbackParams);
				return;
			}

			/*
			///////////// SHOW USER INFO POPUP FOR LOGOUT /////////////////////
			 * */
			HashMap<String, String> params;
			// Nothing is sent to the server here. The profile popup is opened and the status stays
			// WAITING until ta_autoLogout and its confirmation run.
			params = new HashMap<String, String>();

			params.put("user", user);

			params.put("app_id", app_id);
			if(enablePaywall) ta_intentPaywallPopup(TA_POPUP_TYPE_USER_PROFILE, params);
			setLogoutStatus(app_id, Status.WAITING_FOR_SERVER_RESPONSE);
		}

	}

	private boolean ta_autoLogin(String app_id){

		// Returns true only when both "user" and "password" are stored. It then opens the login
		// form and sends no credentials itself.
		JSONObject userLogin = getLoginStatus(app_id);
		String username = null;
		String password = null;

		if(userLogin!=null){
			try {
				if(userLogin.has("user"))username = userLogin.getString("user");
				if(userLogin.has("password")) password = userLogin.getString("password");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		if(username!=null && password!=null){

			/*
			///////////// SHOW LOGIN FORM /////////////////////
			 * */
			if(enablePaywall) ta_intentPaywallPopup(TA_POPUP_TYPE_LOGIN_FORM, null);
			return true;
		}else return false;
	}


	public void ta_autoLogout(HashMap<String, String> params){

		// Missing app_id or user become empty strings. The ACI is appended without encoding and is
		// covered by the mac.
		String app_id = params.get("app_id");
		String user = params.get("user");
		String ACI = params.get("ACI");


		if(app_id==null) app_id="";
		if(user==null) user="";

		String urlParams = "ta_MACHINE_ID="+MACHINE_ID+"&user="+user;

		if(ACI!=null){
			urlParams += "&ACI="+ACI;
		}
		String mac = "";
		try {
			// Any failure, such as no cached config for the app, leaves an empty mac while the
			// request is still sent.
			mac = md5(md5(urlParams)+configJSONs.get(app_id).get("sessionString"));
		} catch (Exception e) {}

		urlParams += ("&mac="+mac);

		String url = "http://"+app_id+SERVER_BASE_URL+"/"+INCLUDE_PAGE+"?service=logout&"+urlParams;

		TaMeteredPaywallHttpRequest logoutJSONRequest = new TaMeteredPaywallHttpRequest(3);
		logoutJSONRequest.getJSONAsynchronouslyFromUrl(url);
		setLogoutStatus(app_id, Status.WAITING_FOR_SERVER_RESPONSE);


	}



	void ta_receiveLogoutConfirmation(JSONObject logout) throws JSONException{

		// "app_id" is required: a missing key throws out of this method before any state changes.
		String app_id = logout.getString("app_id");

		int status;
		try{
			status = logout.getJSONObject("error").getInt("status");
		}catch(JSONException e){
			status = Status.INTERNAL_ERROR;
			e.printStackTrace();
		}

		if(status == 0){

			JSONObject userLogin = new JSONObject();

			// The replacement login has no "subscription" key, so ta_isUserLoggedId reports false
			// and ta_validateUser treats it as UNREGISTERED.
			userLogin.put("profile", "UNREGISTERED");

			setLoginStatus(app_id, userLogin);
			ta_storeUserLogin(app_id,userLogin);


			setLogoutStatus(app_id, Status.SUCCESS);
			String[] callbackParams;
			try{
				callbackParams = logoutCallbackParameters.get(app_id);
			}catch(Exception e){
				e.printStackTrace();
				callbackParams = null;
			}

			if(callbacks != null && enablePaywall) callbacks.ta_onLogoutSuccess(app_id, callbackParams);


			// Closes any open popup by starting the popup activity with the kill flag.
			killPaywallPopup();


			// upon receiving a successful logout confirmation, re-validate the current
			// content if it was not accessed yet

			if(logout.has("ACI")){
				String ACI = logout.getString("ACI");
				if(ACI != null){
					ACI = URLDecoder.decode(ACI);
					JSONArray accessedProducts = accessedProductsLists.get(app_id);

					// A substring test on the array's JSON text, so an ACI contained in a longer
					// accessed id counts as accessed.
					if(!accessedProducts.toString().contains(ACI)){

						boolean strictMode = false;
						boolean eventuallyLoginScreen = true;

						try{
							if(validateStatuses.containsKey(app_id) && validateStatuses.get(app_id).containsKey(ACI)){
								if(validateStatuses.get(app_id).get(ACI).has("login_screen")) eventuallyLoginScreen = validateStatuses.get(app_id).get(ACI).getBoolean("login_screen");
								if(validateStatuses.get(app_id).get(ACI).has("strict_mode")) strictMode = validateStatuses.get(app_id).get(ACI).getBoolean("strict_mode");
							}
						}catch(Exception e){
							e.printStackTrace();
						}

						try {
							ta_validateContent(app_id, ACI, strictMode, eventuallyLoginScreen, null);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			}



		}else{
			switch(status){
				case -1:
					setLogoutStatus(app_id, Status.CONNECTION_ERROR);
					break;
				case -2:
					setLogoutStatus(app_id, Status.WRONG_APP_ID);
					break;
				case -3:
					setLogoutStatus(app_id, Status.USER_NOT_LOGGED);
					break;
				case -4:
					setLogoutStatus(app_id, Status.SESSION_EXPIRED);
					// An expired session reloads config synchronously, retries the logout with the
					// saved parameters, and zeroes "LastSuccess" in the "enter2" prefs. The error
					// callback below still fires with -4.
					ta_resetPayWall(app_id);
					ta_logout(app_id, logoutCallbackParameters.get(app_id));
					SharedPreferences prefs =  RSSActivity.getInstance().getSharedPreferences("enter2", Context.MODE_PRIVATE);
					prefs.edit().putLong("LastSuccess", (long)0).apply();
					break;
				default:
					setLogoutStatus(app_id, Status.INTERNAL_ERROR);
					break;
			}

			String[] callbackParams;
			try{
				callbackParams = logoutCallbackParameters.get(app_id);
			}catch(Exception e){
				e.printStackTrace();
				callbackParams = null;
			}

			if(callbacks != null && enablePaywall) callbacks.ta_onLogoutError(status, app_id, callbackParams);

		}

	}

	//////////////////////////////////////////////////////////////
	//////////////////  POST PAYWALL FUNCTIONS //////////////////
	//////////////////////////////////////////////////////////////



	public void ta_rememberUser(HashMap<String, String> params){
		// Credentials from the popup are merged into the existing login, with missing values
		// stored as empty strings. The subscription is left as it was.
		String app_id = params.get("app_id");
		String user = params.get("user");
		String password = params.get("pwd");
		String extid = params.get("extid");

		if(app_id==null) app_id="";
		if(user==null) user="";
		if(password==null) password="";
		if(extid==null) extid="";

		JSONObject userLogin;
		try {
			userLogin = getLoginStatus(app_id);
			if(userLogin == null) userLogin = new JSONObject();
			userLogin.put("user", user);
			userLogin.put("password", password);
			userLogin.put("extid", extid);

			setLoginStatus(app_id,userLogin);
			ta_storeUserLogin(app_id,userLogin);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Returns an empty string unless both user and password are stored for a non-empty app id.
	 * Otherwise it records "LastSuccess" in seconds and returns a javascript: call to
	 * ta_getUserInfo with both values escaped.
	 */
	public String ta_getLoginInfo(final String app_id){
		JSONObject userLogin;
		String usr = "";
		String pwd = "";
		String callbackScript = "";

		if(app_id != null && !app_id.equals("")){
			try {

				userLogin = getLoginStatus(app_id);
				if(userLogin != null && userLogin.has("user") && userLogin.has("password")){
					usr = userLogin.getString("user");
					pwd = userLogin.getString("password");
				}

				if(usr == null) usr = "";
				if(pwd == null) pwd = "";

			} catch (JSONException e) {
				usr = "";
				pwd = "";
				e.printStackTrace();
			}
		}
		if(!usr.equals("") && !pwd.equals("")){

			// saving last paywall success to shared prefs
			SharedPreferences prefs =  RSSActivity.getInstance().getSharedPreferences("enter2", Context.MODE_PRIVATE);
			long unixTimeLastPaywallSuccess = System.currentTimeMillis() / 1000L;
			prefs.edit().putLong("LastSuccess", unixTimeLastPaywallSuccess).apply();

			callbackScript = "javascript: ta_getUserInfo('"+escapeJsString(usr)+"','"+escapeJsString(pwd)+"');";
		}

		return callbackScript;
	}

	// escapes a value for use inside a single-quoted javascript string
	private static String escapeJsString(String value){
		// Backslashes are doubled first, so the backslashes added for quotes and line breaks are
		// not doubled again, e.g. O'Neil becomes O\'Neil.
		return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}

	public String ta_getUserExtId(String app_id){
		JSONObject userLogin = getLoginStatus(app_id);
		String result = "";
		// Returns "" when there is no login, no "extid" key, or a null value.
		if(userLogin != null && userLogin.has("extid")){
			try {
				result = userLogin.getString("extid");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(result == null) result = "";
		return result;
	}

	public void ta_userLoggedIn(HashMap<String, String> params){
		String user = params.get("user");
		String user_subscription = params.get("user_subscription");
		String ACI = params.get("ACI");

		// The ACI is decoded so it matches the decoded keys used by ta_validateContent.
		if(ACI != null) ACI = URLDecoder.decode(ACI);

		String app_id = params.get("app_id");
		String extid = params.get("extid");


		if(user==null) user="";
		if(user_subscription==null) user_subscription = "";
		if(app_id==null) app_id="";
		if(extid==null) extid="";

		JSONObject userLogin = getLoginStatus(app_id);
		if(userLogin == null) userLogin = new JSONObject();
		try {
			userLogin.put("user",user);
			userLogin.put("subscription",user_subscription);
			userLogin.put("extid",extid);
			setLoginStatus(app_id,userLogin);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The login is stored even if a put failed, so preferences hold whatever fields were set.
		ta_storeUserLogin(app_id,userLogin);

		// saving last paywall success to shared prefs
		SharedPreferences prefs =  RSSActivity.getInstance().getSharedPreferences("enter2", Context.MODE_PRIVATE);
		long unixTimeLastPaywallSuccess = System.currentTimeMillis() / 1000L;
		// The login time is saved in seconds under "LastSuccess", the same key ta_getLoginInfo
		// writes and the session-expired logout resets to 0.
		prefs.edit().putLong("LastSuccess", unixTimeLastPaywallSuccess).apply();

		killPaywallPopup();

		if(ACI!= null){
			JSONArray accessedProducts = accessedProductsLists.get(app_id);
			boolean alreadyAccessed = false;
			try{
				for(int i=0; i < accessedProducts.length(); i++){
					if(accessedProducts.get(i).equals(ACI)){
						alreadyAccessed = true;
						break;
					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
			// Content the user was waiting on is validated again with its saved flags and callback
			// parameters, so the new subscription can unlock it.
			if(!alreadyAccessed){

				// after a successful login, re-validate the current content if possible
				boolean strictMode = false;
				boolean eventuallyLoginScreen = true;

				try{
					if(validateStatuses.containsKey(app_id) && validateStatuses.get(app_id).containsKey(ACI)){
						if(validateStatuses.get(app_id).get(ACI).has("login_screen")) eventuallyLoginScreen = validateStatuses.get(app_id).get(ACI).getBoolean("login_screen");
						if(validateStatuses.get(app_id).get(ACI).has("strict_mode")) strictMode = validateStatuses.get(app_id).get(ACI).getBoolean("strict_mode");
					}
				}catch(Exception e){
					e.printStackTrace();
				}

				String[] callbackParams = null;
				try{
					if(validateCallbackParameters.containsKey(app_id)) callbackParams = validateCallbackParameters.get(app_id).get(ACI);
				}catch(Exception e){
					e.printStackTrace();
					callbackParams = null;
				}

				try {
					ta_validateContent(app_id, ACI, strictMode, eventuallyLoginScreen, callbackParams);
				} catch (JSONException e) {
					e.printStackTrace();
				}


			}
		}
	}

	//////////////////////////////////////////////////////////////
	///////////////// CALLBACKS PAYWALL ///////////////////////
	//////////////////////////////////////////////////////////////

	public void ta_userGiveUp(){
		// Forwards the user's refusal to the app through ta_killAppFromPaywall, when callbacks
		// exist and the paywall is enabled.
		if(callbacks != null && enablePaywall) callbacks.ta_killAppFromPaywall();
	}


	///////////// HELPERS

	private String ta_getProductType(String ACI, JSONArray rules, String app_id){

		// Rules are strings of the form "condition:productType". Every rule is checked and the
		// last matching one wins, falling back to "default_product_type". For example, "sport OR
		// NOT free: premium" gives terms "sport" and "!free", so ACI "/news/sport/1" yields
		// "premium".
		String productType = "";
		String condition;
		String currentProductType;
		String rule;
		JSONObject configJSON = configJSONs.get(app_id);

		if(configJSON != null){
			try {
				productType = configJSON.getString("default_product_type");
			} catch (JSONException e) {
				productType = "";
				e.printStackTrace();
			}
		}

		for(int i=0; i<rules.length(); i++){

			try {
				rule = rules.getString(i);
				// Only the first two parts count, so text after a second ':' is ignored. A rule
				// without ':' is skipped.
				String[] ruleSplit = rule.split(":");
				if(ruleSplit.length<2) continue;
				condition = ruleSplit[0];
				currentProductType = ruleSplit[1].replaceAll(" ", "");
				String[] conditionORSplit = condition.split(" OR ");
				if(conditionORSplit.length == 0) continue;
				String[] categoriesOR = new String[conditionORSplit.length];
				for(int j=0; j<conditionORSplit.length; j++){
					// "NOT " becomes "!" and all spaces are removed, so "NOT free" becomes "!free"
					// and a negated term matches when the ACI lacks "free".
					String categoryOR = conditionORSplit[j].replaceAll("NOT ","!");
					categoryOR = categoryOR.replaceAll(" ", "");
					categoriesOR[j] = categoryOR;
				}
				boolean isPageRespectingRule = false;
				for (String aCategoriesOR : categoriesOR) {
					if (aCategoriesOR.contains(" AND ")) {
						String[] conditionsANDSplit = aCategoriesOR.split(" AND ");
						// Starting true, the match is cleared by any positive part the ACI lacks
						// or any negated part it contains.
						isPageRespectingRule = true;
						if (conditionsANDSplit.length == 0) {
							continue;
						}
						for (int k = 0; k < conditionsANDSplit.length; k++) {
							conditionsANDSplit[k] = conditionsANDSplit[k].replace("NOT ", "!");
							if (!conditionsANDSplit[k].contains("!")) {
								if (!ACI.contains(conditionsANDSplit[k])) {
									isPageRespectingRule = false;
								}
							} else {
								if (ACI.contains(conditionsANDSplit[k].replace("!", ""))) {
									isPageRespectingRule = false;
								}
							}
						}
					} else {
						// A positive term matches by substring first and otherwise as a regular
						// expression anywhere in the ACI. Any matching term sets the flag for the
						// whole rule.
						if (!aCategoriesOR.contains("!")) {
							if (ACI.contains(aCategoriesOR)) {
								isPageRespectingRule = true;
							} else {
								// Terms come from config. A term that is not a valid pattern
								// throws PatternSyntaxException, which the JSONException catch
								// does not handle.
								Pattern p = Pattern.compile(aCategoriesOR);
								Matcher m = p.matcher(ACI);
								if (m.matches()) isPageRespectingRule = true;
								else if (m.find()) isPageRespectingRule = true;
							}
						} else {
							if (!ACI.contains(aCategoriesOR.replace("!", ""))) {
								isPageRespectingRule = true;
							}
						}
					}
				}

				if(isPageRespectingRule){
					productType = currentProductType;
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return productType;
	}

	public void ta_createMACHINE_ID(){
    	// The id is the md5 hex of ANDROID_ID and is persisted, so later runs reuse it instead of
    	// deriving it again.
    	MACHINE_ID = md5(Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID));
    	ta_storeMACHINE_ID();
    }

	private void ta_storeMACHINE_ID(){
        SharedPreferencesUtils.setString(context, SP_NAME_METERED_PAYWALL,TA_PREF_MACHINE_ID, MACHINE_ID);
	}

	/**
	 * The new id is used in every URL built after this call and is kept across restarts through
	 * the stored preference.
	 */
	public void ta_setMACHINE_ID(String newMachineId){
		MACHINE_ID = newMachineId;
        SharedPreferencesUtils.setString(context, SP_NAME_METERED_PAYWALL,TA_PREF_MACHINE_ID, newMachineId);
	}


    private void ta_storeConfigJSON(String app_id, JSONObject configJSON){
        SharedPreferencesUtils.setString(context, SP_NAME_METERED_PAYWALL,TA_PREF_CONFIG+app_id, configJSON.toString());
    }

    private void ta_storeAccessedProducts(String app_id, JSONArray accessedProducts){
		// The one-day expiry is written only when no non-empty list is stored, so the window
		// starts at the first recorded access and later writes do not extend it. An access at
		// 10:00 expires at 10:00 the next day.
		String accessedFromStorage = "";
		if(SharedPreferencesUtils.contains(context, SP_NAME_METERED_PAYWALL, TA_PREF_ACCESSED_PROD+app_id)){
			accessedFromStorage = SharedPreferencesUtils.getString(context, SP_NAME_METERED_PAYWALL, TA_PREF_ACCESSED_PROD+app_id);
		}

		if(accessedFromStorage.equals("")){
			Calendar c = new GregorianCalendar();
			c.add( GregorianCalendar.DATE,1);
			SharedPreferencesUtils.setString(context, SP_NAME_METERED_PAYWALL, TA_PREF_ACCESSED_EXPIRE_DATE +app_id,
					DateUtils.formatDateByPattern(c.getTime(),"yyyyMMdd HH:mm:ss"));
		}
        SharedPreferencesUtils.setString(context, SP_NAME_METERED_PAYWALL, TA_PREF_ACCESSED_PROD +app_id, accessedProducts.toString());
    }


    private void ta_storeProductsLeft(String app_id, JSONObject productsLeft){
		// The same first-write rule with a thirty-day window. A null value is stored as "{}" so
		// the key always holds parseable JSON.
		String leftFromStorage = "";
		if(SharedPreferencesUtils.contains(context, SP_NAME_METERED_PAYWALL, TA_PREF_PROD_LEFT +app_id)){
			leftFromStorage = SharedPreferencesUtils.getString(context, SP_NAME_METERED_PAYWALL, TA_PREF_PROD_LEFT +app_id);
		}

		if(leftFromStorage.equals("")){
			Calendar c = new GregorianCalendar();
			c.add( GregorianCalendar.DATE,30);
			SharedPreferencesUtils.setString(context, SP_NAME_METERED_PAYWALL, TA_PREF_PROD_LEFT_EXPIRE_DATE+app_id,
					DateUtils.formatDateByPattern(c.getTime(),"yyyyMMdd HH:mm:ss"));
		}
		if(productsLeft == null) productsLeft = new JSONObject();
        SharedPreferencesUtils.setString(context, SP_NAME_METERED_PAYWALL, TA_PREF_PROD_LEFT+app_id, productsLeft.toString());
    }


    private void ta_storeUserLogin(String app_id, JSONObject userLogin){
        // A null login is not written, so the previously stored login remains.
        if( userLogin!=null )SharedPreferencesUtils.setString(context, SP_NAME_METERED_PAYWALL, TA_PREF_USER_LOGIN+app_id, userLogin.toString());
    }






	//////////////////////////////////////////////////////////////
	///////////////// TA_ACCOUNT BUTTON/////////////////////
	//////////////////////////////////////////////////////////////



	public void ta_account(String app_id){
		// A logged-in user goes to the logout path. Anyone else gets the login form, opened
		// without the enablePaywall check.
		if(ta_isUserLoggedId(app_id)){
			ta_logout(app_id, null);
		}
		else{
			ta_intentPaywallPopup(TA_POPUP_TYPE_LOGIN_FORM, null);
		}
	}
	public boolean ta_isUserLoggedId(String app_id){

		if(userLogins != null && userLogins.containsKey(app_id)){
			JSONObject obj = getLoginStatus(app_id);
			if(obj!=null && obj.has("subscription")){
				try {
					String subscription = obj.getString("subscription");
					// True only for a non-empty subscription other than UNREGISTERED, compared
					// case-insensitively. Missing logins or keys give false.
					if(!StringUtils.isStringNullOrEmpty(subscription) && !"UNREGISTERED".equalsIgnoreCase(subscription)){
						return true;
					}else {
						return false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return false;

	}



	//////////////////////////////////////////////////////////////
	///////////// USER INTERACTIONS: SEND INTENT PAYWALL POPUP */
	//////////////////////////////////////////////////////////////

	public void ta_intentPaywallPopup(int popupType, HashMap<String, String> params){

        // The popup activity class is the callback's package name plus ".TaMeteredPaywallPopups",
        // loaded by reflection. A missing class or a null context returns without any popup.
        String packageName = callbacks.ta_paywallCallbackActivityName();
		Intent i;
		try {
			if(context == null) return;
			i = new Intent(context, Class.forName(packageName + ".TaMeteredPaywallPopups"));
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// The base URL uses the current this.app_id, not an app_id passed in params.
		String url = "http://"+app_id+SERVER_BASE_URL+"/"+INCLUDE_PAGE;

		if(popupType == TA_POPUP_TYPE_TIMEOUT_TEST) url = "http://timeout.example/timeout_test.php";
		else if(popupType == TA_POPUP_TYPE_BAD_URL_TEST) url = "http://mybadurlthatshouldneverwork.com";


		boolean closeEnabled = true;
		String ACI = null;
		String productsLeft = null;
		String user = null;
		boolean killPopup = false;

		if(params != null){
			try{
				// Only the ACI is URL-encoded. User and productsLeft go into the query as given,
				// and missing values become empty strings.
				if(params.get("ACI")!= null)
					ACI = URLEncoder.encode(params.get("ACI"));
				else
					ACI = "";
			}catch(Exception e){
				e.printStackTrace();
			}
			productsLeft = (String)params.get("productsLeft");
			user = (String)params.get("user");
			if(params.get("killPopup") != null && params.get("killPopup").equals("true")) killPopup = true;
		}

		if(ACI==null) ACI = "";
		if(productsLeft==null) productsLeft = "";
		if(user==null) user = "";

		// Each type adds its own query. The kill and test types keep the bare URL, and unknown
		// types return here.
		switch(popupType){
			case TA_POPUP_TYPE_PAYMENT_ALERT:
				url += "?service=popups&popup=paymentAlert&ta_MACHINE_ID="+MACHINE_ID+"&user="+user;
				break;
			case TA_POPUP_TYPE_PAYWALL:
				closeEnabled = false;
				url += "?service=popups&popup=paywall&ta_MACHINE_ID="+MACHINE_ID+"&ACI="+ACI+"&user="+user;
				break;
			case TA_POPUP_TYPE_PRODUCTS_LEFT:
				url += "?service=popups&popup=productsLeft&ta_MACHINE_ID="+MACHINE_ID+"&ACI="+ACI+"&productsLeft="+productsLeft+"&user="+user;
				break;
			case TA_POPUP_TYPE_USER_PROFILE:
				url += "?service=popups&popup=userProfile&ta_MACHINE_ID="+MACHINE_ID+"&user="+user;
				break;
			case TA_POPUP_TYPE_LOGIN_FORM :
				url += "?service=popups&popup=loginForm&ta_MACHINE_ID="+MACHINE_ID;
				break;
			case TA_POPUP_TYPE_TIMEOUT_TEST:
			case TA_POPUP_TYPE_BAD_URL_TEST:
				break;
			case TA_POPUP_TYPE_KILL:
				break;
			default:
				return;
		}

        i.putExtra("URL", url);
        i.putExtra("closeEnabled",closeEnabled);
		i.putExtra("killPopup",killPopup);
        // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity, and
        // starting an activity from a non-Activity context requires it.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
	}

	//////////////////////////////////////////////////////////////
	///////////// SESSION EXPIRED EVENT	//////////////////////
	//////////////////////////////////////////////////////////////

	public void ta_sessionExpired(HashMap<String, String> params){

		// A non-empty app id is needed. The config is reloaded synchronously, then either the
		// paywall or the login form opens, with the incoming params forwarded.
		String app_id = params.get("app_id");
		String paywall = params.get("paywall");
		if(app_id != null && !app_id.equals("")){
			ta_resetPayWall(app_id);

			if(paywall != null && paywall.equals("1")){
				if(enablePaywall)ta_intentPaywallPopup(TA_POPUP_TYPE_PAYWALL, params);
			}else{
				// ask the user to log in again
				if(enablePaywall)ta_intentPaywallPopup(TA_POPUP_TYPE_LOGIN_FORM, params);
			}

		}

	}

	/**
	 * Returns "" for empty input and on any exception. Otherwise it returns 32 lowercase hex
	 * digits, each byte padded to two, e.g. 0x0a gives "0a". The bytes come from the platform
	 * default charset.
	 */
	private static String md5(final String s) {
		try {
			String ret = "";
			// Create MD5 Hash
			if(s.length()==0) return "";
			MessageDigest digest = java.security.MessageDigest
					.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
                StringBuilder h = new StringBuilder(Integer.toHexString(0xFF & aMessageDigest));
				while (h.length() < 2)
					h.insert(0, "0");
				hexString.append(h);
			}
			ret = hexString.toString();
			return ret;
		} catch (Exception e) {
			e.printStackTrace();

		}
		return "";
	}
	/**
	 * Opens the popup activity with the kill type and the killPopup extra set to true. The
	 * enablePaywall check is skipped.
	 */
	private void killPaywallPopup(){
		HashMap<String, String> params;
		params = new HashMap<String, String>();
		params.put("app_id",app_id);
		params.put("killPopup","true");
		ta_intentPaywallPopup(TA_POPUP_TYPE_KILL, params);
	}

    public String getLoggedOutText() {
		// Defaults to "Login" unless the current app's cached config has
		// messages.userNotLoggedText. Any failure keeps the default.
		String text = "Login";
		if(configJSONs != null && configJSONs.containsKey(getInstance().getApp_id())) {
            try {
                JSONObject obj = configJSONs.get(getInstance().getApp_id()).getJSONObject("messages");
				if (obj.has("userNotLoggedText"))
                    text = obj.getString("userNotLoggedText");
            }catch (Exception e){

            }
        }
        return text;
    }
    public String getLoggedInText() {
        // Defaults to "Logout" unless the current app's cached config has
        // messages.userLoggedInText. Any failure keeps the default.
        String text = "Logout";
        if(configJSONs != null && configJSONs.containsKey(getInstance().getApp_id())) {
            try {
                JSONObject obj = configJSONs.get(getInstance().getApp_id()).getJSONObject("messages");
                if (obj.has("userLoggedInText"))
                    text = obj.getString("userLoggedInText");
            }catch (Exception e){

            }
        }
        return text;
    }

}
