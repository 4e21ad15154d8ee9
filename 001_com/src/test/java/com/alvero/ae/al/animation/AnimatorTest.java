package com.alvero.ae.al.animation;

import org.junit.jupiter.api.Test;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * A looping animation started and stopped at once, as a loading band (ShimmerPanel) or a pulse indicator
 * (PulseIndicator) does for a load that ends at once: it draws no frame after stop.
 */
class AnimatorTest {
  @Test
  void loopingAnimationStoppedRightAfterStartStops() throws Exception {
    AtomicInteger frames = new AtomicInteger();
    Animator animator = Animator.create().setDuration(800).setLooping(true).addListener(time -> frames.incrementAndGet());
    animator.start();
    animator.stop();
    assertNoFrameAfter(frames);
  }

  @Test
  void loopingPulseStoppedRightAfterStartStops() throws Exception {
    AtomicInteger frames = new AtomicInteger();
    com.alvero.ak.ag.animation.Animator animator = com.alvero.ak.ag.animation.Animator.create().setDuration(800)
        .setLooping(true).addListener(progress -> frames.incrementAndGet());
    animator.start();
    animator.stop();
    assertNoFrameAfter(frames);
  }

  private static void assertNoFrameAfter(AtomicInteger frames) throws InterruptedException {
    Thread.sleep(300);
    int seen = frames.get();
    Thread.sleep(300);
    assertEquals(seen, frames.get(), "frames drawn after stop");
  }
}
