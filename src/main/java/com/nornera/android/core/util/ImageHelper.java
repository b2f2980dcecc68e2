package com.nornera.android.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Decoding downloaded images.
 */
public final class ImageHelper
{
  private ImageHelper()
  {
  }

  /**
   * Decodes the image, scaled down by powers of two while it stays at least the target size. The
   * target is the given width and height, else the view's size; without either it is decoded
   * whole.
   *
   * @return the bitmap, or null when the data is no image
   */
  public static Bitmap decode(byte[] data, ImageView view, Integer width, Integer height)
  {
    int targetWidth = width != null ? width : 0;
    int targetHeight = height != null ? height : 0;
    if (view != null && (targetWidth <= 0 || targetHeight <= 0))
    {
      targetWidth = view.getWidth();
      targetHeight = view.getHeight();
    }

    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeByteArray(data, 0, data.length, options);
    options.inSampleSize = 1;
    if (targetWidth > 0 && targetHeight > 0)
    {
      while (options.outWidth / (options.inSampleSize * 2) >= targetWidth
          && options.outHeight / (options.inSampleSize * 2) >= targetHeight)
      {
        options.inSampleSize *= 2;
      }
    }
    options.inJustDecodeBounds = false;
    return BitmapFactory.decodeByteArray(data, 0, data.length, options);
  }
}
