/*
 * Reply carrying only a category list, without the error and session fields of BaseResponse.
 */
package ru.pelraro.tapped.retrofit.model;

import java.util.ArrayList;

public class CategoriesResponse
{
    private ArrayList<Category> categories;

    public ArrayList<Category> getCategories()
    {
        return categories;
    }
}
