/*
 * Pairs a SupportLight with its distance so that lists of supports can be sorted nearest first and
 * shown with the rounded distance.
 */
package lib.recuperation;

import lib.database.SupportLight;

public class SupportDistance implements Comparable {
	// ========================
	// Attributes
	// ========================
	private SupportLight support = null;
	/**
	 * Always replaced by the constructor, the only one declared.
	 */
	private double distance = 99999.0;
	// ========================

	// ========================
	// Getters & Setters
	// ========================
	public SupportLight getSupport() {
		return support;
	}

	public double getDistance() {
		return distance;
	}

	// ========================

	// ========================
	// Constructor
	// ========================
	public SupportDistance(SupportLight _support, double _distance) {
		this.support = _support;
		this.distance = _distance;
	}

	// ========================

	// ========================
	// Interfaces
	// ========================
	public String toString() {
		// A support with id -1 is shown only as a separator line around its numero; otherwise a
		// distance of 123.6 displays as "(Distance : 124m)" after the support text.
		if (getSupport().id == -1)
			return "---------- " + getSupport().numero + " ----------";
		else
			return getSupport().toString()
					+ " (Distance : " + String.valueOf((int) Math.round(distance)) + "m)";
	}

	// ========================

	// ========================
	// Override
	// ========================

	@Override
	public int compareTo(Object another) {
		SupportDistance sp = (SupportDistance) another;

		// Distances are compared exactly, nearest first.
		// Any other type throws ClassCastException.
		return Double.compare(this.distance, sp.getDistance());
	}
	// ========================
}
