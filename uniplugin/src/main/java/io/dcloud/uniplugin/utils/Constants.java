/*
 * Endpoints under a second base address for search records and addresses, plus string tags that
 * name event types.
 */
package io.dcloud.uniplugin.utils;

public interface Constants {
    /**
     * Ends with a slash, so the paths below are appended without a leading slash.
     */
    String BASE_URL = "https://api.freight.example/api/";



    //添加搜索记录
    String URL_HISTORY_ADD = BASE_URL + "SearchRecord/Create";
    //收货地址
    String URL_SAVE_ADDRESS = BASE_URL + "Address/Create";
    //搜索记录列表
    String URL_HISTORY_GET = BASE_URL + "SearchRecord";

    //监听键盘高度
    String TYPE_KEY_HEIGHT = "keyHeight";
    //选择城市
    String TYPE_SELECT_CITY = "selectCity";
    //添加历史
    String TYPE_ADD_HISTORY = "addHistory";
    //通讯录
    String TYPE_ADDRESS_BOOKS = "addressBooks";
    //搜索历史记录
    String TYPE_SEARCH_HISTORY = "searchHistory";
    //监听后台
    String TYPE_ON_PAUSE = "onPause";
    //返回界面
    String TYPE_BACK_PAGE = "backPage";
    //保存信息
    String TYPE_SAVE_INFO = "saveInfo";
}
