package com.lorvario.first.Base;

/**
 * A listener that ignores every event; subclasses override the ones they need.
 */
public class TaskAdapter implements ITaskListener {
	@Override
	public void onPreExecute(GenericTask task) {
	}

	@Override
	public void onPostExecute(GenericTask task, TaskResult result) {
	}

	@Override
	public void onProgressUpdate(GenericTask task, Object param) {
	}

	@Override
	public void onCancelled(GenericTask task) {
	}
}
