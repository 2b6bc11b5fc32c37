package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HurricaneHunterPoint {
	private String weatherType;
	private String comments;
	private DataValue temperature;
	private DataValue altitude;
	private String turbulenceFrequency;
	private String turbulenceType;
	private String turbulenceLocation;
	private String windReport;
	private DataValue windDirection;
	private DataValue windSpeed;
	private Date time;
	private final LatLng coordinate;

	/**
	 * The coordinate is the only value that cannot change. Every other field is null until a
	 * deprecated setter assigns it.
	 */
	public HurricaneHunterPoint(LatLng coordinate) {
		this.coordinate = coordinate;
	}

	/**
	 * @return A string describing the type of weather in the area.
	 */
	public String getWeatherType() {
		return weatherType;
	}

	/**
	 * @return Comments associated with the weather report.
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * @return The temperature at this observation point.
	 */
	public DataValue getTemperature() {
		return temperature;
	}

	/**
	 * @return The altitude at which the aircraft recorded this observation.
	 */
	public DataValue getAltitude() {
		return altitude;
	}

	/**
	 * @return A string describing the frequency of turbulence in the area.
	 */
	public String getTurbulenceFrequency() {
		return turbulenceFrequency;
	}

	/**
	 * @return A string describing the type of turbulence in the area.
	 */
	public String getTurbulenceType() {
		return turbulenceType;
	}

	/**
	 * @return Where in the atmosphere the turbulence is happening.
	 */
	public String getTurbulenceLocation() {
		return turbulenceLocation;
	}

	/**
	 * @return The direction and velocity of winds.
	 */
	public String getWindReport() {
		return windReport;
	}

	/**
	 * @return The direction of the wind at this observation point.
	 */
	public DataValue getWindDirection() {
		return windDirection;
	}

	/**
	 * @return The speed of the wind at this observation point.
	 */
	public DataValue getWindSpeed() {
		return windSpeed;
	}

	/**
	 * @return The date and time that this observation was made.
	 */
	public Date getTime() {
		return time;
	}

	/**
	 * @return The latitude and longitude from which this observation was made.
	 */
	public LatLng getCoordinate() {
		return coordinate;
	}

	@Deprecated
	public void setWeatherType(String weatherType) {
		this.weatherType = weatherType;
	}

	@Deprecated
	public void setComments(String comments) {
		this.comments = comments;
	}

	@Deprecated
	public void setTemperature(DataValue temperature) {
		this.temperature = temperature;
	}

	@Deprecated
	public void setAltitude(DataValue altitude) {
		this.altitude = altitude;
	}

	@Deprecated
	public void setTurbulenceFrequency(String turbulenceFrequency) {
		this.turbulenceFrequency = turbulenceFrequency;
	}

	@Deprecated
	public void setTurbulenceType(String turbulenceType) {
		this.turbulenceType = turbulenceType;
	}

	@Deprecated
	public void setTurbulenceLocation(String turbulenceLocation) {
		this.turbulenceLocation = turbulenceLocation;
	}

	@Deprecated
	public void setWindReport(String windReport) {
		this.windReport = windReport;
	}

	@Deprecated
	public void setWindDirection(DataValue windDirection) {
		this.windDirection = windDirection;
	}

	@Deprecated
	public void setWindSpeed(DataValue windSpeed) {
		this.windSpeed = windSpeed;
	}

	@Deprecated
	public void setTime(Date time) {
		this.time = time;
	}

	/**
	 * Formats as short weekday, 12-hour unpadded hour, padded minutes and AM/PM marker, so 15:05
	 * on a Tuesday gives "Tue 3:05 PM". Locale.US keeps English day names and markers on any
	 * device. No time zone is set, so the device default applies. A new formatter is made per call
	 * because SimpleDateFormat is not thread-safe. Returns null when no time was set.
	 */
	public String getStringDate() {
		if (time != null) {
			return new SimpleDateFormat("E h:mm aa", Locale.US).format(time);
		}
		return null;
	}
}
