package com.telsavio.gridview.app.module.externalservices.base.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;
import android.widget.Toast;

import com.lorsavan.PSetup;

import java.util.Locale;

/**
 * Base for the external-services activities. It applies the language from the PSetup "language"
 * setting when the activity is created and again after every configuration change.
 */
public abstract class BaseActivity extends FragmentActivity {

    protected ImageView imgLogo;

    /**
     * Method called when activity is started.
     *
     * @param savedInstanceState Saved instance state.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The "language" setting must not be null, because setupLocaleToUse calls toLowerCase on
        // it.
        setupLocaleToUse(PSetup.getInstance().get("language"));
    }

    // Called after a configuration change
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Necessary to update localization
        setupLocaleToUse(PSetup.getInstance().get("language"));
    }

    /**
     * Setup locale to be used
     *
     * @param language language to be used
     */
    public void setupLocaleToUse(String language) {
        Locale localeToUse;
        // The codes "1" to "5" each pick a locale. Any other value falls back to English.
        switch (language.toLowerCase()) {
            case "1":
                localeToUse = Locale.ITALIAN;
                break;
            case "2":
                localeToUse = Locale.GERMAN;
                break;
            case "3":
                localeToUse = Locale.FRENCH;
                break;
            case "4":
                localeToUse = new Locale("nl", "NL");
                break;
            case "5":
                localeToUse = new Locale("es", "ES");
                break;
            default:
                localeToUse = Locale.ENGLISH;
                break;
        }

        // Setup default locale
        Locale.setDefault(localeToUse);
        // Create configuration
        Configuration config = new Configuration();
        // Set locale
        config.locale = localeToUse;
        // Update resources
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }


    /**
     * Method that displays the logo.
     *
     * @param imgLogo Toolbar image logo.
     */
    protected abstract void loadLogo(ImageView imgLogo);

    /**
     * Method that shows a system Toast the received stringRes.
     *
     * @param stringResId string to read.
     */
    protected void displayToast(int stringResId) {
        // Uses the application context, so the toast does not hold a reference to this activity.
        Toast.makeText(getApplicationContext(), stringResId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Method that shows a system Toast the received stringRes.
     *
     * @param stringRes string to read.
     */
    protected void displayToast(String stringRes) {
        Toast.makeText(getApplicationContext(), stringRes, Toast.LENGTH_SHORT).show();
    }

}
