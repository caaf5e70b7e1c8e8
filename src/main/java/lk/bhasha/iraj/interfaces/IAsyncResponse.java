package lk.bhasha.iraj.interfaces;

import android.os.Message;

/**
 * To communicate between AsyncTask Class and it's invoker class upon processing finished.
 *
 */
public interface IAsyncResponse {
    /**
     * Called once the task finishes. The payload travels in message.obj, and its shape is agreed
     * between each task and its caller.
     */
    void onProcessFinished(Message message);
}
