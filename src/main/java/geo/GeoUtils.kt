/*
 * Geometry helpers plus QR rendering. parseGeometry turns GeoJSON coordinates into nested
 * DoubleArray lists, which containsPoint tests one ring at a time. distanceMeters, bearingDegrees,
 * formatDistance and compassDirection build the distance and direction texts. containsPoint takes
 * lng first, while the other helpers take lat first.
 */
package geo

import android.graphics.Bitmap
import android.graphics.Color
import app.remote.OperationTracker
import com.google.gson.JsonElement
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin

/** Sector geometry, distances and directions on the map, and the QR code of a join link. */
object GeoUtils {

    /**
     * GeoJSON Polygon or MultiPolygon as a list of polygons; each polygon is its rings (the first
     * the outline, the rest holes), each ring its [lng, lat] positions. Other types give none.
     */
    @JvmStatic
    fun parseGeometry(type: String, coords: JsonElement): List<List<List<DoubleArray>>> {
        // Only the first two numbers of a position are kept, so any third value is dropped; an
        // element that is not a JSON array makes asJsonArray throw.
        fun ring(r: JsonElement) = r.asJsonArray.map { p -> doubleArrayOf(p.asJsonArray[0].asDouble, p.asJsonArray[1].asDouble) }
        fun polygon(p: JsonElement) = p.asJsonArray.map { ring(it) }
        return when (type) {
            "Polygon" -> listOf(polygon(coords))
            "MultiPolygon" -> coords.asJsonArray.map { polygon(it) }
            else -> emptyList()
        }
    }

    /** Ray casting: whether the point lies inside the ring of [lng, lat] positions. */
    @JvmStatic
    fun containsPoint(lng: Double, lat: Double, ring: List<DoubleArray>): Boolean {
        // inside flips once for each edge crossed by a ray running east from the point, so an odd
        // count means inside.
        var inside = false
        // j starts at the last index, so the first edge checked joins the last position back to
        // the first and the ring need not repeat its start.
        var j = ring.size - 1
        for (i in ring.indices) {
            val (xi, yi) = ring[i][0] to ring[i][1]
            val (xj, yj) = ring[j][0] to ring[j][1]
            // The division runs only when the edge straddles lat, so yj − yi is never zero there.
            // Take the square (0,0),(10,0),(10,10),(0,10) and the point (5,5): the edges x=10 and
            // x=0 straddle, 5 < 10 flips and 5 < 0 does not, so the point is inside.
            if ((yi > lat) != (yj > lat) && lng < (xj - xi) * (lat - yi) / (yj - yi) + xi) inside = !inside
            j = i
        }
        return inside
    }

    /** Haversine distance in metres: OperationTracker's. */
    @JvmStatic
    fun distanceMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double =
        OperationTracker.haversine(lat1, lng1, lat2, lng2)

    /** Initial bearing from the first point to the second, 0..360° clockwise from north. */
    @JvmStatic
    fun bearingDegrees(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val p1 = Math.toRadians(lat1)
        val p2 = Math.toRadians(lat2)
        val dl = Math.toRadians(lng2 - lng1)
        val y = sin(dl) * cos(p2)
        val x = cos(p1) * sin(p2) - sin(p1) * cos(p2) * cos(dl)
        // atan2 gives −180..180; adding 360 and taking % 360 maps −90 (due west) to 270.
        return (Math.toDegrees(atan2(y, x)) + 360) % 360
    }

    /** 850.7 gives "850 m", 1234 gives "1.23 km" (default locale), as the SOS dialog shows it. */
    @JvmStatic
    fun formatDistance(m: Double): String = if (m >= 1000) "%.2f km".format(m / 1000) else "${m.toInt()} m"

    /** One of the eight compass points: 44° is "NE", 350° is "N". */
    @JvmStatic
    fun compassDirection(deg: Double): String =
        listOf("N", "NE", "E", "SE", "S", "SW", "W", "NW")[((deg + 22.5) / 45).toInt() % 8]

    /** A black-on-white QR code of the text, 512 px square. */
    @JvmStatic
    fun qrCode(text: String): Bitmap {
        // Width and height are read back from the matrix rather than assumed to be 512.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 512, 512)
        val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.RGB_565)
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) {
            bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        }
        return bitmap
    }
}
