// Stand-in for Google Play services maps: com.google.android.gms.maps.model.TileProvider, gives the tile images
// of a tile overlay (x, y and zoom in the 256px Web Mercator tile grid).
package com.google.android.gms.maps.model;

public interface TileProvider {

    Tile NO_TILE = new Tile(-1, -1, null);

    Tile getTile(int x, int y, int zoom);
}
