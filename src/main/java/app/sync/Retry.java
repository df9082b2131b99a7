/*
 * Sync outcome that carries a non-null reason. Instances are compared, hashed and printed only by
 * that reason.
 */
package app.sync;

import kotlin.jvm.internal.Intrinsics;

public final class Retry extends SyncResult {
    public final String reason;

    public Retry(String reason) {
        super();
        // Rejects a null reason at construction time, so equals and hashCode can use the field
        // without a null check.
        Intrinsics.checkNotNullParameter(reason, "reason");
        this.reason = reason;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Retry) || !Intrinsics.areEqual(this.reason, ((Retry) obj).reason)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        return this.reason.hashCode();
    }

    public final String toString() {
        // For example, new Retry("timeout") prints as Retry(reason=timeout).
        return "Retry(reason=" + this.reason + ")";
    }
}
