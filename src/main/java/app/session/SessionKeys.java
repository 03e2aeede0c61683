/*
 * Derives two file names from the device name held by DeviceInfo. The name is turned into bytes
 * and Base64-encoded once, at class initialization. The encoded text is then placed between a
 * shared prefix and a data or settings suffix, so the two names differ only in that suffix.
 */
package app.session;

import android.util.Base64;
import app.text.TextBytes;

public final class SessionKeys {
  public static final SessionKeys instance = new SessionKeys();
  private static final String encodedKey = Base64.encodeToString(TextBytes.toBytes(DeviceInfo.instance.getName()), 10);
  private static final String dataFileName = "firebase_session_" + SessionKeys.encodedKey + "_data";
  private static final String settingsFileName = "firebase_session_" + SessionKeys.encodedKey + "_settings";

  private SessionKeys() {
  }

  public final String getDataFileName() {
    return dataFileName;
  }

  public final String getSettingsFileName() {
    return settingsFileName;
  }
}
