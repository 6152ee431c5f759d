// Stand-in for the Baidu location SDK: the request settings. The stand-in reports the
// device's own coordinates, so none of them changes the fix.
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	private String coorType;
	private boolean needAddress;
	private boolean needDirect;
	private LocationMode mode;

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setNeedDeviceDirect(boolean needDirect) {
		this.needDirect = needDirect;
	}

	public void setLocationMode(LocationMode mode) {
		this.mode = mode;
	}
}
