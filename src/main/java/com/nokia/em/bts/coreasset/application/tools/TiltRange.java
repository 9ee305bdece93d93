package com.nokia.em.bts.coreasset.application.tools;

/**
 * A tilt requested for the antenna unit of an index.
 */
public class TiltRange {

	private final int unitIndex;
	private final float tilt;

	public TiltRange(int unitIndex, float tilt) {
		this.unitIndex = unitIndex;
		this.tilt = tilt;
	}

	public int getUnitIndex() {
		return unitIndex;
	}

	public float getTilt() {
		return tilt;
	}
}
