/*
 * Stateless sync outcome, shared through the single INSTANCE field.
 */
package app.sync;

public final class Empty extends SyncResult {
    public static final Empty INSTANCE = new Empty();
}
