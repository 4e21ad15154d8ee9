package com.alvero.attach;

import java.util.List;

/**
 * The attach listing under the name that the host server and the SSH controllers use.
 */
public class VmInfoList extends ProcessList {
  public VmInfoList() {
  }

  /**
   * Adds nothing to ProcessList; both lists are passed through unchanged.
   */
  public VmInfoList(List<ProcessInfo2> infos, List<String> warnings) {
    super(infos, warnings);
  }
}
