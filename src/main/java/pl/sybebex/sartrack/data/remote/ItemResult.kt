/*
 * Per-item outcome with accepted and duplicate strings plus Rejected entries, where each list
 * defaults to empty in the constructor.
 */
package pl.sybebex.sartrack.data.remote

data class ItemResult(
    val accepted: List<String> = emptyList(),
    val duplicates: List<String> = emptyList(),
    val rejected: List<Rejected> = emptyList(),
)
