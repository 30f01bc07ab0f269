package com.obbetix.android.common;

/**
 * One row of table Panel in star.db: the picture index, its member group, the side the clock is
 * drawn on and the digit colour family (1..5).
 */
public class PanelVO {
	private int index;
	private int type;
	private boolean isLeft;
	private int color;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setType(int type) {
		this.type = type;
	}

	public boolean isLeft() {
		return isLeft;
	}

	public void setLeft(boolean isLeft) {
		this.isLeft = isLeft;
	}

	/**
	 * The setter takes any int, so keeping colour within the 1..5 families depends on the rows
	 * read.
	 */
	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
