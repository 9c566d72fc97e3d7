/*
 * Parses a route-planning XML reply into navigation points and works out spoken-style guidance for
 * them. The constructor reads the prompt and total length, collects every poi_inflection element
 * as a NavigatePoint, and then runs computeMessages. computeMessages sets a straight-ahead
 * distance on the first point of each leg and a left or right turn on each turning point. A final
 * arrival message goes on the last leg's start.
 */
package com.jalbemex.map3d.network;

import com.jalbemex.map3d.utils.SpatialUtils;
import com.jalbemex.map3d.utils.Utils;
import com.jalbemex.map3d.utils.XmlHelper;
import com.jalbemex.map3d.vmap.NavigatePoint;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NavigateModel {
	private ArrayList<NavigatePoint>	points;
	private String						prompt;
	private float						totalLength;

	public NavigateModel(String xml) throws Exception {
		Element node = XmlHelper.parse(xml);
		this.prompt = XmlHelper.getString(node, "prompt");
		this.totalLength = XmlHelper.getFloat(node, "length_all");
		NodeList nodelist = node.getElementsByTagName("poi_inflection");
		// Messages can only be computed after the whole point list exists, so parsing comes first.
		parsePoints(nodelist);
		computeMessages();
	}

	private void parsePoints(NodeList nodeList) {
		points = new ArrayList<NavigatePoint>();
		int num = nodeList.getLength();
		for (int i = 0; i < num; i++) {
			Node node = nodeList.item(i);
			String id = XmlHelper.getString((Element) node, "id_poi");
			String name = XmlHelper.getString((Element) node, "name_poi");
			int type = XmlHelper.getInt((Element) node, "type_poi");
			float x = XmlHelper.getFloat((Element) node, "x_indoor");
			float y = XmlHelper.getFloat((Element) node, "y_indoor");
			String floor = XmlHelper.getString((Element) node, "floor");
			String destFloor = XmlHelper.getString((Element) node, "to_floor");
			points.add(new NavigatePoint(id, x, y, name, floor, destFloor, type));
		}
	}

	/**
	 * Walks over triples (start, current, end). end always stays at current+1, and start marks the
	 * beginning of the current leg.
	 */
	private void computeMessages() {
		if (points != null) {
			int start = 0;
			int current = 1;
			int totalNum = points.size();
			int end = 2;
			while (end < totalNum) {
				NavigatePoint pt1 = points.get(start);
				NavigatePoint pt2 = points.get(current);
				NavigatePoint pt3 = points.get(end);
				int direction = SpatialUtils.getTurnDirection(
						pt2.getX(), pt2.getY(), pt1.getX(), pt1.getY(), pt3.getX(), pt3.getY());
				int next;
				// 直行经过无名称且不换层的点时，保留当前路段的起点
				if (direction == 0 && Utils.isEmpty(points.get(current).getName()) && (Utils.isEmpty(pt2
						.getDestFloor()) || pt2.getFloor().equals(pt2.getDestFloor()))) {
					next = end;
				} else {
					int distance = (int) SpatialUtils.getDistance(pt1.getX(), pt1.getY(), pt2.getX(),
							pt2.getY());
					// A leg starting at a type 2 point gets no distance message; a turn on current
					// is still set.
					if (points.get(start).getType() != 2) {
						if (start == 0) {
							points.get(start).setMessageDistance("从起点直行约" + distance + "米");
							points.get(start).setDistance(distance);
						} else {
							points.get(start).setMessageDistance("直行约" + distance + "米");
							points.get(start).setDistance(distance);
						}
					}
					// A direction of 0 on a named or floor-changing point sets no turn text, but
					// it still closes the leg.
					if (direction == 1) {
						points.get(current).setMessageTurn("右转");
					} else if (direction == -1) {
						points.get(current).setMessageTurn("左转");
					}
					next = current + 1;
					start = current;
				}
				end++;
				current = next;
			}
			// Needs at least one point: with none, get throws IndexOutOfBoundsException out of the
			// constructor. With one or two points the loop is skipped, and point 0 gets the
			// arrival message.
			int distance = (int) SpatialUtils.getDistance(points.get(start).getX(),
					points.get(start).getY(), points.get(totalNum - 1).getX(),
					points.get(totalNum - 1).getY());
			// This is set even when the last leg starts at a type 2 point.
			points.get(start).setMessageDistance("直行" + distance + "米,到达终点。");
			points.get(start).setDistance(distance);
		}
	}

	public ArrayList<NavigatePoint> getPoints() {
		return points;
	}

	public float getTotalLength() {
		return totalLength;
	}
}
