/*
 * Callbacks for a GenericTask's start, progress, completion and cancellation, each passed the
 * task.
 */
package com.lorvario.first.Base;

public interface ITaskListener {
	public void onPreExecute(GenericTask task);
	public void onPostExecute(GenericTask task, TaskResult result);
	public void onProgressUpdate(GenericTask task, Object param);
	public void onCancelled(GenericTask task);
}
