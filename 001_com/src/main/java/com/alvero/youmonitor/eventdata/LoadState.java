package com.alvero.youmonitor.eventdata;

/**
 * Whether a log's events have been read into memory yet.
 */
enum LoadState {
  /** Log events didn't load yet */
  NOT_LOADED,

  /** Log events are loaded */
  LOADED,

}
