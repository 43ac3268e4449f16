/*
 * Robolectric tests of basic SDK parts. They cover BaseTask delivering a single result on the main
 * thread, SingleTask queueing runs of the same task and giving up after a wait time, reading and
 * checking the SDK config, storing the role id, and the SHA-256 request signature. The two nested
 * tasks let the task tests control when, and from which thread, a callback fires.
 */
package com.branelin.sdk;

import android.content.Context;
import android.os.Looper;

import com.base.log.JMData;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.config.GameConfigManager;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static com.branelin.sdk.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FoundationTest {

    /** Answers twice from a background thread. */
    public static class TwiceTask extends BaseTask<BaseTaskStartInfo, String> {
        @Override
        public String getTaskName() {
            return "TwiceTask";
        }

        @Override
        protected void onStart(BaseTaskStartInfo info, final CallbackHelper callback) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Answers from a worker thread and then answers again; only the first answer
                    // may reach the listener, and it must arrive on the main thread.
                    callback.succeed("first");
                    callback.fail(BranelinSDKError.newBuilder(1).build());
                }
            }).start();
        }
    }

    /** Ends only when the test says so. */
    public static class HeldTask extends SingleTask<BaseTaskStartInfo, String> {
        /**
         * Static so the test can reach the callback of every run that started; the queueing test
         * clears it first.
         */
        static List<BaseTask<BaseTaskStartInfo, String>.CallbackHelper> started = new ArrayList<>();

        @Override
        public String getTaskName() {
            // Returns null, yet the queueing test still sees two runs of this class wait on each
            // other.
            return null;
        }

        @Override
        protected void onStart(BaseTaskStartInfo info, CallbackHelper callback) {
            started.add(callback);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void baseTaskDeliversOneResultOnMainThread() throws Exception {
        final List<TaskResult<String>> results = new ArrayList<>();
        final List<Boolean> onMain = new ArrayList<>();
        BaseTask.runTask(TwiceTask.class, new BaseTaskStartInfo(context), new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> result) {
                results.add(result);
                onMain.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        waitUntil(() -> !results.isEmpty());
        // Gives a late second answer time to arrive; the size check below must still be one.
        Thread.sleep(100);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals(1, results.size());
        assertEquals("first", results.get(0).getData());
        assertTrue(onMain.get(0));
    }

    @Test
    public void singleTaskQueuesSameTagAndTimesOut() throws Exception {
        HeldTask.started.clear();
        final List<TaskResult<String>> results = new ArrayList<>();
        BaseTask.FinishListner<String> listener = new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> result) {
                results.add(result);
            }
        };
        BaseTask.runTask(HeldTask.class, new BaseTaskStartInfo(context), listener);
        BaseTask.runTask(HeldTask.class, new BaseTaskStartInfo(context), listener);
        // The second run may not start while the first one holds the tag, so after the wait only
        // one start is recorded.
        waitUntil(() -> HeldTask.started.size() == 1);
        Thread.sleep(100);
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("second start waits for the tag", 1, HeldTask.started.size());

        // Finishing the first run frees the tag, which lets the queued second run start.
        HeldTask.started.get(0).succeed("one");
        waitUntil(() -> HeldTask.started.size() == 2);

        // The second run holds the tag; a start with a wait time gives up.
        SingleTask.runTask(HeldTask.class, new BaseTaskStartInfo(context), 50, listener);
        waitUntil(() -> results.size() == 2);
        // The 50 ms wait runs out while the second run holds the tag, so the listener gets error
        // code 3 with the message SingleTaskTimeOut.
        assertEquals(3, results.get(1).getError().getClientCode());
        assertEquals("SingleTaskTimeOut", results.get(1).getError().getClientMessage());

        HeldTask.started.get(1).succeed("two");
        waitUntil(() -> results.size() == 3);
        assertEquals("two", results.get(2).getData());
        // The timed-out start never reached onStart, so only two runs ever started.
        assertEquals(2, HeldTask.started.size());
    }

    @Test
    public void configReadsSdkinfoAndChecksRequiredKeys() throws Exception {
        assertEquals("10001", SDKConfigManager.getString(SDKConfigManager.ConfigName.KEY_GAMEID, context));
        assertEquals("http://127.0.0.1:18631/", SDKConfigManager.getString(SDKConfigManager.ConfigName.KEY_SERVER_URL, context));
        assertTrue(SDKConfigManager.hasRequiredKeys(context));

        try {
            // A whitespace-only value counts as missing for a required key.
            TestHelper.setSdkSetting("publisher", " ");
            assertFalse(SDKConfigManager.hasRequiredKeys(context));
        } finally {
            TestHelper.restoreSdkSettings();
        }
    }

    @Test
    public void setRoleIdStoresIdAndGlobalParam() {
        GameConfigManager.getInstance().setRoleId(context, "role-7");
        assertEquals("role-7", GameConfigManager.getInstance().loadRoleId(context));
        // setRoleId also sets the role id as the cp_account_id global log parameter.
        assertEquals("role-7", JMData.getGlobalParams().get("cp_account_id"));
    }

    @Test
    public void signChecksForSignedObjectAndFailsForChangedOne() throws Exception {
        JSONObject obj = new JSONObject().put("character_id", "c1").put("item", new JSONObject().put("id", "gem"));
        // Signs obj in place by adding a sign field to it.
        WebUtil.encryptSHA256(obj);
        String sign = obj.getString("sign");
        // The same content in a different key order, and carrying its own sign field, must give
        // the same signature.
        JSONObject reordered = new JSONObject().put("sign", sign).put("item", new JSONObject().put("id", "gem")).put("character_id", "c1");
        assertEquals(sign, WebUtil.encryptSHA256ReturnSign(reordered, "secret", "YOUR_SIGN_SECRET"));
        obj.getJSONObject("item").put("id", "gold");
        // Changing a nested value must change the signature.
        assertNotEquals(sign, WebUtil.encryptSHA256ReturnSign(obj, "secret", "YOUR_SIGN_SECRET"));
    }
}
