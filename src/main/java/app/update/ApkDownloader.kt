/*
 * Streams the update body to a cache file while hashing it and reporting progress on the main
 * thread, then compares the hex SHA-256 with the expected checksum. A failed response or a
 * checksum mismatch ends with an exception. On a mismatch the file is deleted first.
 */
package app.update

import android.content.Context
import java.io.File
import java.security.MessageDigest
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import pl.sybebex.sartrack.SarApp
import pl.sybebex.sartrack.data.remote.AppUpdateDto

/** Pobiera plik APK aktualizacji, raportuje postęp i sprawdza sumę SHA-256. */
internal suspend fun downloadApk(context: Context, update: AppUpdateDto, onProgress: (Long, Long) -> Unit): File {
    val api = (context.applicationContext as SarApp).repo.createSarApi()
    val response = api.download(update.downloadUrl)
    if (!response.isSuccessful) error("Serwer zwrócił błąd ${response.message()}")

    // Empties earlier downloads so the folder holds only this file.
    val dir = File(context.cacheDir, "updates").apply {
        mkdirs(); listFiles()?.forEach { it.delete() }
    }
    val file = File(dir, "sartrack-${update.versionCode}.apk")
    val digest = MessageDigest.getInstance("SHA-256")
    val body = response.body()!!
    body.byteStream().use { input ->
        file.outputStream().use { output ->
            val buffer = ByteArray(128 * 1024)
            var read: Int
            var done = 0L
            while (input.read(buffer).also { read = it } >= 0) {
                output.write(buffer, 0, read)
                digest.update(buffer, 0, read)
                done += read
                // Progress is skipped when the size is unknown, that is zero or less.
                if (update.size > 0) withContext(Dispatchers.Main) { onProgress(done, update.size) }
            }
        }
    }

    // Each byte becomes two lowercase hex digits, so -1 becomes "ff".
    val hash = digest.digest().joinToString("") { "%02x".format(it) }
    // Case is ignored, so an uppercase checksum still matches.
    if (!hash.equals(update.checksum, ignoreCase = true)) {
        file.delete()
        error("Plik uszkodzony (błędna suma kontrolna) – spróbuj ponownie")
    }
    return file
}
