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
     * Here urlTemplate is both the URL template and the only server part. The name is "sar-" plus the hash
     * of urlTemplate, so different templates get different names.
     */
    public TileUrlSource(String urlTemplate, int maxZoom) {
        super("sar-" + urlTemplate.hashCode(), 0, maxZoom, 256, ".png", new String[]{urlTemplate});
        this.mode = 1;
        this.urlTemplate = urlTemplate;
    }

    @Override
    public final String getTileURLString(long tileIndex) {
        // Both modes build the URL the same way. The mode only records which constructor ran.
        switch (this.mode) {
            case 0:
                // poziom zoomu zapisany w najwyższych bitach indeksu kafelka
                String zoom = String.valueOf((int) (tileIndex >> 58));
                // Zoom sits in the six top bits, so an index of 15L << 58 gives "15". {s} is
                // always "a", so the server parts are never rotated.
                return this.urlTemplate.replace("{z}", zoom).replace("{x}", String.valueOf(MapTileIndex.getX(tileIndex))).replace("{y}", String.valueOf(MapTileIndex.getY(tileIndex))).replace("{s}", "a");
            default:
                String zoom2 = String.valueOf((int) (tileIndex >> 58));
                return this.urlTemplate.replace("{z}", zoom2).replace("{x}", String.valueOf(MapTileIndex.getX(tileIndex))).replace("{y}", String.valueOf(MapTileIndex.getY(tileIndex))).replace("{s}", "a");
        }
    }
}
