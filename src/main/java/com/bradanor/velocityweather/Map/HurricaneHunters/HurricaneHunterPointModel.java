/*
 * Wraps one hurricane hunter observation for map display, keeping its coordinate, type, aircraft
 * id and source point. It builds a multi-line summary text once, in the constructor. Altitude,
 * wind speed and time lines are appended only when the point has those values.
 * windDirectionDescription turns the point's wind direction into a 16-point compass label.
 */
package com.bradanor.velocityweather.Map.HurricaneHunters;

import com.bradanor.velocityweather.Core.HurricaneHunterPoint;
import com.bradanor.velocityweather.Core.Units;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

@Deprecated
public final class HurricaneHunterPointModel {

	private HurricaneHunterPointType type;
	private String summary;
	private LatLng coordinate;
	private HurricaneHunterPoint point;
	private String aircraftId;

	public HurricaneHunterPointModel(String aircraftId, HurricaneHunterPoint point, HurricaneHunterPointType type) {

		this.type = type;
		this.coordinate = point.getCoordinate();
		this.aircraftId = aircraftId;
		this.point = point;
		// Lines are joined with "\n"; a point with only an altitude gives "Flight ID: X" followed
		// by one "Altitude: ..." line.
		String aircraftSummary = "Flight ID: " + aircraftId;
		if (point.getAltitude() != null) {
			aircraftSummary = aircraftSummary + "\nAltitude: " + point.getAltitude().getDescription(Units.Meter, Units.Foot);
		}
		if (point.getWindSpeed() != null) {
			aircraftSummary = aircraftSummary + "\nWind Speed: " +
					point.getWindSpeed().getDescription(Units.MeterPerSecond, Units.MilePerHour);
		}
		if (point.getTime() != null) {
			aircraftSummary = aircraftSummary + "\nData: " + point.getStringDate();
		}

		this.summary = aircraftSummary;
	}
	protected MarkerOptions getPointMarkerOptions() {

		// An anchor of (0.5, 0.5) centres the marker icon on the coordinate rather than placing it
		// above the point.
		MarkerOptions options = new MarkerOptions().position(coordinate).anchor(0.5f, 0.5f);
		return options;
	}

	public HurricaneHunterPointType getType() {
		return type;
	}

	public String getSummary() {
		return summary;
	}

	public LatLng getCoordinate() {
		return coordinate;
	}

	public HurricaneHunterPoint getPoint() {
		return point;
	}

	public String getAircraftId() {
		return aircraftId;
	}

	public String windDirectionDescription() {
		double value = point.getWindDirection().getSourceValue();
		// Truncates to an integer before taking the remainder, so 370.6 becomes 10 and reads as
		// "N". A negative value stays negative under Java's %, so it falls into the first branch
		// and also reads as "N".
		value = (int)value % 360;
		// Each label covers a 22.5-degree sector centred on its direction; for example, 45 lies in
		// [33.75, 56.25) and gives "NE". Values from 348.74 up wrap back to "N".
		return value < 11.25 ? "N" :
				value < 33.75 ? "NNE" :
						value < 56.25 ? "NE" :
								value < 78.75 ? "ENE" :
										value < 101.25 ? "E" :
												value < 123.75 ? "ESE" :
														value < 146.25 ? "SE" :
																value < 168.75 ? "SSE" :
																		value < 191.25 ? "S" :
																				value < 213.75 ? "SSW" :
																						value < 236.25 ? "SW" :
																								value < 258.75 ? "WSW" :
																										value < 281.25 ? "W" :
																												value < 303.75 ? "WNW" :
																														value < 326.25 ? "NW" :
																																value < 348.74 ? "NNW" : "N";
	}

	public enum HurricaneHunterPointType {
		BASE,
		AIRPLANE
	}
}
