/*
 * Groups callbacks that deliver either a list of Category objects or a single Category.
 */
package com.welrotor.diamondcoming.isavemoneygo.listeners;

import com.welrotor.diamondcoming.isavemoneygo.models.Category;

import java.util.ArrayList;

public class CategoryListeners {
    public interface OnCategoriesReadListener{
        void onRead(ArrayList<Category> categories);
    }
    public interface OnCategoryReadListener{
        void onRead(Category category);
    }
}
