/*
 * Holds a picture's URL, read by Gson from "original_url", and carries it through a Parcel as a
 * single string.
 */
package com.caldeno.user.data.model.menus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The list picture of a category or a venue.
 */
public class ListViewPhoto implements Parcelable {

	@SerializedName("original_url")
	private String originalUrl;

	public String getOriginalUrl(){
		return originalUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// This is the only field written, and the Parcel constructor reads it back in the same
		// order, so any new field must be added to both at the same position.
		parcel.writeString(this.originalUrl);
	}

	protected ListViewPhoto(Parcel in) {
		this.originalUrl = in.readString();
	}

	public static final Parcelable.Creator<ListViewPhoto> CREATOR = new Parcelable.Creator<ListViewPhoto>() {
		@Override
		public ListViewPhoto createFromParcel(Parcel source) {
			return new ListViewPhoto(source);
		}

		@Override
		public ListViewPhoto[] newArray(int size) {
			return new ListViewPhoto[size];
		}
	};
}
