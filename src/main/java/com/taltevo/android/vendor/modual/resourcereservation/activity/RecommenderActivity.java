/*
 * Shows a list of recommended users decoded from a JSON array in the launching intent, and returns
 * the tapped user's id and name to the caller as an activity result. The caller starts it through
 * actionActivity with request code 10. It reads the "id" and "user_name" extras from the RESULT_OK
 * intent in its onActivityResult.
 */
package com.taltevo.android.vendor.modual.resourcereservation.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.taltevo.android.R;
import com.taltevo.android.base.BaseFragmentActivity;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.vendor.modual.resourcereservation.adapter.RecommenderAdapter;
import com.taltevo.rest.rentalv2.RentalRecommendUser;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class RecommenderActivity extends BaseFragmentActivity {

    private List<RentalRecommendUser> rentalRecommendUsers = new ArrayList<>();

    private ListView mListView;

    private RecommenderAdapter mAdapter;

    /**
     * The context must be an Activity, because it is cast to one to start this screen for a
     * result. The extras string is the JSON array text that onCreate parses.
     */
    public static void actionActivity(Context context, String extras) {
        Intent intent = new Intent(context, RecommenderActivity.class);
        intent.putExtra("json", extras);
        ((Activity)context).startActivityForResult(intent, 10);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recommender);

        String json =  getIntent().getStringExtra("json");
        // The TypeToken keeps the generic element type, so Gson builds RentalRecommendUser objects
        // rather than maps. The parsed list replaces the empty list assigned at declaration.
        rentalRecommendUsers = new Gson().fromJson(json,  new TypeToken<List<RentalRecommendUser>>() {}.getType());

        mListView = (ListView)findViewById(R.id.list);
        mAdapter = new RecommenderAdapter(rentalRecommendUsers);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
                RentalRecommendUser rentalRecommendUser = (RentalRecommendUser) parent.getItemAtPosition(position);

                // The launching intent is reused as the result, so it still carries the original
                // "json" extra alongside the selected id and name.
                Intent data = getIntent();
                data.putExtra("id", rentalRecommendUser.getId());
                data.putExtra("user_name", rentalRecommendUser.getUserName());

                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
