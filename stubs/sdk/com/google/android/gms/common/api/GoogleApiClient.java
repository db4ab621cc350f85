// A stand-in for Google Play services' GoogleApiClient: there are no Play services to connect to.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
	public void connect() {
	}

	public void disconnect() {
	}

	public static class Builder {
		public Builder(Context context) {
		}

		public Builder addApi(Object api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient();
		}
	}
}
