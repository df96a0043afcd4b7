/*
 * Builds one guide page for a view pager. createView inflates an empty container, and bindView,
 * which relies on that container, inflates the item layout into it. bindView then sets the step
 * number and HTML tip and starts a background decode of the page image. The decoded bitmap is
 * posted back to the image view's UI thread.
 */
package com.cylalor.permissionguide.widget.viewpager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylalor.permissionguide.R;

import java.lang.ref.WeakReference;

public class GuidePageHolder implements PageHolder<GuideItem> {
  private ViewGroup container;
  private ImageView imageView;
  private TextView stepView;
  private TextView tipView;

  @Override
  public View createView(Context context) {
    container =
        (ViewGroup) LayoutInflater.from(context)
            .inflate(R.layout.pg_samsung_guide_viewpager_item_container, null);
    return container;
  }

  @Override
  public void bindView(Context context, int position, GuideItem data) {
    // Passing container as root attaches the item layout to it and returns the container, so the
    // lookups below search inside it.
    View view = LayoutInflater.from(context).inflate(R.layout.pg_item_viewpager_guide, container);
    imageView = view.findViewById(R.id.viewpager_item_image);
    stepView = view.findViewById(R.id.viewpager_item_step);
    tipView = view.findViewById(R.id.viewpager_item_tip);

    stepView.setText(String.valueOf(data.step));
    tipView.setText(Html.fromHtml(data.tip));
    new BitmapLoader(imageView, data.imagePath).start();
  }

  // decodes the image file off the main thread
  private static class BitmapLoader extends Thread {
    /**
     * The weak reference lets an image view dropped during decoding be collected; the loader then
     * does nothing.
     */
    final WeakReference<ImageView> imageRef;
    final String path;

    BitmapLoader(ImageView imageView, String path) {
      this.imageRef = new WeakReference<>(imageView);
      this.path = path;
    }

    @Override
    public void run() {
      // decodeFile returns null for a missing or unreadable file, which leaves the image view
      // untouched.
      final Bitmap bitmap = BitmapFactory.decodeFile(path);
      if (bitmap != null) {
        ImageView target = imageRef.get();
        if (target == null) {
          return;
        }
        // Views may only be changed on the UI thread, so the bitmap is posted through the view
        // rather than set here.
        target.post(new Runnable() {
          @Override
          public void run() {
            ImageView view = imageRef.get();
            if (view != null) {
              view.setImageBitmap(bitmap);
            }
          }
        });
      }
    }
  }
}
