package com.bradanor.velocityweather.Core;

/**
 * No constructor arguments, so period and text are null until the deprecated setters run.
 */
public class MarineZoneForecast {
	private String period;
	private String text;

	/**
	 * @return The actual forecast text for a period.
	 */
	public String getText() {
		return text;
	}

	/**
	 * @return The period this weather forecast is valid for
	 */
	public String getPeriod() {
		return period;
	}

	@Deprecated
	public void setText(String text) {
		this.text = text;
	}

	@Deprecated
	public void setPeriod(String period) {
		this.period = period;
	}
}
