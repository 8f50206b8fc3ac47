/*
 * Endpoint addresses for video upload, cover tokens, product and label lists and a key lookup,
 * each built by appending a path to one base address, plus a version label.
 */
package io.dcloud.uniplugin.utils;

public interface Const {
    /**
     * Changing this moves every endpoint below.
     */
    String BASE_URL = "https://api.shortvideo.example";
    String URL_VIDEO_PAGE_TOKEN = BASE_URL + "/api/live/GetCoverPicUplooadToken";//获取封面token
    String URL_VIDEO_TOKEN = BASE_URL + "/api/live/GetVideoUploadToken";//获取上传视频参数
    String URL_VIDEO_SUBMIT = BASE_URL + "/api/live/AddLiveShowInfo";//视频录制内容提交
    String URL_SELECT_PRODUCT = BASE_URL + "/api/Company/NewJPProduct";//我的商品列表
    String URL_VIDEO_LABEL = BASE_URL + "/api/live/GetVideoLabelList";//系统标签列表
    String URL_KEY = BASE_URL + "/api/foodhome/kk";//公钥

    String VERSION_NAME = "1.0";
}
