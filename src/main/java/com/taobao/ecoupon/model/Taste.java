/*
 * Serializable bean. The checked and focused flags are not transient, so they are serialized with
 * the id and name. They read false when never set.
 */
package com.taobao.ecoupon.model;

/** A food category of the home screen, and whether it is chosen or focused. */
public class Taste implements java.io.Serializable {

	private static final long serialVersionUID = 1L;
	private int cateId;
	private String cateName;
	/**
	 * Both flags are set independently; nothing here keeps them consistent with each other.
	 */
	private boolean checked;
	private boolean focused;

	public int getCateId() {
		return cateId;
	}

	public void setCateId(int cateId) {
		this.cateId = cateId;
	}

	public String getCateName() {
		return cateName;
	}

	public void setCateName(String cateName) {
		this.cateName = cateName;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isFocused() {
		return focused;
	}

	public void setFocused(boolean focused) {
		this.focused = focused;
	}
}
