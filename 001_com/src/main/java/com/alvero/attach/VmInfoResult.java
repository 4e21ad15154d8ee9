package com.alvero.attach;

import java.util.List;

/**
 * The attach listing ("getVmInfos") under the name the remote controllers use.
 */
public class VmInfoResult extends VmInfoList {
  public VmInfoResult() {
  }

  /**
   * Adds nothing to VmInfoList; both lists are passed through unchanged.
   */
  public VmInfoResult(List<ProcessInfo2> infos, List<String> warnings) {
    super(infos, warnings);
  }
}
