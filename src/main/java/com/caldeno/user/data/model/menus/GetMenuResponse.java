package com.caldeno.user.data.model.menus;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of GET {menu}/categories: the menu's categories.
 */
public class GetMenuResponse {

	@SerializedName("categories")
	private List<CategoriesItem> categories;

	public List<CategoriesItem> getCategories(){
		return categories;
	}
}
