/*
 * Reply to a category edit, carrying only the inherited error and session fields.
 */
package ru.pelraro.tapped.retrofit.model;

public class EditCategoriesResponse extends BaseResponse {
}
