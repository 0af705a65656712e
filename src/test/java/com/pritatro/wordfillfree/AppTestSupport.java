package com.pritatro.wordfillfree;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.util.SparseIntArray;

import com.pritatro.gameservice.standin.StandInServer;
import com.pritatro.wordfillfree.helpers.SoundController;
import com.pritatro.wordfillfree.helpers.WordDictionaryManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Shared set-up for the Robolectric tests and the launcher: a fresh stand-in server that the
 * JVM's HTTP proxy settings point at, a device account, media info for MediaPlayer, and the
 * process-wide state of the app reset as a new process would have it.
 */
public abstract class AppTestSupport {

    public static final String ACCOUNT = "player@gmail.com";

    protected Application app;
    protected StandInServer server;

    @Before
    public void setUpApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StandInServer(WordDictionaryManager::GetWords);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.start()));
        // An hour of music: Robolectric doubles a looping player's queued events at each loop.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));

        Global.User = null;
        Global.Game = null;
        Global.gameServiceConnection = null;
        setStatic(SoundController.class, "soundPool", null);
        setStatic(SoundController.class, "musicPlayer", null);
        setStatic(SoundController.class, "soundIds", new SparseIntArray());
    }

    @After
    public void tearDownApp() {
        server.stop();
        ShadowMediaPlayer.resetStaticState();
    }

    protected ActivityController<MainActivity> startMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller;
    }

    /** Runs the main looper, with its clock, for about two seconds of app time. */
    protected static void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Runs the main looper until the condition holds, so background tasks can post back. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean())
            throw new AssertionError("condition not reached");
    }

    /**
     * Draws the window as a device's frame would, with the frame time that view animations run
     * on; Robolectric draws nothing itself, and the word list lays out its words in onDraw.
     */
    protected static Bitmap draw(Activity activity) {
        View root = activity.getWindow().getDecorView();
        try {
            Field attach = View.class.getDeclaredField("mAttachInfo");
            attach.setAccessible(true);
            Object attachInfo = attach.get(root);
            Field time = attachInfo.getClass().getDeclaredField("mDrawingTime");
            time.setAccessible(true);
            time.setLong(attachInfo, SystemClock.uptimeMillis());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** A touch at screen point (x, y), which the app's touch listeners read as raw coordinates. */
    protected static void touch(View target, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        target.dispatchTouchEvent(event);
        event.recycle();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object target, String name) {
        try {
            Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            return (T) f.get(target instanceof Class ? null : target);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
