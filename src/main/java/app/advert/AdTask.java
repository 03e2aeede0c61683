/*
 * Single-method unit of work that the host timers and repeating schedules run.
 */
package app.advert;

public interface AdTask {
    void execute();
}
