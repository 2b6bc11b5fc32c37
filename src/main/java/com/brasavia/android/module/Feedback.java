/*
 * Decides when to ask the user whether they like the app, from settings read through PSetup and
 * from day counters and flags kept in the "enter2" SharedPreferences file. The constructor reads
 * the settings and persisted flags once, so flags written later only affect later Feedback
 * instances. Each checkFeedback call compares the stored DateSession timestamp with now, updates a
 * consecutive-day counter and a total-day counter, and can open the first dialog. A Yes leads to a
 * review prompt that opens Google Play, and a No leads to an email feedback prompt; the answers
 * are reported as analytics paths.
 */
package com.brasavia.android.module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.InputType;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lorsavan.PSetup;
import com.lorsavan.SharedFunctions;
import com.brasavia.android.module.analytics.GoogleAnalyticsModel;
import com.telsavio.gridview.app.R;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;
import com.telsavio.gridview.library.utilities.DateUtils;
import com.telsavio.gridview.library.utilities.StringUtils;
import com.telsavio.gridview.library.utilities.Utils;

import java.util.Date;
import java.util.List;

/**
 * Add popups to request app rating/app feedback after {feedbackActiveDaysToShow} days
 */
public class Feedback {
	/**
	 * Enabled only when the "feedbackEnable" setting parses as an int equal to 1; anything else,
	 * including a missing key, leaves it false.
	 */
	private boolean feedbackEnable;
	/**
	 * When true, the first dialog also gets a button that permanently suppresses it.
	 */
	private boolean feedbackShowDontShowAgain;
	/**
	 * Minimum gap, in milliseconds, since the last recorded session before a visit counts as a new
	 * active day; 1 * 24 * 60 * 60 * 1000 = 86,400,000.
	 */
	private long feedbackLowerActiveDateRange = 1 * 24 * 60 * 60 * 1000; // One day in miliseconds
	private long feedbackUpperActiveDateRange = 3 * 24 * 60 * 60 * 1000; // Three days in miliseconds
	/**
	 * The consecutive-day counter must exceed this value, so with 7 the dialog first appears on
	 * the eighth counted day.
	 */
	private int feedbackActiveDaysToShow = 7;
	/**
	 * Threshold for the total-day counter, which is also compared with a strict greater-than.
	 */
	private int feedbackTotalDaysToShow = 20;
	private String feedbackRequestFeedbackTitle = "";
	private String feedbackRequestReviewFeedbackTitle = "";
	private String feedbackAskForFeedback = "";
	private String feedbackEmailForFeedback = "";
	/**
	 * Used both as the Context for preferences and resources and as the owner of every dialog, so
	 * it must be an Activity that can show windows.
	 */
	private Activity mContext;
	/**
	 * Sent as the "apptype" analytics value; the constructor overwrites the default.
	 */
	private String appSide="epaper";

	// Review dialog show to user status
	private boolean userAlreadyLeftReview;
	/**
	 * Set through the "don't show again" button, but read only in the constructor.
	 */
	private boolean userNoShowReviewDialog;
    /**
     * True when the stored review version differs from the string written when the user accepts a
     * review, so a review left under a different stored version no longer blocks the prompt.
     */
    private boolean resetReviewStatusAfterUpgrade;

	/**
	 * True when the stored "crashDate" plus seven days in milliseconds is later than now; this
	 * suppresses every counting step in checkFeedback.
	 */
	private boolean crashesInLast7Days;

	/**
	 * Root of every analytics path; suffixes are appended in answer order, e.g.
	 * "/feedback/android/doYouLikeTheApp/yes/sendReviewToGooglePlay/no".
	 */
	private static final String ANALYTICS_PATH_FEEDBACK = "/feedback/android/doYouLikeTheApp";
	private static final String ANALYTICS_PATH_FEEDBACK_RESPONSE_YES = "/yes";
	private static final String ANALYTICS_PATH_FEEDBACK_RESPONSE_NO = "/no";
	private static final String ANALYTICS_PATH_FEEDBACK_RESPONSE_DONT_SHOW_AGAIN = "/dontShowAgain";
	private static final String ANALYTICS_PATH_FEEDBACK_LEFT_REVIEW = "/sendReviewToGooglePlay";
	private static final String ANALYTICS_PATH_FEEDBACK_SEND_EMAIL = "/sendEmailToSupport";

	// Note: This feedback feature keeps its state in SharedPreferences
	public Feedback(Activity ct, String ap) {
		mContext = ct;
		appSide=ap;
		//Check for user's already left feedback
		userAlreadyLeftReview = SharedPreferencesUtils.getBoolean(mContext, "enter2", "userLeftReview");
		userNoShowReviewDialog = SharedPreferencesUtils.getBoolean(mContext, "enter2", "userNoShowReviewDialog");

		//Check if this feature is enable
		feedbackEnable = (PSetup.getInstance().has("feedbackEnable") && StringUtils.isInt(PSetup.getInstance().get("feedbackEnable")) && Integer.parseInt(PSetup.getInstance().get("feedbackEnable")) == 1 );

		//Check if this feature shows dont show again dialog
		feedbackShowDontShowAgain = (PSetup.getInstance().has("feedbackShowDontShowAgain") && StringUtils.isInt(PSetup.getInstance().get("feedbackShowDontShowAgain")) && Integer.parseInt(PSetup.getInstance().get("feedbackShowDontShowAgain")) == 1);

		//Get custom values
		if(PSetup.getInstance().has("feedbackLowerActiveDateRange") && StringUtils.isLong(PSetup.getInstance().get("feedbackLowerActiveDateRange"))) {
			// The setting is given in days and converted with long arithmetic; a value of "2"
			// gives 172,800,000 ms.
			feedbackLowerActiveDateRange = Long.parseLong(PSetup.getInstance().get("feedbackLowerActiveDateRange")) * 1 * 24 * 60 * 60 * 1000; // One day in miliseconds
		}
		if(PSetup.getInstance().has("feedbackUpperActiveDateRange") && StringUtils.isLong(PSetup.getInstance().get("feedbackUpperActiveDateRange"))) {
			feedbackUpperActiveDateRange = Long.parseLong(PSetup.getInstance().get("feedbackUpperActiveDateRange")) * 1 * 24 * 60 * 60 * 1000; // One day in miliseconds
		}
		if(PSetup.getInstance().has("feedbackActiveDaysToShow") && StringUtils.isInt(PSetup.getInstance().get("feedbackActiveDaysToShow"))) {
			feedbackActiveDaysToShow = Integer.parseInt(PSetup.getInstance().get("feedbackActiveDaysToShow"));
		}

		if(PSetup.getInstance().has("feedbackTotalDaysToShow") && StringUtils.isInt(PSetup.getInstance().get("feedbackTotalDaysToShow"))) {
			feedbackTotalDaysToShow = Integer.parseInt(PSetup.getInstance().get("feedbackTotalDaysToShow"));
		}

		//Request feedback dialog title
		if(PSetup.getInstance().has("feedbackRequestFeedbackTitle")) {
			feedbackRequestFeedbackTitle = PSetup.getInstance().get("feedbackRequestFeedbackTitle");
		} else {
			// Each text falls back to a string resource only when the setting key is absent; a
			// present but empty value is used as is.
			feedbackRequestFeedbackTitle = mContext.getResources().getString(R.string.request_feedback_title);
		}

		//Request review feedback after "Yes" title
		if(PSetup.getInstance().has("feedbackRequestReviewFeedbackTitle")) {
			feedbackRequestReviewFeedbackTitle = PSetup.getInstance().get("feedbackRequestReviewFeedbackTitle");
		} else {
			feedbackRequestReviewFeedbackTitle = mContext.getResources().getString(R.string.request_review_feedback_title);
		}

		//Ask for feedback after "No" title
		if(PSetup.getInstance().has("feedbackAskForFeedback")) {
			feedbackAskForFeedback = PSetup.getInstance().get("feedbackAskForFeedback");
		} else {
			feedbackAskForFeedback = mContext.getResources().getString(R.string.ask_for_feedback);
		}

		//Email address that receives the written feedback
		if(PSetup.getInstance().has("feedbackEmailForFeedback")) {
			feedbackEmailForFeedback = PSetup.getInstance().get("feedbackEmailForFeedback");
		} else {
			feedbackEmailForFeedback = mContext.getResources().getString(R.string.email_feedback);
		}

		//Check for user's has left feedback for older version
		resetReviewStatusAfterUpgrade = !"2.7.82".equals(SharedPreferencesUtils.getString(mContext, "enter2", "userLeftReviewAppVersion"));

		//Check for app crashes in last 7 days
		crashesInLast7Days = (SharedPreferencesUtils.getLong(mContext, "enter2", "crashDate")+ 7 * 24 * 60 * 60 * 1000) > (new Date().getTime());
	}

	/**
	 * Meant to be called on app use. The first call only seeds the stored state. Later calls count
	 * one active day when more than the lower range has passed since DateSession, and nothing
	 * happens while the gap stays at or below it.
	 */
	public void checkFeedback() {
		// Every gate must pass for counting; when DateSession exists but a gate fails, nothing is
		// updated at all.
		if(SharedPreferencesUtils.contains(mContext, "enter2", "DateSession") && feedbackEnable && !crashesInLast7Days && (!userAlreadyLeftReview || resetReviewStatusAfterUpgrade) && !userNoShowReviewDialog) {
			Long timeDif = System.currentTimeMillis() - SharedPreferencesUtils.getLong(mContext, "enter2", "DateSession");

			// Worked example with the defaults: a session 36 hours ago lies between 1 and 3 days,
			// so it counts as consecutive; 80 hours falls to the else-if branch below.
			if(timeDif > feedbackLowerActiveDateRange && timeDif < feedbackUpperActiveDateRange) {
				// The timestamp moves forward only when a day is counted, so several calls on the
				// same day count once.
				SharedPreferencesUtils.setLong(mContext, "enter2", "DateSession", System.currentTimeMillis());
				// Keeps both thresholds from opening two dialogs on the same call.
				boolean feedbackRequested = false;
				//Active days counter
				if(SharedPreferencesUtils.contains(mContext, "enter2", "activeDaysNear")) {
					// The counters are incremented only if their keys exist; they are created by
					// the first-run branch at the bottom.
					int activeDaysNear = SharedPreferencesUtils.getInteger(mContext, "enter2", "activeDaysNear");
					//Save active days counter
					SharedPreferencesUtils.setInteger(mContext, "enter2", "activeDaysNear", ++activeDaysNear);
					//After enough consecutive active days, request user feedback
					if(activeDaysNear > feedbackActiveDaysToShow) {
						// Example: activeDaysNear stored as 7 becomes 8, 8 > 7, so the dialog
						// opens and the total counter below still increments without showing a
						// second dialog.
						feedbackRequested = true;
						requestUserFeedback();
					}
				}
				if(SharedPreferencesUtils.contains(mContext, "enter2", "activeDaysTotal")) {
					int activeDaysTotal = SharedPreferencesUtils.getInteger(mContext, "enter2", "activeDaysTotal");
					//Save active days counter
					SharedPreferencesUtils.setInteger(mContext, "enter2", "activeDaysTotal", ++activeDaysTotal);
					//After enough total active days, request user feedback
					if(!feedbackRequested && activeDaysTotal > feedbackTotalDaysToShow) {
						requestUserFeedback();
					}
				}
			} else if(timeDif > feedbackLowerActiveDateRange) {
				// Gap at or above the upper range: the streak restarts at 1 while the total keeps
				// growing.
				SharedPreferencesUtils.setLong(mContext, "enter2", "DateSession", System.currentTimeMillis());
				SharedPreferencesUtils.setInteger(mContext, "enter2", "activeDaysNear", 1);
				//Gap too long: restart the consecutive counter, keep counting total active days
				if(SharedPreferencesUtils.contains(mContext, "enter2", "activeDaysTotal")) {
					int activeDaysTotal = SharedPreferencesUtils.getInteger(mContext, "enter2", "activeDaysTotal");

					SharedPreferencesUtils.setInteger(mContext, "enter2", "activeDaysTotal", ++activeDaysTotal);

					if(activeDaysTotal > feedbackTotalDaysToShow) {
						requestUserFeedback();
					}
				} else {
					// Creates the total counter if it was missing, without showing anything on
					// this call.
					SharedPreferencesUtils.setInteger(mContext, "enter2", "activeDaysTotal", 1);
				}
			}
		} else if(!SharedPreferencesUtils.contains(mContext, "enter2", "DateSession")) {
			// First-run branch, taken only when DateSession is absent, whatever the other gates
			// say; it seeds the timestamp, both counters and both flags.
			SharedPreferencesUtils.setLong(mContext, "enter2", "DateSession", System.currentTimeMillis());
			SharedPreferencesUtils.setInteger(mContext, "enter2", "activeDaysNear", 1);
			SharedPreferencesUtils.setInteger(mContext, "enter2", "activeDaysTotal", 1);
			SharedPreferencesUtils.setBoolean(mContext, "enter2", "userLeftReview", false);
			SharedPreferencesUtils.setBoolean(mContext, "enter2", "userNoShowReviewDialog", false);
		}
	}

	/**
	 * Builds the three-answer "do you like the app" dialog; each answer leads to a different
	 * follow-up method.
	 */
	private void requestUserFeedback() {
		// Create an alert builder
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setMessage(feedbackRequestFeedbackTitle);
		// Not cancelable, so the user must pick a button and some branch always runs.
		builder.setCancelable(false);

		// Yes uses the neutral slot and No the negative slot; the optional dismiss option takes
		// the positive slot.
		builder.setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User likes the app
				dialog.dismiss();
				askForReview();

			}
		});

		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// User does not like the app
				dialog.dismiss();
				askForWrittenFeedback();

			}
		});

		if(feedbackShowDontShowAgain) {
			// Stores the suppress flag; from the next construction on, checkFeedback no longer
			// counts or prompts.
			builder.setPositiveButton(R.string.dontshow, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// User does not want to see this dialog again
					SharedPreferencesUtils.setBoolean(mContext, "enter2", "userNoShowReviewDialog", true);
					dialog.dismiss();
					sendAnalytics(ANALYTICS_PATH_FEEDBACK + ANALYTICS_PATH_FEEDBACK_RESPONSE_DONT_SHOW_AGAIN);
				}
			});
		}

		// Create the dialog
		AlertDialog dialog = builder.create();

		// Show it
		dialog.show();
	}

	/**
	 * If the user responded YES to DoYouLikeTheApp, ask to leave a review in Google Play
	 */
	private void askForReview() {
		// Create an alert builder
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setMessage(feedbackRequestReviewFeedbackTitle);
		builder.setCancelable(false);

		// Declining resets both counters to 1, so the full thresholds must be crossed again before
		// the next prompt.
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SharedPreferencesUtils.setInteger(mContext, "enter2", "activeDaysNear", 1);
				SharedPreferencesUtils.setInteger(mContext, "enter2", "activeDaysTotal", 1);
				// User declined the review
				dialog.dismiss();
				sendAnalytics(ANALYTICS_PATH_FEEDBACK + ANALYTICS_PATH_FEEDBACK_RESPONSE_YES + ANALYTICS_PATH_FEEDBACK_LEFT_REVIEW + ANALYTICS_PATH_FEEDBACK_RESPONSE_NO);
			}
		}).setNeutralButton(R.string.yes, new DialogInterface.OnClickListener() {
			// Accepting stores the review flag and version string, which block later prompts until
			// the stored version differs from the one written here.
			public void onClick(DialogInterface dialog, int id) {
				// User accepted to leave a review
				SharedPreferencesUtils.setBoolean(mContext, "enter2", "userLeftReview", true);
				SharedPreferencesUtils.setString(mContext, "enter2", "userLeftReviewAppVersion", "2.7.82");
				//Open app rating in Google Play
				openAppRating(mContext);
				sendAnalytics(ANALYTICS_PATH_FEEDBACK + ANALYTICS_PATH_FEEDBACK_RESPONSE_YES + ANALYTICS_PATH_FEEDBACK_LEFT_REVIEW + ANALYTICS_PATH_FEEDBACK_RESPONSE_YES);
				// Dismissed after the Play Store activity has been started and analytics sent.
				dialog.dismiss();
			}
		});

		// Create the dialog
		AlertDialog dialog = builder.create();

		// Show it
		dialog.show();
	}

	/**
	 * Asks for written feedback and sends it by email through a chooser.
	 */
	private void askForWrittenFeedback() {
		// The counters are reset on entry, before the user answers, so both OK and Cancel restart
		// the thresholds.
		SharedPreferencesUtils.setInteger(mContext, "enter2", "activeDaysNear", 1);
		SharedPreferencesUtils.setInteger(mContext, "enter2", "activeDaysTotal", 1);

		FrameLayout container = new FrameLayout(mContext);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT
		);
		// Margins in pixels keep the text field away from the dialog edges; the FrameLayout exists
		// only to hold these params.
		params.leftMargin = 50;
		params.rightMargin = 50;

		final EditText input = new EditText(mContext);
		// Single-line plain text field.
		input.setInputType(InputType.TYPE_CLASS_TEXT);

		input.setLayoutParams(params);
		container.addView(input);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(feedbackAskForFeedback);
		builder.setView(container);
		builder.setCancelable(false);

		// Text is read when OK is pressed; empty input still opens the email chooser with an empty
		// body.
		builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//User wants to write feedback
				String m_Text = input.getText().toString();
				Intent i = new Intent(Intent.ACTION_SEND);
				// This MIME type narrows the chooser toward email apps.
				i.setType("message/rfc822");
				i.putExtra(Intent.EXTRA_EMAIL, new String[]{ feedbackEmailForFeedback });
				// The subject uses the app's label from the package manager.
				i.putExtra(Intent.EXTRA_SUBJECT, "Feedback for " + mContext.getApplicationInfo().loadLabel(mContext.getPackageManager()));
				i.putExtra(Intent.EXTRA_TEXT   , m_Text);
				try {
					// When no activity can handle the chooser, the catch shows a toast instead of
					// crashing.
					mContext.startActivity(Intent.createChooser(i, "Send mail..."));
				} catch (ActivityNotFoundException ex) {
					Toast.makeText(mContext, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
				}
				// Analytics is sent whether or not an email app was found.
				sendAnalytics(ANALYTICS_PATH_FEEDBACK + "/no" + ANALYTICS_PATH_FEEDBACK_SEND_EMAIL + "/yes");
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				sendAnalytics(ANALYTICS_PATH_FEEDBACK + "/no" + ANALYTICS_PATH_FEEDBACK_SEND_EMAIL + "/no");
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Opens the store page for this package, preferring the Google Play app and otherwise falling
	 * back to the web URL.
	 */
	private static void openAppRating(Context context) {
		Intent rateIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + context.getPackageName()));
		boolean marketFound = false;

		// find all applications able to handle our rateIntent
		final List<ResolveInfo> otherApps = context.getPackageManager()
				.queryIntentActivities(rateIntent, 0);
		// Checks the resolved activities in order; the first one from the Play Store package is
		// launched and the loop stops.
		for (ResolveInfo otherApp: otherApps) {
			// look for Google Play application
			if (otherApp.activityInfo.applicationInfo.packageName
					.equals("com.android.vending")) {

				// An explicit component makes only that Play Store activity receive the intent,
				// and the new-task flags keep it out of the calling activity's stack.
				ActivityInfo otherAppActivity = otherApp.activityInfo;
				ComponentName componentName = new ComponentName(
						otherAppActivity.applicationInfo.packageName,
						otherAppActivity.name
						);
				// make sure it does NOT open in the stack of your activity,
				// with task reparenting if needed
				rateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				// this make sure only the Google Play app is allowed to
				// intercept the intent
				rateIntent.setComponent(componentName);
				context.startActivity(rateIntent);
				marketFound = true;
				break;

			}
		}

		// if GP not present on device, open web browser
		if (!marketFound) {
			// Used when no resolved activity belongs to the Play Store package, including an empty
			// query result.
			Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
			context.startActivity(webIntent);
		}
	}

	/**
	 * Sends one analytics event with the given path and a fixed set of device, paper and app
	 * fields.
	 */
	private void sendAnalytics(final String ANALYTICS_PATH_FEEDBACK_RESPONSE){
		// The date value is today formatted as yyyyMMdd, and the device type is the tablet check
		// rendered as "true" or "false".
		SharedFunctions.sendAnalyticsMessage(
				7,
				ANALYTICS_PATH_FEEDBACK_RESPONSE,
				new GoogleAnalyticsModel()
						.setValue("devicename", Build.MODEL)
						.setValue("paper", PSetup.getInstance().get("pa1"))
						.setValue("psetup", PSetup.getInstance().active())
						.setValue("apptype", appSide)
						.setValue("date", DateUtils.formatDateByPattern("yyyyMMdd"))
						.setValue("devicetype", String.valueOf(Utils.isTablet(mContext)))
		);
	}
}
