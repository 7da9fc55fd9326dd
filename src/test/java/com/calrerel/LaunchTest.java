/*
 * Robolectric tests of the app's start sequence, run against the local server replacement. The
 * first test resolves the launcher intent and builds each screen with setup(). It then moves the
 * main looper's clock by set amounts to pin down when each screen finishes and which activity it
 * opens next, and finally waits for the book city lists to fill. The second test answers the
 * welcome screen's permission request with three mixes of denials. In each round it checks that
 * the stored login is still loaded and that the splash still follows. Both tests touch static
 * state in MyApplication and SharedPre, so each one first sets the flags it relies on.
 */
package com.calrerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.calrerel.ad.SplashActivity;
import com.calrerel.common.MyApplication;
import com.calrerel.common.SharedPre;
import com.calrerel.main.Screens;
import com.calrerel.ui.activity.MainActivity;
import com.calrerel.ui.activity.WelcomeActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.Arrays;

/**
 * J1, the start, and the README's start command: starts the server replacement on loopback,
 * launches the manifest's launcher activity and lets it go Welcome -> Splash (no ad) -> Main,
 * printing the texts each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // Runs once for the class, before any activity is built, so the host and port properties
        // are in place for the app.
        int port = TestServer.start();
        System.out.println("server replacement on 127.0.0.1:" + port);
    }

    @Test
    public void startGoesFromWelcomeThroughSplashToMain() throws Exception {
        // Called before the welcome screen is built, so the permission state is settled before its
        // onCreate runs.
        Screens.grantPermissions();
        // A fresh process: no MainActivity yet.
        MyApplication.isHaveMain = false;
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails with a readable message if there is no launcher, instead of a NullPointerException
        // on the next line.
        assertNotNull("the manifest names no launcher activity", launch);
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());

        Activity welcome = start(launch).get();
        show(welcome);
        // Nothing has started 1.9 s after setup, but by 2 s the welcome screen has finished and
        // started the splash, so its delay lies between 1.9 and 2 s.
        idle(1900);
        assertNull(shadowOf(welcome).getNextStartedActivity());
        idle(100);
        assertTrue(welcome.isFinishing());
        // getNextStartedActivity consumes the recorded intent, so each intent can be read only
        // once.
        Intent toSplash = shadowOf(welcome).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), toSplash.getComponent().getClassName());

        Activity splash = start(toSplash).get();
        show(splash);
        // No ad comes, so the splash stays its 5 s minimum and then opens the main screen.
        idle(4000);
        // The splash is still open at 4 s and has finished by 5 s, so the switch falls in the last
        // of the five seconds.
        assertFalse(splash.isFinishing());
        idle(1000);
        assertTrue(splash.isFinishing());
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());

        // Kept as a controller so the main screen can be driven through pause, stop and destroy at
        // the end.
        ActivityController<? extends Activity> main = start(toMain);
        // An empty shelf opens the book city tab, which fills from the server.
        final RecyclerView hot = main.get().findViewById(R.id.city_hot_recommend_recyclerView);
        final RecyclerView like = main.get().findViewById(R.id.city_like_recyclerView);
        // Waits until both lists have at least one child, which needs the server replies to arrive
        // and be laid out.
        Screens.waitFor(() -> hot.getChildCount() > 0 && like.getChildCount() > 0);
        show(main.get());
        // Checks that the screen's texts include the heading of the hot list.
        assertTrue(Screens.texts(main.get()).contains("热门推荐"));
        // Ends the main activity's lifecycle so nothing stays resumed after this test.
        main.pause().stop().destroy();
    }

    private static ActivityController<? extends Activity> start(Intent intent) throws Exception {
        // The next screen is whatever class the previous one actually started; asSubclass throws
        // at once if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start and resume and makes it visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    private static void idle(long millis) {
        // Moves the main looper's clock forward by millis and runs every task that falls due,
        // which is how delayed posts fire in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void show(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        for (String text : Screens.texts(activity)) {
            System.out.println("   " + text);
        }
    }

    @Test
    public void startGoesOnWhenPermissionsAreDenied() {
        // A stored login flag that must reach MyApplication.isLogin whatever the permission
        // answers are.
        SharedPre.getInstance().putBoolean("isLogin", true);
        // Denied once (the system may ask again), denied for good, and so but for the phone state.
        for (int round = 0; round < 3; round++) {
            // Reset each round, so the assertion below shows that this round loaded the stored
            // login.
            MyApplication.isLogin = false;
            Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
            // Runs the tasks already due, so the permission request made on start is recorded.
            idle(0);
            ShadowActivity.PermissionsRequest request = shadowOf(welcome).getLastRequestedPermission();
            // Drains any intent started before the answer, so the checks at the end see only what
            // follows the result.
            shadowOf(welcome).getNextStartedActivity();
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_DENIED);
            if (round == 2) {
                // Round 2 grants only READ_PHONE_STATE, found by its index in the requested list;
                // if it was not requested, indexOf gives -1 and this line throws.
                results[Arrays.asList(request.requestedPermissions).indexOf(Manifest.permission.READ_PHONE_STATE)] = PackageManager.PERMISSION_GRANTED;
            }
            for (String permission : request.requestedPermissions) {
                // A rationale of true in round 0 plays a denial the system may ask about again;
                // false in later rounds plays a denial for good.
                shadowOf(welcome.getPackageManager()).setShouldShowRequestPermissionRationale(permission, round == 0);
            }
            // Delivers the answers straight to the activity, as the system would after the
            // permission dialog.
            welcome.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            // Two seconds covers the welcome delay measured in the first test.
            idle(2000);
            assertTrue("stored login not loaded", MyApplication.isLogin);
            // Each round must start the splash exactly once; the null check that follows rules out
            // a second start.
            assertEquals(SplashActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
            assertNull(shadowOf(welcome).getNextStartedActivity());
        }
    }
}
