/*
 * Small helpers for the parking screens. One swaps a single character of a string; the other opens
 * a grid dialog at the bottom of the screen that writes the tapped item into a given TextView.
 */
package com.taltevo.android.vendor.modual.park.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;

public class ParkUtil {
    /**
     * 替换指定位置的字符
     * @param s 原字符串
     * @param num 要替换的字符位置
     * @param newChar 替换后的字符
     * @return 修改后的字符串
     */
    public static String replace(String s, int num, char newChar) {
        // Copies the string to a char array and writes newChar only at index num. For example,
        // replace("ABC", 1, 'x') gives "AxC", while replace("ABC", 5, 'x') or a negative num
        // leaves "ABC". A null s throws NullPointerException.
        char[] cs = s.toCharArray();
        for (int i = 0, len = cs.length; i < len; i++) {
            if (i == num) {
                cs[i] = newChar;
            }
        }
        return String.valueOf(cs);
    }

    public static void showDialog(Context mContext, final TextView textView, final String[] items) {
        final Dialog dlg = new Dialog(mContext, R.style.DataSheet);
        GridView gv = (GridView) LayoutInflater.from(mContext).inflate(R.layout.dialog_car_prefix, null);
        gv.setMinimumWidth(10000);
        // Column width is one eighth of the screen width, so a 1080-pixel screen gives 135-pixel
        // columns.
        int halfScreenWid = mContext.getResources().getDisplayMetrics().widthPixels/8;
        gv.setColumnWidth(halfScreenWid);
        // Tapping an item copies its string into textView and closes the dialog.
        gv.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                textView.setText(items[position]);
                dlg.dismiss();
            }
        });
        gv.setAdapter(new ArrayAdapter(mContext, R.layout.grid_item_car_prefix, items));

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        // The window is placed at the bottom edge with a y offset of -1000, and it can be
        // dismissed by touching outside it.
        final int cMakeBottom = -1000;
        lp.y = cMakeBottom;
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(gv);
        dlg.show();
    }
}
