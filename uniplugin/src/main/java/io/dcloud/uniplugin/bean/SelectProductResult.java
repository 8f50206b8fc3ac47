/*
 * Data holder for a product-list reply: a status code, a message and a list of products.
 * MyRlProductAdapter shows each product's title, specification and image.
 */
package io.dcloud.uniplugin.bean;

import java.io.Serializable;
import java.util.List;

public class SelectProductResult {
    private int code;
    private String msg;
    private List<ResultDTO> result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<ResultDTO> getResult() {
        return result;
    }

    public void setResult(List<ResultDTO> result) {
        this.result = result;
    }

    /**
     * Serializable, so a picked product can be put into an Intent extra or a Bundle.
     */
    public static class ResultDTO implements Serializable {
        private int procuceId;
        private String title;
        /**
         * Specification text; MyRlProductAdapter shows it after 规格： and shows nothing when it is
         * empty.
         */
        private String param;
        /**
         * Image address that MyRlProductAdapter loads with Glide.
         */
        private String imgUrl;

        public int getProcuceId() {
            return procuceId;
        }

        public void setProcuceId(int procuceId) {
            this.procuceId = procuceId;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getParam() {
            return param;
        }

        public void setParam(String param) {
            this.param = param;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }
}
