/*
 * Downloads a radio's list of station names over HTTP in up to four POST requests, each sending a
 * fixed binary command and getting back at most ten names. startDownloadingRadios posts
 * downloadRadios to a Handler after 100 ms. The first reply gives the total count and the first
 * batch, and each later reply chains the next request until every name is read. The fields
 * stations, stationsLength and actualStationsCount carry progress between the callbacks, and
 * actualStationsCount sets where each batch starts. finishDownloading hands the names and an error
 * flag to whichever fragment the constructor received.
 */
package cz.dratemex.laradio.service;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.dratemex.laradio.BaseListFragment;
import cz.dratemex.laradio.FragSettingsManualSearch;
import cz.dratemex.laradio.Util;
import cz.dratemex.laradio.network.NetworkUtils;

public class RadioDownloadTask
{

    private Context mContext;
    private String mIP;

    private String mSendingUrl;

    /**
     * The four commands differ only in their last byte, and each is sent for one batch in order.
     * Before the later three are sent, their bytes 4 and 5 are overwritten with random values.
     */
    private byte[] loadStations1 = new byte[]{-1, -6, -6, -1, 115, -67, 0, -128, -64, 6};
    private byte[] loadStations2 = new byte[]{-1, -6, -6, -1, 115, -67, 0, -128, -64, 12};
    private byte[] loadStations3 = new byte[]{-1, -6, -6, -1, 115, -67, 0, -128, -64, 13};
    private byte[] loadStations4 = new byte[]{-1, -6, -6, -1, 115, -67, 0, -128, -64, 14};
    private String[] stations;
    /**
     * stationsLength is the capped total that sizes stations, while actualStationsCount counts the
     * names stored so far and is reset at each start.
     */
    private int stationsLength = 0;
    private int actualStationsCount = 0;
    private boolean mError = false;
    private boolean firstRequestResponded = false;

    /**
     * Keeps a second run from starting while one is in progress, and is cleared by
     * finishDownloading or cancelDownloading.
     */
    private boolean isDownloadingNow = false;

    private final FragSettingsManualSearch mPref;
    private final BaseListFragment mPrefBaseList;

    private Handler mRadioHandler;
    private Runnable mRadioRunnable;

    public RadioDownloadTask(Context c, String ip, BaseListFragment pref)
    {
        mContext = c;
        mIP = ip + ((ip.contains(":80") ? "" : ":80"));
        mPref = null;
        mPrefBaseList = pref;

        mSendingUrl = "http://" + mIP + "/data";
    }

    public RadioDownloadTask(Context c, String ip, FragSettingsManualSearch pref)
    {
        mContext = c;
        mIP = ip + ((ip.contains(":80") ? "" : ":80"));
        mPref = pref;
        mPrefBaseList = null;

        mSendingUrl = "http://" + mIP + "/data";
    }

    /**
     * Reuses one Handler and one Runnable across runs so cancelDownloading can remove the pending
     * Runnable. The Handler is bound to the calling thread's looper, so the caller's thread must
     * have one.
     */
    public void startDownloadingRadios()
    {
        if (mRadioHandler == null)
        {
            mRadioHandler = new Handler();
        }

        if (mRadioRunnable == null)
        {
            mRadioRunnable = new Runnable()
            {
                @Override
                public void run()
                {
                    downloadRadios();
                }
            };
        }

        if (!isDownloadingNow)
        {
            isDownloadingNow = true;
            // The counter must be reset because the batch loops start at actualStationsCount,
            // whereas stations and stationsLength are replaced by the first reply.
            actualStationsCount = 0;
            mError = false;

            mRadioHandler.postDelayed(mRadioRunnable, 100);
        }
    }

    public void cancelDownloading()
    {
        // This only removes a request that has not yet been posted, and lets a later start run. A
        // request already sent still calls back and finishes.
        if (mRadioHandler != null && mRadioRunnable != null)
        {
            mRadioHandler.removeCallbacks(mRadioRunnable);
        }
        isDownloadingNow = false;
    }

    private void downloadRadios()
    {
        Log.e("radio downloading", "first request");

        NetworkUtils.INSTANCE.makeByteRequest(Request.Method.POST, mSendingUrl,
                loadStations1, new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        int firstBatchLimit = 20;

                        Log.e("radio downloading", Util.returnDataInHex(response));
                        byte[] responseByte = Util.returnByteArrayFromHex(Util.returnDataInHex(response));
                        if (responseByte == null || responseByte.length <= 12)
                        {
                            Log.e("radio error", "error");
                            mError = true;
                            firstRequestResponded = true;

                            finishDownloading();
                            return;
                        }
                        // Byte 12 holds the station count, read as unsigned, so it ranges from 0
                        // to 255. The check above ensures the response reaches this index. The
                        // four requests bring at most 40 names.
                        final int dataSize = responseByte[12] & 255;
                        stationsLength = Math.min(dataSize, 40);
                        Log.e("radio length", "" + stationsLength);

                        stations = new String[stationsLength];

                        // With more than ten stations the first reply holds ten of them. Otherwise
                        // dataSize equals stationsLength and all names are read here; a count of
                        // zero finishes with an empty array.
                        int cycle = (stationsLength > 10) ? 10 : dataSize;
                        // Each name is a 13-byte field: the first starts at byte 13 and each next
                        // one 139 bytes later, at 152, 291 and so on. Only bytes that lie inside
                        // the response are copied.
                        byte[] myByteArray = new byte[13];
                        int count = 13;
                        for (int j = 0; j < cycle; j++)
                        {
                            for (int i = 0; i < myByteArray.length; i++)
                            {
                                if (i + count < responseByte.length)
                                {
                                    myByteArray[i] = responseByte[i + count];
                                }
                            }
                            Log.e("radio station", Util.returnDataInString(myByteArray));
                            stations[j] = Util.returnDataInString(myByteArray);
                            count += 139;
                            actualStationsCount++;
                        }


                        firstRequestResponded = true;

                        //obtaining second part
                        Log.e("radio downloading", "second request");

                        if (stationsLength > 10)
                        {
                            // With 15 stations the second request reads indices 10 to 14, and with
                            // 35 it stops at index 19, leaving the rest to later requests.
                            downloadRestRadioStations(loadStations2, (stationsLength < 20) ? stationsLength : firstBatchLimit);
                        } else
                        {
                            finishDownloading();
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {

                        // On the first failure the URL still contains ":80", so the port is
                        // switched to 61695 and the request is retried. A second failure no longer
                        // matches and ends the run with an error, and mSendingUrl keeps the new
                        // port for the later batches.
                        if (mSendingUrl.contains(":80"))
                        {
                            mSendingUrl = mSendingUrl.replace(":80", ":61695");
                            downloadRadios();
                        } else
                        {
                            Log.e("radio error", "error");
                            error.printStackTrace();
                            mError = true;
                            firstRequestResponded = true;

                            finishDownloading();
                        }
                    }
                });

    }

    private void finishDownloading()
    {
        isDownloadingNow = false;
        // stations stays null only when no first reply set it, so listeners always get a non-null
        // array, which here holds one empty name.
        if (stations == null)
        {
            stations = new String[]{""};
        }

        // The constructor that was used sets exactly one of the two listeners. The list listener
        // also receives the address with the ":80" marker removed.
        if (mPref != null)
        {
            mPref.onDownloadRadiosFinished(stations, mError);
        } else if (mPrefBaseList != null)
        {
            mPrefBaseList.onDownloadRadiosFinished(stations, mIP.replace(":80", ""), mError);
        }

        Log.e("execute", "stations lenght " + stations.length);
    }

    /**
     * Reads one more batch into stations, from index actualStationsCount up to but not including
     * cycle. It then chains the next command when the batch ended at 20 or 30.
     */
    private void downloadRestRadioStations(byte[] loadStations, final int cycle)
    {
        // Math.random() * 255 truncates to a value from 0 to 254, which the cast stores as a
        // signed byte in the shared command array.
        loadStations[4] = (byte) ((int) (Math.random() * 255) & 0xff); //randomizing byte
        loadStations[5] = (byte) ((int) (Math.random() * 255) & 0xff); //randomizing byte
        NetworkUtils.INSTANCE.makeByteRequest(Request.Method.POST, mSendingUrl, loadStations,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response)
                    {
                        Log.e("radio downloading", Util.returnDataInHex(response));
                        byte[] responseByte = Util.returnByteArrayFromHex(Util.returnDataInHex(response));
                        // A reply without stations ends the run with an error, as for the first
                        // request.
                        if (responseByte == null || responseByte.length <= 12)
                        {
                            mError = true;
                            finishDownloading();
                            return;
                        }

                        Log.e("radio length", "" + stationsLength);

                        byte[] myByteArray = new byte[13];
                        int count = 13;

                        // continues after the stations already downloaded
                        for (int j = actualStationsCount; j < cycle; j++)
                        {
                            for (int i = 0; i < myByteArray.length; i++)
                            {
                                if (i + count < responseByte.length)
                                    myByteArray[i] = responseByte[i + count];
                            }

                            Log.e("radio station", Util.returnDataInString(myByteArray));
                            stations[j] = Util.returnDataInString(myByteArray);
                            count += 139;
                            actualStationsCount++;
                        }

                        // Example with 25 stations: this call stores indices 10 to 19, so the
                        // count becomes 20, which is not 25. The third request below is then sent
                        // with cycle 25 and reads indices 20 to 24, reaching 25 and finishing.
                        if (actualStationsCount == stationsLength)
                        {
                            finishDownloading();
                        }

                        Log.e("radio downloading", "third request");

                        //here is special third part
                        if (stationsLength > 20 && actualStationsCount <= 30 && actualStationsCount == 20)
                        {
                            downloadRestRadioStations(loadStations3, (stationsLength < 30) ? stationsLength : 30);
                        }

                        Log.e("radio downloading", "four request");

                        //here is special fourth part
                        if (stationsLength > 30 && actualStationsCount <= 40 && actualStationsCount == 30)
                        {
                            downloadRestRadioStations(loadStations4, (stationsLength < 40) ? stationsLength : 40);
                        }
                    }
                }, new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error)
                    {
                        // Later batches get no port fallback: any failure ends the run with mError
                        // set and keeps the names already stored, while the unfilled entries of
                        // stations stay null.
                        Log.e("radio error", "error");
                        error.printStackTrace();
                        mError = true;
                        finishDownloading();
                    }
                });
    }
}
