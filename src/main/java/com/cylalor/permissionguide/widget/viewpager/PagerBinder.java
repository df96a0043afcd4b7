/*
 * Wraps a ViewPager; each setItems call builds a new CommonViewPagerAdapter from the list and
 * factory, installs it and notifies it.
 */
package com.cylalor.permissionguide.widget.viewpager;

import android.support.v4.view.ViewPager;

import java.util.List;

public class PagerBinder<T> {
  private ViewPager viewPager;
  private CommonViewPagerAdapter adapter;

  public PagerBinder(ViewPager viewPager) {
    this.viewPager = viewPager;
  }

  public void setItems(List<T> items, final HolderFactory factory) {
    adapter = new CommonViewPagerAdapter<>(items, factory);
    viewPager.setAdapter(adapter);
    adapter.notifyDataSetChanged();
  }


}
