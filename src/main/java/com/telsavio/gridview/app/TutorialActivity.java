/*
 * Shows the tutorial pages from SharedVariables.tutorialImages in a ViewPager, after switching the
 * resources' locale to match the app's language string, and records in the "enter2" preferences
 * that the tutorial was shown. Back and the skip button both end it with RESULT_OK.
 */
package com.telsavio.gridview.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.lorsavan.SharedVariables;
import com.telsavio.gridview.library.preferences.SharedPreferencesUtils;

import java.util.Locale;

public class TutorialActivity  extends Activity
{
	ViewPager vp = null;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Applied before setContentView so the layout is inflated with the selected locale.
		setLocale();

		setContentView(R.layout.tutorial);
		// Marked as shown as soon as the screen opens, whether or not the user pages through it.
		SharedPreferencesUtils.setBoolean(getApplicationContext(), "enter2", "tutorialShown", true);

		final TutorialPagerAdapter tpa = new TutorialPagerAdapter(getApplicationContext(),
				(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE), SharedVariables.tutorialImages, this);
		vp = (ViewPager) findViewById(R.id.tutorialViewPager);
		vp.setAdapter(tpa);
		vp.setCurrentItem(0);
		vp.setOffscreenPageLimit(0);
		Button tutorial_skipbutton = (Button) findViewById(R.id.skipButton);
		tutorial_skipbutton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				onBackPressed();
			}
		});


	}

	/**
	 * Maps the R.string.language name, ignoring case, to a Locale, sets it as the JVM default and
	 * applies it to the base context's resources; unknown names fall back to plain English.
	 */
	public void setLocale()
	{
		Locale locale = null;
		String languageToString = getResources().getString(R.string.language);

		if (languageToString.equalsIgnoreCase("English"))
		{
			try
			{
				// getDisplayCountry returns the name in the default locale's language, so these
				// English names match only under an English default; any other case becomes en_US.
				String country = Locale.getDefault().getDisplayCountry();
				if (country.equals("Australia"))
				{
					locale = new Locale("en", "AU");
					Locale.setDefault(locale);
				}
				else if (country.equals("United Kingdom"))
				{
					locale = new Locale("en", "GB");
					Locale.setDefault(locale);
				}
				else
				{
					locale = new Locale("en", "US");
					Locale.setDefault(locale);
				}

			}
			catch (Exception ex)
			{
				Log.d("D", "Checking Language error");
				Locale.setDefault(Locale.ENGLISH);
				locale = Locale.ENGLISH;
			}
		}
		else if (languageToString.equalsIgnoreCase("Italian"))
		{
			Locale.setDefault(Locale.ITALIAN);
			locale = Locale.ITALIAN;
		}
		else if (languageToString.equalsIgnoreCase("German"))
		{
			Log.d("D", "Extra Date Info Set To German prob");
			Locale.setDefault(Locale.GERMAN);
			locale = Locale.GERMAN;
		}
		else if (languageToString.equalsIgnoreCase("French"))
		{
			Locale.setDefault(Locale.FRENCH);
			locale = Locale.FRENCH;
		}
		else if (languageToString.equalsIgnoreCase("Dutch"))
		{
			Locale locNL = new Locale("nl", "NL");
			Locale.setDefault(locNL);
			locale = locNL;
		}
		else if (languageToString.equalsIgnoreCase("Spanish"))
		{
			Locale locSP = new Locale("es", "ES");
			Locale.setDefault(locSP);
			locale = locSP;
		}
		else
		{
			Locale.setDefault(Locale.ENGLISH);
			locale = Locale.ENGLISH;
		}
		Configuration c = new Configuration();
		c.locale = locale;

		getBaseContext().getResources().updateConfiguration(c, getBaseContext().getResources()
				.getDisplayMetrics());
	}

	@Override
	public void onBackPressed()
	{
		// Both Back and the skip button end here, reporting RESULT_OK to the caller.
		setResult(RESULT_OK);
		finish();
	}

}
