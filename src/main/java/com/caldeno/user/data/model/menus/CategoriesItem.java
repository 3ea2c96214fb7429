/*
 * Holds one menu category as Gson reads it from the JSON keys urls, name, list_view_photo, id and
 * subcategories, where subcategories nest the same type to form a tree. The Parcelable half lets a
 * category pass between Android components: writeToParcel flattens the fields, and the Parcel
 * constructor, reached through CREATOR, reads them back in the same order.
 */
package com.caldeno.user.data.model.menus;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CategoriesItem implements Parcelable {

	@SerializedName("urls")
	private Urls urls;

	@SerializedName("name")
	private String name;

	@SerializedName("list_view_photo")
	private ListViewPhoto listViewPhoto;

	@SerializedName("id")
	private String id;

	/**
	 * Child categories of the same type. Gson leaves this null when the key is absent, but the
	 * Parcel constructor always assigns a list, so an item rebuilt from a Parcel has an empty list
	 * instead of null.
	 */
	@SerializedName("subcategories")
	private List<CategoriesItem> subcategories;

	public void setUrls(Urls urls){
		this.urls = urls;
	}

	public Urls getUrls(){
		return urls;
	}

	public void setName(String name){
		this.name = name;
	}

	public String getName(){
		return name;
	}

	public void setListViewPhoto(ListViewPhoto listViewPhoto){
		this.listViewPhoto = listViewPhoto;
	}

	public ListViewPhoto getListViewPhoto(){
		return listViewPhoto;
	}

	public void setId(String id){
		this.id = id;
	}

	public String getId(){
		return id;
	}

	public void setSubcategories(List<CategoriesItem> subcategories){
		this.subcategories = subcategories;
	}

	public List<CategoriesItem> getSubcategories(){
		return subcategories;
	}

	@Override
 	public String toString(){
		return 
			"CategoriesItem{" + 
			"urls = '" + urls + '\'' + 
			",name = '" + name + '\'' + 
			",list_view_photo = '" + listViewPhoto + '\'' + 
			",id = '" + id + '\'' + 
			",subcategories = '" + subcategories + '\'' +
			"}";
		}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// The order of these writes must match the reads in the Parcel constructor exactly;
		// swapping two of them would make each read pick up another field's bytes.
		parcel.writeParcelable(this.urls, flags);
		parcel.writeString(this.name);
		parcel.writeParcelable(this.listViewPhoto, flags);
		parcel.writeString(this.id);
		parcel.writeList(this.subcategories);
	}

	public CategoriesItem() {
	}

	/**
	 * Reads the fields back in the order writeToParcel wrote them; CREATOR calls this when a
	 * category is unparceled.
	 */
	protected CategoriesItem(Parcel in) {
		this.urls = in.readParcelable(Urls.class.getClassLoader());
		this.name = in.readString();
		this.listViewPhoto = in.readParcelable(ListViewPhoto.class.getClassLoader());
		this.id = in.readString();
		this.subcategories = new ArrayList<CategoriesItem>();
		in.readList(this.subcategories, SubcategoriesItem.class.getClassLoader());
	}

	public static final Parcelable.Creator<CategoriesItem> CREATOR = new Parcelable.Creator<CategoriesItem>() {
		@Override
		public CategoriesItem createFromParcel(Parcel source) {
			return new CategoriesItem(source);
		}

		@Override
		public CategoriesItem[] newArray(int size) {
			return new CategoriesItem[size];
		}
	};
}
