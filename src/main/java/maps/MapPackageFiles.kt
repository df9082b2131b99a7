/*
 * Id 7 with format "zip" gives filesDir/maps/7.zip; only the path is built, and no folder or file
 * is created here.
 */
package maps

import android.content.Context
import pl.sybebex.sartrack.data.remote.MapPackageDto
import java.io.File

/** Where a downloaded map package lives: files/maps/<id>.<format> (the map reads that folder). */
object MapPackageFiles {
    fun fileFor(context: Context, pkg: MapPackageDto): File = File(File(context.filesDir, "maps"), "${pkg.id}.${pkg.format}")
}
