package com.garlavo.android.common.component.task;

/**
 * 任务类错误类型
 *
 * @see Task#onError(TaskError, boolean)
 *
 * @see Task#doInBackground()
 *
 * @see Task#onPostExecute(Object, boolean)
 */
public enum TaskError {

    /**
     * 找不到数据
     *
     * @see com.garlavo.android.common.connection.exception.NotFoundException
     */
    DATA_NOT_FOUND,

    /**
     * 连接异常
     *
     * @see com.garlavo.android.common.connection.exception.ConnectionException
     */
    CONNECTION_ERROR,

    /**
     * 数据解析异常
     *
     * @see com.garlavo.android.common.parser.exception.ParserException
     */
    DATA_PARSE_ERROR,
}
