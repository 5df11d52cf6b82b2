// Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption): kept, not acted on,
// since the stand-in client answers each request once from the settings.
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode locationMode;
	String coorType;
	int scanSpan;
	boolean locationNotify;
	boolean ignoreKillProcess;

	public void setLocationMode(LocationMode mode) {
		locationMode = mode;
	}

	public void setCoorType(String type) {
		coorType = type;
	}

	public void setScanSpan(int span) {
		scanSpan = span;
	}

	public void setLocationNotify(boolean notify) {
		locationNotify = notify;
	}

	public void setIgnoreKillProcess(boolean ignore) {
		ignoreKillProcess = ignore;
	}
}
