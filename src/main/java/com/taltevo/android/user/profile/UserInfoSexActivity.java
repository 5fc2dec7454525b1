/*
 * A gender picker that marks the cached gender on entry and returns a new choice to the caller.
 * initView first calls loadData to show the marker for the current value, then attaches one shared
 * listener to all three options. That listener maps the tapped view to a Gender code and compares
 * it with the cached value. The action bar home item returns RESULT_CANCELED.
 */
package com.taltevo.android.user.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.cache.UserCacheSupport;
import com.taltevo.android.sdk.widget.MildClickListener;

/**
 * Gender picker. It returns the chosen code under KEY_SEX with RESULT_OK only when it differs from
 * the cached gender, or no gender is cached. Picking the current value leaves the page open.
 */
public class UserInfoSexActivity extends BaseFragmentActivity {
    /**
     * loadData matches the cached gender against these ints, while the click listener sends Gender
     * codes instead.
     */
    public static final int KEY_SECRET = 0;
    public static final int KEY_MALE = 1;
    public static final int KEY_FEMALE = 2;

    /**
     * Result extra that holds the chosen code as a byte.
     */
    public static final String KEY_SEX = "key-sex";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender);
        initView();
    }

    @Override
    public boolean onOptionsItemMildSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemMildSelected(item);
    }

    private MildClickListener mMildClickListener = new MildClickListener() {
        @Override
        public void onMildClick(View v) {
            // Any view other than male or female, which here is the secret option, maps to SECRET.
            byte sex = Gender.SECRET.getCode();
            if (v.getId() == R.id.sex_male) {
                sex = Gender.MALE.getCode();
            } else if (v.getId() == R.id.sex_female) {
                sex = Gender.FEMALE.getCode();
            }

            Byte gender = UserCacheSupport.get(UserInfoSexActivity.this).getGender();
            // sex is compared with the unboxed cached value. A match sets no result and leaves the
            // activity open.
            if (gender == null || sex != gender) {
                Intent intent = new Intent();
                intent.putExtra(KEY_SEX, sex);
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    private void initView() {
        loadData();
        findViewById(R.id.sex_male).setOnClickListener(mMildClickListener);
        findViewById(R.id.sex_female).setOnClickListener(mMildClickListener);
        findViewById(R.id.sex_secret).setOnClickListener(mMildClickListener);
    }

    private void loadData() {
        Byte gender = UserCacheSupport.get(this).getGender();
        // Unboxes the cached Byte, and no cached value counts as KEY_SECRET.
        int sex = gender == null ? KEY_SECRET : gender;
        // Cached values other than male or female, or none, mark the secret option.
        int id = R.id.sex_secret_select;
        switch (sex) {
            case KEY_MALE:
                id = R.id.sex_male_select;
                break;
            case KEY_FEMALE:
                id = R.id.sex_female_select;
                break;
            default:
                break;
        }
        // Only one marker is made visible; the others keep the visibility set in the layout.
        findViewById(id).setVisibility(View.VISIBLE);
    }
}
