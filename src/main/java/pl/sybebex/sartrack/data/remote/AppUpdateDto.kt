/*
 * Update description parsed by Gson, with snake_case JSON keys mapped to fields through
 * SerializedName; notes is the only nullable field.
 */
package pl.sybebex.sartrack.data.remote

import com.google.gson.annotations.SerializedName

data class AppUpdateDto(
    @SerializedName("version_code") val versionCode: Int,
    @SerializedName("version_name") val versionName: String,
    val notes: String?,
    val required: Boolean,
    val size: Long,
    val checksum: String,
    @SerializedName("download_url") val downloadUrl: String,
)
