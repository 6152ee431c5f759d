// Stand-in for the Baidu location SDK: the request settings. The stand-in reports the
// device's own coordinates, so none of them changes the fix and none is kept.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	public void setCoorType(String coorType) {
	}

	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setNeedDeviceDirect(boolean needDirect) {
	}

	public void setLocationMode(LocationMode mode) {
	}
}
