/*
 * Stand-in for the box's Android system, the host that runs the app, on Robolectric. It does the
 * host's part and no more: it creates the services the app starts and hands each service's binder
 * to every bindService of it; opens the activities the app starts, with their extras, keeps the back
 * stack, brings a running singleTop activity its new intent and returns each finished activity's
 * result to its caller; delivers broadcasts (Robolectric registers the manifest's receivers); sends
 * remote-control keys to the front window; flips the screen with the power key (also when the app
 * sends `input keyevent 26` through su); lets time pass; draws the front window. Console drives it
 * from standard input, and the tests drive it as well.
 */
package box;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityClient;
import android.app.Application;
import android.app.Dialog;
import android.app.IActivityClientController;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class Box {
    public final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();
    private final Map<ComponentName, Service> services = new HashMap<>();
    private final Map<ComponentName, IBinder> binders = new HashMap<>();
    /** The back stack, front first. */
    private final LinkedList<Screen> stack = new LinkedList<>();
    private final File suLog = new File(System.getenv().getOrDefault("VOGUE_SU_LOG", "target/su.log"));
    private long suRead;
    private final List<String> suLines = new ArrayList<>();
    private int toastsShown;
    private boolean screenOn = true;
    private int startId;
    /** AsyncTask work runs on one background thread, as AsyncTask's serial executor does; settle waits for it. */
    private static final ExecutorService TASK_THREAD = Executors.newSingleThreadExecutor();
    private final AtomicInteger tasks = new AtomicInteger();

    private static class Screen {
        final ActivityController<? extends Activity> controller;
        final Screen caller;
        final int requestCode;
        boolean stopped;
        boolean paused;
        /** The result as it stood when the activity finished; set later, it does not count. */
        Integer resultCode;
        Intent resultData;

        Screen(ActivityController<? extends Activity> controller, Screen caller, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    /** What bindService hands out for a service: the service itself, created on first use as BIND_AUTO_CREATE does. */
    private class AutoCreateBinder extends Binder {
        private final ComponentName name;

        AutoCreateBinder(ComponentName name) {
            this.name = name;
        }

        @Override
        public IInterface queryLocalInterface(String descriptor) {
            IBinder binder = bind(name);
            return binder == null ? null : binder.queryLocalInterface(descriptor);
        }
    }

    public Box() throws PackageManager.NameNotFoundException {
        suRead = suLog.length();
        // The box's clock is set to the time of day, as its network time does, in Japan time.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        setScreen(true);
        // Android tells a connection of its service's loss only when that service's process dies, never on unbind.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        // The box is driven by its remote control: windows are never in touch mode.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        String pkg = app.getPackageName();
        // The box's system image grants its preinstalled app the permissions that it asks for.
        shadowOf(app).grantPermissions(pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Its build name, as its firmware has it: model letters, then the version (VIapi.getFirmwareVersion).
        ReflectionHelpers.setStaticField(Build.class, "DISPLAY", "VG_V1.2.34");
        ShadowPausedAsyncTask.overrideExecutor(command -> {
            tasks.incrementAndGet();
            TASK_THREAD.execute(() -> {
                try {
                    command.run();
                } finally {
                    tasks.decrementAndGet();
                }
            });
        });
        // The activity manager: finishActivity(requestCode) finishes what that caller started with it.
        IActivityClientController system = ReflectionHelpers.callStaticMethod(ActivityClient.class, "getActivityClientController");
        ActivityClient.setActivityClientController((IActivityClientController) Proxy.newProxyInstance(
                IActivityClientController.class.getClassLoader(), new Class<?>[] {IActivityClientController.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("finishSubActivity")) return method.invoke(system, args);
                    for (Screen screen : stack) {
                        if (screen.caller != null && screen.requestCode == (int) args[2]
                                && ReflectionHelpers.getField(screen.caller.activity(), "mToken") == args[0]) {
                            screen.activity().finish();
                        }
                    }
                    return null;
                }));
        for (ServiceInfo info : pm.getPackageInfo(pkg, PackageManager.GET_SERVICES).services) {
            ComponentName name = new ComponentName(pkg, info.name);
            AutoCreateBinder binder = new AutoCreateBinder(name);
            shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(name), name, binder);
            for (IntentFilter filter : shadowOf(pm).getIntentFiltersForService(name)) {
                for (int i = 0; i < filter.countActions(); i++) {
                    Intent intent = new Intent(filter.getAction(i));
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, binder);
                    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(intent).setPackage(pkg), name, binder);
                }
            }
        }
    }

    /** A box that receives what air says: the on-air file of the device stand-ins (VOGUE_AIR) is written first. */
    public static Box onAir(String air) throws IOException, PackageManager.NameNotFoundException {
        try (FileWriter writer = new FileWriter(System.getenv("VOGUE_AIR"))) {
            writer.write(air);
        }
        return new Box();
    }

    // ---------------------------------------------------------------- what the system does

    /** The launcher opens the app's launcher activity. */
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = pm.resolveActivity(intent, 0).activityInfo;
        app.startActivity(intent.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        settle();
    }

    /** The system has booted: BOOT_COMPLETED goes to the receivers. */
    public void boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        settle();
    }

    /** As `am start`: any declared activity, with int extras. */
    public void start(String activity, Map<String, Integer> extras) {
        String name = activity.contains(".") ? activity : app.getPackageName() + "." + activity;
        Intent intent = new Intent().setClassName(app.getPackageName(), name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        extras.forEach(intent::putExtra);
        app.startActivity(intent);
        settle();
    }

    /** A remote-control key, by its KeyEvent name without KEYCODE_, to the front window. */
    public void key(String name) {
        int code = KeyEvent.keyCodeFromString("KEYCODE_" + name);
        if (code == KeyEvent.KEYCODE_UNKNOWN) {
            throw new IllegalArgumentException("no such key: " + name);
        }
        if (code == KeyEvent.KEYCODE_POWER) {
            power();
            return;
        }
        // The main looper runs what other threads have posted before the key comes, as Android's does.
        settle();
        long now = SystemClock.uptimeMillis();
        PopupWindow popup = frontPopup();
        if (popup != null) {
            // An open drop-down (a spinner's list) has the focus: the keys go to its window.
            View root = popup.getContentView().getRootView();
            root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
            root.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
            settle();
            return;
        }
        Window window = frontWindow();
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        boolean handled = window.getCallback().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
        handled |= window.getCallback().dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
        int direction = focusDirection(code);
        // Android moves focus as soon as the ACTION_DOWN goes unhandled, before the ACTION_UP is
        // sent; here the move comes only after both, so a view that handles just the ACTION_UP
        // keeps focus from moving.
        if (!handled && direction != 0) {
            // As the window does with an unhandled arrow key: focus moves to the next view that way.
            View focused = decor.findFocus();
            if (focused == null) {
                decor.restoreDefaultFocus();
            } else {
                View next = focused.focusSearch(direction);
                if (next != null) next.requestFocus(direction);
            }
        }
        settle();
    }

    private static int focusDirection(int code) {
        switch (code) {
        case KeyEvent.KEYCODE_DPAD_UP: return View.FOCUS_UP;
        case KeyEvent.KEYCODE_DPAD_DOWN: return View.FOCUS_DOWN;
        case KeyEvent.KEYCODE_DPAD_LEFT: return View.FOCUS_LEFT;
        case KeyEvent.KEYCODE_DPAD_RIGHT: return View.FOCUS_RIGHT;
        default: return 0;
        }
    }

    /** A click on the view of that id name in the front window. */
    public void click(String idName) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        Window window = frontWindow();
        View view = id == 0 || window == null ? null : window.getDecorView().findViewById(id);
        if (view == null || !view.isShown()) {
            throw new IllegalArgumentException("no view " + idName + " on screen");
        }
        if (view.isEnabled()) view.performClick();
        settle();
    }

    /** The power key: the screen goes off or on, the broadcast goes out, the front activity pauses or resumes. */
    public void power() {
        setScreen(!screenOn);
        app.sendBroadcast(new Intent(screenOn ? Intent.ACTION_SCREEN_ON : Intent.ACTION_SCREEN_OFF));
        Screen front = stack.peekFirst();
        if (front != null) {
            if (screenOn && front.paused) {
                front.controller.resume();
                front.paused = false;
            } else if (!screenOn && !front.paused) {
                front.controller.pause();
                front.paused = true;
            }
        }
        settle();
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    private void setScreen(boolean on) {
        screenOn = on;
        ShadowPowerManager power = shadowOf(app.getSystemService(PowerManager.class));
        power.setIsInteractive(on);
        power.setIsScreenOn(on);
    }

    /** Lets that much time pass, for the main looper and for the timers of other threads. */
    public void waitSeconds(double seconds) throws InterruptedException {
        for (long left = Math.round(seconds * 1000); left > 0; left -= 20) {
            Thread.sleep(Math.min(20, left));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(20, left)));
            settle();
            // A frame of the screen: drawing it moves the smooth scrolls of its views on.
            if (frontActivity() != null) computeScrolls(frontActivity().getWindow().getDecorView());
        }
    }

    private static void computeScrolls(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) computeScrolls(((ViewGroup) view).getChildAt(i));
        }
    }

    /** A picture of the front window, as PNG. */
    public void shot(File file) throws IOException {
        View decor = frontWindow().getDecorView();
        Activity activity = frontActivity();
        // A dialog is drawn over the activity it belongs to, dimmed behind.
        View under = frontDialog() != null && activity != null ? activity.getWindow().getDecorView() : decor;
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, under.getWidth()), Math.max(1, under.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (under != decor) {
            under.draw(canvas);
            // A fixed half-black dim; Android dims by the dialog window's dimAmount, and not at
            // all when FLAG_DIM_BEHIND is cleared.
            canvas.drawARGB(128, 0, 0, 0);
            // The dialog is always drawn centred; Android places it by its window's gravity and
            // offsets.
            canvas.translate((under.getWidth() - decor.getWidth()) / 2f, (under.getHeight() - decor.getHeight()) / 2f);
        }
        decor.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // ---------------------------------------------------------------- what is on screen

    public Activity frontActivity() {
        Screen front = stack.peekFirst();
        return front == null ? null : front.activity();
    }

    /** The latest dialog that shows, unless the activity it was made for is no longer in front (its window goes with it). */
    public Dialog frontDialog() {
        // Only the latest dialog is looked at: once it is dismissed, an earlier dialog that
        // Android would still show counts as none, and keys, clicks and shots go to the activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Context owner = dialog == null ? null : dialog.getContext();
        while (owner instanceof ContextWrapper && !(owner instanceof Activity)) owner = ((ContextWrapper) owner).getBaseContext();
        return dialog != null && dialog.isShowing() && (!(owner instanceof Activity) || owner == frontActivity()) ? dialog : null;
    }

    /** The drop-down list open over the front window, as a spinner opens it. */
    public PopupWindow frontPopup() {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    private Window frontWindow() {
        Dialog dialog = frontDialog();
        Activity activity = frontActivity();
        return dialog != null ? dialog.getWindow() : activity == null ? null : activity.getWindow();
    }

    public <T extends Service> T service(Class<T> type) {
        return type.cast(services.get(new ComponentName(app, type)));
    }

    /** The front activity, the dialog if one shows, and the texts on screen in layout order. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = frontActivity();
        Dialog dialog = frontDialog();
        out.append("== ").append(activity == null ? "(no activity)" : activity.getClass().getSimpleName())
                .append(screenOn ? "" : " (screen off)").append('\n');
        if (activity != null) texts(activity.getWindow().getDecorView(), out);
        if (dialog != null) {
            out.append("-- dialog\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        PopupWindow popup = frontPopup();
        if (popup != null) {
            out.append("-- list\n");
            texts(popup.getContentView().getRootView(), out);
        }
        if (ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            out.append("toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) return;
        if (view instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                StringBuilder row = new StringBuilder();
                rowTexts(list.getChildAt(i), row);
                if (row.length() > 0) {
                    boolean selected = list.getFirstVisiblePosition() + i == list.getSelectedItemPosition() && list.hasFocus();
                    out.append(selected ? " >- " : "  - ").append(row).append('\n');
                }
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() > 0) {
                String shown = view instanceof Button ? "[" + text + "]" : text.toString();
                out.append(view.isFocused() ? " >" : "  ").append(shown.replace('\n', ' ')).append('\n');
            }
        } else if (view instanceof SeekBar) {
            SeekBar bar = (SeekBar) view;
            out.append(view.isFocused() ? " >" : "  ").append("bar ").append(bar.getProgress()).append('/').append(bar.getMax()).append('\n');
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) texts(group.getChildAt(i), out);
        }
    }

    private static void rowTexts(View view, StringBuilder row) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            row.append(row.length() > 0 ? " | " : "").append(((TextView) view).getText().toString().replace('\n', ' '));
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) rowTexts(((ViewGroup) view).getChildAt(i), row);
        }
    }

    /** The su command lines logged since the last call. */
    public List<String> takeSuLines() {
        List<String> lines = new ArrayList<>(suLines);
        suLines.clear();
        return lines;
    }

    // ---------------------------------------------------------------- the system at work

    /** Runs the main looper and does the system's part until nothing is left to do. */
    public void settle() {
        for (int round = 0; round < 100; round++) {
            startServices();
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            while (!looper.isIdle()) {
                looper.runOneTask();
                keepResults();
            }
            boolean busy = waitTasks() | openActivities() | closeFinished() | readSuLog();
            if (!busy) return;
        }
    }

    /** Waits for the AsyncTask work started so far; true when there was some (its results are then on the looper). */
    private boolean waitTasks() {
        if (tasks.get() == 0) return false;
        // Gives up after ten seconds while work may still be running, and still returns true;
        // Android sets no such limit.
        for (long end = System.currentTimeMillis() + 10000; tasks.get() > 0 && System.currentTimeMillis() < end; ) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    private Service created(ComponentName name, Intent intent) {
        Service service = services.get(name);
        if (service == null) {
            try {
                Class<? extends Service> type = app.getClassLoader().loadClass(name.getClassName()).asSubclass(Service.class);
                service = Robolectric.buildService(type, intent).create().get();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // A created service stays for the whole box: nothing here calls onDestroy, whereas
            // Android destroys a service after stopSelf or stopService once nothing is bound to
            // it.
            services.put(name, service);
        }
        return service;
    }

    private IBinder bind(ComponentName name) {
        if (!binders.containsKey(name)) {
            Intent intent = new Intent().setComponent(name);
            binders.put(name, created(name, intent).onBind(intent));
        }
        return binders.get(name);
    }

    private void startServices() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ComponentName name = intent.getComponent();
            if (name == null) {
                ServiceInfo info = pm.resolveService(intent, 0).serviceInfo;
                name = new ComponentName(info.packageName, info.name);
            }
            // startId counts the starts of all services together here; Android numbers the starts
            // of each service on its own, from 1. The start flags are always 0.
            created(name, intent).onStartCommand(intent, 0, ++startId);
        }
    }

    private boolean openActivities() {
        ShadowInstrumentation instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
        IntentForResult next = ReflectionHelpers.callInstanceMethod(instrumentation, "getNextStartedActivityForResult");
        if (next == null) return false;
        Intent intent = next.intent;
        ComponentName name = intent.getComponent();
        if (name == null) {
            ResolveInfo resolved = pm.resolveActivity(intent, 0);
            // Android throws ActivityNotFoundException to the caller of startActivity; here the
            // start is dropped with a line on standard error.
            if (resolved == null) {
                System.err.println("box: no activity for " + intent);
                return true;
            }
            name = new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        }
        Screen front = stack.peekFirst();
        try {
            ActivityInfo info = pm.getActivityInfo(name, 0);
            boolean singleTop = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP
                    || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
            // Only singleTop is honoured: other launch modes and flags such as
            // FLAG_ACTIVITY_CLEAR_TOP reuse nothing here, and every other start puts a new
            // instance on top.
            if (front != null && singleTop && front.activity().getComponentName().equals(name)) {
                if (front.paused) {
                    front.controller.newIntent(intent);
                } else {
                    front.controller.pause().newIntent(intent).resume();
                }
                return true;
            }
            Class<? extends Activity> type = app.getClassLoader().loadClass(name.getClassName()).asSubclass(Activity.class);
            if (front != null && !front.paused) {
                front.controller.pause();
                front.paused = true;
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, new Intent(intent).setComponent(name));
            stack.addFirst(new Screen(controller, next.requestCode >= 0 ? front : null, next.requestCode));
            controller.setup();
            createSurfaces(controller.get().getWindow().getDecorView());
            if (front != null && !front.stopped) {
                front.controller.stop();
                front.stopped = true;
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new IllegalStateException("no activity for " + intent, e);
        }
        return true;
    }

    /** The window's SurfaceViews get their surface once it shows, as the compositor gives it. */
    private static void createSurfaces(View view) {
        if (view instanceof SurfaceView) {
            SurfaceHolder holder = ((SurfaceView) view).getHolder();
            ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : new ArrayList<>(fake.getCallbacks())) callback.surfaceCreated(holder);
            fake.emitSurfaceChanged(PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) createSurfaces(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Keeps each finishing activity's result as it stands: what it sets later does not count. */
    private void keepResults() {
        for (Screen screen : stack) {
            if (screen.resultCode == null && screen.activity().isFinishing()) {
                screen.resultCode = shadowOf(screen.activity()).getResultCode();
                screen.resultData = shadowOf(screen.activity()).getResultIntent();
            }
        }
    }

    private boolean closeFinished() {
        boolean closed = false;
        keepResults();
        for (Screen screen : new ArrayList<>(stack)) {
            Activity activity = screen.activity();
            if (!activity.isFinishing()) continue;
            boolean wasFront = screen == stack.peekFirst();
            stack.remove(screen);
            if (!screen.paused) screen.controller.pause();
            Screen next = stack.peekFirst();
            if (wasFront && next != null && next.stopped) {
                next.controller.restart();
                next.stopped = false;
            }
            if (screen.caller != null && stack.contains(screen.caller)) {
                shadowOf(screen.caller.activity()).callOnActivityResult(screen.requestCode, screen.resultCode, screen.resultData);
            }
            if (wasFront && next != null && next.paused && screenOn) {
                next.controller.resume();
                next.paused = false;
            }
            screen.controller.stop().destroy();
            closed = true;
        }
        return closed;
    }

    private boolean readSuLog() {
        if (suLog.length() <= suRead) return false;
        int powerKeys = 0;
        try (RandomAccessFile file = new RandomAccessFile(suLog, "r")) {
            file.seek(suRead);
            byte[] bytes = new byte[(int) (file.length() - suRead)];
            file.readFully(bytes);
            suRead += bytes.length;
            for (String line : new String(bytes, StandardCharsets.UTF_8).split("\n")) {
                suLines.add(line);
                // Only power presses written as code 26 act here; Android's input command also
                // takes the key by name, as POWER or KEYCODE_POWER. Every other su command is only
                // recorded, never run.
                if (line.endsWith("input keyevent 26")) powerKeys++;
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (int i = 0; i < powerKeys; i++) power();
        return true;
    }
}
