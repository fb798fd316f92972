/*
 * Runs one network call in the background through GenericTask, choosing its behaviour from the
 * TaskParams request mode. POST sends the stored token, saves any token the server returns, and
 * checks the JSON error code. STRING mode posts the query string as form fields. IMAGE mode
 * downloads to a temporary file and decodes a thumbnail, and DOWNLOAD_FILE mode returns the
 * downloaded file's path. Any other mode does a plain GET. The usual order is getNewTask, then
 * further setup through getRequestParam, then execute. Outcomes and user-facing error messages are
 * returned in a TaskResult.
 */
package com.lorvario.first.Base;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaStatistics;
import com.lorvario.first.Bean.ServerResponseBaseBean;
import com.lorvario.first.Biz.Configurations;
import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.Utils.HttpClientX;
import com.lorvario.first.Utils.SimpleImageUtil;
import com.lorvario.first.Utils.UploadUtil;
import com.lorvario.first.Utils.UtilCommon;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class WebServiceTask extends GenericTask {
	private TaskParams requestParam;

	private static final String TAG = "WebServiceTask";

	public WebServiceTask() {
		super();
		// Creating the params up front lets callers configure getRequestParam() before calling
		// execute().
		setRequestParam(new TaskParams());
	}

	public TaskParams getRequestParam() {
		return requestParam;
	}

	public void setRequestParam(TaskParams requestParam) {
		this.requestParam = requestParam;
	}

	/**
	 * Stores the URL as the request object, first recreating the params if they were set to null.
	 */
	public void setRequestParam(String uri) {
		if (requestParam == null) {
			requestParam = new TaskParams();
		}
		requestParam.setRequestObject(uri);
	}

	public void execute() {
		// The params become params[0] in _doInBackground.
		super.execute(requestParam);
	}

	public static WebServiceTask getNewTask(int taskId, String uri,
			ITaskListener listener) {
		return getNewTask(taskId, uri, listener, TaskParams.REQ_MODE_POST);
	}

	public static WebServiceTask getNewTask(int taskID, String uri,
			ITaskListener listener, int requestMode) {
		WebServiceTask task = new WebServiceTask();
		task.setTaskId(taskID);
		task.setRequestParam(uri);
		// The field is used directly; setRequestParam(uri) has just made sure it is not null.
		task.requestParam.setRequestMode(requestMode);
		task.setListener(listener);
		return task;
	}

	@Override
	protected TaskResult _doInBackground(TaskParams... params) {
		TaskParams param = params[0];
		TaskResult result = new TaskResult();
		// Listeners can read the original params, including the user tag, from the result.
		result.request = param;

		String response = "";
		String req = param.getRequestObject();
		HttpClientX clientX = null;
		try {
			MyLog.d(TAG, req);
			setRequestString(req);
			if (param.getRequestMode() == TaskParams.REQ_MODE_POST) {

				if (param.getRequestparams() != null) {
					for (Map.Entry<String, String> pair : param.getRequestparams()
							.entrySet()) {
						MyLog.d(TAG, pair.getKey() + ":" + pair.getValue());
					}
				}
				Map<String, String> headerFields = null;
				Configurations cfg = new Configurations(param.getContext());
				// The header is added only when there is a context and a non-empty stored token;
				// otherwise headerFields stays null.
				if (param.getContext() != null
						&& cfg.getUserToken() != null
						&& cfg.getUserToken().length() > 0) {
					headerFields = new HashMap<String, String>();
					headerFields.put(Constants.AUTH_KEY, cfg.getUserToken());
				}
				
				clientX = new HttpClientX();
				response = clientX.request(req, headerFields,
						param.getRequestparams(),
						param.getRequestMethod(), 
						param.getTimeout());
				// A token returned in the response header replaces the stored one, so later
				// requests send the new token.
				String resHeaderToken = clientX.getHeaderString(Constants.AUTH_KEY);
				if (resHeaderToken != null && cfg != null) {
					cfg.setUserToken(resHeaderToken);
				}
				
				int errCode = 0;
				// An empty body is logged and turned into ServiceNotAvaliableException, which the
				// outer catch maps to the server-busy message.
				if (TextUtils.isEmpty(response)) {					
					logApiErrorEvent(clientX.getResponseCode(), req, param.getRequestMethod(), "");
					throw new ServiceNotAvaliableException(
							"Service not avaliable .");
				}
				try {
					JSONObject jo = new JSONObject(response);
					ServerResponseBaseBean surb = new ServerResponseBaseBean();
					surb.parseJsonItem(jo);
					errCode = surb.errorCode;
					
					// An expired token ends the call early with TOKEN_EXPIRED and no response
					// body, so SUCCESS is never set.
					if (errCode == ServiceNet2.ERROR_CODE_TOKEN_EXPIRED) {
						if (clientX != null)
							clientX.closeConnection();
						result.result = TaskResult.TASK_RESULT.TOKEN_EXPIRED;
						return result;
					}
					
				} catch (Exception ex) {
					// Non-JSON bodies and any parse failure are also reported as service
					// unavailable.
					logApiErrorEvent(clientX.getResponseCode(), req, param.getRequestMethod(), response);
					throw new ServiceNotAvaliableException(
							"Service not avaliable .");
				}
				
				if (clientX != null)
					clientX.closeConnection();

				if (response == null)
					response = "";
				
				// The raw JSON string is stored; parsing it into beans is left to the caller.
				result.setResponse(response);
			}else if (param.getRequestMode() == TaskParams.REQ_MODE_STRING) {
				String postUrl = req;
				Map<String, String> params1 = null;
				if (req.indexOf("?") > -1) {
					String[] arrTmp = req.split("\\?", 2);
					postUrl = arrTmp[0];
					params1 = toMap(arrTmp[1]);
				}
				response = UploadUtil.post(postUrl, params1, null);
				result.setResponse(response);
				MyLog.d(TAG, response);
			} else if (param.getRequestMode() == TaskParams.REQ_MODE_IMAGE) {
				try {
					// Only the unique temporary path is kept; the empty file is deleted before the
					// download writes to that path.
					File ff = File.createTempFile("tmp_image", ".jpg");
					String ffn = ff.getAbsolutePath();
					ff.delete();
					if (UtilCommon.downloadFile(req, ffn)) {
						Bitmap bmp = SimpleImageUtil.tryGetThumbnail(ffn);
						// The temporary file is removed once decoded. A failed download or an
						// exception leaves no bitmap, yet the result is still SUCCESS.
						new File(ffn).delete();// delete the temporary file
						result.setResponseBitmap(bmp);
					}
				} catch (Exception ex) {
					result.setResponseBitmap(null);
				}
			} else if (param.getRequestMode() == TaskParams.REQ_MODE_DOWNLOAD_FILE) {
				try {
					File ff = File.createTempFile("tmp_dl_", "");
					String ffn = ff.getAbsolutePath();
					ff.delete();
					if (UtilCommon.downloadFile(req, ffn)) {						
						// The caller receives the path and is responsible for the file. A failed
						// download leaves the response unset but still SUCCESS.
						result.setResponse(ffn);
					}
				} catch (Exception ex) {					
				}
			} else {// Default: plain GET request
				HttpGet httpGet = new HttpGet(req);
				HttpClient httpClient = new DefaultHttpClient();
				// Connect and read timeouts are fixed at 10 seconds here; TaskParams.getTimeout is
				// not used in this mode.
				httpClient.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
				httpClient.getParams().setParameter(
						CoreConnectionPNames.SO_TIMEOUT, 10000);
				HttpResponse httpRes = httpClient.execute(httpGet);
				// A status other than 200 leaves the response unset, but the result is still
				// SUCCESS.
				if (httpRes.getStatusLine().getStatusCode() == 200) {
					response = EntityUtils.toString(httpRes.getEntity());
					result.setResponse(response);
				}
				httpClient.getConnectionManager().shutdown();
				MyLog.d(TAG, response);
			}

			// Reached by every branch that neither threw an exception nor returned early.
			result.result = TaskResult.TASK_RESULT.SUCCESS;
		} catch (Exception e) {
			// Exceptions are matched by simple class name: unknown host, refused connection and
			// timeouts share one message, the service exception gets the busy message, and
			// anything else shows its class name and message.
			if (e.getClass().getSimpleName().equals("UnknownHostException")
					|| e.getClass().getSimpleName().equals("ConnectException")) {
				result.setErrorMessage("网络不给力，请一会儿再试！");
			} else if (e.getClass().getSimpleName()
					.equals("SocketTimeoutException")
					|| e.getClass().getSimpleName()
							.equals("ConnectTimeoutException")) {
				result.setErrorMessage("网络不给力，请一会儿再试！");
			} else if (e.getClass().getSimpleName()
					.equals("ServiceNotAvaliableException")) {
				result.setErrorMessage("服务器繁忙，请稍后再试！");
			} else {
				result.setErrorMessage(e.getClass().getSimpleName() + "\r\n"
						+ e.getMessage());
			}
			e.printStackTrace();
			// Releases the POST connection when the call failed partway.
			if (clientX != null)
				clientX.closeConnection();
		}
		return result;
	}

	/**
	 * Parses a query string without URL-decoding. For example, "a=1&b=&c" gives {a=1, b="", c=""},
	 * a repeated key keeps its last value, and a string with no '=' at all, such as "abc", returns
	 * null.
	 */
	public static Map<String, String> toMap(String str) {
		Map<String, String> result = null;
		if (str != null && str.indexOf("=") > -1) {
			result = new HashMap<String, String>();
			String[] arrTemp = str.split("&");
			for (String s : arrTemp) {
				String[] qs = s.split("=", 2);
				// a pair without a value ("key=" or "key") maps to an empty string
				result.put(qs[0], qs.length > 1 ? qs[1] : "");
			}
		}
		return result;
	}
	
	private void logBaiduEvent(String eventId, String content) {
		// Logging is skipped when the task has no context.
		if (getContext() != null){
			FrontiaStatistics ff = FrontiaStatistics.newInstance(getContext());
			FrontiaStatistics.Event evt = new FrontiaStatistics.Event(eventId, content);
			ff.logEvent(evt);
		}
	}
	
	private void logApiErrorEvent(int responseCode, String request, String method, String response){
		// The event text holds the status code, method and URL, for example "500 on POST =>
		// <url>;".
		logBaiduEvent("E001", responseCode + " on " + method + " => " + request + ";");
	}
}
