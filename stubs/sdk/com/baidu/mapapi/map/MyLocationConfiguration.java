// Stand-in for the Baidu map SDK: the my-location layer's modes (this map draws no such layer).
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}
}
