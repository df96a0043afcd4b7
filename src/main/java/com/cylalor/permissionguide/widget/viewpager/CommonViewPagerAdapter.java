/*
 * Adapts a list to a ViewPager, one page per item. Each page's view is built by a holder that the
 * factory makes fresh every time the pager asks for that page. The view is the key handed back to
 * the pager, and it is later removed by that key.
 */
package com.cylalor.permissionguide.widget.viewpager;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * One page per item. Each page gets a new holder from the factory, which creates its view and
 * then binds the item to it.
 */
public class CommonViewPagerAdapter<T> extends PagerAdapter {
  /**
   * Read on every getCount and instantiateItem call, so a position always indexes the list as it
   * stands at that moment.
   */
  private List<T> items;
  private HolderFactory<? extends PageHolder<T>> factory;

  public CommonViewPagerAdapter(List<T> items, HolderFactory<? extends PageHolder<T>> factory) {
    this.items = items;
    this.factory = factory;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the page's view itself as its key, so identity is the match.
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    // Holders are not kept. A page that is destroyed and shown again gets a new holder and a new
    // view.
    PageHolder<T> holder = factory.createHolder();
    View view = holder.createView(container.getContext());
    // Binding runs after createView, so the holder's view already exists when the item is bound to
    // it.
    holder.bindView(container.getContext(), position, items.get(position));
    container.addView(view);
    return view;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    // object is the view that instantiateItem returned for this position.
    container.removeView((View) object);
  }
}
