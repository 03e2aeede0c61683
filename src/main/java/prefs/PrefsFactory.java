/*
 * Creates a PrefsStore around Android SharedPreferences: the default file gets a store that also
 * commits from a background thread, and named files get one that commits only on its own calls.
 */
package prefs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import app.settings.SettingsStore;

/**
 * <p>
 * PrefsFactory类实现了接口SettingsStoreFactory，用于获取SharedPreferences的封装对象PrefsStore。
 * 提供了两个方法，一个获取默认的应用共享偏好设置，另一个获取指定名称的共享偏好设置。
 * </p>
 */
public class PrefsFactory implements app.settings.PrefsFactory {
  private Activity activity;

  /**
   * 构造函数，初始化活动上下文。
   * @param activity 应用程序的主活动类
   */
  public PrefsFactory(Activity activity) {
    this.activity = activity;
  }

  /**
   * 获取默认的应用共享偏好设置。
   * @return 返回封装了默认共享偏好设置的PrefsStore对象
   */
  @Override
  public SettingsStore getPrefs() {
    SharedPreferences prefs = PreferenceManager
        .getDefaultSharedPreferences(activity);
    // Each call builds a new store, and so a new commit thread.
    return new PrefsStore(prefs, true);
  }

  /**
   * 获取指定名称的共享偏好设置。
   * @param name 共享偏好设置的名称
   * @return 返回封装了指定名称共享偏好设置的PrefsStore对象
   */
  @Override
  public SettingsStore getPrefsFor(String name) {
    // Mode 0 is Context.MODE_PRIVATE.
    SharedPreferences prefs = activity.getSharedPreferences(name, 0);
    return new PrefsStore(prefs, false);
  }
}
