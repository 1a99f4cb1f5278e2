/*
 * Scans for BLE devices, lists the ones whose product info could be fetched, and sends Wi‑Fi
 * credentials to the selected devices one at a time through TuyaHomeSdk. A single main-thread
 * Handler drives the screen by message code: 1 starts a 60‑second scan, 11 ends it and either
 * rescans or shows a no-device dialog, 2 and 3 refresh the texts and the list, 101 ticks the
 * progress animation and 100 times out a configuration. Each listed device carries a configmode: 0
 * idle, 5 queued, 2 in progress, 1 configured, 3 failed. bleconfig starts the first queued device
 * only when none is in progress, and configProcess calls it again on every tick, so the queue
 * drains in list order. Credentials arrive through the ShowDialogBleConfig callback, and leaving
 * the screen goes through goBack, which branches on MyApp.wifble_into_type.
 */
package com.velvemex.light1712.wifible;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvemex.light1712.AddDeviceTypeActivity;
import com.velvemex.light1712.ConfigurationActivity;
import com.velvemex.light1712.MyApp;
import com.velvemex.light1712.R;
import com.velvemex.light1712.ayx.Constant;
import com.velvemex.light1712.util.CommenUtil;
import com.velvemex.light1712.util.ShowDialogBleConfig;
import com.velvemex.light1712.util.ShowDialogWifiTip;
import com.tuya.smart.android.ble.api.ITuyaBleConfigListener;
import com.tuya.smart.android.ble.api.ScanDeviceBean;
import com.tuya.smart.android.ble.api.ScanType;
import com.tuya.smart.android.ble.api.TyBleScanResponse;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.ConfigProductInfoBean;
import com.tuya.smart.sdk.api.ITuyaActivatorGetToken;
import com.tuya.smart.sdk.api.ITuyaDataCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Implements both dialog callbacks itself, so the dialogs report button presses straight back into
 * ayxBleConfigBtn and ayxBleWifiBtn.
 */
public class wifibleConfig extends Activity implements View.OnClickListener, ShowDialogBleConfig.ayxBleConfigEvent, ShowDialogWifiTip.ayxBleWifiEvent{
	
	private ImageView iv_left;
	private TextView tv_right;
	private TextView ble_search_tip;
	/**
	 * Backs the adapter and holds only devices whose product info arrived; search_device below can
	 * be longer, because every unique scan result is counted there even if its info request fails.
	 */
	ArrayList<blewifiDevice> blewifiDevicesList;
	wifiBleAdapter adapter;
	private ListView listView;
	private ShowDialogBleConfig dialogble;
	GifView gif1;
	GifView gif2;
	private boolean disp_flag = false;
	/**
	 * Every UUID seen so far, kept only to drop repeat scan results; its size matches
	 * search_conut.
	 */
	ArrayList<blewifiDevice> search_device;
	private ShowDialogWifiTip wifiTip;
	/**
	 * Row index remembered when a row's status icon opens the single-device dialog, read back in
	 * ayxBleConfigBtn under mode "123".
	 */
	private int infodevice_get;
	private String ble_ssid;
	private String ble_password;
	private int config_sel;
	/**
	 * Becomes 1 after the first single-device dialog is confirmed; later row taps then toggle
	 * queueing directly and reuse the stored ssid and password.
	 */
	private int list_sel;
	/**
	 * Progress frame shown on the active row: 1 at start, climbing to at most 9 while pending, 10
	 * after success, 11 after failure, 0 once the result is applied.
	 */
	private int config_process;
	/**
	 * Result of the running configuration: 1 pending, 2 succeeded, 3 failed or timed out;
	 * configProcess polls it on each tick.
	 */
	private int config_sucess;
	/**
	 * Set to 1 once the select-all dialog is confirmed, after which the right button queues every
	 * idle device without asking again.
	 */
	private int all_sel;
	/**
	 * 0 until two devices are found, then 1, so message 3 switches the right button to the
	 * select-all text only once.
	 */
	private int disp_all;
	private ImageView itest;
	private TextView search_tip_text;
	/**
	 * Counts successful configurations; any value above zero makes the right button and goBack
	 * treat the session as done.
	 */
	private int config_right_count;
	private int search_conut;
	Bitmap bitmap;
	
	
	/**
	 * Every step of scanning and configuring is posted here, so all counters and the list change
	 * on the main thread except the icon download.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {  
	     public void handleMessage(Message msg) {   
	          switch (msg.what) {     
	          	// Scans for 60 s and schedules message 11 at the end of that window, so 11 can
	          	// decide whether to rescan or report that nothing was found.
	          	case 1:
	          		InitBle();
	          		myHandler.sendEmptyMessageDelayed(11,60000); 
	          		break;
	          	// Swaps the searching hint for the count text; with 3 devices found and 1
	          	// configured, the format receives {3, 1}.
	          	case 2:
	          		ble_search_tip.setVisibility(View.INVISIBLE);
	          		search_tip_text.setVisibility(View.VISIBLE);
	          		gif1.setVisibility(View.VISIBLE); 
	          		
	          		String tipFormat = getResources().getString(R.string.ble_wifi_get_tip);
					Object[] counts={search_conut, config_right_count};
					String tipText = String.format(tipFormat, counts);
					search_tip_text.setText(tipText);
	          		break;
	          	// After a redraw, two or more found devices switch the right button to select-all,
	          	// but only while disp_all is 0; any success then overrides it with the done text.
	          	case 3:
                    adapter.notifyDataSetChanged();
                    switch (disp_all)
                    {
                    case 0:
                    	if(search_conut >= 2)
                    	{
                    		 disp_all = 1;
                             tv_right.setText(R.string.disp_all);
                    	}
                    	break;
                    case 1:
                    	break;
                    case 2:
                    	break;
                    }
                    if(config_right_count >= 1)
	         	   {
	         		tv_right.setText(R.string.disp_all_ok);
	         	  }
	     			break;
	          	// Ends a scan window: with nothing found it offers the Wi‑Fi tip dialog, otherwise
	          	// it starts the next window 400 ms later, so scanning repeats while devices exist.
	          	case 11:
	          		if(disp_flag == true)
	          		{
	          			TuyaHomeSdk.getBleOperator().stopLeScan();
	          			TuyaHomeSdk.getBleOperator().clearLeCache();
	          			if(search_conut == 0)
	          			{
	          				wifiTip = new ShowDialogWifiTip() ;
	          				wifiTip.showEditDialog(wifibleConfig.this); 
	          				wifiTip.setayxBleWifiEvent(wifibleConfig.this);
	          			}else{
	          				myHandler.sendEmptyMessageDelayed(1,400);
	          			}
	          		}
          			break;
	          	// Posted by bleconfig 80 s after a start; it only marks failure, and the next 101
	          	// tick turns that into the error state.
	          	case 100:
	          		config_sucess = 3;
	          		break;
	          	// Progress tick; configProcess reposts 101 itself, so the chain runs until a
	          	// result is applied.
	          	case 101:
	          		configProcess();
	     			break;
	     	 }   
	         super.handleMessage(msg);   
	     }   
	};
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wifible_config);
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_right = (TextView) findViewById(R.id.tv_right);
     	iv_left.setOnClickListener(this);
     	tv_right.setOnClickListener(this);
     	
     	ble_search_tip  = (TextView) findViewById(R.id.ble_search_tip);
     	
     	gif1  = (GifView) findViewById(R.id.gif1);
	    gif1.setMovieResource(R.raw.ayx_search_cirl);
	    gif2  = (GifView) findViewById(R.id.gif2);
	    gif2.setMovieResource(R.raw.blewifi_bg);
	    listView = (ListView) findViewById(R.id.list);
	    blewifiDevicesList = new ArrayList<blewifiDevice>();
	    search_device = new ArrayList<blewifiDevice>();
	    blewifiDevicesList.clear();
		adapter = new wifiBleAdapter(this);
     	listView.setAdapter(adapter);
     	// Stops any scan left running and clears the SDK's scan cache before the first scan, which
     	// message 1 starts from onResume.
     	TuyaHomeSdk.getBleOperator().stopLeScan();
     	TuyaHomeSdk.getBleOperator().clearLeCache();
     	itest = (ImageView) findViewById(R.id.itest);
     	// Shows zero counts and keeps the text and the search animation hidden until message 2
     	// reveals them 5 s after resuming.
     	String tipFormat = getResources().getString(R.string.ble_wifi_get_tip);
		Object[] counts={0, 0};
		String tipText = String.format(tipFormat, counts);
		search_tip_text = (TextView) findViewById(R.id.search_tip_text);
		search_tip_text.setText(tipText);
		search_tip_text.setVisibility(View.INVISIBLE);
	    gif1.setVisibility(View.INVISIBLE);
     	disp_all = 0;
     	list_sel = 0;
     	all_sel = 0;
	}
	  @Override
	    protected void onResume() {
	        super.onResume();

	        // Message 11 only stops the scan and continues the cycle while this flag is true.
	        disp_flag = true;
	        
			// The first scan starts 200 ms after resuming, and the count text appears 5 s later
			// even if nothing was found.
			myHandler.sendEmptyMessageDelayed(1,200);
	     	myHandler.sendEmptyMessageDelayed(2,5000);
	    }
	   @Override
	   protected void onPause() {
		   super.onPause();
		   // The scan cycle rests while the screen is away; onResume starts it again.
		   myHandler.removeMessages(1);
		   myHandler.removeMessages(11);
		   TuyaHomeSdk.getBleOperator().stopLeScan();
	   }
	   @Override
	   protected void onDestroy() {
		   super.onDestroy();
		   // Drops every message code the Handler uses, so no scan restart, redraw, timeout or
		   // tick runs after the activity is gone.
		   myHandler.removeMessages(1);
		   myHandler.removeMessages(11);
		   myHandler.removeMessages(2);
		   myHandler.removeMessages(3);
		   myHandler.removeMessages(100);
		   myHandler.removeMessages(101);
	   }
	/**
	 * Loads a fixed icon address into the given WebView, keeps link navigation inside it, and
	 * posts a list redraw once loading reports 100 percent; the pg argument is not read.
	 */
	@SuppressLint({ "SetJavaScriptEnabled", "LongLogTag" })
    private void ayxWebview(WebView Web,String pg)
    {
    	
    	final String url = "https://images.tuyacn.com/smart/icon/ay1544595242978Akat0/155892472070ed51f7468.png";
    	
    	Web.loadUrl(url);
    	Web.setWebViewClient(new WebViewClient()
    	{
	    	@Override
		   	public boolean shouldOverrideUrlLoading(WebView view, String url)
		   		{
		   			  view.loadUrl(url);
		   			  return true;
	    		}
    	});
    	Web.getSettings().setJavaScriptEnabled(true);
    	Web.setWebChromeClient(new WebChromeClient(){
    		@Override
            public void onProgressChanged(WebView view, int newProgress) {
            	if(newProgress == 100)
            	{
            		myHandler.sendEmptyMessageDelayed(3,100);
            	}
            }
    	});
    	
    	
    	Web.getSettings().setJavaScriptEnabled(true);
    	Web.getSettings().setUseWideViewPort(true);
	    Web.getSettings().setLoadWithOverviewMode(true);
    }
	
	/**
	 * Starts one 60-second single scan; each new device gets a product info request, and only a
	 * successful answer puts it into the visible list.
	 */
	private void InitBle()
	{
		Log.d("ayx", "ble init");
		TuyaHomeSdk.getBleOperator().startLeScan(60000 ,ScanType.SINGLE,new TyBleScanResponse(){
			
			public void onResult(ScanDeviceBean bean) {
	        	Log.d("ayx","ScanDeviceBean getProductId = " + bean.getProductId());
	    	    Log.d("ayx","ScanDeviceBean = getUuid " + bean.getUuid());
	    	    Log.d("ayx","ScanDeviceBean = getMac" + bean.getMac());
	    	    
	    	    int i;
	    	    boolean search_no_add = false;
	    	    // Matches on UUID, so a device that advertises repeatedly during the scan is
	    	    // counted once.
	    	    for(i=0; i<search_device.size(); i++)
	    	    {
	    	    	if((search_device.get(i).bean.getUuid()).equals(bean.getUuid()))
	    	    	{
	    	    		search_no_add = true;
	    	    	}
	    	    }
	    	    if(search_no_add == false)
	    	    {
	    	    	Log.d("debug", "add device");
	    	    	blewifiDevice scanned = new blewifiDevice();
	    	    	scanned.bean = bean;
	    	    	scanned.configmode = 0;
	    	    	search_device.add(scanned);
	    	    	// Counts at discovery, before product info returns, so the found count can
	    	    	// exceed the number of rows.
	    	    	search_conut++;
	    	    	myHandler.sendEmptyMessageDelayed(2,100);
	    	    	
			    	// On success the device enters the list, a redraw is posted, and its icon is
			    	// fetched on a new thread; icon_mode 0 keeps the placeholder until the
			    	// download replaces it.
			    	TuyaHomeSdk.getActivatorInstance().getConfigProductInfo(bean.getProductId(),bean.getUuid(),bean.getMac(), new ITuyaDataCallback<ConfigProductInfoBean>() {
			            @Override
			            public void onSuccess(ConfigProductInfoBean result) {
			            	
			            	Log.d("ayx","ScanDeviceBean get name = " + result.getName());
			        	    Log.d("ayx","ScanDeviceBean get getIcon = " + result.getIcon());
			            	blewifiDevice device = new blewifiDevice();
			        	    device.bean = bean;
			        	    device.result = result;
			        	    blewifiDevicesList.add(device);
			            	myHandler.sendEmptyMessageDelayed(3,100);
			            	
			            	DownloadImage downloadImg = new DownloadImage(); 
			            	device.icon_mode = 0;
			            	downloadImg.setDevice(device);
			            	new Thread(downloadImg).start();
			            }
	
			            @Override
			            public void onError(String errorCode, String errorMessage) {
	 
			            }
			        });
	    	    }
	        }
		});
	}
	
	/**
	 * The back arrow and the right text both act here; the right text changes role with the
	 * counters.
	 */
	@Override
	public void onClick(View v) {
		if (v == iv_left) {
			goBack();
		}
		if(v == tv_right)
		{
			// After any success the right button acts as done and leaves the screen.
			if(config_right_count > 0)
			{
				goBack();
			}else if(search_conut >= 2){
				// The first select-all opens the credential dialog in mode "456"; later presses
				// queue every idle device and start with the credentials already stored.
				if(all_sel == 0)
				{
					dialogble = new ShowDialogBleConfig() ;
					
					String wifi_name = ConfigurationActivity.getWIFISSID(this);
					if(!TextUtils.isEmpty(wifi_name)) {
					    // Strips double quotes around the network name, so "\"Home\"" becomes Home
					    // before it pre-fills the dialog.
					    wifi_name = wifi_name.replace("\"","");
					}
					dialogble.showEditDialog(this, "456", wifi_name);
					dialogble.setayxBleConfigEvent(this);
				}else{
					int i;
					for(i = 0; i < blewifiDevicesList.size(); i++)
					{
						blewifiDevice device = blewifiDevicesList.get(i);
						if(device.configmode == 0)
						{
							device.configmode = 5;
							blewifiDevicesList.set(i, device);
						}
					}
					adapter.notifyDataSetChanged();
					bleconfig();
				}
			}
		}
		
	}
	
	/**
	 * Handles the credential dialog: btn "0" only dismisses it, and btn "1" applies a single-row
	 * change for mode "123" or queues all idle devices for mode "456", then stores the credentials
	 * and starts configuring.
	 */
	public void ayxBleConfigBtn(String btn, String ssid, String psd,String mode)
	{
		if(btn.equals("0"))
	    {
			dialogble.dismiss();
	    }else if(btn.equals("1")){
	    	
	    	if("123".equals(mode))
	    	{
	    		// Toggles the chosen row: in progress or queued goes back to idle, idle becomes
	    		// queued; cancelling an active row also drops its timeout and tick, so
	    		// configProcess stops advancing it.
	    		list_sel = 1;
	    		blewifiDevice device = blewifiDevicesList.get(infodevice_get);
	    		if(device.configmode == 2)
	    		{
	    			device.configmode = 0;
	    			blewifiDevicesList.set(infodevice_get, device);
	    			myHandler.removeMessages(100);
	    			myHandler.removeMessages(101);
	    		}else if(device.configmode == 5)
	    		{
	    			device.configmode = 0;
	    			blewifiDevicesList.set(infodevice_get, device);
	    		}else if(device.configmode == 0)
	    		{
	    			device.configmode = 5;
	    			blewifiDevicesList.set(infodevice_get, device);
	    		}
	    		
	    		bleconfig();
	    		adapter.notifyDataSetChanged();
	    	}
	    	
	    	// Queues every idle device; configured, failed, queued or active ones keep their
	    	// state.
	    	if("456".equals(mode))
	    	{
	    		int i;
	    		all_sel = 1;
	    		for(i = 0; i < blewifiDevicesList.size(); i++)
	    		{
	    			
	    			blewifiDevice device = blewifiDevicesList.get(i);
		    		if(device.configmode == 0)
		    		{
		    			device.configmode = 5;
		    			blewifiDevicesList.set(i, device);
		    		}
	    		}
	    		
	    		
	    		adapter.notifyDataSetChanged();
	    	}
	    	
	    	this.ble_ssid = ssid;
			this.ble_password = psd;
			// Stores the password under a key built from "wifissid" plus the network name, and
			// only when the password is non-empty.
			if(psd.length() > 0)
			{
				MyApp.ayxSaveData("wifissid"+ble_ssid, ble_password);
			}
			
	    	// Runs after ssid and password are set; if the earlier call in mode "123" already made
	    	// a device active, this call returns at its first check.
	    	bleconfig();
			this.dialogble.dismiss();
	    }
	}
	/**
	 * Starts at most one configuration: it returns while any device is active (mode 2), otherwise
	 * it makes the first queued device active and asks the SDK for a token and then a BLE config.
	 */
	private void bleconfig()
	{
		int i;
		boolean config_flag = false;
		for(i = 0; i < blewifiDevicesList.size(); i++)
		{
			blewifiDevice device = blewifiDevicesList.get(i);
			if(device.configmode == 2)
			{
				config_flag = true;
				break;
			}
		}
		if(config_flag == true)
		{
			return;
		}
		
		// Queue order is list order, so the lowest queued index goes first and config_sel records
		// it for the adapter and configProcess.
		for(i = 0; i < blewifiDevicesList.size(); i++)
		{
			blewifiDevice device = blewifiDevicesList.get(i);
			
			if(device.configmode == 5)
			{
				config_flag = true;
				config_sel = i;
				break;
			}
		}
		
		
		if(config_flag == true)
		{
			final blewifiDevice device = blewifiDevicesList.get(config_sel);
			device.configmode = 2;
			blewifiDevicesList.set(config_sel, device);
			adapter.notifyDataSetChanged();
			
			// Resets the result to pending and the frame to 1, then arms an 80 s timeout (100) and
			// the first progress tick 2 s later (101).
			final long homeId = Constant.HOME_ID;
			config_sucess = 1;
			config_process = 1;
			myHandler.sendEmptyMessageDelayed(100,80000);
			myHandler.sendEmptyMessageDelayed(101,2000);
			TuyaHomeSdk.getActivatorInstance().getActivatorToken(homeId,
                    new ITuyaActivatorGetToken() {
                        public void onSuccess(String token) {
                            Map<String, Object> config = new HashMap<String, Object>();
                            config.put("ssid", ble_ssid);
                            config.put("password", ble_password);
                            config.put("token", token);
                            // The SDK callbacks only set config_sucess; the visible result waits
                            // for the next tick of configProcess.
                            TuyaHomeSdk.getBleManager().startBleConfig(homeId,device.bean.getUuid(),config,new ITuyaBleConfigListener() {
                                @Override
                                public void onSuccess(DeviceBean deviceBean) {
                                	config_sucess = 2;
                                }
                                @Override
                                public void onFail(String code,String error, Object handle) {
                                	config_sucess = 3;
                                }
                            });
                        }
                        public void onFailure(String errorCode, String errorMsg) {
                        	Log.d("debug", "token error = "+errorMsg);
                        	config_sucess = 3;
                        }
             });
		}
	}
	/**
	 * Advances the progress frame on each tick and, after a result, applies it to the active row
	 * and calls bleconfig to start the next queued device.
	 */
	private void configProcess()
	{
		
		// While pending, ticks come every 3 s and the frame climbs 1,2,...,9 and then holds at 9
		// until a result arrives or message 100 fires.
		if(config_process <= 9)
		{
			config_process++;
			if(config_process == 10)
			{
				config_process = 9;
			}
			
			// A success jumps to frame 10 and cancels the timeout; the tick 2 s later reaches the
			// else branch below and marks the row configured.
			if(config_sucess == 2)
			{
				config_process = 10;
				myHandler.sendEmptyMessageDelayed(101,2000);
				myHandler.removeMessages(100);
				
			}else if(config_sucess == 1)
			{
				myHandler.sendEmptyMessageDelayed(101,3000);	
			}else if(config_sucess == 3)
			{
				// A failure also ends this device's timeout, so it cannot fail the next one.
				config_process = 11;
				myHandler.removeMessages(100);
				myHandler.sendEmptyMessageDelayed(101,2000);		
			}
			
		}
		else
		{
			// Reached with frame 10 or 11: a success increments the success count, updates the
			// count text and marks the row configured (1), and a failure marks it with the error
			// icon (3).
			config_process = 0;
			if(config_sucess == 2)
			{
				config_right_count++;
				String tipFormat = getResources().getString(R.string.ble_wifi_get_tip);
				Object[] counts={search_conut, config_right_count};
				String tipText = String.format(tipFormat, counts);
				search_tip_text.setText(tipText);
				
				tv_right.setText(R.string.disp_all_ok);
				
				blewifiDevice device = blewifiDevicesList.get(config_sel);
				device.configmode = 1;
				blewifiDevicesList.set(config_sel, device);
				
				adapter.notifyDataSetChanged();
			}
			if(config_sucess == 3)
			{
				blewifiDevice device = blewifiDevicesList.get(config_sel);
				device.configmode = 3;
				blewifiDevicesList.set(config_sel, device);
				
				adapter.notifyDataSetChanged();
			}
		}
		// Also runs on every pending tick, where it returns at once because the row is still in
		// mode 2.
		bleconfig();
		adapter.notifyDataSetChanged();
	}
	
	
    /**
     * Turns blewifiDevicesList into rows showing the status icon for configmode, the device icon
     * and the product name; each row's status icon also accepts taps.
     */
    class wifiBleAdapter extends BaseAdapter {
	        private LayoutInflater inflater;
	        wifiBleAdapter(Context context){
	            this.inflater = LayoutInflater.from(context);
	        }
	        @Override
	        public int getCount() {
	            return blewifiDevicesList.size();
	        }
	 
	        @Override
	        public blewifiDevice getItem(int position) {
	            return blewifiDevicesList.get(position);
	        }
	 
	        @Override
	        public long getItemId(int position) {
	            return 0;
	        }
	 
	        @Override
	        public View getView(final int position, View convertView, ViewGroup parent) {
	            ViewHolder holder = null;
	            if (convertView == null) {
	                convertView = inflater.inflate(R.layout.blewifi_list, null);
	                holder = new ViewHolder(convertView);
	                convertView.setTag(holder);// 绑定ViewHolder对象
	            } else
	                holder = (ViewHolder) convertView.getTag();// 取出ViewHolder对象
	        final blewifiDevice blewifiDevice = blewifiDevicesList.get(position);

	        // Status icon per mode: add for idle, tick for configured, error for failed, the first
	        // progress frame for queued, and frames 0 to 10 for the active row.
	        if(blewifiDevice.configmode == 0)
	        {
	        	holder.cbSelect.setBackgroundResource(R.drawable.wifible_add);
	        }else if(blewifiDevice.configmode == 1)
	        {
	        	holder.cbSelect.setBackgroundResource(R.drawable.wifible_sel);
	        }else if(blewifiDevice.configmode == 2)
	        {
	        	// Only the row at config_sel shows the animated frame, from config_process.
	        	if(config_sel == position)
	        	{
	        		if(config_process == 0)
	        		{
	        			holder.cbSelect.setBackgroundResource(R.drawable.bleproce_0);
	        		}else if(config_process == 1)
		        	{
	        			holder.cbSelect.setBackgroundResource(R.drawable.bleproce_1);
		        	}else if(config_process == 2)
		        	{
		        		holder.cbSelect.setBackgroundResource(R.drawable.bleproce_2);
		        	}else if(config_process == 3)
		        	{
		        		holder.cbSelect.setBackgroundResource(R.drawable.bleproce_3);
		        	}else if(config_process == 4)
		        	{
		        		holder.cbSelect.setBackgroundResource(R.drawable.bleproce_4);
		        	}else if(config_process == 5)
		        	{
		        		holder.cbSelect.setBackgroundResource(R.drawable.bleproce_5);
		        	}else if(config_process == 6)
		        	{
		        		holder.cbSelect.setBackgroundResource(R.drawable.bleproce_6);
		        	}else if(config_process == 7)
		        	{
		        		holder.cbSelect.setBackgroundResource(R.drawable.bleproce_7);
		        	}else if(config_process == 8)
		        	{
		        		holder.cbSelect.setBackgroundResource(R.drawable.bleproce_8);
		        	}else if(config_process == 9)
		        	{
		        		holder.cbSelect.setBackgroundResource(R.drawable.bleproce_9);
		        	}else if(config_process == 10)
		        	{
		        		holder.cbSelect.setBackgroundResource(R.drawable.bleproce_10);
		        	}
	        	}
	        	
	        }else if(blewifiDevice.configmode == 3)
	        {
	        	holder.cbSelect.setBackgroundResource(R.drawable.wifible_error);
	        }else if(blewifiDevice.configmode == 5)
	        {
	        	holder.cbSelect.setBackgroundResource(R.drawable.bleproce_0);
	        }
	        // Uses the bundled placeholder until DownloadImage stores a bitmap and sets icon_mode
	        // to 1.
	        if(blewifiDevice.icon_mode == 0)
	        {
	        	//不能获取图片，加载本地图片
	        	Bitmap placeholder = BitmapFactory.decodeResource(getApplicationContext().getResources(), 
	        			R.drawable.wifible_icon);
	        	holder.ivHead.setImageBitmap(placeholder);
	        }else
	        {
	        	holder.ivHead.setImageBitmap(blewifiDevice.bitmap);
	        }
	        holder.tvDeviceName.setText(blewifiDevice.result.getName());
	        holder.cbSelect.setOnClickListener(new View.OnClickListener() {
	        	@Override
	        	public void onClick(View v) {
	        		// A tap works only while the network type is WiFi; on any other network it
	        		// shows a toast and leaves the row unchanged.
	        		if("WiFi".equals(CommenUtil.getNetworkType(wifibleConfig.this)))
					{
	        			// Before the first single-device confirm the tap opens the credential
	        			// dialog in mode "123" for this row; afterwards it toggles the row the
	        			// same way ayxBleConfigBtn does and starts or continues the queue.
	        			if(list_sel == 0)
	    	    		{
	    	    			infodevice_get = position;
	    	    			dialogble = new ShowDialogBleConfig() ;
	    					String wifi_name = ConfigurationActivity.getWIFISSID(wifibleConfig.this);
	    					if(!TextUtils.isEmpty(wifi_name)) {
	    					    wifi_name = wifi_name.replace("\"","");
	    					}
	    					dialogble.showEditDialog(wifibleConfig.this, "123", wifi_name);
	    					dialogble.setayxBleConfigEvent(wifibleConfig.this);
	    	    		}else{
	    	    			blewifiDevice device = blewifiDevicesList.get(position);
	    		    		if(device.configmode == 2)
	    		    		{
	    		    			device.configmode = 0;
	    		    			blewifiDevicesList.set(position, device);
	    		    			myHandler.removeMessages(100);
	    		    			myHandler.removeMessages(101);
	    		    		}else if(device.configmode == 5)
	    		    		{
	    		    			device.configmode = 0;
	    		    			blewifiDevicesList.set(position, device);
	    		    		}else if(device.configmode == 0)
	    		    		{
	    		    			device.configmode = 5;
	    		    			blewifiDevicesList.set(position, device);
	    		    		}
	    		    		bleconfig();
	    		    		adapter.notifyDataSetChanged();
	    	    		}
					}else
					{
						MyApp.ayxToast(getString(R.string.no_wify));
					}
	        	
	        }
	        });
	            return convertView;
	        }
	        class ViewHolder{
	            ImageView ivHead;
	            TextView tvDeviceName;
	            ImageView cbSelect;
	            
	            ViewHolder(View view){
	            	ivHead = view.findViewById(R.id.blewifi_icon);
	            	tvDeviceName = view.findViewById(R.id.blewifi_name);
	            	cbSelect = view.findViewById(R.id.blewifi_status);
	            }
	        }
	    }
	/**
	 * Downloads a device's product icon on a worker thread and hands the redraw back to the
	 * Handler.
	 */
	class DownloadImage implements Runnable{  
		blewifiDevice iconDevice;
		public void setDevice(blewifiDevice device)
		{
			iconDevice = device;
			Log.d("ayx","bitmap init");
		}
        @Override  
        public void run() {  
            try {  
                //通过图片对应的网络地址获取输入流，然后将其解码为Bitmap  
            	URL url = new URL(iconDevice.result.getIcon());  
                
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();  
                // Gives up connecting after 5 s; any thrown exception is printed and the row keeps
                // its placeholder.
                conn.setConnectTimeout(5000);  
                conn.setRequestMethod("GET");  
                if (conn.getResponseCode() == 200) {  
                    InputStream is = conn.getInputStream();  
                    Bitmap bitmap = BitmapFactory.decodeStream(is);
                    Log.d("ayx","bitmap = " + bitmap);
                    int i;
                    
		            // Finds the row by UUID instead of keeping an index, so the bitmap reaches the
		            // right device even if rows were added meanwhile.
		            for(i=0; i<blewifiDevicesList.size(); i++)
		            {
		            	blewifiDevice device = blewifiDevicesList.get(i);
		            	if((device.bean.getUuid()).equals(iconDevice.bean.getUuid()))
		         	    {
		            		device.bitmap = bitmap; 
		            		device.icon_mode = 1; 
			            	blewifiDevicesList.set(i, device);
			            	
			            	break;
		         	    }
		            }
		            // The redraw is posted to the Handler, not done on this thread.
		            myHandler.sendEmptyMessageDelayed(3,100);
                }                  
            } catch (Exception e) {  
                e.printStackTrace();  
            }  
        }  
          
        public void showUiImage(int position, Bitmap bitmap){
        }
    }  
	

	
	/**
	 * Handles the no-device dialog: btn 1 either closes this screen, when it was entered with type
	 * 2 or 3, or opens ConfigurationActivity in mode "4" and records type 4; any other button
	 * rescans 400 ms later.
	 */
	@Override
	public void ayxBleWifiBtn(int btn) {
		if(btn == 1)
		{
			if(MyApp.wifble_into_type == 2 || MyApp.wifble_into_type == 3)
			{
				finish();
			}else
			{
				MyApp.ayxaddActivity(this);
				MyApp.wifble_into_type = 4;
				Intent intent = new Intent(this, ConfigurationActivity.class);
				intent.putExtra("ayx_led_mode", "4");
				startActivity(intent);
				
			}
		}else
		{
			myHandler.sendEmptyMessageDelayed(1,400);
		}
		wifiTip.dismiss();
		
	}
	/**
	 * Scales a bitmap to the given size with independent factors; 200x100 to 100x100 uses 0.5
	 * horizontally and 1.0 vertically, so proportions are not kept.
	 */
	public Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();
		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}
		
	/**
	 * Back is always consumed and routed through goBack, so the system never finishes this screen
	 * on its own.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Leaves according to how the screen was entered: type 1 without any success goes on to
	 * AddDeviceTypeActivity as type 3, type 1 after a success just finishes, types 2 and 3
	 * register this activity and clear the stack, type 4 clears it; any other type does nothing.
	 */
	private void goBack() {
		if (MyApp.wifble_into_type == 1 && config_right_count == 0) {
			MyApp.wifble_into_type = 3;
			MyApp.ayxaddActivity(this);
			startActivity(new Intent(this, AddDeviceTypeActivity.class));
		} else if (MyApp.wifble_into_type == 1 && config_right_count >= 1) {
			finish();
		} else if (MyApp.wifble_into_type == 3 || MyApp.wifble_into_type == 2) {
			MyApp.ayxaddActivity(this);
			MyApp.clearActivity();
		} else if (MyApp.wifble_into_type == 4) {
			MyApp.clearActivity();
		}
	}
}
