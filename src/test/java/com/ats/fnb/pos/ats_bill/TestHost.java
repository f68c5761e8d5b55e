package com.ats.fnb.pos.ats_bill;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.List;

import printer.PrinterServer;
import tdsserver.TdsServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the tests and the start: the stand-ins on this machine (SQL Server on 1433,
 * printer on 9100, SMTP on 3025) and what a device gives the app (Wi-Fi, ANDROID_ID).
 */
public class TestHost {
    /** The stand-ins' address; another loopback address lets two test runs share the machine. */
    public static final String IP = System.getProperty("standins.ip", "127.0.0.1");
    public static TdsServer server;
    public static PrinterServer printer;
    public static GreenMail mail;

    public static synchronized void startStandIns() throws Exception {
        if (server == null) {
            server = TdsServer.start(IP, 1433, "stubs/tdsserver/schema.sql");
            printer = PrinterServer.start(IP, 9100, null);
            mail = new GreenMail(new ServerSetup(3025, IP, ServerSetup.PROTOCOL_SMTP));
            mail.start();
            // the app logs in with its own mail account, which this server does not know
            mail.getUserManager().setAuthRequired(false);
            System.setProperty("mail.smtp.host", IP);
            System.setProperty("mail.smtp.port", "3025");
        }
    }

    /** A fresh device: stand-ins up, Wi-Fi connected, a terminal id, no app state left from an earlier test. */
    public static Context device() throws Exception {
        startStandIns();
        Context context = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "T1");
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        LoginActivity.closeCon();
        DatabaseAccess.database = null;
        LoginActivity.WithoutInternet = false;
        MainActivity2.cleardata();
        return context;
    }

    /** Points the app at the SQL Server stand-in, as FirstServerConnection's Save does. */
    public static void serverDetails(Context context) {
        context.getSharedPreferences("ServerDetails", Context.MODE_PRIVATE).edit()
                .putString("ip", IP).putString("db", "pos").putString("usrname", "sa").putString("pwd", "x").commit();
    }

    public static Connection serverConnection() throws Exception {
        return DriverManager.getConnection("jdbc:jtds:sqlserver://" + IP + ":1433/pos", "sa", "x");
    }

    /** The app's local database, opened as the app opens it. */
    public static SQLiteDatabase local(Context context) {
        DatabaseAccess.open(context);
        return DatabaseAccess.database;
    }

    public static void localUser(Context context, int loginid, String name, String password) {
        ContentValues cv = new ContentValues();
        cv.put("loginid", loginid);
        cv.put("username", name);
        cv.put("password", password);
        for (String column : new String[]{"void", "comp", "disc", "bill", "editbill", "compitem"}) {
            cv.put(column, column + "pw");
        }
        local(context).insert("s_login", null, cv);
    }

    /** Logs in through LoginActivity and returns the MainActivity2 it starts, or null. */
    public static ActivityController<MainActivity2> login(String name, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((TextView) login.findViewById(R.id.login_username)).setText(name);
        ((TextView) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        return next == null ? null : Robolectric.buildActivity(MainActivity2.class, next).setup();
    }

    /** Starts the activity that the given one started last, with its intent. */
    public static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, next).setup();
    }

    /** Every text the view shows, in order, one a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            out.append(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]").append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    public static String printed() throws Exception {
        return printer.printed();
    }

    /**
     * What the printer stand-in got after its first from characters, once that holds the text (it
     * writes on its own thread; what is due on the main looper runs while waiting), or after 5 s.
     */
    static String printedAfter(int from, String text) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        idle();
        String now = printed().substring(from);
        while (!now.contains(text) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
            now = printed().substring(from);
        }
        return now;
    }

    /** Runs what is due on the main looper now. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a main-menu entry (it must be handled) and starts the screen it opens. */
    static <T extends Activity> ActivityController<T> menu(MainActivity2 main, int entry, Class<T> screen) {
        assertTrue(shadowOf(main).clickMenuItem(entry));
        return follow(main, screen);
    }

    /** A finger's tap on the list's row: down and up at its middle. */
    static void tap(RecyclerView list, View row) {
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger's tap on the list's row at position pos, with what is due on the main looper run before and after. */
    static void tap(RecyclerView list, int pos) {
        idle();
        tap(list, list.findViewHolderForAdapterPosition(pos).itemView);
        idle();
    }

    static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    static void type(Activity screen, int id, String text) {
        type(screen.getWindow().getDecorView(), id, text);
    }

    static void type(Dialog dialog, int id, String text) {
        type(dialog.getWindow().getDecorView(), id, text);
    }

    /** Rows of a local query, one a line (each ended by a newline), columns joined by "|". */
    static String rows(String sql, String... args) {
        Cursor c = local(RuntimeEnvironment.getApplication()).rawQuery(sql, args);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            for (int i = 0; i < c.getColumnCount(); i++) {
                out.append(i > 0 ? "|" : "").append(c.getString(i));
            }
            out.append('\n');
        }
        c.close();
        return out.toString();
    }

    /** The same rows joined by newlines, with none after the last. */
    static String joinedRows(String sql, String... args) {
        String rows = rows(sql, args);
        return rows.isEmpty() ? rows : rows.substring(0, rows.length() - 1);
    }

    /** Rows of a server query on the connection (closed after), one a line, columns joined by "|". */
    static String serverRows(Connection con, String sql) throws Exception {
        StringBuilder out = new StringBuilder();
        try (Connection c = con; ResultSet rs = c.createStatement().executeQuery(sql)) {
            while (rs.next()) {
                for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
                    out.append(i > 1 ? "|" : "").append(rs.getString(i));
                }
                out.append('\n');
            }
        }
        return out.toString();
    }

    static File target(String name) {
        return new File("target", name);
    }

    static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
