/*
 * Shows a centred dialog, four fifths of the screen wide, that lists flow nodes by name above a
 * cancel button. The constructor stores the data and listener, then builds everything in initView.
 * The private ChooseNodeAdapter renders each FlowCaseGoToProcessDTO into a reused row, using a
 * Holder kept in the row's tag. Tapping a row passes its position to ChooseNodeItemClickListener
 * and leaves the dialog open, while the cancel button only dismisses it. New data reaches the
 * screen only through setDataWithRefresh, which swaps in a fresh adapter.
 */
package com.taltevo.android.sdk.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.taltevo.android.R;
import com.taltevo.android.sdk.widget.NoScrollListView;
import com.taltevo.android.sdk.widget.mildlistener.OnMildItemClickListener;
import com.taltevo.android.tools.StaticUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.rest.flow.FlowCaseGoToProcessDTO;

import java.util.ArrayList;
import java.util.List;

public class ChooseNodeDialog extends Dialog {

    /**
     * The fields below are declared after this constructor, but their initialisers run right after
     * super(context) and before this body. So the empty default list is replaced by data here, not
     * the other way round.
     */
    public ChooseNodeDialog(Context context,List<FlowCaseGoToProcessDTO> data,
                            ChooseNodeItemClickListener l) {
        super(context);
        mContext = context;
        mData = data;
        mChooseNodeItemClickListener = l;
        initView();
    }

    private ChooseNodeItemClickListener mChooseNodeItemClickListener;
    private View mRoot;
    private Context mContext;
    private ChooseNodeAdapter mMyAdapter;

    private List<FlowCaseGoToProcessDTO> mData = new ArrayList<FlowCaseGoToProcessDTO>();

    private NoScrollListView mNodeListView;

    /**
     * Replaces the field only; the adapter keeps its own reference to the old list, so the screen
     * does not change until setDataWithRefresh is called.
     */
    public void setData(List<FlowCaseGoToProcessDTO> data) {
        this.mData = data;
    }

    /**
     * mMyAdapter is set in initView, which the only constructor always calls. So after
     * construction this always builds a new adapter over the new list and attaches it.
     */
    public void setDataWithRefresh(List<FlowCaseGoToProcessDTO> data) {
        this.mData = data;
        if (this.mMyAdapter != null) {
            this.mMyAdapter = new ChooseNodeAdapter(mContext,mData);
            this.mNodeListView.setAdapter(mMyAdapter);
        }
    }

    public void setListener(ChooseNodeItemClickListener l) {
        mChooseNodeItemClickListener = l;
    }

    private void initView() {
        // wmlp and lp are both read from the same window's attributes.
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Has to come before setContentView below, because requesting a feature after content is
        // set throws.
        dialogWindow.requestFeature(Window.FEATURE_NO_TITLE);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
        onWindowAttributesChanged(wmlp);
        setCanceledOnTouchOutside(true);
        // The width is four fifths of the display width in integer arithmetic; for example, a
        // 1080-pixel display gives 864. The content view below is given the same width.
        lp.width = StaticUtils.getDisplayWidth()*4/5;
        mRoot = LayoutInflater.from(mContext).inflate(R.layout.dialog_choose_node,null);
        setContentView(mRoot,new ViewGroup.LayoutParams(StaticUtils.getDisplayWidth()*4/5,ViewGroup.LayoutParams.WRAP_CONTENT));

        // findViewById on the dialog finds views only after setContentView, hence this order.
        mNodeListView = (NoScrollListView)findViewById(R.id.list_node);
        mMyAdapter = new ChooseNodeAdapter(mContext,mData);
        mNodeListView.setAdapter(mMyAdapter);
        // Cancel only dismisses and never calls the listener.
        findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        mNodeListView.setOnItemClickListener(new OnMildItemClickListener() {
            @Override
            public void onMildItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Reports the position and leaves it to the listener to dismiss; a tap with no
               // listener does nothing.
               if(mChooseNodeItemClickListener != null){
                   mChooseNodeItemClickListener.click(position);
               }
            }
        });

    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Renders the list the dialog passes in, one node name per row, reusing rows through a Holder.
     */
    private class ChooseNodeAdapter extends BaseAdapter {
        private LayoutInflater mInflater;                   //得到一个LayoutInfalter对象用来导入布局
        private List<FlowCaseGoToProcessDTO> mData;

        /*构造函数*/
        public ChooseNodeAdapter(Context context, List<FlowCaseGoToProcessDTO> data) {
            this.mInflater = LayoutInflater.from(context);
            this.mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public FlowCaseGoToProcessDTO getItem(int position) {
            return mData.get(position);
        }

        /**
         * Uses the item's hashCode as its id, or 0 for a null entry, so ids are not guaranteed to
         * be unique.
         */
        @Override
        public long getItemId(int position) {
            FlowCaseGoToProcessDTO dto = getItem(position);
            return dto == null ? 0:dto.hashCode();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is offered; a reused row is rebound in
            // place.
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.item_select,parent,false);
            FlowCaseGoToProcessDTO item = getItem(position);
            Holder holder = getHolder(convertView);
            holder.bindView(position,item);
            return convertView;
        }

        /**
         * The Holder lives in the row's tag, so its findViewById lookups run once per inflated row
         * rather than on every bind.
         */
        public Holder getHolder(View  view){
            Holder holder = (Holder) view.getTag();
            if (holder ==null){
                holder = new Holder(view);
                view.setTag(holder);
            }
            return holder;
        }

        class Holder{
            public TextView tvContent;          //显示项目文字标题
            public ImageView imgCheck;

            public Holder(View view){
                tvContent = (TextView)view.findViewById(R.id.select_item_tv);
                imgCheck = (ImageView) view.findViewById(R.id.select_item_iv);
            }

            /**
             * Always hides the check icon. A node name that Utils.isNullString rejects is shown as
             * a single space.
             */
            public void bindView(int pos, FlowCaseGoToProcessDTO flowCaseGoToProcessDTO){
                imgCheck.setVisibility(View.GONE);
                if(flowCaseGoToProcessDTO!= null){
                   String s = Utils.isNullString(flowCaseGoToProcessDTO.getFlowNodeName())?" ":flowCaseGoToProcessDTO.getFlowNodeName();
                    tvContent.setText(s);
                }
            }
        }
    }

    /**
     * Gets the tapped row's position in the list held by the current adapter.
     */
    public interface ChooseNodeItemClickListener{
        void click(int position);
    }

}
