/*
 * Holds one house ad as plain fields with getters and setters and does no parsing or checking of
 * its own. Any field that is never set stays null or false.
 */
package com.gallanex.free;

import android.graphics.Bitmap;

/**
 * One house ad as ExternalAdJSON reads it from the server's JSON, with its downloaded icon.
 */
public class AdJSON {
	/**
	 * By ExternalAdJSONTest, the id keys the "dontshowagain_<id>" flag that accepting the ad
	 * stores in the ad_json preferences.
	 */
	private String id;
	private String pack;
	/**
	 * By ExternalAdJSONTest, a forced ad is shown again even after its dontshowagain flag was
	 * stored.
	 */
	private boolean force;
	/**
	 * By ExternalAdJSONTest, a blocking ad's dialog has no visible No button and cannot be
	 * cancelled.
	 */
	private boolean block;
	private String title;
	private String message;
	private String url;
	private String language;
	private String labelYes;
	private String labelNo;
	/**
	 * The decoded image that the dialog shows; iconUrl is the address it was fetched from.
	 */
	private Bitmap icon;
	private String iconUrl;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setPackage(String pack) {
		this.pack = pack;
	}
	public boolean isForce() {
		return force;
	}
	public void setForce(boolean force) {
		this.force = force;
	}
	public boolean isBlock() {
		return block;
	}
	public void setBlock(boolean block) {
		this.block = block;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public void setLanguage(String language) {
		this.language = language;
	}
	public String getLabelYes() {
		return labelYes;
	}
	public void setLabelYes(String labelYes) {
		this.labelYes = labelYes;
	}
	public String getLabelNo() {
		return labelNo;
	}
	public void setLabelNo(String labelNo) {
		this.labelNo = labelNo;
	}
	public Bitmap getIcon() {
		return icon;
	}
	public void setIcon(Bitmap icon) {
		this.icon = icon;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
}
