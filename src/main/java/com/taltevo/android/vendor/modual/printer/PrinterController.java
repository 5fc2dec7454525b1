/*
 * Drives printing of one order over a Bluetooth link owned by WorkService's worker thread. init
 * stores the order JSON and context, then either asks the user to enable Bluetooth, opens
 * ChoosePrinterActivity, or prints at once when a printer is already connected. A Bluetooth state
 * receiver registered on the application context restarts the service when Bluetooth turns on and
 * tears everything down when it turns off. printOrder parses the JSON into OrderInfo and sends
 * sections to PrinterUtil in a fixed order. Each print also restarts a 10-minute timer that, when
 * it runs out, disconnects, stops the service, unregisters the receiver and drops the singleton.
 */
package com.taltevo.android.vendor.modual.printer;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.CountDownTimer;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;

import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.vendor.modual.printer.common.WorkService;
import com.taltevo.android.vendor.modual.printer.model.BuyerInfo;
import com.taltevo.android.vendor.modual.printer.model.DeliverFee;
import com.taltevo.android.vendor.modual.printer.model.DiscountDetails;
import com.taltevo.android.vendor.modual.printer.model.OrderDetails;
import com.taltevo.android.vendor.modual.printer.model.OrderInfo;
import com.taltevo.android.vendor.modual.printer.model.OrderItem;
import com.taltevo.android.vendor.modual.printer.model.PaymentMethod;
import com.taltevo.android.volley.vendor.tools.GsonHelper;

import java.util.List;

public class PrinterController {

    /**
     * Set to null on Bluetooth-off and on timer expiry, so the next getInstance builds a fresh
     * controller without the old JSON, context or timer.
     */
    private static PrinterController instance;

    private Context mContext;
    private CountDownTimer mCountDownTimer;
    private Context mReceiverContext;

    /**
     * 10 × 60 × 1000 = 600000 ms of idle time after the last print before the printer is
     * disconnected.
     */
    private final int DISCONNECT_TIME = 10*60*1000;//10分钟
    /**
     * Tick interval of 10000 ms for the disconnect timer; its onTick does nothing.
     */
    private final int TICK_TIME = 10000;
    /**
     * Order JSON kept until the next init; printOrder reads it, including when called from
     * ChoosePrinterActivity after a connection.
     */
    public String mJsonData;


    private PrinterController(){

    }

    public static PrinterController getInstance(){

        if (instance == null){
            instance = new PrinterController();
        }
        return instance;

    }


    /**
     * 初始化设备并进行打印
     * @param context
     * @param printData
     */
    public void init(final Context context,final String printData){

        // Null context or data returns before anything is stored, so earlier JSON stays in place.
        if (context == null || printData == null){
            return;
        }
        mJsonData = printData;
        this.mContext = context;

        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if(mBluetoothAdapter == null){
            //设备不支持蓝牙
            ToastManager.showToastShort(mContext,"不支持蓝牙功能");
            return;
        }
        // Bluetooth off: the user is only prompted, with no print; the state receiver registered
        // below opens the chooser once Bluetooth reports STATE_ON.
        if(!mBluetoothAdapter.isEnabled()){
            //蓝牙不可用，请求打开蓝牙
            AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setTitle("提示").setMessage("您尚未打开蓝牙功能，请打开")
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setPositiveButton("去打开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Started from mContext, so the system enable prompt appears over the
                            // caller's screen.
                            Intent enableBtIntent = new Intent(
                                    BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            mContext.startActivity(enableBtIntent);
                        }
                    }).create();
            dialog.show();
        }else {

            // No worker thread yet: the service is started and the chooser opened, and the chooser
            // connects and prints later.
            if (WorkService.workThread == null) {
                Intent intent = new Intent(mContext, WorkService.class);
                mContext.startService(intent);
                ChoosePrinterActivity.actionActivity(mContext);
            } else {
                verify();
            }
        }

        // Unregisters any earlier registration first, so repeated init calls leave exactly one
        // active receiver.
        if (mReceiverContext != null) {
            mReceiverContext.unregisterReceiver(btStateBroadcastReceiver);
        }
        // The application context is used so the receiver outlives the calling screen.
        mReceiverContext = mContext.getApplicationContext();
        mReceiverContext.registerReceiver(btStateBroadcastReceiver,new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));


    }


    private BroadcastReceiver btStateBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Missing extra defaults to 0, which matches neither case and is ignored.
            int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
            switch (blueState) {
                case BluetoothAdapter.STATE_ON:
                    // A running service is stopped before starting, so the worker is created
                    // afresh for the newly enabled adapter.
                    if (WorkService.workThread != null){
                        mContext.stopService(new Intent(mContext,WorkService.class));
                    }
                    mContext.startService(new Intent(mContext,WorkService.class));

                    // Avoids stacking a second chooser when one is already open.
                    if (ChoosePrinterActivity.instance == null){
                        ChoosePrinterActivity.actionActivity(mContext);
                    }
                    break;

                case BluetoothAdapter.STATE_OFF:
                    if (WorkService.workThread != null && WorkService.workThread.isConnected()){
                        WorkService.workThread.disconnectBt();
                    }
                    mContext.stopService(new Intent(mContext,WorkService.class));
                    if (mCountDownTimer != null) {
                        mCountDownTimer.cancel();
                    }
                    mCountDownTimer = null;
                    // Drops the singleton as well, so later callers get a new controller that must
                    // be initialised again.
                    instance = null;
                    if (mReceiverContext != null) {
                        mReceiverContext.unregisterReceiver(this);
                        mReceiverContext = null;
                    }
                    break;
            }
        }
    };


    /**
     * 验证事件
     */
    private void verify(){
        //判断当前是否已经连接到设备
        if (WorkService.workThread.isConnected()){
            ToastManager.showToastShort(mContext,"已连接设备,直接打印");
            printOrder();
        }else{
            // Connected check failed: the service is restarted for a fresh worker before the
            // chooser opens, and printing waits for the chosen printer.
            mContext.stopService(new Intent(mContext,WorkService.class));
            mContext.startService(new Intent(mContext,WorkService.class));
            ChoosePrinterActivity.actionActivity(mContext);
        }
    }


    /**
     * 倒计时断开蓝牙
     */
    private void startCountDown(){

        if (mCountDownTimer == null){
            // Created once and reused; onFinish sets the field to null so the next print builds a
            // new timer.
            mCountDownTimer = new CountDownTimer(DISCONNECT_TIME,TICK_TIME) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (WorkService.workThread != null && WorkService.workThread.isConnected()){
                        WorkService.workThread.disconnectBt();
                    }
                    mContext.stopService(new Intent(mContext,WorkService.class));
                    mCountDownTimer = null;
                    instance = null;
                    if (mReceiverContext != null) {
                        mReceiverContext.unregisterReceiver(btStateBroadcastReceiver);
                        mReceiverContext = null;
                    }
                }
            };
        }
        // Cancel then start resets the full 10 minutes on every print; e.g. prints 4 minutes apart
        // keep the link open until 10 minutes after the last.
        mCountDownTimer.cancel();
        mCountDownTimer.start();

    }

    // 打印订单
    public void printOrder(){

        // Empty JSON stops here, before the timer is touched.
        if (TextUtils.isEmpty(mJsonData)){
            ToastManager.showToastShort(mContext,"打印数据不能为空");
            return;
        }
        // Runs before parsing, so even JSON that fails to parse resets the disconnect timer.
        startCountDown();
        
        String splitLine = "--------------------------------\n";// 分割线

        // A null result from parsing ends the print with nothing sent to the printer.
        OrderInfo mOrderInfo = GsonHelper.fromJson(mJsonData,OrderInfo.class);
        if (mOrderInfo == null){
            return;
        }
        String shopName = mOrderInfo.getShopName();//店铺名称
        String shopContact = mOrderInfo.getShopContact();//店铺联系方式
        String orderNo = mOrderInfo.getOrderNo();//订单编号
        String orderTime = mOrderInfo.getOrderTime();//下单时间
        List<OrderDetails> orderContent = mOrderInfo.getOrderContent();//订单商品内容
        DeliverFee deliverFee = mOrderInfo.getDeliverFee();//配送费
        List<DiscountDetails> discounts = mOrderInfo.getDiscounts();//优惠信息
        PaymentMethod payment = mOrderInfo.getPayment();//支付费用
        BuyerInfo buyer = mOrderInfo.getBuyer();//买方信息
        String note = mOrderInfo.getNote();

        // 打印店铺名称
        if(!TextUtils.isEmpty(shopName)) {
            PrinterUtil.printTitle(shopName + "\n\n");
        }
        // 打印店铺联系方式
        if(!TextUtils.isEmpty(shopContact)) {
            PrinterUtil.printContentMiddle(shopContact + "\n");
        }
        // 打印订单编号 + 下单时间
        PrinterUtil.printContent(splitLine + (orderNo == null ? "" : orderNo) + "\n" + (orderTime == null ? "" : orderTime) + "\n");
        // 打印商品内容
        if (orderContent != null){
            // Each order-details block starts with its own separator line; null entries are
            // skipped without one.
            for (int i = 0; i < orderContent.size(); i++) {
                OrderDetails orderDetails = orderContent.get(i);
                if (orderDetails != null){
                    PrinterUtil.printContent(splitLine);
                    String name = orderDetails.getName();
                    if(!TextUtils.isEmpty(name)) {
                        PrinterUtil.printHighlightedContent(name + "\n");
                    }
                    List<OrderItem> items = orderDetails.getItems();
                  StringBuffer sb = new StringBuffer();
                    // A null items list yields an empty string, which is still passed to
                    // printContent.
                    for (int j = 0; items != null && j < items.size(); j++) {
                        OrderItem orderItem = items.get(j);
                        String content = orderItem.getContent();
                        String amount = orderItem.getAmount();
                        String money = orderItem.getMoney();
                        // Item lines are joined into one string so each block's items go out in a
                        // single print call.
                        sb.append(PrinterUtil.splicingTwoNum(content,amount,money));
                    }
                    PrinterUtil.printContent(sb.toString());
                }
            }
        }
        // 打印费用
        StringBuffer sb = new StringBuffer();
        // Delivery fee and discounts go into one buffer, so they print together under one
        // separator.
        if (deliverFee != null){
            sb.append(PrinterUtil.splicingNum(deliverFee.getName(),deliverFee.getMoney()));
        }
        if (discounts != null){
            for (int i = 0; i < discounts.size(); i++) {
                DiscountDetails discountDetails = discounts.get(i);
                String  discountContent = discountDetails.getDiscountContent();
                String money = discountDetails.getMoney();
                // Discounts get a minus sign, e.g. money "5" becomes "-5"; a null money gives
                // "-null".
                sb.append(PrinterUtil.splicingNum(discountContent,"-"+money));
            }
        }
        String price = sb.toString();
        // With no delivery fee and no discounts, the separator and fee section are omitted.
        if (!TextUtils.isEmpty(price) ){
            PrinterUtil.printContent(splitLine);
            PrinterUtil.printContent(price);
        }
        // 打印支付信息
        if (payment != null){
            String method = payment.getMethod();
            String money = payment.getMoney();
            // The payment line gets a separator and highlighting only when the combined text is
            // non-empty.
            String payMsg = PrinterUtil.splicingNum(method,money);
            if(!TextUtils.isEmpty(payMsg)) {
                PrinterUtil.printContent(splitLine);
                PrinterUtil.printHighlightedContent(payMsg);
            }
        }
        // 打印买方信息
        StringBuffer sb2 = new StringBuffer();
        if (buyer != null){

            String buyerName = buyer.getName();
            String buyerPhone = buyer.getPhone();
            String buyerAddress = buyer.getAddress();

            // This string always holds at least the four spaces and newline, so the name/phone
            // line prints even when both values are null.
            String userMsg = (buyerName == null ? "" : buyerName) + "    " + (buyerPhone == null ? "" : buyerPhone) + "\n";
            if (!TextUtils.isEmpty(userMsg))
                PrinterUtil.printHighlightedBigContent(userMsg + "\n");

            // The address is held back and printed with the note at the end instead of on its own.
            if (!TextUtils.isEmpty(buyerAddress))
               sb2.append(buyerAddress + "\n");
        }

        // 打印备注
        if(!TextUtils.isEmpty(note)) {
            // With a note, the output is address, separator, note and three newlines; without one,
            // the address followed by two newlines.
            PrinterUtil.printContent(sb2.toString() + splitLine + note + "\n\n\n");
        }
        else
            PrinterUtil.printContent(sb2.toString() + "\n\n");


    }
}
