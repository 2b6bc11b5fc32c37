/*
 * Stores one vortex observation: a coordinate fixed at construction, plus temperature, dew point,
 * pressure, two wind speeds, remarks and time. Each of these has a plain public getter and setter.
 * The AirRep classes deprecate individual setters, but here the whole class is deprecated and its
 * setters are not marked. Every field except the coordinate starts null, so readers must check
 * before use.
 */
package com.bradanor.velocityweather.Core;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

/**
 * Contains the observation data for a hurricane vortex.
 * @deprecated
 */
@Deprecated
public class HurricaneHunterVortexReport {
	private DataValue temperatureMax;
	private DataValue dewPoint;
	private DataValue pressure;
	private String remarks;
	private DataValue windMaxSpeed;
	private DataValue windSurfaceSpeed;
	private Date time;
	/**
	 * Final, so the position cannot change after construction, and the setters touch only the
	 * other fields.
	 */
	private final LatLng coordinate;

	public HurricaneHunterVortexReport(LatLng coordinate) {
		this.coordinate = coordinate;
	}

	public DataValue getTemperatureMax() {
		return temperatureMax;
	}

	public void setTemperatureMax(DataValue temperatureMax) {
		this.temperatureMax = temperatureMax;
	}

	public DataValue getDewPoint() {
		return dewPoint;
	}

	public void setDewPoint(DataValue dewPoint) {
		this.dewPoint = dewPoint;
	}

	public DataValue getPressure() {
		return pressure;
	}

	public void setPressure(DataValue pressure) {
		this.pressure = pressure;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}

	public DataValue getWindMaxSpeed() {
		return windMaxSpeed;
	}

	public void setWindMaxSpeed(DataValue windMaxSpeed) {
		this.windMaxSpeed = windMaxSpeed;
	}

	public DataValue getWindSurfaceSpeed() {
		return windSurfaceSpeed;
	}

	public void setWindSurfaceSpeed(DataValue windSurfaceSpeed) {
		this.windSurfaceSpeed = windSurfaceSpeed;
	}

	public Date getTime() {
		return time;
	}

	/**
	 * Stores the Date reference that is passed in.
	 */
	public void setTime(Date time) {
		this.time = time;
	}

	public LatLng getCoordinate() {
		return coordinate;
	}
}
