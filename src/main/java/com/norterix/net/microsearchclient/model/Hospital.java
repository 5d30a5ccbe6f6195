/*
 * Hospital record passed between Android components as a Parcelable. Only name and logo go through
 * the parcel, so id, detail, address and phone come back at their defaults (0 or null) in a
 * recreated copy.
 */
package com.norterix.net.microsearchclient.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Hospital implements Parcelable {
	public long id;
	public String name;
	public String logo;
	public String detail;
	public String address;
	private String phone;

	@Override
	public int describeContents() {
		return 0;
	}

	public static final Parcelable.Creator<Hospital> CREATOR = new Parcelable.Creator<Hospital>() {

		@Override
		public Hospital[] newArray(int size) {
			return new Hospital[size];
		}

		@Override
		public Hospital createFromParcel(Parcel source) {
			return new Hospital(source);
		}
	};

	public Hospital() {}

	/**
	 * Must mirror the write order in writeToParcel: name first, then logo.
	 */
	public Hospital(Parcel source) {
		name = source.readString();
		logo = source.readString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(logo);
	}

}
