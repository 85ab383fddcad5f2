/*
 * Drives the app under Robolectric as the Android system would, and lets tests read what it shows.
 * The constructor grants permissions and drops process-wide singletons; helpers start the server
 * and store a login. run advances the main looper in 50 ms steps, and after each step pump handles
 * the intents the app sent. pump builds each service once and delivers its start commands,
 * launches activities onto its own back stack or records implicit intents, and tears down
 * finishing activities, passing on results and resuming the activity below. top, rotate and
 * leaveAndReturn expect start to have put an activity on the stack first.
 */
package com.britetra.vertex;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britetra.vertex.Connection.network.Provider;
import com.britetra.vertex.Utility.BSN_Application;
import com.britetra.vertex.Utility.BSN_Service;
import com.britetra.vertex.Utility.Room.AppDatabase;
import com.britetra.vertex.Utility.Room.entities.sysEntity;
import com.britetra.vertex.standin.StandInServer;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import standin.VertexTracker;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host under Robolectric: does Android's part around the app. It starts the manifest's launcher
 * activity, then the activities and services that the app starts, finishes and resumes activities as they
 * go, runs the main looper and its clock, and prints each screen it reaches (its visible texts).
 */
public class AppHost {
    /**
     * Robolectric's application for this test; the permission grant and all the shadows below act
     * on it.
     */
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * Back stack of controllers with the top activity last; launch adds to it and pump removes
     * from it.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * One controller per service class, so a second start reuses the created service and only
     * delivers another start command, as Android does for a running service.
     */
    private final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * The text print last wrote, so an unchanged screen is not printed again; it starts empty, so
     * the first screen with an activity always prints.
     */
    private String lastScreen = "";
    /** Activities started for a result, each with the activity that gets the result when it finishes. */
    private final Map<Activity, Activity> resultTo = new HashMap<>();
    /** Intents for other apps (a browser, a mail app, a system screen), in the order the app sent them. */
    public final List<Intent> outside = new ArrayList<>();
    /** Whether MainActivity's start-up token refresh was sent and run has not yet waited for its end. */
    private boolean refreshing;

    /**
     * A new host for a fresh install, whose user grants the permissions the app asks for; the process-wide
     * database, event bus and file provider paths of an earlier test are dropped, and the tracker stand-in is
     * fresh from the box.
     */
    public AppHost() {
        try {
            // Grants every permission the manifest requests, so the app's runtime permission
            // checks pass without any prompt.
            shadowOf(app).grantPermissions(app.getPackageManager()
                    .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // These singletons live in static fields and would keep an earlier test's data in the same
        // JVM; nulling them makes the app build new ones, and the old database is closed first so
        // its connection is released.
        try {
            java.lang.reflect.Field f = AppDatabase.class.getDeclaredField("instance");
            f.setAccessible(true);
            AppDatabase old = (AppDatabase) f.get(null);
            if (old != null) old.close();
            f.set(null, null);
            // A new default bus is created on the next getDefault, so subscribers registered by an
            // earlier test's activities no longer receive events.
            f = EventBus.class.getDeclaredField("defaultInstance");
            f.setAccessible(true);
            f.set(null, null);
            // FileProvider caches a path strategy per authority; clearing the cache makes URIs
            // resolve against this test's directories.
            f = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            f.setAccessible(true);
            ((Map<?, ?>) f.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        VertexTracker.reset();
    }

    /** Starts the stand-in server on the port of the app's server_url. */
    public StandInServer startServer() throws IOException {
        // The port is taken from the server_url resource so the app's own calls reach this server;
        // the URL must carry an explicit port, since Uri.getPort gives -1 otherwise.
        StandInServer server = new StandInServer(Uri.parse(app.getString(R.string.server_url)).getPort());
        server.start();
        return server;
    }

    /** Starts the stand-in server with Ann's account and logs her in. */
    public StandInServer startServerLoggedIn() throws IOException {
        StandInServer server = startServer();
        // The account must exist before logIn, or Login answers with an empty token.
        server.addAccount("ann@example.com", "secret1", "Ann", "Lee", "Lab", "", "09120000000");
        logIn("ann@example.com", "secret1");
        return server;
    }

    /** Logs in as the login screen does: the server's token and the profile in the system row. */
    public String logIn(String mail, String password) throws IOException {
        // A blocking call on the test thread, so no looper time is needed; Retrofit's body() is
        // null on a non-2xx reply, which would throw here.
        String token = new Provider().getTService().Login(mail, password, "m", "m", "d").execute().body().getToken();
        AppDatabase db = AppDatabase.getInstance(app);
        // A default system row is inserted first, and setLogin then fills it with the login flag,
        // token and profile; the profile fields are fixed whatever mail is passed.
        sysEntity setting = new sysEntity();
        setting.insertSystemSetting();
        db.sysDao().add(setting);
        db.sysDao().setLogin(true, token, "Ann", "Lee", "Lab", "", "09120000000", mail);
        return token;
    }

    /** Connects the tracker as the dashboard does: a scan, then BSN_Service's "Connect". */
    public AppHost connectTracker() {
        // During 500 ms of looper time, found keeps the last device the scan reports; if none is
        // reported, the service gets a null bleDevice extra. The 3000 ms run gives the connection
        // time to complete.
        BSN_Application.getBLE().enableBluetooth();
        BleDevice[] found = new BleDevice[1];
        BSN_Application.getBLE().scan(new BleScanCallback() {
            public void onScanStarted(boolean success) { }
            public void onScanning(BleDevice d) { found[0] = d; }
            public void onScanFinished(List<BleDevice> all) { }
        });
        run(500);
        BSN_Application.getBLE().cancelScan();
        app.startService(new Intent(app, BSN_Service.class).setAction("Connect").putExtra("bleDevice", found[0]));
        return run(3000);
    }

    /** Finishes the activities left open. */
    public void finishAll() {
        // Each pass finishes the top activity and runs run(0) so pump pops it and resumes the next
        // one; without that pop, top() would keep returning the same activity and the loop would
        // not end.
        for (Activity top; (top = top()) != null; run(0)) top.finish();
    }

    /** Starts the app as the launcher does. */
    public AppHost start() {
        // The launcher intent carries an explicit component, which launch needs in order to
        // resolve the activity class.
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        return run(0);
    }

    /** Runs the main looper and its clock for ms milliseconds, doing the host's part as it goes. */
    public AppHost run(long ms) {
        // For ms = 120, t takes the values 0, 50 and 100. The first step only runs tasks that are
        // already due, and the next two advance the clock 50 ms each, 100 ms in all. The clock
        // therefore moves by ms rounded down to a multiple of 50, and run(0) only drains ready
        // tasks once.
        long step = 50;
        for (long t = 0; t <= ms; t += step) {
            ShadowLooper.idleMainLooper(t == 0 ? 0 : step, TimeUnit.MILLISECONDS);
            pump();
        }
        // refreshing is set only by launch, for an intent with the isStarted extra, and is cleared
        // before the wait because the nested run calls come back here.
        if (refreshing) {
            // A user cannot tap before the start-up token refresh ends, answered or not. OkHttp drops the
            // call only after its callback is posted to the main looper, which run(0) then runs.
            refreshing = false;
            okhttp3.Dispatcher calls = client().dispatcher();
            // Waits until no running or queued OkHttp call has a path ending in /update_token.
            runUntil(() -> java.util.stream.Stream.concat(calls.runningCalls().stream(), calls.queuedCalls().stream())
                    .noneMatch(call -> call.request().url().encodedPath().endsWith("/update_token")));
            run(0);
        }
        print();
        return this;
    }

    /** Runs the host in small steps, giving the app's own threads real time too, until done holds. */
    public void runUntil(java.util.function.BooleanSupplier done) {
        // 20 s of wall-clock time at most. Each round advances the looper 50 ms and sleeps 20 ms
        // of real time for background threads. If done never holds, the assert fails with the
        // current screen as its message.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            run(50);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        org.junit.Assert.assertTrue(screen(), done.getAsBoolean());
    }

    /** The user leaves the app and comes back to it: the top activity is paused and stopped, then restarted and resumed. */
    public AppHost leaveAndReturn() {
        // Drives the lifecycle directly without pumping or printing, so callers chain a run to let
        // the app react.
        stack.get(stack.size() - 1).pause().stop().restart().resume();
        return this;
    }

    /** The device turns: the top activity is re-created from its saved state, as on a configuration change. */
    public AppHost rotate() {
        // recreate swaps in a new activity instance inside the same controller, so the stack entry
        // stays valid and top() returns the new instance.
        stack.get(stack.size() - 1).recreate();
        return run(0);
    }

    /**
     * The cast is unchecked: a caller expecting the wrong activity type fails at its own
     * assignment. Gives null on an empty stack.
     */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T top() {
        return stack.isEmpty() ? null : (T) stack.get(stack.size() - 1).get();
    }

    /**
     * Null until a start of that class has been pumped.
     */
    @SuppressWarnings("unchecked")
    public <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> c = services.get(cls);
        return c == null ? null : (T) c.get();
    }

    /** The visible texts of the top activity and of the dialogs it shows. */
    public String screen() {
        // A heading with the activity's class name, then its texts, then a section for each
        // dialog; the shown-dialogs list can hold dialogs already dismissed, hence the isShowing
        // check.
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        if (top == null) return "";
        sb.append("== ").append(top.getClass().getSimpleName()).append(" ==\n");
        texts(top.getWindow().getDecorView(), sb);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                sb.append("-- dialog --\n");
                texts(d.getWindow().getDecorView(), sb);
            }
        }
        return sb.toString();
    }

    /**
     * Depth-first in layout order; isShown is false when the view or any ancestor is not visible,
     * so hidden subtrees add nothing, and empty texts are skipped.
     */
    private void texts(View v, StringBuilder sb) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence s = ((TextView) v).getText();
            if (s != null && s.length() > 0) sb.append(s).append('\n');
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), sb);
        }
    }

    private void print() {
        String s = screen();
        if (!s.equals(lastScreen)) System.out.println(s);
        lastScreen = s;
    }

    private void pump() {
        ShadowApplication shadowApp = shadowOf(app);
        // Repeats until a pass changes nothing, because starting one component can start another
        // or finish itself. Services are drained all at once, but activities are taken one per
        // pass, so each new one is launched on top of the last.
        boolean changed = true;
        while (changed) {
            changed = false;
            Intent next;
            while ((next = shadowApp.getNextStartedService()) != null) {
                startService(next);
                changed = true;
            }
            if ((next = shadowApp.getNextStartedActivity()) != null) {
                Activity caller = top();
                // Read before launch, since caller is top only until the new activity is pushed. A
                // request code below 0 marks a plain startActivity, and top() == caller means
                // nothing was pushed, as for an implicit intent or a CLEAR_TOP reuse.
                org.robolectric.shadows.ShadowActivity.IntentForResult forResult = caller == null ? null : shadowOf(caller).getNextStartedActivityForResult();
                if (next.getComponent() != null) launch(next);
                else outside.add(next);
                if (forResult != null && forResult.requestCode >= 0 && top() != caller) resultTo.put(top(), caller);
                changed = true;
            }
            // Walks from the top down, so removing an entry does not shift entries still to be
            // checked.
            for (int i = stack.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = stack.get(i);
                if (c.get().isFinishing()) {
                    boolean wasTop = i == stack.size() - 1;
                    stack.remove(i);
                    Activity caller = resultTo.remove(c.get());
                    // The result is delivered to the caller before the caller is resumed;
                    // Robolectric matches it to its request through the finishing activity's
                    // intent.
                    if (caller != null) shadowOf(caller).receiveResult(c.get().getIntent(), shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
                    c.pause().stop().destroy();
                    // Only removing the top activity resumes the one below; a finishing activity
                    // lower down is removed without resuming anything.
                    if (wasTop && !stack.isEmpty()) stack.get(stack.size() - 1).restart().resume();
                    changed = true;
                }
            }
        }
    }

    private void launch(Intent intent) {
        try {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // With CLEAR_TOP, an activity of that class already on the stack gets the intent
            // through onNewIntent, and no new instance is created.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                for (int i = stack.size() - 1; i >= 0; i--) {
                    ActivityController<? extends Activity> c = stack.get(i);
                    if (c.get().getClass() == cls) {
                        c.newIntent(intent);
                        return;
                    }
                }
            }
            // The isStarted extra marks the launch that sends the start-up token refresh, which
            // run then waits for.
            if (intent.getBooleanExtra("isStarted", false)) refreshing = true;
            Activity top = top();
            // setup takes the new activity through create, start and resume before the previous
            // top is paused and stopped; a top that is already finishing is left for pump to
            // destroy.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
            if (top != null && !top.isFinishing()) stack.get(stack.size() - 1).pause().stop();
            stack.add(c);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The one OkHttp client that Provider's services share. */
    private static okhttp3.OkHttpClient client() {
        try {
            // Reads Provider's private static field, so tests watch the same dispatcher the app's
            // calls run on.
            java.lang.reflect.Field f = Provider.class.getDeclaredField("client");
            f.setAccessible(true);
            return (okhttp3.OkHttpClient) f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private void startService(Intent intent) {
        try {
            // Each class is created once. startCommand(0, 1) passes flags 0 and start id 1 on
            // every start, so all starts share one id.
            Class<? extends Service> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> c = services.get(cls);
            if (c == null) {
                c = Robolectric.buildService(cls, intent).create();
                services.put(cls, c);
            }
            c.withIntent(intent).startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
