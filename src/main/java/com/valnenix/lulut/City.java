/*
 * Shows a two-level area picker and returns the chosen area to the activity that started it. On
 * creation it fetches every province with its sub-list on a background thread, fills two parallel
 * lists on the UI thread, and hands them to an AreaWindowsBase view placed inside layoutCity.
 * Picking a city finishes with RESULT_OK carrying "areakey" and "cityname", and the back image
 * finishes with RESULT_CANCELED. The Handler is created with the activity, so work posted through
 * it runs on the UI thread.
 */
package com.valnenix.lulut;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.valnenix.data.BaseDataService;
import com.valnenix.exception.NetConnectionException;
import com.valnenix.utils.JsonUtils;
import com.valnenix.utils.ui.ProgressDialogEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class City extends Activity {
    private ProgressDialogEx progressDlgEx;
    private Handler mHandler = new Handler();
    private LinearLayout layoutCity;
    /**
     * Top-level names, one per entry of the fetched results; index i here pairs with index i of
     * subList.
     */
    private List list = new ArrayList();
    /**
     * Per-entry sub-lists taken from each result's "mapList", kept in step with list so the picker
     * can find the children of list[i].
     */
    private List subList = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.car_city);
        progressDlgEx = new ProgressDialogEx(this, mHandler);

        layoutCity = (LinearLayout) findViewById(R.id.layoutCity);
        // Empty lists mean nothing has been loaded into this instance, so a fetch starts;
        // otherwise the picker is built from the lists already held, with no new request.
        if (list.size() == 0) {
            initView();
        } else {
            AreaWindowsBase view = new AreaWindowsBase(City.this, list,
                    subList);
            view.setSelCityImp(new AreaWindowsBase.SelCityImp() {

                @Override
                public void selCity(int areakey, String cityname) {
                    Intent intent = new Intent();
                    intent.putExtra("areakey", areakey);
                    intent.putExtra("cityname", cityname);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            });
            // Cleared first so the picker replaces, rather than stacks under, whatever the layout
            // already holds.
            layoutCity.removeAllViews();
            layoutCity.addView(view, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
        }
        ImageView ivCity_Back=(ImageView)findViewById(R.id.ivCity_Back);
        ivCity_Back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
    }

    /**
     * Fetches off the UI thread because BaseDataService blocks on the network. Only a reply whose
     * "code" is 100 produces a picker; any other code, or a network or JSON error, leaves
     * layoutCity unchanged and is only logged.
     */
    public void initView() {

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    progressDlgEx.simpleModeShowHandleThread();

                    JSONObject jsobj = BaseDataService.gr_provinceAllList();
                    int code = jsobj.getInt("code");
                    if (code == 100) {

                        // Views may only be built on the UI thread, so parsing and layout are
                        // posted through mHandler rather than done here.
                        mHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    JSONArray jsarry = jsobj
                                            .getJSONArray("results");
                                    List Alllist = JsonUtils.parseJsonArray(jsarry);
                                    // Each result map gives one name and its "mapList"; for
                                    // example, three provinces yield a list of size 3 and a
                                    // subList of size 3 in the same order.
                                    for (int i = 0; i < Alllist.size(); i++) {
                                        Map map = (Map) Alllist.get(i);
                                        String name = map.get("name").toString();
                                        list.add(name);
                                        List mapList = (List) map.get("mapList");
                                        subList.add(mapList);
                                    }

                                    layoutCity.removeAllViews();
                                    AreaWindowsBase view = new AreaWindowsBase(City.this, list,
                                            subList);
                                    layoutCity.addView(view, new LinearLayout.LayoutParams(
                                            LinearLayout.LayoutParams.FILL_PARENT,
                                            LinearLayout.LayoutParams.FILL_PARENT));
                                    view.setSelCityImp(new AreaWindowsBase.SelCityImp() {

                                        @Override
                                        public void selCity(int areakey, String cityname) {
                                            Intent intent = new Intent();
                                            intent.putExtra("areakey", areakey);
                                            intent.putExtra("cityname", cityname);
                                            setResult(Activity.RESULT_OK, intent);
                                            finish();
                                        }
                                    });

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });

                    }
                } catch (NetConnectionException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Runs whether the request succeeded or threw, so the dialog always closes; it
                    // can close before the posted parsing above has run.
                    progressDlgEx.closeHandleThread();
                }
            }
        }).start();
    }

}
