/*
 * Stateless sync outcome, shared through the single INSTANCE field.
 */
package app.sync;

public final class Done extends SyncResult {
    public static final Done INSTANCE = new Done();
}
