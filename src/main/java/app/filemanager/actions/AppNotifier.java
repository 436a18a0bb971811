/*
 * Sends two kinds of JSON POST requests through Volley: a notification fetch whose reply goes to
 * NotificationsResponseListener, and crash reports carrying the app version and a stack trace. The
 * constructor must run first. It takes the activity's notification list and adapter, parses the
 * shared Volley timeout from a string resource and builds a request queue. fetchNotifications
 * turns on the adapter's loading state, and its error listener turns it off again.
 */
package app.filemanager.actions;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.mivinex.merlin.R;
import com.mivinex.syndoclib.ui.filemanager.FileManagerActivity;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;

import app.core.common.ui.actions.CrashReportListener;
import app.filemanager.ui.NotificationAdapter;
import app.filemanager.ui.NotificationItem;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class AppNotifier {
    /**
     * Static, so the value parsed by the most recently constructed notifier applies to every
     * instance; it is handed to DefaultRetryPolicy as the initial timeout in milliseconds.
     */
    public static int volleyTimeout;
    public final ArrayList<NotificationItem> notifications;
    public final NotificationAdapter adapter;
    public final FileManagerActivity activity;
    /**
     * Used by reportCrash; fetchNotifications queues its request on the activity's requestQueue
     * instead.
     */
    public RequestQueue requestQueue;

    public AppNotifier(FileManagerActivity activity) {
        this.activity = activity;
        notifications = activity.notifications;
        adapter = activity.notificationAdapter;
        // Integer.parseInt throws NumberFormatException if the resource is not a plain integer, so
        // construction fails in that case.
        volleyTimeout = Integer.parseInt(activity.getString(R.string.DEFAULT_VOLLEY_TIMEOUT));
        requestQueue = Volley.newRequestQueue(activity);
    }

    public void fetchNotifications() {
        JSONObject notificationParams = new JSONObject();
        try {
            notificationParams.put("action", "getNotifications");
        } catch (JSONException e) {
            // If building the params fails, a crash report is sent and the fetch still goes out
            // with whatever params were set.
            StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw);
            e.printStackTrace(pw);
            reportCrash("fetchNotifications",sw.toString());
        }

        adapter.showLoading();
        String notifyUrl = activity.getString(R.string.notifications_url);
        Response.Listener<JSONObject> notifyListener = new NotificationsResponseListener(this);
        Response.ErrorListener notifyErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Cancels queued requests tagged with this listener object, then clears the
                // loading indicator so it does not stay on after a failed fetch.
                activity.requestQueue.cancelAll(this);
                adapter.hideLoading();
            }
        };

        JsonObjectRequest notifyRequest = new JsonObjectRequest(
                Request.Method.POST,
                notifyUrl,
                notificationParams,
                notifyListener,
                notifyErrorListener);
        // Retries use Volley's default count and backoff multiplier, starting from volleyTimeout.
        notifyRequest.setRetryPolicy(new DefaultRetryPolicy(volleyTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        activity.requestQueue.add(notifyRequest);
    }

    /**
     * The stackTrace field joins type and error with a tab, for example fetchNotifications, a tab,
     * then the printed trace.
     */
    public final void reportCrash(String type, String error) {
        String reportCrashUrl = activity.getString(R.string.crash_report_url);
        String appVersion = "";
        try {
            PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            // If the package lookup fails, appVersion stays empty and the report is still sent.
            appVersion = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        JSONObject requestParams = new JSONObject();
        try {
            requestParams.put("deviceType", "android");
            requestParams.put("appVersion", appVersion);
            requestParams.put("stackTrace", type + "\t" + error);
        } catch (JSONException ex) {
        }

        JsonObjectRequest crashRequest = new JsonObjectRequest(
                Request.Method.POST,
                reportCrashUrl,
                requestParams,
                CrashReportListener.instance,
                NoOpErrorListener.instance
        );
        crashRequest.setRetryPolicy(new DefaultRetryPolicy(volleyTimeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        requestQueue.add(crashRequest);
    }
}
