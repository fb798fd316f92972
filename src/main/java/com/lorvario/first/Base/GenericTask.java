package com.lorvario.first.Base;

import android.content.Context;
import android.os.AsyncTask;

/**
 * A background task: _doInBackground does the work off the main thread, and the listener hears
 * of its start, progress, result and cancellation on the main thread.
 */
public abstract class GenericTask extends AsyncTask<TaskParams, Object, TaskResult> {
	private ITaskListener listener;
	private int taskId;
	private Object tag;
	private Context context;
	private String requestString;

	protected abstract TaskResult _doInBackground(TaskParams... params);

	@Override
	protected TaskResult doInBackground(TaskParams... params) {
		return _doInBackground(params);
	}

	@Override
	protected void onPreExecute() {
		if (listener != null) {
			listener.onPreExecute(this);
		}
	}

	@Override
	protected void onPostExecute(TaskResult result) {
		if (listener != null) {
			listener.onPostExecute(this, result);
		}
	}

	@Override
	protected void onProgressUpdate(Object... values) {
		if (listener != null && values.length > 0) {
			listener.onProgressUpdate(this, values[0]);
		}
	}

	@Override
	protected void onCancelled() {
		if (listener != null) {
			listener.onCancelled(this);
		}
	}

	public void setListener(ITaskListener listener) {
		this.listener = listener;
	}

	public int getTaskId() {
		return taskId;
	}

	public void setTaskId(int taskId) {
		this.taskId = taskId;
	}

	public Object getTag() {
		return tag;
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	/**
	 * The request being sent, kept for logging.
	 */
	public void setRequestString(String requestString) {
		this.requestString = requestString;
	}
}
