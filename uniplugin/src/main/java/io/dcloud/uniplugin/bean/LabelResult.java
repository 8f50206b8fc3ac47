/*
 * Data holder for a label-list reply: a status code, a message and a list of labels, each with an
 * int id and a name.
 */
package io.dcloud.uniplugin.bean;

import java.util.List;

public class LabelResult {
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
     * One label entry with its numeric id and display name.
     */
    public static class ResultDTO {
        private int id;
        private String labelName;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getLabelName() {
            return labelName;
        }

        public void setLabelName(String labelName) {
            this.labelName = labelName;
        }
    }
}
