/*
 * Each constant pairs a server query name, returned by toString, with the response class its reply
 * is parsed into. Several queries share FeedResponse or BaseResponse, so the class alone does not
 * identify the query.
 */
package ru.pelraro.tapped.retrofit.enums;

import ru.pelraro.tapped.retrofit.model.AccountInfoResponse;
import ru.pelraro.tapped.retrofit.model.BaseResponse;
import ru.pelraro.tapped.retrofit.model.EditBookmarksResponse;
import ru.pelraro.tapped.retrofit.model.EditCategoriesResponse;
import ru.pelraro.tapped.retrofit.model.FeedResponse;
import ru.pelraro.tapped.retrofit.model.GlobalSettingsResponse;
import ru.pelraro.tapped.retrofit.model.LoginResponse;
import ru.pelraro.tapped.retrofit.model.UnlinkAccountResponse;

/**
 * Тип с названием запроса на сервере
 */
public enum QueryType {
    ACCOUNT_INFO("account_info", AccountInfoResponse.class),
    RECOMMENDS("recommends", FeedResponse.class),
    RECOMMEND_SEARCH("recommend_search", BaseResponse.class),
    HISTORY_SEARCH("history_search", BaseResponse.class),
    LOGIN("login", LoginResponse.class),
    UNLINK_ACCOUNT("unlink_account", UnlinkAccountResponse.class),
    EDIT_CATEGORIES("edit_categories", EditCategoriesResponse.class),
    EDIT_BOOKMARKS("edit_bookmarks", EditBookmarksResponse.class),
    BOOKMARK_LIST("bookmark_list", FeedResponse.class),
    GLOBAL_SETTINGS("global_settings", GlobalSettingsResponse.class),
    RECOMMENDS_BY_USER_HASH("recommends_by_user_hash", BaseResponse.class);

    private final String item;
    /**
     * Bounded to BaseResponse subclasses, so a reply parsed into this class can always be handled
     * as a BaseResponse.
     */
    private final Class<? extends BaseResponse> clazz;

    private QueryType(String item, Class<? extends BaseResponse> clazz) {
        this.item = item;
        this.clazz = clazz;
    }

    /**
     * Returns the server query name rather than the constant name, so RECOMMEND_SEARCH turns into
     * "recommend_search" in string concatenation.
     */
    @Override
    public String toString() {
        return item;
    }

    public Class<? extends BaseResponse> getClazz() {
        return clazz;
    }
}
