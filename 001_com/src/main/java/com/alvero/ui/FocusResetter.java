/*
 * Schedules a one-shot Swing timer that, one second later, clears the keyboard focus owner unless
 * a menu is open. clearStuckFocus clears the global focus owner before and after two accessor
 * calls on KeyboardFocusManager fields, and it ignores any exception those calls throw.
 */
package com.alvero.ui;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.MenuSelectionManager;
import javax.swing.Timer;

public final class FocusResetter
{
  public static void scheduleFocusReset()
  {
    // The delay is 1000 ms, and javax.swing.Timer delivers the action on the event dispatch
    // thread, where focus changes belong.
    Timer timer = new Timer(1000, new ActionListener()
    {
      @Override
      public void actionPerformed(ActionEvent e)
      {
        // don't interfere while a menu is open
        if (MenuSelectionManager.defaultManager().getSelectedPath().length == 0)
        {
          clearStuckFocus();
        }
      }
    });
    // Without this the timer would fire again every second.
    timer.setRepeats(false);
    timer.start();
  }

  private static void clearStuckFocus()
  {
    KeyboardFocusManager fm = KeyboardFocusManager.getCurrentKeyboardFocusManager();
    fm.clearGlobalFocusOwner();

    try
    {
      KeyboardFocusManager current = KeyboardFocusManager.getCurrentKeyboardFocusManager();
      Component permanent = current.getPermanentFocusOwner();

      // reset a permanent focus owner that is no longer showing via reflection
      if (permanent != null && !permanent.isShowing())
      {
        new com.alvero.support.NativeFieldAccessor<Component>(KeyboardFocusManager.class, "permanentFocusOwner").set(current, null);
      }
    }
    catch (Exception ignore)
    {
    }

    // An exception in either accessor block is swallowed, so the final clearGlobalFocusOwner call
    // still runs.
    try
    {
      new com.alvero.support.NativeFieldAccessor<Component>(KeyboardFocusManager.class, "newFocusOwner").set(null, null);
    }
    catch (Exception ignore)
    {
    }

    KeyboardFocusManager.getCurrentKeyboardFocusManager().clearGlobalFocusOwner();
  }
}
