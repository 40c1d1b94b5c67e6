/*
 * Android service that polls a top-list endpoint on a Timer thread, first after one second and
 * then every minute. It rebroadcasts each result's "list" array as JSON text in a broadcast
 * intent. Each start command replaces the running timer, and destroying the service stops polling.
 * Bound clients get a binder that hands back the service instance.
 */
package com.telvivo.bdxc.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.widget.Toast;

import com.telvivo.bdxc.http.Communications;
import com.telvivo.bdxc.http.RequestCallBack;
import com.telvivo.bdxc.model.TopVO;
import com.telvivo.bdxc.util.JSONUtil;
import com.telvivo.bdxc.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetTopLineService extends Service {
    private Timer timer;
    public MyBinder mBinder;

    @Override
    public void onCreate() {
        super.onCreate();
        mBinder = new MyBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancelling the previous timer keeps repeated start commands from stacking extra polling
        // threads.
        if (timer != null) timer.cancel();
        timer = new Timer();
        // Delay 1000 ms, then repeat every 60000 ms, so the ticks fall at 1 s, 61 s, 121 s and so
        // on.
        timer.schedule(new TopLineTask(), 1000, 60000);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        if (timer != null) timer.cancel();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    private void getTopLineList() {
        HashMap<String, Object> params = new HashMap<>();
        // The params map is empty, so the POST carries no fields.
        Communications.stringPostRequest(false, params, "https://school.example:8779/driveSchool/app_findTopList.action", getClass().getSimpleName(), new RequestCallBack() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject obj = JSONUtil.getJSONObject(response, "result");
                JSONArray topLineArray = JSONUtil.getJSONArray(obj, "list");
                // The array is passed on as serialized JSON text, not parsed models, so receivers
                // must parse it.
                sendBroadCast(topLineArray.toString());

            }

            @Override
            public void onUnLogin() {

            }

            @Override
            public void onErrorResponse(String error) {
                // Blank error messages are dropped instead of showing an empty toast.
                if (!Utils.isEmpty(error)) {
                    Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void sendBroadCast(String listJson) {
        // Receivers must register for this action and read the "list" extra.
        Intent intent = new Intent("android.intent.action.TOP_LINE_BROADCAST");
        intent.putExtra("list", listJson);
        sendBroadcast(intent);
    }

    class MyBinder extends Binder {

        public GetTopLineService getService() {
            return GetTopLineService.this;
        }

        /**
         * Returns its argument unchanged and fetches nothing.
         */
        public List<TopVO> getTopLineList(List<TopVO> companyList) {
            return companyList;
        }
    }


    /**
     * Each timer tick triggers one fetch-and-broadcast cycle.
     */
    public class TopLineTask extends TimerTask {
        @Override
        public void run() {
            getTopLineList();
        }
    }


}
