/*
 * Page contract: createView builds the page root first, then bindView fills it with one item.
 */
package com.cylalor.permissionguide.widget.viewpager;

import android.content.Context;
import android.view.View;

public interface PageHolder<T> {

  /**
   * 创建view
   */
  public View createView(Context context);

  /**
   * 绑定view
   */
  public void bindView(Context context, int position, T data);
}
