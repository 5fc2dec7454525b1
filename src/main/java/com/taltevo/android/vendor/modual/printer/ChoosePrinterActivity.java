/*
 * Shows a list of Bluetooth printers and connects to the one the user taps, then prints the
 * pending order through PrinterController. On create, it registers a message handler with
 * WorkService and a receiver for discovery broadcasts, then starts a scan. Each scan first fills
 * the list with bonded devices whose name contains "DP", then adds devices reported by
 * ACTION_FOUND. A 3-second timer ends each discovery run. A tap either prints at once, if the
 * chosen printer is already connected, or asks WorkService's worker to connect. The connection
 * result arrives as message 100005, and on success the order is printed and the screen closes.
 */
package com.taltevo.android.vendor.modual.printer;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.PermissionUtils;
import com.taltevo.android.vendor.modual.printer.adapter.PrinterAdapter;
import com.taltevo.android.vendor.modual.printer.common.PrinterConstvar;
import com.taltevo.android.vendor.modual.printer.common.WorkService;
import com.taltevo.android.vendor.modual.printer.model.Printer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class ChoosePrinterActivity extends BaseFragmentActivity {

    private final String TAG = ChoosePrinterActivity.class.getSimpleName();
    /**
     * Static so the current screen's handler can be reached without an instance; onDestroy clears
     * it only if it still holds this screen's handler, so a newer screen's handler is kept.
     */
    private static Handler mHandler = null;
    /**
     * Per-instance copy of the handler, used in onDestroy to unregister exactly the handler this
     * screen added to WorkService.
     */
    private Handler mOwnHandler;

    private ListView mListView;
    private RelativeLayout mLayoutRefresh;
    private LinearLayout mLayoutEmpty;

    private CountDownTimer mScanTimer;

    /**
     * Backing list of the adapter; cleared at the start of every scan and refilled from paired
     * devices and discovery results.
     */
    private ArrayList<Printer> mData;
    /**
     * Filtered bonded printers; created once and never cleared, so entries survive between scans
     * and are copied into mData each time.
     */
    private ArrayList<Printer> mPairedData;
    private PrinterAdapter mPrinterAdapter;

    /**
     * Set while the screen exists; PrinterController checks it for null to avoid opening a second
     * chooser.
     */
    public static ChoosePrinterActivity instance;
    /**
     * MAC of the printer last tapped; the connection-result handler saves it as the connected
     * address on success.
     */
    private String mChooseDevice;

    private final int REQUEST_ENABLE_BT = 1;


    public static void actionActivity(final Context context) {
        Intent intent = new Intent(context,ChoosePrinterActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_printer);
        instance = this;
        setTitle("选择打印机");

        initView();
        initData();

        // Discovery starts right away; the refresh button restarts it later.
        scan();
    }


    private void initView(){
        mListView = (ListView) findViewById(R.id.listView);
        mLayoutRefresh = (RelativeLayout) findViewById(R.id.layout_refresh);
        mLayoutEmpty = (LinearLayout) findViewById(R.id.layout_result);

        mData = new ArrayList<Printer>();
        mPrinterAdapter = new PrinterAdapter(this,mData);
        mListView.setAdapter(mPrinterAdapter);

        mLayoutRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // scan() returns quietly without Bluetooth; the refresh path also tells the user
                // when it is missing or off.
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                if(mBluetoothAdapter == null){
                    ToastManager.showToastShort(ChoosePrinterActivity.this,"不支持蓝牙功能");
                    return;
                }
                if(!mBluetoothAdapter.isEnabled()){
                    ToastManager.showToastShort(ChoosePrinterActivity.this,"您没有打开蓝牙");
                    return;
                }
                scan();
            }
        });

        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Bluetooth may have been turned off since the scan, so the state is checked again
                // before any connection work.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if(adapter == null || !adapter.isEnabled()){
                    ToastManager.showToastShort(ChoosePrinterActivity.this,"您没有打开蓝牙");
                    return;
                }
                // Without a running worker thread the tap does nothing, not even a progress
                // dialog.
                if (WorkService.workThread != null) {
                    showProgress("正在连接...");
                    mChooseDevice = mData.get(position).getMacAddress();

                    // Disconnects and reconnects only when a stored connected address exists and
                    // differs from the tap, compared ignoring case. A matching address or no
                    // stored address prints directly on the open link.
                    if (WorkService.workThread.isConnected()) {// 是否已连接打印机
                        if (PrinterConstvar.connectedBtAddress != null && (PrinterConstvar.connectedBtAddress == null
                                || !PrinterConstvar.connectedBtAddress.equalsIgnoreCase(mChooseDevice))) {
                            WorkService.workThread.disconnectBt();
                            connectDevice(mData.get(position).getName(), mData.get(position).getMacAddress());
                        }else{
                            ToastManager.showToastShort(ChoosePrinterActivity.this,
                                    "已连接设备" + mData.get(position).getName()+",直接打印");
                            hideProgress();
                            // The progress shown above is hidden first because printOrder does not
                            // report back to this screen.
                            PrinterController.getInstance().printOrder();
                        }
                    }else{
                        connectDevice(mData.get(position).getName(),mData.get(position).getMacAddress());
                    }
                }
            }
        });
    }

    private void initData(){

        // The handler keeps only a weak reference to the activity, and WorkService is told of it
        // so connection results reach this screen.
        mHandler = new MHandler(this);
        mOwnHandler = mHandler;
        WorkService.addHandler(mHandler);// 注册接收命令回调

        // Covers the three discovery broadcasts handled by broadcastReceiver; it is unregistered
        // in onDestroy.
        intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
       registerReceiver(broadcastReceiver,intentFilter);
    }


    /**
     * 扫描蓝牙设备
     */
    private void scan(){
        // No Bluetooth hardware: scanning is skipped silently and the list stays empty.
        if (BluetoothAdapter.getDefaultAdapter() == null){
            return;
        }

        // The location permission request is not awaited; discovery below starts either way.
        if(!PermissionUtils.hasPermissionForLocation(this)){
            PermissionUtils.requestPermissions(this,PermissionUtils.PERMISSION_LOCATION,null,null,REQUEST_ENABLE_BT);
        }

        // Clearing before loadPairedDevice means a rescan drops earlier discovery results but
        // re-adds every stored paired printer.
        mData.clear();
        mPrinterAdapter.notifyDataSetChanged();

        loadPairedDevice();
        // Cancelling before starting restarts a discovery already running instead of leaving it
        // alone.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        //关闭扫描
        mBluetoothAdapter.cancelDiscovery();
        //开始扫描
        mBluetoothAdapter.startDiscovery();

    }

    /**
     * 获取已配对的设备
     */
    private void loadPairedDevice(){
        if (mPairedData == null){
            mPairedData = new ArrayList<Printer>();
        }
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> device = mBluetoothAdapter.getBondedDevices();
        // An empty bonded set leaves mData untouched, so the list stays empty until discovery
        // finds something.
        if (device.size() > 0) {    //存在已经配对过的蓝牙设备
            for (Iterator<BluetoothDevice> it = device.iterator(); it.hasNext();) {
                BluetoothDevice btd = it.next();
                String str = btd.getName();
                String macAddr = btd.getAddress();
                Log.i("printer_paired..", str + "...." + macAddr);
                // Only bonded devices whose name contains "DP" count as printers here; unnamed
                // devices are skipped.
                if (str != null && str.contains("DP")) {
                    Printer printer = new Printer();
                    printer.setName(str);
                    printer.setMacAddress(macAddr);
                    // Duplicates are judged by Printer's equals, the same test the discovery
                    // receiver uses against mData.
                    if (!mPairedData.contains(printer)){
                        mPairedData.add(printer);
                    }
                }
            }
            // Adds the whole accumulated paired list, not just what this call found.
            mData.addAll(mPairedData);
            mPrinterAdapter.notifyDataSetChanged();
        }

    }

    private void connectDevice(String deviceName,String macAddress) {
        // An empty or null MAC makes the call a no-op, so the caller's progress dialog stays up.
        if (!TextUtils.isEmpty(macAddress)) {
            showProgress("连接打印机" + (deviceName == null ? "" : deviceName));
            WorkService.workThread.connectBt(macAddress);
        }
    }

    private void scanCountDown(){

        if (mScanTimer == null){
            // 3000 ms total with 1000 ms ticks; only onFinish acts, cancelling discovery, which in
            // turn fires ACTION_DISCOVERY_FINISHED.
            mScanTimer = new CountDownTimer(3000,1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    //关闭扫描
                    mBluetoothAdapter.cancelDiscovery();
                }
            };
        }

        // Cancel then start restarts the 3 seconds from now, so each discovery start gets a full
        // window.
        mScanTimer.cancel();
        mScanTimer.start();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                if (Activity.RESULT_OK == resultCode) {
                    // When this request code returns RESULT_OK, the scan is run again.
                    scan();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
        // Unregisters this screen's handler even if another instance has since replaced the static
        // one.
        WorkService.delHandler(mOwnHandler);
        if (mHandler == mOwnHandler) {
            mHandler = null;
        }
        if (broadcastReceiver != null)
            unregisterReceiver(broadcastReceiver);

    }


    class MHandler extends Handler {
        /**
         * Weak so a message queued after the screen ends does not keep the activity alive.
         */
        WeakReference<ChoosePrinterActivity> mActivity;

        MHandler(ChoosePrinterActivity activity) {
            mActivity = new WeakReference<ChoosePrinterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            ChoosePrinterActivity theActivity = mActivity.get();

            switch (msg.what) {

                case 100005:// 连接结果
                    int result = msg.arg1;
                    Log.i("xxxresult...",result + "...");
                    // arg1 equal to 1 is treated as success; any other value is shown in the
                    // failure toast, e.g. "连接失败..0".
                    if (1 == result) {
                        ToastManager.showToastShort(ChoosePrinterActivity.this,"连接成功！");
                        Log.i(TAG, "连接成功!");
                        // Recorded only after success, so a failed attempt keeps the previous
                        // connected address.
                        PrinterConstvar.connectedBtAddress = mChooseDevice;
                        PrinterController.getInstance().printOrder();
                        hideProgress();
                        // Closing also ends discovery listening, since onDestroy unregisters the
                        // receiver.
                        finish();
                    } else {
                        hideProgress();
                        ToastManager.showToastShort(ChoosePrinterActivity.this,"连接失败.." + result);
                    }
                    break;

                default:
                    break;

            }
        }
    }

    private IntentFilter intentFilter = null;

    /**
     * 蓝牙广播
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();
                // EXTRA_DEVICE is read for every action but used only by ACTION_FOUND; the
                // discovery start and finish broadcasts take no device.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if(BluetoothDevice.ACTION_FOUND.equals(action)){//收到发现设备的广播
                    if (device != null){
                        String macAddr = device.getAddress();
                        String str = device.getName();
                        Log.i("printer_scan..", str + "...." + macAddr);
                        Printer printer = new Printer();
                        // Unnamed devices are listed as "Null" so the list always has text to
                        // show.
                        printer.setName(str == null ? "Null":str);
                        printer.setMacAddress(macAddr);
                        //不存在即添加
                        if (!mData.contains(printer)){
                            mData.add(printer);
                        }
                        // A found device that is also paired is flagged with setInNew(true),
                        // matched by MAC ignoring case.
                        if (mPairedData.contains(printer)){
                            for (Printer p : mPairedData) {
                                if (p.getMacAddress().equalsIgnoreCase(printer.getMacAddress())){
                                    p.setInNew(true);
                                }
                            }
                        }
                        mPrinterAdapter.notifyDataSetChanged();
                    }
                }else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)){//扫描开始
                    Log.i(TAG,"开始扫描...");
                    showProgress("正在扫描...");
                    mLayoutEmpty.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    // Each discovery start, from scan or the system, arms the 3-second cut-off.
                    scanCountDown();
                }else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)){//扫描结束
                    Log.i(TAG,"扫描结束...");
                    hideProgress();
                    // The adapter count includes paired entries, so the empty view appears only
                    // when neither source gave a device.
                    if (mPrinterAdapter.getCount() > 0){
                        mLayoutEmpty.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }else{
                        mLayoutEmpty.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    }
                }

        }
    };

}
