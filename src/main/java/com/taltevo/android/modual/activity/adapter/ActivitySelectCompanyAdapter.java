/*
 * Lists companies by name and shows a check mark beside the one whose id matches the selected id.
 * getView reuses rows through a Holder kept in the view tag, and bindView compares each entity's
 * id with the value given to setSelectCompanyId.
 */
package com.taltevo.android.modual.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.modual.activity.entity.ActivityCompanyEntity;

import java.util.ArrayList;

public class ActivitySelectCompanyAdapter extends BaseAdapter{
	
	private Context mContext;
	private ArrayList<ActivityCompanyEntity> mList = new ArrayList<ActivityCompanyEntity>();
    /**
     * Starts at 0, so no row is marked until a selection is set unless some entity has id 0.
     */
    private long mSelectCompanyId;
    public ActivitySelectCompanyAdapter(Context context,ArrayList<ActivityCompanyEntity> list){
    	mContext = context;
    	mList = list;
    }
    
    /**
     * Only stores the id; visible rows change once the list is redrawn, for example after
     * notifyDataSetChanged.
     */
    public void setSelectCompanyId(long companyId){
    	mSelectCompanyId = companyId;
    }

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public ActivityCompanyEntity getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		ActivityCompanyEntity entity = mList.get(position);
        // A null entry yields id 0.
        return entity != null ? entity .getId() : 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_activity_select_company, parent, false);
        }

        final Holder holder = getHolder(convertView);
        holder.bindView(getItem(position));
		return convertView;
	}
	
	 /**
	  * Caching the Holder in the view's tag means findViewById runs once per row view rather than
	  * on every bind.
	  */
	 public Holder getHolder(View view){
		 Holder holder = (Holder) view.getTag();
	        if(holder == null){
	        	holder = new Holder(view);
	            view.setTag(holder);
	        }
	        return holder;
	    }
	 
	 class Holder{
		 public ImageView selectImg;
		 public TextView companyTv;

	        public Holder(View view){
	        	companyTv = (TextView)view.findViewById(R.id.company_tv);
	        	selectImg = (ImageView)view.findViewById(R.id.select_img);
	        }

	        public void bindView(ActivityCompanyEntity entity) {
	            // Null entities are skipped, so nothing is rebound for them.
	            if(entity != null){
	            	companyTv.setText(entity.getName());
	            	// The mark is set to VISIBLE or GONE on every bind, so a recycled row does not
	            	// carry over another row's mark.
	            	selectImg.setVisibility(mSelectCompanyId == entity.getId() ? View.VISIBLE : View.GONE);
	            }
	        }
	    }

}
