// Stand-in for the VTM library's BuildingLayer, which extrudes a tile layer's buildings in 3D; nothing is drawn here.
package org.oscim.layers.tile.buildings;

import org.oscim.layers.Layer;
import org.oscim.layers.tile.vector.VectorTileLayer;
import org.oscim.map.Map;

public class BuildingLayer extends Layer {

	public BuildingLayer(Map map, VectorTileLayer tileLayer) {
		// The tile layer is ignored; VTM's BuildingLayer hooks into its tile loading.
		super(map);
	}
}
