package app.tasks;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.util.MapTileIndex;

/**
 * Dostawca kafelków ze wzorca URL — podstawia {z}, {x}, {y} i {s}.
 */
public final class TileUrlSource extends OnlineTileSourceBase {
    public final int mode;
    public final String urlTemplate;

    public TileUrlSource(String urlTemplate, String id, int maxZoom, String[] serverParts) {
        super(id, 0, maxZoom, 256, ".png", serverParts);
        this.mode = 0;
        this.urlTemplate = urlTemplate;
    }

    /**
     * Here id is both the URL template and the only server part. The name is "sar-" plus the hash
     * of id, so different templates get different names.
     */
    public TileUrlSource(String id, int maxZoom) {
        super("sar-" + id.hashCode(), 0, maxZoom, 256, ".png", new String[]{id});
        this.mode = 1;
        this.urlTemplate = id;
    }

    @Override
    public final String getTileURLString(long j2) {
        // Both modes build the URL the same way. The mode only records which constructor ran.
        switch (this.mode) {
            case 0:
                // poziom zoomu zapisany w najwyższych bitach indeksu kafelka
                String zoom = String.valueOf((int) (j2 >> 58));
                // Zoom sits in the six top bits, so an index of 15L << 58 gives "15". {s} is
                // always "a", so the server parts are never rotated.
                return this.urlTemplate.replace("{z}", zoom).replace("{x}", String.valueOf(MapTileIndex.getX(j2))).replace("{y}", String.valueOf(MapTileIndex.getY(j2))).replace("{s}", "a");
            default:
                String zoom2 = String.valueOf((int) (j2 >> 58));
                return this.urlTemplate.replace("{z}", zoom2).replace("{x}", String.valueOf(MapTileIndex.getX(j2))).replace("{y}", String.valueOf(MapTileIndex.getY(j2))).replace("{s}", "a");
        }
    }
}
