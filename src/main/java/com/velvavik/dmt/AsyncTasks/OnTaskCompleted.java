/*
 * Callback through which a BackgroundTask's context receives each response with that task's flag.
 */
package com.velvavik.dmt.AsyncTasks;

public interface OnTaskCompleted{
  void onTaskCompleted(String response, String flag);
}
