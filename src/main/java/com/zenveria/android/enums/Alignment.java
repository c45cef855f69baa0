/*
 * Maps layout alignments to Android Gravity flags with a string label for each, supports lookup by
 * label or ordinal, and picks random edge or corner positions for rotation. Rotation draws from
 * the shared RandomSource.random generator and accepts only constants flagged rotatable.
 */
package com.zenveria.android.enums;

import android.view.Gravity;

import java.util.HashMap;
import java.util.Map;

public enum Alignment {

	CENTER("center", Gravity.CENTER, false), // vertical & horizontal alignment
	TOP("top", Gravity.TOP), // top edge
	RIGHT("right", Gravity.RIGHT), // right edge
	LEFT("left", Gravity.LEFT), // left edge
	BOTTOM("bottom", Gravity.BOTTOM), // bottom edge
	TOP_LEFT("topLeft", Gravity.LEFT | Gravity.TOP), // left & top corner
	TOP_RIGHT("topRight", Gravity.RIGHT | Gravity.TOP), // right & top corner
	BOTTOM_LEFT("bottomLeft", Gravity.LEFT | Gravity.BOTTOM), // left & bottom corner
	BOTTOM_RIGHT("bottomRight", Gravity.RIGHT | Gravity.BOTTOM), // right & bottom corner
	ROTATE_CORNERS("rotateCorners", 0), // rotate around all corner options
	FILL_WIDE("fillWide", Gravity.CENTER, false), // fill wide gravity
	FILL_DIAGONAL("fillDiagonal", Gravity.CENTER, false); // fill diagonal gravity

	private static final Map<String, Alignment> BY_LABEL = new HashMap<String, Alignment>();

	static {
		for (Alignment alignment : values()) {
			BY_LABEL.put(alignment.label, alignment);
		}
	}

	private final String label;
	private final int gravity;
	private final boolean rotatable;

	/**
	 * Two-argument constants are rotatable exactly when gravity is non-zero, so ROTATE_CORNERS (0)
	 * is excluded while the edges and corners are included.
	 */
	private Alignment(String label, int gravity) {
		this(label, gravity, gravity != 0);
	}

	private Alignment(String label, int gravity, boolean rotatable) {
		this.label = label;
		this.gravity = gravity;
		this.rotatable = rotatable;
	}

	/**
	 * Retries random draws until it hits one of the eight rotatable constants other than current;
	 * a non-rotatable current is accepted too.
	 */
	public static Alignment getNextRotateable(Alignment current) {
		Alignment[] values = values();
		Alignment value;
		do {
			value = values[RandomSource.random.nextInt(values.length)];
		} while (!value.rotatable || (value == current));
		return value;
	}

	public static Alignment valueOf(int i, Alignment defaultValue) {
		if (i >= 0) {
			Alignment[] values = values();
			if (i < values.length) {
				defaultValue = values[i];
			}
		}
		return defaultValue;
	}

	/**
	 * Label matching is case-sensitive, e.g. "topLeft" finds TOP_LEFT but "topleft" returns the
	 * default, as does null.
	 */
	public static Alignment valueOf(String s, Alignment defaultValue) {
		if (s != null) {
			Alignment value = BY_LABEL.get(s);
			if (value == null) {
				value = defaultValue;
			}
			defaultValue = value;
		}
		return defaultValue;
	}

	public int asGravity() {
		return gravity;
	}

	@Override
	public String toString() {
		return label;
	}

}
