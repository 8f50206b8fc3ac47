/*
 * Holds plugin state shared across the process in one lazily created instance: the Android
 * context, two request header values, a JS callback and the latest data string. Set the callback
 * before calling invoke or invokeAndKeepAlive, which pass data on to it. setData stores a string
 * and notifies one listener synchronously.
 */
package io.dcloud.uniplugin.uni;

import android.content.Context;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;

public class UniBox {

    private OnDataChangeListener dataChangeListener;
    private UniJSCallback uniJSCallback;
    private Context mCtx;
    private String json;
    /**
     * Created on the first getInstance call, and every later caller gets the same object.
     */
    private static UniBox instance;

    private String header_AuthId = "";//请求接口AuthorizationId
    private String header_Authorization = "";//请求接口 Authorization

    public String getHeader_AuthId() {
        return header_AuthId;
    }

    public void setHeader_AuthId(String header_AuthId) {
        this.header_AuthId = header_AuthId;
    }

    public String getHeader_Authorization() {
        return header_Authorization;
    }

    public void setHeader_Authorization(String header_Authorization) {
        this.header_Authorization = header_Authorization;
    }

    public static UniBox getInstance() {
        if (instance == null) {
            instance = new UniBox();
        }
        return instance;
    }

    public Context getContext() {
        return mCtx;
    }

    public void setContext(Context c) {
        mCtx = c;
    }

    public void setDataChangeListener(OnDataChangeListener dataChangeListener) {
        this.dataChangeListener = dataChangeListener;
    }

    public interface OnDataChangeListener {
        void onDataChange(String json);
    }

    public void setCallBack(UniJSCallback cb) {
        uniJSCallback = cb;
    }

    public UniJSCallback getCallback() {
        return uniJSCallback;
    }

    /**
     * Passes data on while keeping the callback usable for later calls. Data is dropped without
     * error when no callback has been set.
     */
    public void invokeAndKeepAlive(Object data) {
        if (null != uniJSCallback)
            uniJSCallback.invokeAndKeepAlive(data);
    }

    /**
     * Same null guard as invokeAndKeepAlive, so this does nothing until setCallBack has run.
     */
    public void invoke(Object data) {
        if (null != uniJSCallback)
            uniJSCallback.invoke(data);
    }

    public void setData(String dataContent) {
        // Stored before notifying, so a listener that calls getData sees the new value. Only the
        // most recently registered listener is told.
        json = dataContent;
        if (null != dataChangeListener) {
            dataChangeListener.onDataChange(json);
        }
    }

    public String getData() {
        return json;
    }
}
