/*
 * Robolectric tests of SDK core startup and the calls around it. They cover SDK init and the tasks
 * that wait for it, role info storage and reporting, exiting, opening the chat-group link and the
 * rating screen, the activity lifecycle hooks, and the retrying Retrofit helper. setUp builds an
 * activity and runs appInit, and each test then calls the core directly and polls the main looper
 * until callbacks answer. Some tests set private static or instance state by reflection, the
 * init-done flag and the role load counter, to start from a known value.
 */
package com.branelin.core;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import com.base.util.io.PreferencesUtil;
import com.base.network.HeaderManager;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.apkupdate.ApkUpdateUIHelper;
import com.branelin.sdk.commond.task.SdkinitDependentSingleTask;
import com.branelin.sdk.config.GameConfigManager;
import com.branelin.sdk.network.UrlManager;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.routers.ReportRoleInfoRequest;
import com.branelin.sdk.rating.RatingActivity;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.TaskResult;
import com.branelin.sdkserver.SdkServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Response;

import com.branelin.sdk.TestHelper.Answer;

import static com.branelin.sdk.TestHelper.restoreSdkSettings;
import static com.branelin.sdk.TestHelper.setSdkSetting;
import static com.branelin.sdk.TestHelper.startServer;
import static com.branelin.sdk.TestHelper.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /** Waits for SDK init, then succeeds. */
    public static class AfterInitTask extends SdkinitDependentSingleTask<BaseTaskStartInfo, String> {
        @Override
        public String getTaskName() {
            return "AfterInitTask";
        }

        @Override
        protected void onSdkinitFinish(BaseTaskStartInfo info, BaseTask<BaseTaskStartInfo, String>.CallbackHelper callback) {
            // Reached once init has finished successfully; it completes the task with the value
            // ran.
            callback.succeed("ran");
        }

        @Override
        protected boolean onSdkinitError(BaseTaskStartInfo info, BranelinSDKError error) {
            // The init-failure test expects the init error to become this task's result when this
            // returns false.
            return false;
        }
    }

    private Activity activity;
    private final BranelinSDKCore core = BranelinSDKCore.getInstance();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        core.appInit(activity);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Runs SDKInit with content version 1.2.0 and returns the first answer: a
     * BranelinSDKInitResult on success or a BranelinSDKError on failure. The cast is left to the
     * caller.
     */
    private Object sdkInit() throws Exception {
        final Answer<BranelinSDKInitResult> answer = new Answer<>();
        core.SDKInit(activity, new BranelinSDKConfiguration().setGameContentVersion("1.2.0"), answer);
        waitUntil(() -> !answer.got.isEmpty());
        return answer.got.get(0);
    }

    @Test
    public void sdkInitSucceedsAndLetsWaitingTasksGoOn() throws Exception {
        Field done = SdkinitDependentSingleTask.class.getDeclaredField("sdkinitDone");
        done.setAccessible(true);
        // Clears the static init-done flag so the task below has to wait for the init that this
        // test runs.
        done.set(null, false);
        final List<TaskResult<String>> waited = new ArrayList<>();
        BaseTask.runTask(AfterInitTask.class, new BaseTaskStartInfo(activity), new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> result) {
                waited.add(result);
            }
        });
        ShadowLooper.idleMainLooper();
        // The looper has been idled with no init yet, so the waiting task must not have answered.
        assertTrue("waits for init", waited.isEmpty());

        assertTrue(sdkInit() instanceof BranelinSDKInitResult);
        assertEquals("1.2.0", GameConfigManager.getInstance().getContentVersion());
        // 10001 is the game id read from the SDK config, which init puts into the game_id request
        // header.
        assertEquals("10001", HeaderManager.getInstance().getHeadersMap().get("game_id"));
        waitUntil(() -> !waited.isEmpty());
        assertEquals("ran", waited.get(0).getData());
    }

    @Test
    public void sdkInitFailsWithRequiredKeyBlankAndFailsWaitingTasks() throws Exception {
        try {
            // A blank required key makes init fail with client code 10010; the finally restores
            // the setting even if the assertion fails.
            setSdkSetting("game_id", "");
            Object answer = sdkInit();
            assertEquals(10010, ((BranelinSDKError) answer).getClientCode());
        } finally {
            restoreSdkSettings();
        }
        // Started after the failed init, the waiting task is ended with the same error code
        // instead of waiting.
        final List<TaskResult<String>> waited = new ArrayList<>();
        BaseTask.runTask(AfterInitTask.class, new BaseTaskStartInfo(activity), new BaseTask.FinishListner<String>() {
            @Override
            public void onFinish(TaskResult<String> result) {
                waited.add(result);
            }
        });
        waitUntil(() -> !waited.isEmpty());
        assertEquals(10010, waited.get(0).getError().getClientCode());
    }

    @Test
    public void roleIsStoredReportedAndRetriedAfterAFailure() throws Exception {
        // With the server stopped, the first role report fails, so the retry after the restart
        // below can be observed.
        SdkServer.stop();
        Field loadTimes = BranelinSDKCore.class.getDeclaredField("loadTimes");
        loadTimes.setAccessible(true);
        // Resets the counter to zero so the poll below waits for exactly one onRoleLoaded.
        loadTimes.set(core, 0);
        core.setGameUserID(activity, "user-1");
        core.onRoleLoaded(new BranelinSDKRoleInfo(activity, "Hero", "c-9", 12, "East", "s-1"));
        waitUntil(() -> (int) loadTimes.get(core) == 1);

        // The role is saved to preferences even though the report failed; the newest entry is the
        // last element of the stored array.
        JSONArray stored = new JSONArray(PreferencesUtil.getString(activity, "player_info_key"));
        assertEquals("c-9", stored.getJSONObject(stored.length() - 1).getString("characterID"));

        final SdkServer server = startServer();
        server.reportedRoles.clear();
        // Moves the main looper clock forward three seconds so a delayed retry of the report
        // becomes due.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitUntil(() -> server.reportedRoles.size() == 1);
        JSONObject reported = server.reportedRoles.get(0);
        assertEquals("10001", reported.getString("game_id"));
        assertEquals(12, reported.getJSONObject("role").getInt("characterLevel"));
    }

    @Test
    public void exitGameAnswersSuccess() throws Exception {
        final Answer<String> answer = new Answer<>();
        core.exitGame(activity, answer);
        waitUntil(() -> !answer.got.isEmpty());
        assertEquals("success", answer.got.get(0));
    }

    @Test
    public void openJoinChatGroupAndRatingView() {
        // A whitespace-only URL makes openJoinChatGroup answer false.
        BranelinSDKCore.addChatGroupUrl = " ";
        assertFalse(core.openJoinChatGroup(activity));
        BranelinSDKCore.addChatGroupUrl = "https://chat.example.com/join/42";
        assertTrue(core.openJoinChatGroup(activity));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://chat.example.com/join/42", opened.getDataString());

        assertTrue(core.openRatingView(activity));
        Intent rating = shadowOf(activity).getNextStartedActivity();
        assertEquals(RatingActivity.class.getName(), rating.getComponent().getClassName());
        // Builds the rating screen from the captured intent and clicks rate; it must start the
        // store view for the host package and then finish.
        RatingActivity ratingActivity = Robolectric.buildActivity(RatingActivity.class, rating).setup().get();
        ratingActivity.findViewById(com.branelin.sdk.R.id.branelin_rating_rate).performClick();
        Intent store = shadowOf(ratingActivity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
        assertTrue(ratingActivity.isFinishing());
    }

    @Test
    public void lifecycleHooksRunAndResumeRecoversHiddenUpdateDialog() throws Exception {
        // Shows an update dialog, then removes its root view from the window manager by hand so
        // that it is no longer shown.
        ApkUpdateUIHelper helper = ApkUpdateUIHelper.show(activity, false, "about:blank", null, null);
        Field rootField = ApkUpdateUIHelper.class.getDeclaredField("rootView");
        rootField.setAccessible(true);
        View root = (View) rootField.get(helper);
        activity.getWindowManager().removeView(root);
        assertFalse(root.isShown());

        // Calls each lifecycle hook once, in order. After the looper runs, the dialog's root must
        // be shown again, which the test credits to the resume hook.
        core.onActivityCreate(activity, null);
        core.onActivityStart(activity);
        core.onActivityResume(activity);
        core.onActivityPause(activity);
        core.onConfigurationChanged(activity, new Configuration());
        core.onActivityResult(activity, 7, Activity.RESULT_OK, new Intent());
        core.onActivityBackPressed(activity);
        core.onActivityStop(activity);
        core.onActivityDestroy(activity);
        ShadowLooper.idleMainLooper();
        assertTrue(root.isShown());
    }

    @Test
    public void retryHelperRetriesTransportFailureTheGivenNumberOfTimes() throws Exception {
        // With the server stopped, every attempt fails at the transport level.
        SdkServer.stop();
        final List<Integer> retries = new ArrayList<>();
        final List<Throwable> failures = new ArrayList<>();
        Call<SDKServerRespone> call = UrlManager.getInstance().getRequest(ReportRoleInfoRequest.class)
                .reportRoleInfo(HeaderManager.getInstance().getHeadersMap(), "{}");
        // With a limit of 2 and a 10 ms delay, there are two onRetryFailure calls, the second with
        // count 2, and then a single onFailure.
        SDKRetrofitHelper.getInstance().enqueue(call, new SDKRetrofitHelper.RetryCallback<SDKServerRespone>() {
            @Override
            public void onRetryFailure(Call<SDKServerRespone> c, Throwable t, int retryCount) {
                retries.add(retryCount);
            }

            @Override
            public long getRetryDelay(int retryCount) {
                return 10;
            }

            @Override
            public void onResponse(Call<SDKServerRespone> c, Response<SDKServerRespone> response) {
            }

            @Override
            public void onFailure(Call<SDKServerRespone> c, Throwable t) {
                failures.add(t);
            }
        }, 2);
        waitUntil(() -> failures.size() == 1);
        assertEquals(2, retries.size());
        assertEquals(2, (int) retries.get(1));
        // isSuccess reports a null response as a failure.
        assertFalse(SDKRetrofitHelper.isSuccess(null));
    }
}
