package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName as b_2

/**
 * missingPerson is an untyped map whose values may be null; spontaneous defaults to null.
 */
data class OperationDto(
    val id: Long,
    val number: String,
    val name: String,
    val status: String,
    @field:b_2("location_name") val locationName: String?,
    val description: String?,
    val lkp: LatLngDto?,
    val coordinator: CoordinatorDto?,
    @field:b_2("missing_person") val missingPerson: Map<String, Any?>?,
    val spontaneous: SpontaneousDto? = null,
)
