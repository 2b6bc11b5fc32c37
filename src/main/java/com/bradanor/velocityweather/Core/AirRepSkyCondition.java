/*
 * Holds a sky-cover category from a report, fixed in the constructor. Base and top heights stay
 * null until the deprecated setters assign them, and getters return the fields unchanged.
 */
package com.bradanor.velocityweather.Core;

public class AirRepSkyCondition {
	public enum SkyCover {
		VMC,
		VFR,
		SKC,
		CLR,
		CAVOC,
		FEW,
		SCT,
		BKN,
		OVC,
		OVX,
		IFR,
		IMC
	}

	private SkyCover skyCover;
	private DataValue base;
	private DataValue top;

	public AirRepSkyCondition(SkyCover skyCover) {
		this.skyCover = skyCover;
	}

	public SkyCover getSkyCover() {
		return skyCover;
	}

	public DataValue getBase() {
		return base;
	}

	public DataValue getTop() {
		return top;
	}

	@Deprecated
	public void setBase(DataValue base) {
		this.base = base;
	}

	@Deprecated
	public void setTop(DataValue top) {
		this.top = top;
	}
}
