/*
 * Turns a tile's CSV stream, one row per feature with WKT geometry in column 0, into map elements
 * for an ITileDataSink, and registers named polygons as IndoorPoi entries on the layer. decode
 * picks a path by tile.d: below 15 it sends the shared element without reading the stream, at 15
 * and 16 it hands the stream to decodeCsv, and from 17 up it parses every row itself. Both parsers
 * run column 0 through geometryType and parsePoints, turn each point into two floats with the same
 * x, y and mapsize arithmetic, and pick tags from the integer codes in columns 1 and 6. One
 * MapElement is reset and refilled for each output and handed to process at once, and every path
 * that returns normally ends with completed(SUCCESS).
 */
package com.jalbemex.map3d.decoder;

import android.util.Log;

import com.csvreader.CsvReader;
import com.jalbemex.map3d.layer.IndoorVectorTileLayer;
import com.jalbemex.map3d.layer.build.IndoorPoi;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.oscim.core.GeoPoint;
import org.oscim.core.MapElement;
import org.oscim.core.Point;
import org.oscim.core.Tag;
import org.oscim.core.Tile;
import org.oscim.core.a;
import org.oscim.tiling.ITileDataSink;
import org.oscim.tiling.ITileDataSink.QueryResult;
import org.oscim.tiling.source.ITileDecoder;

public class RTileDecoder implements ITileDecoder {
	private final int limit = 100;
	/**
	 * Reset and refilled for every row of every tile, so one decoder instance must not decode two
	 * tiles at the same time.
	 */
	private final MapElement element;
	private final Random random = new Random(System.currentTimeMillis());
	private final IndoorVectorTileLayer layer;
	/**
	 * Nine slots, indices 0 to 8, where slots 6 and 7 hold the same name; only index 8 (in decode)
	 * and index 5 (in decodeCsv) are ever read.
	 */
	private static String[] styleNames = new String[] { "rt_0", "rt_1", "rt_2",
		"rt_3", "rt_4", "rt_5", "rt_67", "rt_67", "rt_8",

	};

	public RTileDecoder(IndoorVectorTileLayer layer) {
		this.layer = layer;
		this.element = new MapElement();
		this.element.f = 5;
	}

	@Override
	public boolean decode(Tile tile, ITileDataSink mapDataSink, InputStream is)throws IOException {
		Log.i("[RTileDecoder]", tile.toString());
		// tile.d of 15 or 16 goes to decodeCsv, 14 and below take the branch just after, and 17
		// and up fall through to the full parse below.
		if (tile.d >= 15 && tile.d < 17) {
			return decodeCsv(tile, mapDataSink, is);
		} 
		if (tile.d < 15) {
			// below level 15 an empty element is delivered
			element.b();
			element.g.a();
			mapDataSink.process(element);

			mapDataSink.completed(QueryResult.SUCCESS);
			return true;
		}

		// x and y are tile.b and tile.c as fractions of 2^tile.d, and mapsize is 2^tile.d times
		// Tile.a. With tile.d 17 and tile.b 65536, x is 0.5, so a value from a.c of 0.5 + 1/131072
		// gives px = Tile.a.
		double x = (double) tile.b / (1 << tile.d);
		double y = (double) tile.c / (1 << tile.d);
		double mapsize = (double) (1 << tile.d) * Tile.a;

		// The reader decodes with the platform default charset and is closed only when the loop
		// finishes without an exception.
		CsvReader reader = new CsvReader(new InputStreamReader(is));

		List<GeoPoint> coords = new ArrayList<GeoPoint>();
		while (reader.readRecord()){
    		String[] values = reader.getValues();
			// Columns 0 to 5 are read below without further length checks, which is why six is the
			// minimum; columns 6 and 8 are read only when present.
			if (values == null || values.length < 6) {
				continue;
			}

			// Anything but a POINT, LINESTRING or POLYGON prefix gives an empty type and the row
			// is skipped; LINESTRING rows are parsed but match neither branch below, so they emit
			// nothing.
			String type = geometryType(values[0]);
			if (type.length() <= 0) {
				continue;
			}

			Point[] points = parsePoints(values[0], type);
			if (points == null || points.length <= 0) {
				continue;
			}

			if (type.equals("POLYGON")) {
				// Columns 1 and 6 go through parseInt, so non-integer text there throws
				// NumberFormatException out of decode before the reader is closed or completed is
				// called.
				int styleIndex = Integer.parseInt(values[1]);
				// Without a ninth column the uid is the array's default toString, its type name
				// plus identity hash, so it differs for every row.
				String uid = points.toString();
				if (values.length > 8) {
					uid = values[8];
				}
				int buildStyle = 0;
				if (values.length > 6) {
					buildStyle = Integer.parseInt(values[6]);
				}

				// styleIndex is used as an index only when it is 8, the last slot of styleNames.
				if (styleIndex <= 8) {
					if (styleIndex == 8) {
						element.b();
						element.g.a();
						element.g();
						// The loop stops one short, so the last parsed point is not added; a WKT
						// polygon ring ends by repeating its first point.
						for (int i = 0; i < points.length - 1; i++) {
							Point point = points[i];
							float px = (float) ((a.c(point.a) - x) * mapsize);
							float py = (float) ((a.a(point.b) - y) * mapsize);
							element.a(px, py);
						}
						element.g.a(new Tag[] { new Tag("poi_style", styleNames[styleIndex]) });
						mapDataSink.process(element);
					}
				
					// Runs for any styleIndex up to 8, negatives included, whether or not the
					// shape was drawn above; an empty column 3 or 4 leaves that coordinate at 0.
					if (values[2].length() > 0) {
						double longitude = 0, latitude = 0;
						if (values[3] != null && values[3].length() > 0) {
							longitude = Double.parseDouble(values[3]);
						}
						if (values[4] != null && values[4].length() > 0) {
							latitude = Double.parseDouble(values[4]);
						}
						element.b();
						element.g.a();
						element.e();
						float px = (float) ((a.c(longitude) - x) * mapsize);
						float py = (float) ((a.a(latitude) - y) * mapsize);
						element.a(px, py);
						element.g.a(new Tag[] { new Tag("place", "indoor"), new Tag("name", values[2]) });
						mapDataSink.process(element);
						coords.clear();
						for (int i = 0; i < points.length - 1; i++) {
							Point point = points[i];
							coords.add(new GeoPoint(point.b, point.a));
						}
						GeoPoint p = new GeoPoint(latitude, longitude);
						// Registered under key 17, passing the name twice, buildStyle twice and
						// column 5 as the sixth argument.
						layer.addPoi(17, new IndoorPoi(uid, values[2], values[2], buildStyle, p, values[5], buildStyle));
					}
				}

				// Integer division matches whole hundreds: buildStyle 150 gives 1 and lands here, as
				// does buildStyle 1 itself. The 4xx codes are listed one by one further down instead.
				if (buildStyle == 1 || buildStyle / 100 == 1) {
					
					// Every branch builds the polygon the same way and differs only in its tags. A
					// six-column row keeps buildStyle 0 and matches none of them, so its shape is
					// drawn only when styleIndex is 8.
					element.b();
					element.g.a();
					element.g();
					
					for (int i = 0; i < points.length - 1; i++) {
						Point point = points[i];
						float px = (float) ((a.c(point.a) - x) * mapsize);
						float py = (float) ((a.a(point.b) - y) * mapsize);
						element.a(px, py);
					}

					// Height is 300 here, 100 for codes 2xx, 3xx and 401 to 404, and 90 for 901; a
					// code such as 405 or 500 draws no building polygon.
					element.g.a(new Tag[] { new Tag("build_style", "poi"), new Tag("height", 300 + "") });
					mapDataSink.process(element);
					
				} else if (buildStyle == 2 || buildStyle / 100 == 2) {
					
					element.b();
					element.g.a();
					element.g();
					for (int i = 0; i < points.length - 1; i++) {
						Point point = points[i];
						float px = (float) ((a.c(point.a) - x) * mapsize);
						float py = (float) ((a.a(point.b) - y) * mapsize);
						element.a(px, py);
					}
					element.g.a(new Tag[] { new Tag("build_style", "consult"), new Tag("height", "100") });
					mapDataSink.process(element);
					
				} else if (buildStyle == 3 || buildStyle / 100 == 3) {
					
					element.b();
					element.g.a();
					element.g();
					for (int i = 0; i < points.length - 1; i++) {
						Point point = points[i];
						float px = (float) ((a.c(point.a) - x) * mapsize);
						float py = (float) ((a.a(point.b) - y) * mapsize);
						element.a(px, py);
					}
					element.g.a(new Tag[] { new Tag("build_style", "consult"), new Tag("height", "100") });
					mapDataSink.process(element);
					
					
				} else if (buildStyle == 401 || buildStyle == 402 || buildStyle == 403 || buildStyle == 404) {
					
					element.b();
					element.g.a();
					element.g();
					for (int i = 0; i < points.length - 1; i++) {
						Point point = points[i];
						float px = (float) ((a.c(point.a) - x) * mapsize);
						float py = (float) ((a.a(point.b) - y) * mapsize);
						element.a(px, py);
					}
					element.g.a(new Tag[] { new Tag("build_style", "consult"), new Tag("height", "100") });
					mapDataSink.process(element);
					
				} else if (buildStyle == 901) {
					
					element.b();
					element.g.a();
					element.g();
					for (int i = 0; i < points.length - 1; i++) {
						Point point = points[i];
						float px = (float) ((a.c(point.a) - x) * mapsize);
						float py = (float) ((a.a(point.b) - y) * mapsize);
						element.a(px, py);
					}
					element.g.a(new Tag[] { new Tag("build_style", "unknown"), new Tag("height", "90") });
					mapDataSink.process(element);
					
				}
			}
			else if (type.equals("POINT")) {
				// A POINT row uses only its first parsed point and takes the label from column 1,
				// where polygon rows hold a style code.
				element.b();
				element.g.a();
				element.e();
				float px = (float) ((a.c(points[0].a) - x) * mapsize);
				float py = (float) ((a.a(points[0].b) - y) * mapsize);
				element.a(px, py);
				element.g.a(new Tag[] { new Tag("place", "indoor"), new Tag("name", values[1]) });
				mapDataSink.process(element);
			}
		}
		// Reached only when every row parsed; completed then reports SUCCESS even when no row
		// produced an element.
		reader.close();
			
    	mapDataSink.completed(QueryResult.SUCCESS);
		return true;
	}

	// levels 15 and 16: only polygons of style 901 and their labels are drawn
	private boolean decodeCsv(Tile tile, ITileDataSink mapDataSink, InputStream is)throws NumberFormatException, IOException {
		double x = (double) tile.b / (1 << tile.d);
		double y = (double) tile.c / (1 << tile.d);
		double mapsize = (double) (1 << tile.d) * Tile.a;

		CsvReader reader = new CsvReader(new InputStreamReader(is));

		List<GeoPoint> coords = new ArrayList<GeoPoint>();
		while (reader.readRecord()){
    		String[] values = reader.getValues();
			if (values == null || values.length < 6) {
				continue;
			}
			String type = geometryType(values[0]);
			if (type.length() <= 0) {
				continue;
			}

			Point[] points = parsePoints(values[0], type);
			if (points == null || points.length <= 0) {
				continue;
			}

			if (type.equals("POLYGON")) {
				// Parsed, and able to throw on bad text, but used only as a gate here: a value
				// above 8 skips everything for the polygon row.
				int styleIndex = Integer.parseInt(values[1]);
				String uid = points.toString();
				if (values.length > 8) {
					uid = values[8];
				}
				int buildStyle = 0;
				if (values.length > 6) {
					buildStyle = Integer.parseInt(values[6]);
				}

				if (styleIndex <= 8) {
					// Only style 901 draws here, and it uses styleNames[5] whatever styleIndex is.
					if (buildStyle == 901) {
						element.b();
						element.g.a();
						element.g();
						for (int i = 0; i < points.length - 1; i++) {
							Point point = points[i];
							float px = (float) ((a.c(point.a) - x) * mapsize);
							float py = (float) ((a.a(point.b) - y) * mapsize);
							element.a(px, py);
						}
						element.g.a(new Tag[] { new Tag("poi_style", styleNames[5]) });
						mapDataSink.process(element);
					}
				
					if (values[2].length() > 0) {
						// Unlike decode, the label and POI need buildStyle 901 as well as a name,
						// so a named row with any other code adds nothing.
						if (buildStyle == 901) {
							double longitude = 0, latitude = 0;
							if (values[3] != null && values[3].length() > 0) {
								longitude = Double.parseDouble(values[3]);
							}
							if (values[4] != null && values[4].length() > 0) {
								latitude = Double.parseDouble(values[4]);
							}
							
							element.b();
							element.g.a();
							element.e();
							float px = (float) ((a.c(longitude) - x) * mapsize);
							float py = (float) ((a.a(latitude) - y) * mapsize);
							element.a(px, py);
							element.g.a(new Tag[] { new Tag("place", "indoor"), new Tag("name", values[2]) });
							mapDataSink.process(element);
							coords.clear();
							for (int i = 0; i < points.length - 1; i++) {
								Point point = points[i];
								coords.add(new GeoPoint(point.b, point.a));
							}
							GeoPoint p = new GeoPoint(latitude, longitude);
							// Uses key 17, the same key as decode, although this path serves
							// tile.d 15 and 16.
							layer.addPoi(17, new IndoorPoi(uid, values[2], values[2], buildStyle, p, values[5], buildStyle));
						}
					}
				}
			}
			else if (type.equals("POINT")) {
				element.b();
				element.g.a();
				element.e();
				float px = (float) ((a.c(points[0].a) - x) * mapsize);
				float py = (float) ((a.a(points[0].b) - y) * mapsize);
				element.a(px, py);
				element.g.a(new Tag[] { new Tag("place", "indoor"), new Tag("name", values[1]) });
				mapDataSink.process(element);
			}
		}
		reader.close();
		
		mapDataSink.completed(QueryResult.SUCCESS);
		return true;
	}

	private String geometryType(String wkt) {
		// Matching is by case-sensitive prefix, so lower-case WKT or MULTIPOLYGON returns the
		// empty string.
		if (wkt.startsWith("POINT")) {
			return "POINT";
		}
		if (wkt.startsWith("LINESTRING")) {
			return "LINESTRING";
		}
		if (wkt.startsWith("POLYGON")) {
			return "POLYGON";
		}
		return "";
	}

	private Point[] parsePoints(String wkt, String geometry) {
		// Example: POLYGON ((1 2, 3 4)) loses the type name and every parenthesis, trims to 1 2, 3
		// 4 and splits on commas into 1 2 and 3 4; POINT (5 6) gives the single entry 5 6.
		String[] coordsRaw = wkt.replace(geometry, "").replaceAll("[)]", "").replaceAll("[(]", "").trim().split(",");

		if (coordsRaw == null || coordsRaw.length <= 0) {
			return null;
		}

		// Filled up to index; skipped entries are cut off the end before returning.
		Point[] points = new Point[coordsRaw.length];

		int index = 0;
		for (String coordinateRaw : coordsRaw) {
			String[] coord = coordinateRaw.trim().split(" ");

			// A pair split by more than one space yields empty parts, so its length is not 2 and
			// it is skipped; a non-numeric part makes parseDouble throw NumberFormatException.
			if (coord == null || coord.length != 2) {
				continue;
			}
			// The first number goes to .a and the second to .b, so 1 2 gives a = 1, b = 2; callers
			// pass .a where they pass longitude, as WKT writes x first.
			points[index] = new Point();
			points[index].a = Double.parseDouble(coord[0]);
			points[index].b = Double.parseDouble(coord[1]);
			index++;
		}

		// If every entry was skipped this returns an empty array, which both callers drop just as
		// they drop null.
		return Arrays.copyOf(points, index);
	}

}
