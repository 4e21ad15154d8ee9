package com.alvero.ui;

/**
 * A ClosableTabPane whose subclasses say which tabs may be closed, under either name that
 * callers override (isTabClosable or isClosable); every tab may close unless overridden.
 */
public class TabbedPane extends ClosableTabPane {
  /**
   * The chain runs canCloseTab, then isTabClosable, then isClosable. Overriding isTabClosable
   * bypasses isClosable.
   */
  @Override
  public boolean canCloseTab(int index) {
    return isTabClosable(index);
  }

  public boolean isTabClosable(int index) {
    return isClosable(index);
  }

  public boolean isClosable(int index) {
    return true;
  }
}
