package app.sync;

/**
 * Outcome of one sync run; the variants are Done, Empty, Cancelled and Retry.
 */
public abstract sealed class SyncResult permits Cancelled, Done, Empty, Retry {
}
