package com.caldeno.user.data.model.menus;

/**
 * Subcategories are read as {@link CategoriesItem}; this class only lends its class loader to
 * CategoriesItem's Parcel constructor.
 */
public class SubcategoriesItem {
}
