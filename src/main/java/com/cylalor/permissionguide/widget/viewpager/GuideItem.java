/*
 * Data for one guide page: step number, HTML tip and image file path.
 */
package com.cylalor.permissionguide.widget.viewpager;

public class GuideItem {
  int step;
  String tip;
  String imagePath;

  public GuideItem(int step, String tip, String imagePath) {
    this.step = step;
    this.tip = tip;
    this.imagePath = imagePath;
  }
}
