// Stand-in for the uni-app host's JS callback: invoke hands a result to the page's JavaScript.
package io.dcloud.feature.uniapp.bridge;

/**
 * Lacks invokeAndKeepAlive, which uni-app's interface also declares.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
