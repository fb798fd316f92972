/*
 * Checks that a login request aimed at a port with nothing listening reaches the task's listener
 * as a FAILED result carrying the app's network-failure message. The task is set up by hand before
 * ServiceNet2 sends it.
 */
package com.lorvario.first.Base;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lorvario.first.Biz.ServiceNet2;
import com.lorvario.first.AppHost;
import com.lorvario.first.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class WebServiceTaskTest {
    @Test
    public void loginWithNoServerReachesTheListenerAsANetworkFailure() throws Exception {
        // freePort's socket is already closed, so connects to this port are refused. The property
        // is set before the request so the login URL is built from it.
        System.setProperty("shopapp.api.uri", "http://127.0.0.1:" + Backend.freePort());
        Context context = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous listener hand its result back, because the
        // listener can capture only effectively final locals.
        final TaskResult[] got = new TaskResult[1];
        // Set up as BaseActivity.getNewSimplePostTask does.
        WebServiceTask task = WebServiceTask.getNewTask(1, "", new TaskAdapter() {
            @Override
            public void onPostExecute(GenericTask t, TaskResult result) {
                got[0] = result;
            }
        }, TaskParams.REQ_MODE_POST);
        // The 15 s request timeout stays below waitFor's 20 s limit.
        task.getRequestParam().setTimeout(15000);
        task.getRequestParam().setContext(context);
        task.setContext(context);

        ServiceNet2.reqLogin(task, "13800000000", "secret", "device");
        // waitFor idles the main looper between checks, so callbacks posted there can run and set
        // got[0].
        AppHost.waitFor("the login task", () -> got[0] != null);

        assertEquals(TaskResult.TASK_RESULT.FAILED, got[0].result);
        assertEquals("网络不给力，请一会儿再试！", got[0].getErrorMessage());
    }
}
