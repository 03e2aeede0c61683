/*
 * Declares a typed key-value store whose getters each take a default for missing keys. Writes for
 * several types come in pairs of differently named methods, and commit is a separate call. The
 * code in these settings classes writes through putString, setInt, saveBoolean and commit.
 */
package app.settings;

public interface SettingsStore {

   double getDouble(String key, double defaultValue);

   void saveLong(String key, long value);

   void setBoolean(String key, boolean value);

   void setString(String key, String value);

   long getLong(String key, long defaultValue);

   void setDouble(String key, double value);

   void setInt(String key, int value);

   int getIntWithDefault(String key, int defaultValue);

   void setIntValue(String key, int value);

   String getString(String key, String defaultValue);

   void clearAll();

   void saveBoolean(String key, boolean value);

   boolean getBoolean(String key, boolean defaultValue);

   int getInt(String key, int defaultValue);

   void setLong(String key, long value);

   void putString(String key, String value);

   void commit();
}
