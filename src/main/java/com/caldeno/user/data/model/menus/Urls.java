/*
 * Holds the "items" link read by Gson and passes it through a Parcel as one string. writeToParcel
 * writes that string and the Parcel constructor reads it back.
 */
package com.caldeno.user.data.model.menus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A category's links; items is the URL or path of its item list.
 */
public class Urls implements Parcelable {

	@SerializedName("items")
	private String items;

	public String getItems(){
		return items;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeString(this.items);
	}

	/**
	 * Reads the single string that writeToParcel wrote, so a null items survives the round trip as
	 * null.
	 */
	protected Urls(Parcel in) {
		this.items = in.readString();
	}

	public static final Parcelable.Creator<Urls> CREATOR = new Parcelable.Creator<Urls>() {
		@Override
		public Urls createFromParcel(Parcel source) {
			return new Urls(source);
		}

		@Override
		public Urls[] newArray(int size) {
			return new Urls[size];
		}
	};
}
