package app.base.common.core.registration;

import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;

/**
 * The tile source of the map when no offline layer is chosen: OpenStreetMap's standard tiles.
 */
public class MapTileSources {

    public static final OnlineTileSourceBase ONLINE_TILE_SOURCE = TileSourceFactory.MAPNIK;
}
