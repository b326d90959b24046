/*
 * Decides whether the app's API host can be reached. isOnline requires an active network that is
 * connected or connecting, and then resolves the host named in FrontEngine.baseApiUrl. checkAsync
 * runs that check on the AsyncTask thread pool and passes the answer to a ConnectionCallback on
 * the main thread. Android does not allow network work such as a name lookup on the main thread.
 * getInstance creates one shared checker on first use.
 */
package com.app.readyvax.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;

import com.app.readyvax.FrontEngine;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class NetworkChecker {
    static NetworkChecker instance;
    /**
     * Refers to the task most recently started by checkAsync, and each call replaces it.
     */
    AsyncTask<Boolean, Boolean, Boolean> task;
    static boolean reachable;

    public static NetworkChecker getInstance() {
        if (instance == null)
            instance = new NetworkChecker();
        return instance;
    }


    public static boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            try {

                InetAddress ipAddr = InetAddress.getByName(Uri.parse(FrontEngine.baseApiUrl).getHost());
                // the reachability result is ignored; a resolvable host counts as online
                ipAddr.isReachable(7000);
                // Reached only after the host name resolves. A lookup failure or another
                // IOException falls through to false.
                return true;
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public AsyncTask checkAsync(Context context, final ConnectionCallback callback) {
        task = new AsyncTask() {
            boolean result = false;

            protected Boolean checkConnection(Boolean... params) {
                result = isOnline(context);
                // The answer travels in the result field, not the return value. onPostExecute
                // therefore receives null, and publishResult reads the field.
                return null;
            }

            protected void publishResult(Boolean b) {
                super.onPostExecute(b);
                callback.onResult(result);
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return checkConnection((Boolean[]) params);
            }

            @Override
            protected void onPostExecute(Object o) {
                publishResult((Boolean) o);
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
        // The task is returned so a caller can cancel it, and a cancelled task never calls the
        // callback.
        return task;
    }

    public interface ConnectionCallback {
        void onResult(boolean state);
    }
}
