/*
 * Holds one icing report: a type fixed at construction, plus intensity, base and top. Those three
 * stay null until the deprecated setters fill them in. Getters return the stored values unchanged,
 * so callers must handle null for any field never set.
 */
package com.bradanor.velocityweather.Core;

public class AirRepIcingCondition {
	public enum IcingType {
		RIME,
		CLEAR,
		MIXED
	}

	public enum IcingIntensity {
		NEG,
		NEGclr,
		TRC,
		TRC_LIGHT,
		LGT,
		LGT_MOD,
		MOD,
		MOD_SEV,
		HVY,
		SEV
	}

	private IcingType type;
	private IcingIntensity intensity;
	private DataValue base;
	private DataValue top;

	/**
	 * No null check is made on the type, so null is accepted.
	 */
	public AirRepIcingCondition(IcingType type) {
		this.type = type;
	}

	public IcingType getType() {
		return type;
	}

	public IcingIntensity getIntensity() {
		return intensity;
	}

	public DataValue getBase() {
		return base;
	}

	public DataValue getTop() {
		return top;
	}

	@Deprecated
	public void setIntensity(IcingIntensity intensity) {
		this.intensity = intensity;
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
