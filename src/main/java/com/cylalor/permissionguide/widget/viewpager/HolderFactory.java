/*
 * Supplies a new PageHolder on each createHolder call, for pager adapters.
 */
package com.cylalor.permissionguide.widget.viewpager;

public interface HolderFactory<VH extends PageHolder> {
  public VH createHolder();
}
