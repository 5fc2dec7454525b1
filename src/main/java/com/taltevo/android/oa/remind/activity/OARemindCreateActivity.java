/*
 * Builds a reminder form in code and posts it as a create-or-update command. onCreate lays out the
 * fields and always asks for the category list. When a positive remindId extra is present, it also
 * fetches that reminder. Both replies arrive in onRestComplete, told apart by request id. The
 * category reply and a non-null detail reply each call showCategories, so the spinner ends on the
 * right category whichever reply comes last. Save checks the text and the time, then sends the
 * command; its reply shows a toast, sets RESULT_OK and closes the screen. Every request carries
 * this activity's toString as tag, which onDestroy cancels by.
 */
package com.taltevo.android.oa.remind.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.taltevo.android.app.TaltevoApp;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.entity.EntityHelper;
import com.taltevo.android.manager.ToastManager;
import com.taltevo.android.oa.remind.event.OARemindCategoryChangedEvent;
import com.taltevo.android.oa.remind.rest.CreateOrUpdateRemindRequest;
import com.taltevo.android.oa.remind.rest.GetRemindDetailRequest;
import com.taltevo.android.oa.remind.rest.ListRemindCategoriesRequest;
import com.taltevo.android.sdk.widget.MildClickListener;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.remind.CreateOrUpdateRemindCommand;
import com.taltevo.rest.remind.GetRemindCommand;
import com.taltevo.rest.remind.GetRemindDetailRestResponse;
import com.taltevo.rest.remind.ListRemindCategoriesCommand;
import com.taltevo.rest.remind.ListRemindCategoriesRestResponse;
import com.taltevo.rest.remind.RemindCategoryDTO;
import com.taltevo.rest.remind.RemindDTO;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Creates a reminder, or edits one (extra remindId): what, when, how it repeats, and its category
 * (a category shared with colleagues shares its reminders with them).
 */
public class OARemindCreateActivity extends BaseFragmentActivity implements RestCallback {

    /**
     * Request ids set on each call and switched on in onRestComplete to tell the three replies
     * apart.
     */
    private static final int REQUEST_CATEGORIES = 1;
    private static final int REQUEST_DETAIL = 2;
    private static final int REQUEST_SAVE = 3;
    /**
     * The spinner position is sent as the repeat type byte, so the order of these entries is the
     * code: choosing 每周 at position 2 sends 2. A loaded repeat type is selected only if it is
     * below the array length of 5.
     */
    private static final String[] REPEATS = {"不重复", "每天", "每周", "每月", "每年"};

    /**
     * Parses the typed time and formats the loaded one with the same pattern, so an edited
     * reminder's time goes out as it came in, to the minute.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * Filled by the category reply; spinner positions index straight into this list when saving.
     */
    private final List<RemindCategoryDTO> mCategories = new ArrayList<>();
    /**
     * Null means create mode; it is also sent as the command id, so a new reminder goes out with a
     * null id.
     */
    private Long mRemindId;
    /**
     * Category of the loaded reminder, used only to preselect the spinner; while null,
     * showCategories selects position 0.
     */
    private Long mCategoryId;
    private EditText mEtDescription;
    private EditText mEtDate;
    private Spinner mSpRepeat;
    private Spinner mSpCategory;

    public static void actionActivity(Context context, Bundle bundle) {
        Intent intent = new Intent(context, OARemindCreateActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as 0, and zero or negative ids both fall into create mode.
        long remindId = getIntent().getLongExtra("remindId", 0);
        mRemindId = remindId > 0 ? remindId : null;
        setTitle(mRemindId == null ? "新建日程" : "编辑日程");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = StaticUtils.dpToPixel(16);
        layout.setPadding(padding, padding, padding, padding);
        mEtDescription = input(layout, "内容", InputType.TYPE_CLASS_TEXT);
        mEtDate = input(layout, "时间 (yyyy-MM-dd HH:mm)", InputType.TYPE_CLASS_DATETIME);
        mSpRepeat = new Spinner(this);
        mSpRepeat.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, REPEATS));
        layout.addView(mSpRepeat);
        mSpCategory = new Spinner(this);
        layout.addView(mSpCategory);
        Button save = new Button(this);
        save.setText("保存");
        save.setOnClickListener(new MildClickListener() {
            @Override
            public void onMildClick(View v) {
                save();
            }
        });
        layout.addView(save);
        setContentView(layout);

        // Categories are requested in both modes; the detail request below is sent right after,
        // without waiting for this reply.
        listCategories();
        if (mRemindId != null) {
            GetRemindCommand cmd = new GetRemindCommand();
            cmd.setId(mRemindId);
            cmd.setOwnerId(EntityHelper.getEntityContextId());
            cmd.setUserId(UserCacheSupport.get(TaltevoApp.getContext()).getId());
            request(new GetRemindDetailRequest(TaltevoApp.getContext(), cmd), REQUEST_DETAIL);
        }
    }

    /**
     * Adds a caption above a new field and returns the field so the caller can keep a reference to
     * it.
     */
    private EditText input(LinearLayout layout, String title, int inputType) {
        TextView label = new TextView(this);
        label.setText(title);
        layout.addView(label);
        EditText input = new EditText(this);
        input.setInputType(inputType);
        layout.addView(input);
        return input;
    }

    @Override
    protected void onDestroy() {
        // Same tag as in request, so only this screen's pending calls are cancelled when it goes
        // away.
        RestRequestManager.cancelAll(toString());
        super.onDestroy();
    }

    /**
     * Every call goes through here so it carries the id that onRestComplete switches on and the
     * tag that onDestroy cancels by.
     */
    private void request(RestRequestBase request, int id) {
        request.setId(id);
        request.setRestCallback(this);
        RestRequestManager.addRequest(request.call(), toString());
    }

    private void listCategories() {
        ListRemindCategoriesCommand cmd = new ListRemindCategoriesCommand();
        cmd.setOwnerId(EntityHelper.getEntityContextId());
        request(new ListRemindCategoriesRequest(TaltevoApp.getContext(), cmd), REQUEST_CATEGORIES);
    }

    /**
     * Rebuilds the spinner from mCategories and selects the entry whose id equals mCategoryId,
     * otherwise the first one. With an empty list the adapter is empty and the spinner has no
     * selection.
     */
    private void showCategories() {
        List<String> names = new ArrayList<>();
        int selected = 0;
        for (int i = 0; i < mCategories.size(); i++) {
            names.add(mCategories.get(i).getName());
            if (mCategories.get(i).getId().equals(mCategoryId)) {
                selected = i;
            }
        }
        mSpCategory.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, names));
        mSpCategory.setSelection(selected);
    }

    private void save() {
        String description = mEtDescription.getText().toString().trim();
        // The text is trimmed first, so text of only spaces counts as empty and stops the save.
        if (description.isEmpty()) {
            ToastManager.show(this, "请输入日程内容");
            return;
        }
        Date date;
        try {
            // Empty text, or a date without hours and minutes, throws ParseException and shows the
            // time prompt instead of saving.
            date = mFormat.parse(mEtDate.getText().toString().trim());
        } catch (ParseException e) {
            ToastManager.show(this, "请输入日程时间");
            return;
        }
        CreateOrUpdateRemindCommand cmd = new CreateOrUpdateRemindCommand();
        cmd.setId(mRemindId);
        cmd.setOwnerId(EntityHelper.getEntityContextId());
        cmd.setPlanDescription(description);
        cmd.setPlanDate(date.getTime());
        // Position 0 to 4 of the repeat spinner goes out as the repeat type; see REPEATS.
        cmd.setRepeatType((byte) mSpRepeat.getSelectedItemPosition());
        int category = mSpCategory.getSelectedItemPosition();
        // An empty spinner reports position -1, so the range check sends no category instead of
        // indexing out of bounds.
        cmd.setRemindCategoryId(category >= 0 && category < mCategories.size() ? mCategories.get(category).getId() : null);
        request(new CreateOrUpdateRemindRequest(TaltevoApp.getContext(), cmd), REQUEST_SAVE);
    }

    @Override
    public boolean onRestComplete(RestRequestBase request, RestResponseBase response) {
        switch (request.getId()) {
            case REQUEST_CATEGORIES:
                mCategories.clear();
                // A missing body or list leaves mCategories empty after the clear, so the spinner
                // shows no entries rather than stale ones.
                if (((ListRemindCategoriesRestResponse) response).getResponse() != null
                        && ((ListRemindCategoriesRestResponse) response).getResponse().getCategories() != null) {
                    mCategories.addAll(((ListRemindCategoriesRestResponse) response).getResponse().getCategories());
                }
                showCategories();
                break;
            case REQUEST_DETAIL:
                RemindDTO remind = ((GetRemindDetailRestResponse) response).getResponse();
                if (remind != null) {
                    mEtDescription.setText(remind.getPlanDescription());
                    if (remind.getPlanDate() != null) {
                        mEtDate.setText(mFormat.format(new Date(remind.getPlanDate())));
                    }
                    if (remind.getRepeatType() != null && remind.getRepeatType() < REPEATS.length) {
                        mSpRepeat.setSelection(remind.getRepeatType());
                    }
                    // Stored before showCategories, so the selection also holds when the category
                    // list arrives after this reply.
                    mCategoryId = remind.getRemindCategoryId();
                    showCategories();
                }
                break;
            case REQUEST_SAVE:
                // Finishing with RESULT_OK tells a caller that started this screen for a result
                // that the reminder was saved.
                ToastManager.show(this, "已保存");
                setResult(RESULT_OK);
                finish();
                break;
        }
        return true;
    }

    @Override
    public boolean onRestError(RestRequestBase request, int errCode, String errDesc) {
        // Errors are not handled on this screen; the form stays open with what was typed.
        return false;
    }

    @Override
    public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
    }

    /**
     * A category created, edited or deleted elsewhere reloads the spinner, and the selection is
     * again chosen by mCategoryId.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOARemindCategoryChangedEvent(OARemindCategoryChangedEvent event) {
        listCategories();
    }
}
