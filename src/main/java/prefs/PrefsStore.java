package prefs;

import android.content.SharedPreferences;

import app.settings.SettingsStore;

/**
 * <p>
 * PrefsStore类实现了SettingsStore接口，用于管理应用程序的偏好设置存储。
 * 它提供了读取和设置偏好设置的各种方法。
 * </p>
 */
public class PrefsStore implements SettingsStore {
  private SharedPreferences prefs;
  private SharedPreferences.Editor editor;
  /**
   * Set by writers and commit() without the lock; cleared only inside commitIfDirty under the
   * lock.
   */
  private boolean dirty; // 如果数据被修改但未提交，则为true

  /**
   * 构造函数，用于初始化PrefsStore实例。
   *
   * @param prefs 传入的SharedPreferences对象
   * @param commitRequired 是否启动定期提交数据的线程
   */
  public PrefsStore(SharedPreferences prefs, boolean commitRequired) {
    this.prefs = prefs;
    editor = prefs.edit();
    editor.commit();
    
    // Only stores created with commitRequired get a background writer. Every store writes pending
    // edits on commit, on the next read and on clearAll.
    if (commitRequired)
      new CommitThread().start();
  }
  
  /**
   * 如果数据被修改但未提交，则提交数据。
   */
  private void commitIfDirty() {
    // The lock makes the test and clear of dirty plus the commit one step, so the reader and the
    // commit thread never both commit the same batch.
    synchronized (this) {
      if (dirty) {
          dirty = false;
          editor.commit();
      }
    }
  }

  /**
   * 获取指定键的long值。
   *
   * @param key 键名
   * @param defaultValue 默认值
   * @return 返回键对应的long值
   */
  @Override
  public long getLong(String key, long defaultValue) {
    // Unlocked fast check. commitIfDirty tests again under the lock, so reads see their own
    // pending writes.
    if (dirty) commitIfDirty();
    return prefs.getLong(key, defaultValue);
  }

  /**
   * 获取指定键的boolean值。
   *
   * @param key 键名
   * @param defaultValue 默认值
   * @return 返回键对应的boolean值
   */
  @Override
  public boolean getBoolean(String key, boolean defaultValue) {
    if (dirty) commitIfDirty();
    return prefs.getBoolean(key, defaultValue);
  }

  /**
   * 设置指定键的long值，并标记为需要提交。
   *
   * @param key 键名
   * @param value 要设置的值
   */
  @Override
  public void setLong(String key, long value) {
    editor.putLong(key, value);
    dirty = true;
  }

  /**
   * 获取指定键的double值。
   *
   * @param key 键名
   * @param defaultValue 默认值
   * @return 返回键对应的double值
   */
  @Override
  public double getDouble(String key, double defaultValue) {
    if (dirty) commitIfDirty();
    // Doubles are kept as float, so a read value can differ from the double that was written.
    return prefs.getFloat(key, (float) defaultValue);
  }
  
  /**
   * 保存指定键的long值。
   *
   * @param key 键名
   * @param value 要保存的值
   */
  @Override
  public void saveLong(String key, long value) {
    editor.putLong(key, value);
  }

  /**
   * 获取以字符串形式保存的指定键的整数值。
   *
   * @param key 键名
   * @param defaultValue 默认值
   * @return 返回键对应的整数值
   */
  @Override
  public int getInt(String key, int defaultValue) {
    if (dirty) commitIfDirty();
    
    // Read as text, whether stored as a string or as an int by setInt. A stored string that is not
    // a decimal int makes parseInt throw NumberFormatException.
    String defaultValString = Integer.toString(defaultValue);
    String value = String.valueOf(((java.util.Map<String, Object>) prefs.getAll()).getOrDefault(key, defaultValString));
    int intValue = Integer.parseInt(value);
    return intValue;
  }

  /**
   * 获取指定键的整数值，如果键不存在则返回默认值。
   *
   * @param key 键名
   * @param defaultValue 默认值
   * @return 返回键对应的整数值
   */
  @Override
  public int getIntWithDefault(String key, int defaultValue) {
    if (dirty) commitIfDirty();
    return prefs.getInt(key, defaultValue);
  }

  /**
   * 立即提交尚未提交的更改。
   */
  @Override
  public void clearAll() {
    // Only commits pending edits. No keys are removed.
    commitIfDirty();
  }

  /**
   * 设置指定键的整数值，并标记为需要提交。
   *
   * @param key 键名
   * @param value 要设置的值
   */
  @Override
  public void setInt(String key, int value) {
    editor.putInt(key, value);
    dirty = true;
  }

  /**
   * 设置指定键的字符串值。
   *
   * @param key 键名
   * @param value 要设置的值
   */
  @Override
  public void setString(String key, String value) {
    editor.putString(key, value);
  }

  /**
   * 保存指定键的布尔值，并标记为需要提交。
   *
   * @param key 键名
   * @param value 要保存的值
   */
  @Override
  public void saveBoolean(String key, boolean value) {
    editor.putBoolean(key, value);
    dirty = true;
  }

  /**
   * 设置指定键的布尔值。
   *
   * @param key 键名
   * @param value 要设置的值
   */
  @Override
  public void setBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
  }

  /**
   * 设置指定键的double值。
   *
   * @param key 键名
   * @param value 要设置的值
   */
  @Override
  public void setDouble(String key, double value) {
        editor.putFloat(key, (float) value);
  }

  /**
   * 存储指定的键值对到偏好设置中，并标记为需要提交。
   * 
   * @param key 要存储的键
   * @param value 需要存储的值
   */
  @Override
  public void putString(String key, String value) {
    editor.putString(key, value);
    dirty = true;
  }
  
  /**
   * 获取指定键的字符串值。
   *
   * @param key 键名
   * @param defaultValue 默认值
   * @return 返回键对应的字符串值
   */
  @Override
  public String getString(String key, String defaultValue) {
    if (dirty) 
        commitIfDirty();
    return prefs.getString(key, defaultValue);
  }

  /**
   * 标记为需要提交并立即提交。
   */
  @Override
  public void commit() {
    // Marks the store dirty and writes pending edits now. Setters that do not set dirty rely on
    // this or a later commit.
    dirty = true;
    commitIfDirty();
  }


  /**
   * 设置指定键的整数值。
   *
   * @param key 键名
   * @param value 要设置的值
   */
  @Override
  public void setIntValue(String key, int value) {
    editor.putInt(key, value);
  }

  /**
   * 提交线程类，负责定期将dirty数据写入磁盘。
   */
  private class CommitThread extends Thread {
      @Override
      public void run() {
          // Runs for the life of the process. An interrupt only ends the current 10 s sleep early.
          for (; ; ) {
              commitIfDirty();
              try {
                  Thread.sleep(10000);
              } catch (InterruptedException e) {
              }
          }
      }
  }

}
