/*
 * Receives notices about an HttpDataTask as it runs, from the start, through not-found, connection
 * failure or falling back to stale cache, to completion with the response text. The task concerned
 * is passed to each method.
 */
package com.garlavo.android.common.connection;

public interface HttpDataExecutionCallback {

    /**
     * 开始执行任务
     */
    public void onExecutionStarted(HttpDataTask request);

    /**
     * 404错误时回调
     * 在UI线程被调用
     */
    public void onNotFoundError(HttpDataTask request);

    /**
     * 网络连接错误时调用
     * 在UI线程被调用
     */
    public void onConnectionError(HttpDataTask request);

    /**
     * 读取缓存目录中的数据作为返回值
     * 在UI线程被调用
     */
    public void onReadingDirtyCache(HttpDataTask request);

    /**
     * 任务执行完成后回调
     * 在UI线程被调用
     * 
     * @param data 返回值
     */
    public void onExecutionCompleted(HttpDataTask request, String data);
    
    /**
     * Gives every method an empty body, so a listener overrides only the notices it needs. It
     * declares nothing abstract, yet it is abstract, so it has to be subclassed.
     */
    public abstract static class HttpDataExecutionAdapter implements HttpDataExecutionCallback {

        @Override
        public void onExecutionStarted(HttpDataTask request) {
        }

        @Override
        public void onNotFoundError(HttpDataTask request) {
        }

        @Override
        public void onConnectionError(HttpDataTask request) {
        }

        @Override
        public void onReadingDirtyCache(HttpDataTask request) {
        }

        @Override
        public void onExecutionCompleted(HttpDataTask request, String data) {
        }
    }
}
