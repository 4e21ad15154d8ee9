/*
 * Blocks a caller until a set of AWT images has fully loaded. Images are queued with
 * addPendingImages, then waitForImages starts loading any that are not complete and waits on the
 * pending set as its monitor. The toolkit calls imageUpdate, which removes each finished image and
 * wakes the waiter, and the wait ends with an exception once a minute passes with no image
 * finishing.
 */
package com.alvero.ae.ai.svgicons;

import com.alvero.annotations.NotNull;
import com.alvero.ui.ImageUtil;
import com.alvero.ag.log.Logger2;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.util.HashSet;
import java.util.List;

import com.alvero.annotations.Preconditions2;

public final class ImageLoadWaiter implements ImageObserver {
    @NotNull
    private final HashSet<Image> pendingImages = new HashSet<>();

    public void addPendingImages(@NotNull List<? extends Image> images) {
        synchronized (pendingImages) {
            pendingImages.addAll(images);
        }
    }

    public void waitForImages() {
        synchronized (pendingImages) {
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            // Iterates over an array copy because finished images are removed from the set inside
            // the loop.
            for (Image image : pendingImages.toArray(new Image[0])) {
                // Width and height of -1 ask about the unscaled image; an image that is already
                // complete is dropped at once.
                boolean allBits = ImageUtil.hasAllBits(toolkit.checkImage(image, -1, -1, this));
                if (allBits) {
                    pendingImages.remove(image);
                } else {
                    // Starts loading with this object as observer, so completion arrives through
                    // imageUpdate.
                    toolkit.prepareImage(image, -1, -1, this);
                }
            }
            int failCount = 0;
            long lastSuccess = System.currentTimeMillis();
            while (!pendingImages.isEmpty()) {
                try {
                    int count1 = pendingImages.size();
                    // wait releases the monitor, letting the callback thread enter onImageLoaded;
                    // comparing sizes before and after shows whether anything finished, and a
                    // timeout or wakeup with no change counts as a failed round.
                    pendingImages.wait(3000);
                    int count2 = pendingImages.size();
                    if (count2 < count1) {
                        failCount = 0;
                        lastSuccess = System.currentTimeMillis();
                    } else {
                        // after more than five waits without progress, log; give up once a minute has passed
                        int i = failCount + 1;
                        failCount = i;
                        if (i > 5) {
                            // Measured from the last progress, not from the start; with 3-second
                            // waits the first warning comes on the sixth empty round, about 18
                            // seconds in, and the exception once more than 60000 ms have passed.
                            long time = System.currentTimeMillis() - lastSuccess;
                            String msg = "Loading failed; cnt1=" + count1 + "; cnt2=" + count2 + "; time=" + time + "; failCount=" + failCount + "; images=" + pendingImages;
                            Logger2.warn(msg);
                            if (time > 60000) {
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

    private void onImageLoaded(@NotNull Image img) {
        synchronized (pendingImages) {
            Preconditions2.requireTrue(pendingImages.remove(img));
            pendingImages.notifyAll();
        }
    }

    @Override
    public boolean imageUpdate(Image img, int infoflags, int x, int y, int w, int h) {
        boolean complete = ImageUtil.hasAllBits(infoflags);
        if (complete) {
            onImageLoaded(img);
        }
        // Returning false tells the toolkit no more updates are wanted for this image, so only
        // unfinished images keep reporting.
        return !complete;
    }
}
