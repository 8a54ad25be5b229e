package com.soldelio.lib

import android.content.Context

import com.google.android.gms.maps.model.Tile

/**
 * Base class for tile providers; by default every tile is an empty 256x256 [Tile].
 */
abstract class BitmapTileProvider (ctx: Context, private val mTileWidth: Int, private val mTileHeight: Int) {

    /**
     * Ignores x, y, zoom and the stored width and height; subclasses override this.
     */
    open fun getTile(x: Int, y: Int, zoom: Int): Tile {
        return Tile(256, 256, null)
    }
}
