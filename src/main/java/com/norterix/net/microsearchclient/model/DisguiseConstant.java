/*
 * Holds four string credentials (client key, device id, member id and token) and carries them
 * between Android components as a Parcelable.
 */
package com.norterix.net.microsearchclient.model;

import android.os.Parcel;
import android.os.Parcelable;

public class DisguiseConstant implements Parcelable{
	public String client_key;
	public String device_id;
	public String member_id;
	public String token;

	public static final Parcelable.Creator<DisguiseConstant> CREATOR = new Parcelable.Creator<DisguiseConstant>() {

		@Override
		public DisguiseConstant createFromParcel(Parcel source) {
			return new DisguiseConstant(source);
		}

		@Override
		public DisguiseConstant[] newArray(int size) {
			return new DisguiseConstant[size];
		}
	};

	public DisguiseConstant() {}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them. The parcel stores no field
	 * names, so reordering either side silently swaps values.
	 */
	public DisguiseConstant(Parcel source) {
		client_key = source.readString();
		device_id = source.readString();
		member_id = source.readString();
		token = source.readString();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(client_key);
		dest.writeString(device_id);
		dest.writeString(member_id);
		dest.writeString(token);
	}

}
