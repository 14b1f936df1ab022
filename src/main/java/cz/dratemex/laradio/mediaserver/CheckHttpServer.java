package cz.dratemex.laradio.mediaserver;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import cz.dratemex.laradio.common.Application;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Started service that keeps checking whether the local media HTTP server still answers, and logs
 * failed pings to file.
 */
public class CheckHttpServer extends Service {
  private Handler handler;
  private Runnable runnable;
  private boolean previousPing = false;  // no previous ping, server must be down

  
  @Override
  public void onCreate() {
    super.onCreate();
    Log.d(getClass().toString(), "CheckHttpServer - onCreate()");
    startCheckHttpServer();
  }

  
  @Override
  public void onDestroy() {
    super.onDestroy();
    Log.d(getClass().toString(), "CheckHttpServer - onDestroy()");
    try {
      handler.removeCallbacks(runnable);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  
  @Override
  public void onTaskRemoved(Intent rootIntent) {
    Log.d(getClass().toString(), "CheckHttpServer - onTaskRemoved()");
    try {
      // Stops the polling loop when the app's task is removed, before the service itself is
      // destroyed.
      handler.removeCallbacks(runnable);
    } catch (Exception e) {
      e.printStackTrace();
    }
    super.onTaskRemoved(rootIntent);
  }

  
  @Override
  public IBinder onBind(Intent intent) {
    // Not meant for binding; returning null makes it a started-only service.
    return null;
  }

  /**
   * Pings the server every two seconds, starting ten seconds after creation.
   */
  private void startCheckHttpServer() {
    Log.d(getClass().toString(), "CheckHttpServer - startCheckHttpServer()");
    handler = new Handler();
    runnable = new Runnable() {
      @Override
      public void run() {
        // The ping does network I/O, so it runs off the main thread; the thread pool lets a slow
        // ping run beside the next one instead of queueing behind it.
        new CheckHttpServerAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "execute");
        // Re-posts itself, so the loop runs until removeCallbacks; each tick starts a new task
        // whether or not the last one finished.
        handler.postDelayed(this, 2000);
      }
    };
    handler.postDelayed(runnable, 10000);
  }

  /**
   * Allows to check if the http server for serving media streams to the renderer device is working properly.
   * This is because when the server crashes, no exception is thrown. The HTTPServer just stops responding.
   */
  private Boolean pingServer() {
    Boolean returnPing;

    try {
      // check if the server address is present (if the wifi has been disabled, this will be null):
      if (Application.getHostAddress()!=null) {
        String url = "http://" + Application.getHostAddress() + ":" + Application.SERVER_PORT;
        Log.d(getClass().toString(),"CheckHttpServer - pingServer()");
        URL uri = new URL(url);
        HttpURLConnection connection = (HttpURLConnection) uri.openConnection();
        // Both timeouts are one second, so a hung server fails the ping within the two-second
        // interval.
        connection.setReadTimeout(1000);
        connection.setConnectTimeout(1000);
        connection.setRequestMethod("GET");
        connection.setDoInput(true);
        // Success means only that the connection opened; no response is read or checked.
        connection.connect();
        connection.disconnect();
        returnPing = true;
        }
      else  // the phone wifi is down, there is no ip address (ping is syntactically false, the server can be still up and running)
        returnPing = false;
    } catch (Exception e) { // fail on any exception
      returnPing = false;
    }
    return returnPing;
  }


  /**
   * One ping per run; the result comes back on the main thread in onPostExecute.
   */
  private class CheckHttpServerAsyncTask extends AsyncTask<String, Void, Boolean> {

    @Override
    protected Boolean doInBackground(String... strings) {
      Log.d(getClass().toString(),"CheckHttpServer - CheckHttpServerAsyncTask - doInBackground()");
      return pingServer();
    }

    @Override
    protected void onPostExecute(Boolean ping) {
      if (ping) Log.d(getClass().toString(),"CheckHttpServer - PING TRUE");
      else {
    	Log.d(getClass().toString(),"CheckHttpServer - PING FALSE");
    	Application.logToFile("CheckHttpServer - PING FALSE");
      }
      // onPostExecute runs on the main thread, so results from overlapping ticks are written one
      // at a time.
      previousPing = ping;
    }
  }

}
