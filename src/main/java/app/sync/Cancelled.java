/*
 * Stateless sync outcome, shared through the single INSTANCE field.
 */
package app.sync;

public final class Cancelled extends SyncResult {
    public static final Cancelled INSTANCE = new Cancelled();
}
