/*
 * Blocks the calling thread until a set of AWT images has fully loaded, acting as their
 * ImageObserver. addImages queues images, and waitForImages starts loading and waits on the
 * pendingImages monitor. imageUpdate is called as loading progresses; it removes each finished
 * image and wakes the waiter.
 */
package com.alvero.ui.icon;

import com.alvero.ui.ImageUtils;
import com.alvero.util2.Checks;
import com.alvero.util2.log.Log;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.util.HashSet;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class ImageLoadWaiter implements ImageObserver {
  @NotNull
  private final HashSet<Image> pendingImages = new HashSet<>();

  public void addImages(@NotNull List<? extends Image> images) {
    if (images == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    synchronized (this.pendingImages) {
      this.pendingImages.addAll(images);
    }

  }

  public void waitForImages() {
    synchronized (this.pendingImages) {
      Toolkit toolkit = Toolkit.getDefaultToolkit();
      // Iterating over a copy lets already loaded images be removed from the set inside the loop.
      Image[] imagesSnapshot = this.pendingImages.toArray(new Image[0]);

      for (Image image : imagesSnapshot) {
        if (ImageUtils.isAllBitsSet(toolkit.checkImage(image, -1, -1, this))) {
          this.pendingImages.remove(image);
        } else {
          toolkit.prepareImage(image, -1, -1, this);
        }
      }

      int failCount = 0;

      long time = System.currentTimeMillis();
      while (this.pendingImages.size() > 0) {
        try {
          int count1 = this.pendingImages.size();
          // wait releases the monitor, which lets onImageLoaded remove images and notify; each
          // round lasts at most three seconds.
          this.pendingImages.wait(3000L);
          int count2 = this.pendingImages.size();
          if (count2 < count1) {
            time = System.currentTimeMillis();
            failCount = 0;
          } else {
            // With no progress, warnings start on the sixth consecutive empty round, roughly 18
            // seconds in. The wait throws only once more than 60 seconds have passed since the
            // last progress, around the twenty-first round.
            ++failCount;
            if (failCount > 5) {
              long gap = System.currentTimeMillis() - time;
              String msg = "Loading failed; cnt1=" + count1 + "; cnt2=" + count2 + "; time=" + gap + "; failCount=" + failCount + "; images=" + this.pendingImages;
              Log.warn(msg);
              if (gap > 60000L) {
                throw new RuntimeException(msg);
              }
            }
          }
        } catch (InterruptedException e) {
          throw new RuntimeException(e);
        }
      }
    }
  }

  private void onImageLoaded(@NotNull Image image) {
    if (image == null) {
      throw new IllegalArgumentException("Parameter 1 must not be null");
    }

    synchronized (this.pendingImages) {
      boolean removed = this.pendingImages.remove(image);
      if (!removed) {
        Checks.fail();
      }

      this.pendingImages.notifyAll();
    }

  }

  @Override
  public boolean imageUpdate(Image image, int infoflags, int x, int y, int width, int height) {
    boolean loaded = ImageUtils.isAllBitsSet(infoflags);
    if (loaded) {
      this.onImageLoaded(image);
    }

    // Returning false once the image is loaded tells AWT to stop sending updates for it.
    return !loaded;
  }
}
