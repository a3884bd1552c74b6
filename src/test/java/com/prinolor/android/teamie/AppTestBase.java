package com.prinolor.android.teamie;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.blankj.utilcode.util.SPUtils;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jaldedex.libmodule.http.callback.HttpRequestCallBackKT;
import com.jaldedex.libmodule.http.exception.APiExceptionKT;
import com.prinolor.android.teamie.data.db.DBManager;
import com.prinolor.android.teamie.data.entity.AppUser;
import com.prinolor.android.teamie.data.networking.NetworkManager;
import com.prinolor.android.teamie.utils.AppManager;
import com.prinolor.android.teamie.utils.CalendarUtils;
import com.prinolor.android.teamie.utils.DataSyncManager;
import com.prinolor.android.teamie.utils.QiNiuManager;
import com.qiniu.android.common.FixedZone;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import me.jessyan.retrofiturlmanager.RetrofitUrlManager;
import standin.StandInServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the in-process server stand-in, started once on a free
 * port, and clears the app's process-wide state before each test as a new process would have it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StandInServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        if (server == null) {
            server = new StandInServer(0);
            server.start();
        }
        NetworkManager.INSTANCE.hashCode();
        RetrofitUrlManager.getInstance().putDomain("TEAMIE_BASE", server.url());
        QiNiuManager.INSTANCE.setZone(new FixedZone(new String[]{server.url().replaceAll("^http://|/$", "")}));

        clearStatic(EventBus.class, "defaultInstance");
        ((Map<?, ?>) staticField(SPUtils.class, "SP_UTILS_MAP").get(null)).clear();
        DBManager.INSTANCE.prepare(app());
        DataSyncManager.INSTANCE.handleLogout();
        DataSyncManager.INSTANCE.getUsers().clear();
        AppManager.INSTANCE.setGroupInviteDialog(null);
        DataSyncManager.INSTANCE.setAppIsBackground(false);
        CalendarUtils.INSTANCE.getCalendarMonthMap().clear();
        CalendarUtils.INSTANCE.prepare(app());
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts an activity as the system would, with its intent. */
    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the manifest's launcher activity as the system does. */
    protected static ActivityController<? extends Activity> launch() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launch).setup();
    }

    /** Runs the main looper until the condition holds, letting server answers arrive. */
    protected static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /** Moves the clock on, running the timers that fall due. */
    protected static void passTime(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Takes the device off the network or puts it back on, as the app's connectivity check sees it. */
    protected static void setOnline(boolean online) {
        ConnectivityManager manager = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Field staticField(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        staticField(type, name).set(null, null);
    }

    /** Makes one request through NetworkManager and waits for its answer: the data, or the APiExceptionKT of a failure. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected static <T> T call(Consumer<HttpRequestCallBackKT> request) {
        Object[] answer = {null, false};
        request.accept(new HttpRequestCallBackKT() {
            public void onSuccess(Object result) {
                answer[0] = result;
                answer[1] = true;
            }

            public void onFail(APiExceptionKT e) {
                answer[0] = e;
                answer[1] = true;
            }
        });
        await(() -> (boolean) answer[1]);
        return (T) answer[0];
    }

    /** Registers a fresh account, whose password is the account itself, and logs it in as AccountActivity does. */
    protected static AppUser loginNewUser() {
        String account = "u" + (System.nanoTime() % 900000000 + 100000000);
        Map<?, ?> result = call(cb -> NetworkManager.INSTANCE.registerViaAccount(account, account, cb));
        DataSyncManager.INSTANCE.handleUserLogin(result);
        awaitSync();
        return AppManager.INSTANCE.getUser();
    }

    /** Runs the main looper until the running sync, if any, has finished. */
    protected static void awaitSync() {
        await(() -> !Boolean.TRUE.equals(DataSyncManager.INSTANCE.getSynchronizing()));
    }

    /**
     * Calls the stand-in as another client would (another member, or the user on another device):
     * a JSON body is POSTed, a null one makes a GET with the query in path. Returns the data of a success.
     */
    protected static JsonElement api(String token, String path, String json) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.url() + "teamie/api/" + path))
                .header("token", token == null ? "" : token).header("Content-Type", "application/json");
        String body = HttpClient.newHttpClient().send(json == null ? request.GET().build()
                : request.POST(HttpRequest.BodyPublishers.ofString(json)).build(), HttpResponse.BodyHandlers.ofString()).body();
        JsonObject answer = JsonParser.parseString(body).getAsJsonObject();
        if (answer.get("status").getAsInt() != 0) {
            throw new AssertionError(body);
        }
        return answer.get("data");
    }

    /** Whether the view shows one of picture()'s black pictures rather than a grey placeholder (native graphics). */
    protected static boolean showsPicture(ImageView view) {
        if (!(view.getDrawable() instanceof BitmapDrawable)) {
            return false;
        }
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) == Color.BLACK;
    }

    /** Writes a plain picture of the given size as a PNG file into the app's cache dir. */
    protected static java.io.File picture(int width, int height) throws java.io.IOException {
        java.io.File file = new java.io.File(app().getCacheDir(), "picture" + System.nanoTime() + ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }
}
