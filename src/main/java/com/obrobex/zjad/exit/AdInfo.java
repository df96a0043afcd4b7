/*
 * Plain data holder for one promoted app that the exit dialog displays.
 */
package com.obrobex.zjad.exit;

public class AdInfo {
	public String packageName;
	public String appName;
    public String iconPath;
	public String downloads;
	public String description;
    public String url;
    public int rating;

}
