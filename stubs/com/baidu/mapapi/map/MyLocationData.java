/* Stand-in for the Baidu map SDK (not to be had here): a location marker's data. */
package com.baidu.mapapi.map;

public class MyLocationData {
	public float accuracy;
	public float direction;
	public double latitude;
	public double longitude;

	public static class Builder {
		private MyLocationData data = new MyLocationData();

		public Builder accuracy(float accuracy) {
			data.accuracy = accuracy;
			return this;
		}

		public Builder direction(float direction) {
			data.direction = direction;
			return this;
		}

		public Builder latitude(double latitude) {
			data.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			data.longitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return data;
		}
	}
}
