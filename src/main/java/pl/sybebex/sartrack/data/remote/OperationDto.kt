/*
 * Describes one operation with its number, name, status, location, coordinator and optional nested
 * details.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

/**
 * missingPerson is an untyped map, so it keeps whatever keys the JSON carries.
 */
data class OperationDto(
    val id: Long,
    val number: String,
    val name: String,
    val status: String,
    @field:SerializedName("location_name") val locationName: String?,
    val description: String?,
    val lkp: LatLngDto?,
    val coordinator: CoordinatorDto?,
    @field:SerializedName("missing_person") val missingPerson: Map<String, Any?>?,
    val spontaneous: SpontaneousDto? = null,
)
