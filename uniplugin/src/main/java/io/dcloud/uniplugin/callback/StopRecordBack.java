/*
 * Callback interface with one method, run once stopping a recording has finished.
 */
package io.dcloud.uniplugin.callback;

/**
 * 停止录制完成
 */
public interface StopRecordBack {
    void onStop();
}
