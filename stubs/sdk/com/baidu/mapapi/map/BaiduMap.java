// Stand-in for the Baidu map SDK: the map of a MapView; markers and the info window are
// child views of the MapView, placed by MapView.onLayout.
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {
	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView view;
	MapStatus status = new MapStatus(new LatLng(0, 0), 12);
	private OnMarkerClickListener markerListener;
	private View infoWindow;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener l) {
		markerListener = l;
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.status;
		view.requestLayout();
	}

	/** This map draws no my-location layer. */
	public void setMyLocationEnabled(boolean enabled) {
	}

	public Marker addOverlay(OverlayOptions options) {
		MarkerOptions o = (MarkerOptions) options;
		final Marker marker = new Marker(o.position, o.extraInfo);
		ImageView icon = new ImageView(view.getContext());
		icon.setImageResource(o.icon.resId);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerListener != null) {
					markerListener.onMarkerClick(marker);
				}
			}
		});
		view.addPin(icon, o.position, 0);
		return marker;
	}

	public void showInfoWindow(InfoWindow window) {
		view.removeView(infoWindow);
		infoWindow = window.view;
		view.addPin(infoWindow, window.position, window.yOffset);
	}
}
