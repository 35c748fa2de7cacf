package com.renvovan.rainbowchat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvovan.rainbowchat.bean.MsgBodyRoot2;

import httpserver.ApiServer;
import imserver.ImServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command (mvn -B test -Dtest=StartApp): Robolectric creates the Application named in the
 * manifest, the launcher activity starts, and every screen the code then starts is started in turn, as Android
 * would. At the end the visible views of the last screen are printed and drawn to target/screens/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {

    private static ApiServer apiServer;
    private static ImServer imServer;
    /** The screens started by start(), in order. */
    public static final java.util.List<Class<?>> started = new java.util.ArrayList<>();

    /** Starts the stand-in HTTP API and IM servers once, on the ports the build's settings name (pom.xml). */
    public static ApiServer apiServer() { return apiServer; }

    public static ImServer imServer() { return imServer; }

    public static synchronized void startServers() throws Exception {
        if (apiServer != null) return;
        apiServer = new ApiServer();
        apiServer.start(Integer.parseInt(System.getProperty("app.http.base").replaceAll(".*:(\\d+)/?$", "$1")));
        imServer = new ImServer();
        imServer.setTokenChecker(apiServer::checkToken);
        imServer.setGroupMembers(apiServer::getGroupMembers);
        imServer.setOfflineStore((to, p) -> apiServer.addOfflinePacket(to, p.getFrom(), p.getTypeu(), p.getDataContent(), p.getFp()));
        imServer.setRelayRecorder(p -> apiServer.recordMessage(p.getFrom(), MsgBodyRoot2.parseFromSender(p.getDataContent()).getTy(),
                MsgBodyRoot2.parseFromSender(p.getDataContent()).getM(), p.getFp(),
                p.getTypeu() == ImServer.TYPEU_GROUP_DELIVER ? MsgBodyRoot2.parseFromSender(p.getDataContent()).getT() : null));
        imServer.setCommandHandler((uid, p) -> apiServer.onImCommand(uid, p.getTypeu(), p.getDataContent()));
        imServer.setFriends(apiServer::getFriends);
        apiServer.setImPush(imServer::pushIfOnline);
        apiServer.setNotifier(imServer::push);
        apiServer.setOnlineChecker(imServer::isOnline);
        imServer.start(Integer.getInteger("app.im.port"));
    }

    /** Starts the launcher and follows the screens the code opens; returns the one showing at the end. */
    public static Activity start() throws Exception {
        startServers();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = null;
        for (int i = 0; i < 10 && intent != null; i++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(type, intent).setup().get();
            started.add(type);
            System.out.println("START " + type.getName());
            intent = null;
            for (int t = 0; t < 50 && intent == null; t++) {
                ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
                intent = shadowOf(app).getNextStartedActivity();
            }
        }
        return current;
    }

    /** Prints each visible view: class, id name and text. */
    public static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = "";
        if (v.getId() != View.NO_ID) {
            try { id = v.getResources().getResourceEntryName(v.getId()); } catch (Resources.NotFoundException e) { id = "#" + v.getId(); }
        }
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " @" + id) + text);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }

    /** Prints the screen's views and draws it to target/screens/NAME.png. */
    public static void draw(Activity shown, String name) throws Exception {
        View root = shown.getWindow().getDecorView();
        System.out.println("SCREEN " + shown.getClass().getName() + " \"" + shown.getTitle() + "\"");
        print(root, "  ");
        Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(b));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("PNG target/screens/" + name + ".png");
    }

    @Test
    public void start_app() throws Exception {
        draw(start(), "start");
    }
}
