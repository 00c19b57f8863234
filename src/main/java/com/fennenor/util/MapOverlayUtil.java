package com.fennenor.util;

/** 地图标记 */
public class MapOverlayUtil {
	// 活动标签对应的标记图标
	public static int getMapDraeable(String tagId) {
		// tagId must be numeric, or parseInt throws NumberFormatException.
		return Utils.getlightenImage(Integer.parseInt(tagId));
	}
}
