/*
 * Turns one ITile of features into map elements for an ITileDataSink and registers named features
 * as IndoorPoi entries on the layer. dispatch runs emitLevel17, which first sends region outlines
 * through emitRegions, then one polygon tagged with build_style and height for each feature whose
 * type code matches a branch, then completes the tile. emitLevel15 and emitLevel16 follow the
 * pattern of POI pass, emitRegions, region polygons for a few codes, then completed; emitLevel14
 * tags every polygon as an outline and reports FAILED if anything throws. Every emitter divides
 * raw coordinates by one million, uses the same x, y and mapsize arithmetic, and resets and
 * refills the one shared MapElement before each process call.
 */
package com.jalbemex.map3d.ds;

import com.jalbemex.map3d.layer.IndoorVectorTileLayer;
import com.jalbemex.map3d.layer.build.IndoorPoi;
import com.solrotro.data.model.Coordinate;
import com.solrotro.data.model.Feature;
import com.solrotro.data.model.ITile;
import com.solrotro.data.model.Polygon;

import java.util.List;

import org.oscim.core.GeoPoint;
import org.oscim.core.MapElement;
import org.oscim.core.Tag;
import org.oscim.core.Tile;
import org.oscim.core.a;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSink.QueryResult;

public class IndoorDataDispatcher {
	private final IndoorVectorTileLayer layer;
	/**
	 * Shared across all features and tiles, so one dispatcher must not serve two tiles at the same
	 * time.
	 */
	private final MapElement element;

	public IndoorDataDispatcher(IndoorVectorTileLayer layer) {
		this.layer = layer;
		this.element = new MapElement();
	}

	public void dispatch(Tile tile, ITileDataSink sink, ITile mapdata) {
		// Every tile, at any tile.d, goes through emitLevel17.
		emitLevel17(mapdata, tile,sink);
	}

	/**
	 * Processes the shared element after only the two reset calls and completes the tile with
	 * SUCCESS; mapdata and originTile are never read.
	 */
	private void emitEmpty(ITile mapdata, Tile originTile, ITileDataSink sink) {
	    	element.b();
	    	element.g.a();
	    	sink.process(element);
	    	sink.completed(QueryResult.SUCCESS);		
	}

	private void emitLevel14(ITile mapdata, Tile originTile, ITileDataSink sink) {	
		// x and y are tile.b and tile.c over 2^d and mapsize is 2^d times Tile.a; 1 << d is an int
		// shift, so d must stay below 31 for the scale to stay positive.
		double x = (double) originTile.b / (1 << originTile.d);
		double y = (double) originTile.c / (1 << originTile.d);
		int tileSize = Tile.a;
	    try {
		    double mapsize = tileSize * (double) (1 << originTile.d);
		    
		    int featureCount = mapdata.getFeatureCount();
		    for (int i = 0; i < featureCount; ++i) {
		    	// A geometry that is not a Polygon throws ClassCastException, which is caught
		    	// below. In that case the tile is completed as failed.
		    	Polygon poly = (Polygon)mapdata.getFeature(i).getGeometry();
		    	element.b();
		    	element.g.a();
		    	element.g();	
		    	List<Coordinate> coords = poly.getCoordinates();
		    	for (Coordinate coord : coords) {
		    		// Raw values are scaled by one millionth, so 12500000 becomes 12.5; this
		    		// emitter passes every coordinate, the last one included.
		    		double lon =  coord.x/1000000.0;
		    		double lat =  coord.y/1000000.0;
		    		float px = (float) ((a.c(lon) - x) * mapsize);
		    		float py = (float) ((a.a(lat) - y) * mapsize);
		    		element.a(px, py);
				}
		    	element.g.a(new Tag[] { new Tag("poi_style_level14", "outline") });
				sink.process(element);
		    }
			sink.completed(QueryResult.SUCCESS);
	    }
	    catch (Exception e) {
	    	// Elements processed before the failure stay with the sink; only the reported result
	    	// becomes FAILED.
	    	sink.completed(QueryResult.FAILED);
	    	return;
	    }  
	}

	private void emitLevel15(ITile mapdata, Tile originTile, ITileDataSink sink) {
		double x = (double) originTile.b / (1 << originTile.d);
		double y = (double) originTile.c / (1 << originTile.d);
		double mapsize = (double) (1 << originTile.d) * Tile.a;

		int featureCount = mapdata.getFeatureCount();
		// Registers each named feature under key 15; a null name makes the StringBuilder
		// constructor throw NullPointerException.
		for (int i = 0; i < featureCount; ++i) {
			Feature fea = mapdata.getFeature(i);		
			String uuid = fea.getUuid();
	        long iid = fea.getId();
	        int floor = fea.getFloor();
			// The uid is name + uuid (floor) + id in upper case, the key the POI search selects by.
			String id = new StringBuilder(fea.getName()).append(uuid).append(iid).toString().toUpperCase();
			String name = fea.getName();
			if (name.length() > 0) {
		    	double lon =  fea.getLongitude();
		    	double lat =  fea.getLatitude();
		    	GeoPoint p = new GeoPoint(lat, lon);
		    	layer.addPoi(15, new IndoorPoi(id, name, name, fea.getType(), p, fea.getUuid(), fea.getType()));
			}
		}
		// Region outlines reach the sink after the POIs are registered and before the type
		// polygons below.
		emitRegions(15, mapdata, originTile, sink);
		  		
		for (int i = 0; i < featureCount; ++i) {
			Feature fea = mapdata.getFeature(i);
			int restype = fea.getType();
			// Matches 301, 4 and 400 to 499; the Polygon cast has no catch here, so another
			// geometry type throws out of the method before completed.
			if (restype == 301 || restype == 4 || restype / 100 == 4) {
				Polygon poly = (Polygon)fea.getGeometry();
				element.b();
				element.g.a();
				element.g();
				List<Coordinate> coords = poly.getCoordinates();
				for (Coordinate coord : coords) {
					double lon =  coord.x/1000000.0;
		    		double lat =  coord.y/1000000.0;
		    		float px = (float) ((a.c(lon) - x) * mapsize);
		    		float py = (float) ((a.a(lat) - y) * mapsize);
					element.a(px, py);
				}
				
				// 4 and every 4xx code get the consult tag, so only 301 reaches the else.
				if (restype == 4 || restype / 100 == 4) {
					element.g.a(new Tag[] { new Tag("poi_style_level15",  "poi_region_consult") });
				}
				else {
					element.g.a(new Tag[] { new Tag("poi_style_level15", "poi_region_wc") });
				}
				sink.process(element);
			}
		}

		sink.completed(QueryResult.SUCCESS);

	}

	/**
	 * Same three passes as emitLevel15, with 16 as the POI key and in the tag key.
	 */
	private void emitLevel16(ITile mapdata, Tile originTile, ITileDataSink sink) {
		double x = (double) originTile.b / (1 << originTile.d);
		double y = (double) originTile.c / (1 << originTile.d);
		double mapsize = (double) (1 << originTile.d) * Tile.a;

		int featureCount = mapdata.getFeatureCount();
		for (int i = 0; i < featureCount; ++i) {
			Feature fea = mapdata.getFeature(i);		
			String uuid = fea.getUuid();
	        long iid = fea.getId();
	        int floor = fea.getFloor();
			String id = new StringBuilder(fea.getName()).append(uuid).append(iid).toString().toUpperCase();
			String name = fea.getName();
			if (name.length() > 0) {
		    	double lon =  fea.getLongitude();
		    	double lat =  fea.getLatitude();
		    	GeoPoint p = new GeoPoint(lat, lon);
		    	layer.addPoi(16, new IndoorPoi(id, name, name, fea.getType(), p, fea.getUuid(), fea.getType()));
			}
		}
		emitRegions(16, mapdata, originTile, sink);
		  		
		for (int i = 0; i < featureCount; ++i) {
			Feature fea = mapdata.getFeature(i);
			int restype = fea.getType();
			if (restype == 301 || restype == 4 || restype / 100 == 4) {
				Polygon poly = (Polygon)fea.getGeometry();
				element.b();
				element.g.a();
				element.g();
				List<Coordinate> coords = poly.getCoordinates();
				for (Coordinate coord : coords) {
					double lon =  coord.x/1000000.0;
		    		double lat =  coord.y/1000000.0;
		    		float px = (float) ((a.c(lon) - x) * mapsize);
		    		float py = (float) ((a.a(lat) - y) * mapsize);
					element.a(px, py);
				}
				if (restype == 4 || restype / 100 == 4) {
					element.g.a(new Tag[] { new Tag("poi_style_level16", "poi_region_consult") });
				}
				else {
					element.g.a(new Tag[] { new Tag("poi_style_level16", "poi_region_wc") });
				}
				sink.process(element);
			}
		}

		sink.completed(QueryResult.SUCCESS);

	}
	
	private void emitLevel17(ITile mapdata, Tile originTile, ITileDataSink sink) {
		double x = (double) originTile.b / (1 << originTile.d);
		double y = (double) originTile.c / (1 << originTile.d);
		double mapsize = (double) (1 << originTile.d) * Tile.a;
		
		int featureCount = mapdata.getFeatureCount();
		// The region codes 903, 904, 905 and 908 match none of the branches below, so each region
		// is drawn only once.
		emitRegions(17, mapdata, originTile, sink);
	    for (int  i= 0; i < featureCount; ++i) {
	    	
	    	Feature fea = mapdata.getFeature(i);
	    	// The cast runs before the type is checked and nothing catches it, so any non-Polygon
	    	// geometry throws ClassCastException out of dispatch and completed is never called.
	    	List<Coordinate> coords = ((Polygon)fea.getGeometry()).getCoordinates();
	    	int restype = fea.getType();
			String name = fea.getName();

	    	
	    	String uuid = fea.getUuid();
	        long iid = fea.getId();
	        int floor = fea.getFloor();
	    	// Example: name Cafe, uuid ab12 and id 7 give CAFEAB127.
	    	String id = new StringBuilder(fea.getName()).append(uuid).append(iid).toString().toUpperCase();

	    	if (name.length() > 0) {
		    	double lon =  fea.getLongitude();
		    	double lat =  fea.getLatitude();
		    	GeoPoint p = new GeoPoint(lat, lon);
		    	// A named feature is registered three times, under keys 15, 16 and 17, each with
		    	// its own IndoorPoi.
		    	layer.addPoi(15, new IndoorPoi(id, name, name, restype, p, fea.getUuid(), restype));
		    	layer.addPoi(16, new IndoorPoi(id, name, name, restype, p, fea.getUuid(), restype));
		    	layer.addPoi(17, new IndoorPoi(id, name, name, restype, p, fea.getUuid(), restype));
	    	}
	    	
			// 1 and 100 to 199 get height 250, 2xx gets 200, 3xx gets 250 as wc, the listed 4xx
			// codes and 601 get 250 or 50, and 902 gets 150; any other code, 901 included, gets no
			// polygon from this loop.
			if (restype == 1 || restype / 100 == 1) {
				element.b();
				element.g.a();
				element.g();
				// The last coordinate is left out here, while emitRegions and the level 14 to 16
				// emitters pass all of them.
				for (int j = 0; j < coords.size() - 1; ++j) {
					Coordinate coord = coords.get(j); 
					double lon =  coord.x/1000000.0;
		    		double lat =  coord.y/1000000.0;
		    		float px = (float) ((a.c(lon) - x) * mapsize);
		    		float py = (float) ((a.a(lat) - y) * mapsize);
					element.a(px, py);
				}
				element.g.a(new Tag[] { new Tag("build_style", "poi"), new Tag("height", 250 + "") });
				sink.process(element);

			} 
			else if (restype == 2 || restype / 100 == 2) {
				element.b();
				element.g.a();
				element.g();
				for (int j = 0; j < coords.size() - 1; ++j) {
					Coordinate coord = coords.get(j); 
					double lon =  coord.x/1000000.0;
		    		double lat =  coord.y/1000000.0;
		    		float px = (float) ((a.c(lon) - x) * mapsize);
		    		float py = (float) ((a.a(lat) - y) * mapsize);
					element.a(px, py);
				}
				element.g.a(new Tag[] { new Tag("build_style", "consult"), new Tag("height", "200") });
				sink.process(element);
			} 
			else if (restype == 3 || restype / 100 == 3) {
				element.b();
				element.g.a();
				element.g();
				for (int j = 0; j < coords.size() - 1; ++j) {
					Coordinate coord = coords.get(j); 
					double lon =  coord.x/1000000.0;
		    		double lat =  coord.y/1000000.0;
		    		float px = (float) ((a.c(lon) - x) * mapsize);
		    		float py = (float) ((a.a(lat) - y) * mapsize);
					element.a(px, py);
				}
				element.g.a(new Tag[] { new Tag("build_style", "wc"), new Tag("height", "250") });
				sink.process(element);
			}
			else if (restype == 401 || restype == 402 || restype == 403 || restype == 404 || restype == 409 || restype == 601) {
				element.b();
				element.g.a();
				element.g();
				int height = 250; 
				// Of the listed codes, 402 and 404 get height 50 and the rest 250.
				if (restype == 404 || restype == 402) {
					height = 50;
				}
				for (int j = 0; j < coords.size() - 1; ++j) {
					Coordinate coord = coords.get(j); 
					double lon =  coord.x/1000000.0;
		    		double lat =  coord.y/1000000.0;
		    		float px = (float) ((a.c(lon) - x) * mapsize);
		    		float py = (float) ((a.a(lat) - y) * mapsize);
					element.a(px, py);
				}
				element.g.a(new Tag[] { new Tag("build_style", "consult"), new Tag("height",  height + "") });
				sink.process(element);
			}
			else if (restype == 902) {
				element.b();
				element.g.a();
				element.g();
				for (int j = 0; j < coords.size() - 1; ++j) {
					Coordinate coord = coords.get(j); 
					double lon =  coord.x/1000000.0;
		    		double lat =  coord.y/1000000.0;
		    		float px = (float) ((a.c(lon) - x) * mapsize);
		    		float py = (float) ((a.a(lat) - y) * mapsize);
					element.a(px, py);
				}
				element.g.a(new Tag[] { new Tag("build_style", "unknown"), new Tag("height", "150") });
				sink.process(element);
			}
			
	    }
	    // Sent once after every feature; emitRegions never completes the tile, so the caller must.
	    sink.completed(QueryResult.SUCCESS);
	}

	/**
	 * Draws only types 903, 904, 905 and 908 and skips the rest, tagging each with key
	 * poi_style_level plus the level, so 908 at level 17 gives poi_style_level17 = outline.
	 */
	private void emitRegions(int level, ITile mapdata, Tile originTile, ITileDataSink sink) {
		double x = (double) originTile.b / (1 << originTile.d);
		double y = (double) originTile.c / (1 << originTile.d);
		double mapsize = (double) (1 << originTile.d) * Tile.a;
		
		String style_level = "poi_style_level"+level;
		int featureCount = mapdata.getFeatureCount();
		for (int i = 0; i < featureCount; ++i) {
			Feature fea = mapdata.getFeature(i);
			int restype = fea.getType();
			String res = "";
					
			if (restype == 904) {
				res = "control_region";
			}
			else if (restype == 908) {
				res = "outline";
			}
			else if (restype == 903) {
				res = "invalid_region";
			}
			else if (restype == 905) {
				res = "public_region";
			}
			else {
				continue;
			}
			
			// The cast is unguarded, so a region feature with another geometry type throws
			// ClassCastException to the caller.
			Polygon poly = (Polygon)fea.getGeometry();
			element.b();
	    	element.g.a();
	    	element.g();
	    	List<Coordinate> coords = poly.getCoordinates();
	    	// region outlines are emitted in reverse coordinate order
	    	for (int j = coords.size() - 1; j >= 0; --j) {
	    		Coordinate coord = coords.get(j); 
	    		double lon =  coord.x/1000000.0;
	    		double lat =  coord.y/1000000.0;
	    		float px = (float) ((a.c(lon) - x) * mapsize);
	    		float py = (float) ((a.a(lat) - y) * mapsize);
	    		element.a(px, py);
			}
			element.g.a(new Tag[] { new Tag(style_level, res) });
			sink.process(element);
		}		
	}
}
