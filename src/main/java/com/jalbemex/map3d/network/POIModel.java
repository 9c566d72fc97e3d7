/*
 * All parsing happens in the constructor. Malformed XML, or a non-numeric id or coordinate, throws
 * before any POI is kept. getPois returns the internal list.
 */
package com.jalbemex.map3d.network;

import com.jalbemex.map3d.utils.XmlHelper;
import com.jalbemex.map3d.vmap.POI;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * 解析POI检索结果xml：每个poi节点含id_poi、name_poi、floor、x_indoor、y_indoor。
 * category为楼层，rank/score为室内x/y；y与路线一致取负后使用(数据中y向下为正)。
 */
public class POIModel {
	private final ArrayList<POI> pois = new ArrayList<POI>();

	public POIModel(String xml) throws Exception {
		NodeList nodeList = XmlHelper.parse(xml).getElementsByTagName("poi");
		for (int i = 0; i < nodeList.getLength(); i++) {
			Element element = (Element) nodeList.item(i);
			String name = XmlHelper.getString(element, "name_poi");
			POI poi = new POI(XmlHelper.getInt(element, "id_poi"), name);
			poi.setName(name);
			poi.setCategory(XmlHelper.getString(element, "floor"));
			poi.setRank(XmlHelper.getFloat(element, "x_indoor"));
			// A y_indoor of 12.5 or -12.5 both become -12.5, so the stored value is never
			// positive.
			poi.setScore(0 - Math.abs(XmlHelper.getFloat(element, "y_indoor")));
			pois.add(poi);
		}
	}

	public ArrayList<POI> getPois() {
		return pois;
	}
}
