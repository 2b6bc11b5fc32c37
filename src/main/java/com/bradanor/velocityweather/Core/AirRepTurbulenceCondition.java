/*
 * Holds one turbulence report: a type given to the constructor, plus frequency, intensity, base
 * and top. Those four start null and are filled only through the deprecated setters. Getters hand
 * back the stored references unchanged.
 */
package com.bradanor.velocityweather.Core;

public class AirRepTurbulenceCondition {
	public enum TurbulenceType {
		CAT,
		CHOP,
		LLWS,
		MWAVE
	}

	public enum TurbulenceFrequency {
		ISOL,
		OCNL,
		CONT
	}

	/**
	 * Mixes single levels with combined ranges such as LGT_MOD and SEV_EXTM.
	 */
	public enum TurbulenceIntensity {
		NEG,
		SMTH_LGT,
		LGT,
		LGT_MOD,
		MOD,
		MOD_SEV,
		SEV,
		SEV_EXTM,
		EXTM
	}

	private TurbulenceType type;
	private TurbulenceFrequency frequency;
	private TurbulenceIntensity intensity;
	/**
	 * Base and top share the DataValue type used by the other report classes, and either may
	 * remain null.
	 */
	private DataValue base;
	private DataValue top;

	public AirRepTurbulenceCondition(TurbulenceType type) {
		this.type = type;
	}

	public TurbulenceFrequency getFrequency() {
		return frequency;
	}

	public TurbulenceIntensity getIntensity() {
		return intensity;
	}

	public DataValue getBase() {
		return base;
	}

	public DataValue getTop() {
		return top;
	}

	public TurbulenceType getType() { return type; }

	@Deprecated
	public void setFrequency(TurbulenceFrequency frequency) {
		this.frequency = frequency;
	}

	@Deprecated
	public void setIntensity(TurbulenceIntensity intensity) {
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
