/*
 * Collects vehicle plate numbers through licenseNumber input rows. Each row has a prefix and a
 * code TextView that open a bottom dialog with a grid of choices from a string array; tapping a
 * choice writes it into that row and closes the dialog. checkValid requires every row's number
 * field to be filled, and getLicenses joins each filled row's prefix, code and number into one
 * string. getView must run first, since both read the rows it builds.
 */
package com.taltevo.android.editor;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.Utils;

import java.util.ArrayList;

public class EditLicense extends EditView {
    private LinearLayout licenseContainer;
    private LinearLayout carNoInputContainer;
    /**
     * Number of rows getView creates; 0 builds no rows, so checkValid passes and getLicenses
     * returns an empty list.
     */
    private int licenseNumber;

    private Context context;

    public EditLicense(Context context, String tag, int licenseNumber) {
        super(tag);
        this.context = context;
        this.licenseNumber = licenseNumber;
    }

    /**
     * Builds the rows on the first call only; later calls return the same container.
     */
    @Override
    public View getView(LayoutInflater inflater, ViewGroup container) {
        if (licenseContainer != null) return licenseContainer;

        licenseContainer = (LinearLayout) inflater.inflate(R.layout.layout_container_license, container, false);
        carNoInputContainer = licenseContainer.findViewById(R.id.car_no_input_container);

        for (int i = 0; i < licenseNumber; i++) {
            View view = inflater.inflate(R.layout.view_car_license_no_input, carNoInputContainer, false);
            TextView tvCarAreaPrefix = view.findViewById(R.id.tv_car_area_prefix);
            TextView tvCarAreaCode = view.findViewById(R.id.tv_car_area_code);
            // Each listener captures its own row's TextView, so the dialog writes back to the row
            // that was tapped.
            tvCarAreaPrefix.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    showDialog(tvCarAreaPrefix, context.getResources().getStringArray(R.array.car_prefix_items));
                }
            });

            tvCarAreaCode.setOnClickListener(new MildClickListener() {
                @Override
                public void onMildClick(View v) {
                    showDialog(tvCarAreaCode, context.getResources().getStringArray(R.array.alphabet_items));
                }
            });
            carNoInputContainer.addView(view);
        }

        return licenseContainer;
    }

    /**
     * Builds a new dialog on each call, with grid columns an eighth of the screen width, e.g. 1080
     * px gives 135 px. Tapping a cell copies items[position] into textView and dismisses; touching
     * outside cancels and leaves the text unchanged.
     */
    private void showDialog(TextView textView, String[] items) {
        final Dialog dlg = new Dialog(context, R.style.DataSheet);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService("layout_inflater");
        View layout = inflater.inflate(
                R.layout.dialog_car_prefix, null);
        GridView prefixGrid = (GridView) layout.findViewById(R.id.grid_card_prefix);

        prefixGrid.setColumnWidth(context.getResources().getDisplayMetrics().widthPixels / 8);
        prefixGrid.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                textView.setText(items[position]);
                dlg.dismiss();
            }
        });
        prefixGrid.setAdapter(new ArrayAdapter<String>(context, R.layout.grid_item_car_prefix,
                items));

        prefixGrid.setMinimumWidth(10000);

        Window w = dlg.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        final int cMenuHeight =1000;
        lp.y = -cMenuHeight;
        // The window is anchored to the bottom of the screen, and the attributes are applied
        // before the content is set and the dialog shown.
        lp.gravity = Gravity.BOTTOM;
        dlg.onWindowAttributesChanged(lp);
        dlg.setCanceledOnTouchOutside(true);
        dlg.setContentView(layout);
        dlg.show();
    }

    /**
     * Stops at the first empty number field; rows without that field are skipped. The text is not
     * trimmed here, so a number of only spaces passes this check but is dropped by getLicenses.
     */
    @Override
    public boolean checkValid() {
        boolean valid = true;
        for (int i = 0; i < carNoInputContainer.getChildCount(); i++) {
            TextView tvCarNumber = carNoInputContainer.getChildAt(i).findViewById(R.id.et_car_no);
            if (tvCarNumber != null) {
                String numberStr = tvCarNumber.getText().toString();
                if (Utils.isNullString(numberStr)) {
                    valid = false;
                    break;
                }
            }
        }
        return valid;
    }

    @Override
    public void useDraft(String projectType, SparseArray<String> values) {

    }

    @Override
    public void saveDraft(String projectType, SparseArray<String> values) {

    }

    /**
     * Rows whose trimmed number is empty are skipped; the other parts are trimmed and joined with
     * no separator, e.g. prefix "X", code "Y" and number " 123 " give "XY123".
     */
    public ArrayList<String> getLicenses() {
        ArrayList<String> licenses = new ArrayList<>();
        for (int i = 0; i < carNoInputContainer.getChildCount(); i++) {
            TextView tvCarAreaPrefix = (TextView) carNoInputContainer.getChildAt(i).findViewById(R.id.tv_car_area_prefix);
            TextView tvCarAreaCode = (TextView) carNoInputContainer.getChildAt(i).findViewById(R.id.tv_car_area_code);
            TextView tvCarNumber = (TextView) carNoInputContainer.getChildAt(i).findViewById(R.id.et_car_no);
            if (!TextUtils.isEmpty(tvCarNumber.getText().toString().trim())) {
                licenses.add(tvCarAreaPrefix.getText().toString().trim() + tvCarAreaCode.getText().toString().trim() + tvCarNumber.getText().toString().trim());
            }
        }
        return licenses;
    }

}
