package app.session;

import android.app.Application;

/**
 * The running process, named as the system names it (the package name for the main process).
 */
public final class DeviceInfo {
  public static final DeviceInfo instance = new DeviceInfo();

  private DeviceInfo() {
  }

  public final String getName() {
    return Application.getProcessName();
  }
}
