/*
 * Reads ten values from the shared Settings.instance and wraps them, in argument order, in a new
 * SettingsValues returned as Object.
 */
package app.resources;

import app.config.Settings;

public final class SettingsSnapshot {
    public final Object snapshot() {
        Settings instance = Settings.instance;
        return new SettingsValues(instance.q(), instance.r(), instance.n(), instance.l(),
                                  instance.f(),
                                  instance.o(), instance.t(), instance.j(), instance.k(), instance.e());
    }
}
