/*
 * Downloads a map package into the app's "maps" directory as a temporary ".part" file while
 * computing its SHA-256 digest and posting progress. The file is moved to its final path only if
 * the digest matches the server's checksum. Any exception is reported on the main thread and turns
 * the result into false.
 */
package app.tasks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.data.remote.MapPackageDto
import pl.sybebex.sartrack.ui.MapPackagesActivity
import maps.MapPackageFiles
import java.io.File
import java.security.MessageDigest
import kotlin.math.max

suspend fun downloadMapPackage(activity: MapPackagesActivity, dto: MapPackageDto): Boolean {
    return runCatching {
        val client = (activity.application as SarApp).repo.createSarApi()
        val response = client.download(dto.downloadUrl)
        // A non-2xx response throws here, so it goes through the same failure path as I/O errors.
        if (!response.isSuccessful) error("HTTP ${response.code()}")
        val dir = File(activity.filesDir, "maps").also { it.mkdirs() }
        val tempFile = File(dir, "${dto.id}.part")
        val digest = MessageDigest.getInstance("SHA-256")

        // A null body makes `!!` throw, which `runCatching` also turns into a reported failure.
        response.body()!!.byteStream().use { source ->
            tempFile.outputStream().use { out ->
                val buf = ByteArray(256 * 1024)
                var bytesRead = 0L
                while (true) {
                    val read = source.read(buf); if (read < 0) break
                    out.write(buf, 0, read); digest.update(buf, 0, read)
                    bytesRead += read
                    // With dto.size 2,000,000 and 500,000 bytes read, pct is 25; `max` keeps a
                    // zero size from dividing by zero.
                    val pct = (bytesRead * 100 / max(1L, dto.size)).toInt()
                    // Progress is posted on the main thread once per buffer read, each of up to
                    // 256 KiB.
                    withContext(Dispatchers.Main) { MapPackagesActivity.updateProgress(activity, pct) }
                }
            }
        }

        // The downloaded file must match the checksum announced by the server
        val hex = digest.digest().joinToString("") { "%02x".format(it) }
        // On a mismatch, the partial file is deleted before throwing, so a corrupt download never
        // reaches the final path.
        if (!hex.equals(dto.checksum, ignoreCase = true)) {
            tempFile.delete()
            error("Błędna suma kontrolna – pobierz ponownie")
        }

        tempFile.renameTo(MapPackageFiles.fileFor(activity, dto))
    }.onFailure {
        // Errors are shown on the main thread, because the download runs on the IO dispatcher.
        withContext(Dispatchers.Main) { MapPackagesActivity.showDownloadError(activity, it) }
    }.isSuccess
}
