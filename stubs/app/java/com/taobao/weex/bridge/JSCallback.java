/*
 * Stand-in for the weex host's JSCallback: hands a result back to the page's script, once
 * (invoke) or again and again (invokeAndKeepAlive).
 */
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);

    void invokeAndKeepAlive(Object data);
}
