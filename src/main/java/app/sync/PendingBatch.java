/*
 * Immutable value describing one batch: its id plus the point ids and outbox ids it covers. Two
 * batches are equal only when the id and both lists match.
 */
package app.sync;

import java.util.List;

public final class PendingBatch {
    public final String batchId;
    public final List<String> pointIds;
    public final List<String> outboxIds;

    public PendingBatch(String batchId, List<String> pointIds, List<String> outboxIds) {
        this.batchId = batchId;
        this.pointIds = pointIds;
        this.outboxIds = outboxIds;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PendingBatch)) {
            return false;
        }
        PendingBatch pendingBatch = (PendingBatch) obj;
        // Compares the lists with List.equals, so order counts. ["a","b"] and ["b","a"] give
        // unequal batches. A null field makes this throw NullPointerException, since the
        // constructor does not check its arguments.
        if (!this.batchId.equals(pendingBatch.batchId) || !this.pointIds.equals(pendingBatch.pointIds) || !this.outboxIds.equals(pendingBatch.outboxIds)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes (batchId.hashCode() * 31 + pointIds.hashCode()) * 31 + outboxIds.hashCode(),
        // using the same three fields as equals.
        return this.outboxIds.hashCode() + (this.pointIds.hashCode() + this.batchId.hashCode() * 31) * 31;
    }

    public final String toString() {
        return "PendingBatch(batchId=" + this.batchId + ", pointIds=" + this.pointIds + ", outboxIds=" + this.outboxIds + ")";
    }
}
