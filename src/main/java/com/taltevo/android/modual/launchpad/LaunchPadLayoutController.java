/*
 * Builds a vertical launch-pad screen from layout groups, which it loads from a local cache and
 * from a REST request at the same time, creating one widget view per group by reflection from the
 * group's widget code. update() cancels pending work, resets three flags and starts both loads.
 * The flags decide whether the cache or the network completion calls refreshUI, and which
 * OnLayoutListener callback fires. refreshUI compares JSON hashes of the old and new groups: equal
 * data only reloads the existing views, while changed data rebuilds everything in addView. Groups
 * with position "bottom" go into a separate foot container, and views report completion through
 * onDataLoadFinished until loadingViews is empty. The controller registers itself on EventBus, so
 * onDestroy must be called to unregister it and release its views.
 */
package com.taltevo.android.modual.launchpad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.everhomes.compat.launchpad.InstanceConfig;
import com.android.everhomes.compat.launchpad.LaunchPadLayoutGroupDTO;
import com.taltevo.android.cache.LaunchPadLayoutCache;
import com.taltevo.android.modual.launchpad.event.StatisticsEvent;
import com.taltevo.android.modual.launchpad.view.ActionBar;
import com.taltevo.android.modual.launchpad.view.Divider;
import com.taltevo.android.modual.launchpad.view.LaunchPadBaseView;
import com.taltevo.android.rest.launchpad.GetLastLaunchPadLayoutByVersionCodeRequest;
import com.taltevo.android.scene.SceneHelper;
import com.taltevo.android.statistics.StatisticsAgent;
import com.taltevo.android.statistics.StatisticsUtils;
import com.taltevo.android.tools.Utils;
import com.taltevo.android.volley.vendor.RequestHandler;
import com.taltevo.android.volley.vendor.RestCallback;
import com.taltevo.android.volley.vendor.RestRequestBase;
import com.taltevo.android.volley.vendor.impl.RestRequestManager;
import com.taltevo.android.volley.vendor.thread.ThreadUtil;
import com.taltevo.android.volley.vendor.thread.WeakAsyncTask;
import com.taltevo.android.volley.vendor.tools.GsonHelper;
import com.taltevo.rest.RestResponseBase;
import com.taltevo.rest.launchpad.GetLastLaunchPadLayoutByVersionCodeRestResponse;
import com.taltevo.rest.launchpad.LaunchPadLayoutDTO;
import com.taltevo.rest.statistics.event.StatEventLogDTO;
import com.taltevo.rest.ui.launchpad.GetLaunchPadLayoutBySceneCommand;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 启动页面控制层
 */
public class LaunchPadLayoutController implements RestCallback, LaunchPadBaseView.OnDataLoadListener {
	
	private static final String TAG = LaunchPadLayoutController.class.getSimpleName();
	
	private Context mContext;
	/**
	 * Passed unchanged to the constructor of every widget view built in addView.
	 */
	private RequestHandler mRequestHandler;
	
	// 当前控制层的容器
	private LinearLayout mView;
	/**
	 * Container for groups whose instance config position is "bottom"; created in the constructor
	 * and exposed through getFootView for the host to place.
	 */
	private LinearLayout mFootView;
	// 本地数据是否已经从缓存中加载
	private boolean mLocalDataLoadFinished = false;
	// 远程数据是否已经从网络中获取
	private boolean mRemoteDataLoadFinished = false;
	
	/**
	 * Set only when the network fails before the cache load has finished, so the later cache
	 * completion knows to report failure if it has nothing to show.
	 */
	private boolean mRemoteLayoutLoadFailed = false;
	
	/**
	 * Groups currently rendered; isEmpty and the change check in refreshUI both read it, and
	 * addView replaces it.
	 */
	private List<LaunchPadLayoutGroupDTO> layoutGroups = new ArrayList<LaunchPadLayoutGroupDTO>();
	/**
	 * Widget views placed in the main container, in layout order; destroyed and cleared on every
	 * rebuild.
	 */
	private List<LaunchPadBaseView> views = new ArrayList<LaunchPadBaseView>();
	/**
	 * Same as views, but for widgets placed in the foot container.
	 */
	private List<LaunchPadBaseView> footViews = new ArrayList<LaunchPadBaseView>();
	/**
	 * Set when a group maps to ActionBar; it is bound but never added to a container, and is used
	 * for option menus and on destroy.
	 */
	private ActionBar mActionBar; 
	/**
	 * Request in flight, kept so update and onDestroy can detach its callback and cancel it.
	 */
	private GetLastLaunchPadLayoutByVersionCodeRequest mRequest;
	private String mItemLocation;
	private String mLayoutName;
	private OnLayoutListener mOnLayoutListener;
	private OnDataListener mOnDataListener;
	private OnHandleListener mOnHandleListener;

	/**
	 * Views still expected to call onDataLoadFinished; ActionBar and initially hidden views are
	 * left out, so they never hold back OnDataListener.
	 */
	private List<LaunchPadBaseView> loadingViews = new ArrayList<LaunchPadBaseView>();
	
	/**
	 * Handed to each widget view; every message is forwarded by its what code to OnHandleListener.
	 * The no-argument Handler binds to the Looper of the thread that creates the controller.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final int what = msg.what;
			// notify to controller
			if (mOnHandleListener != null) {
				mOnHandleListener.onHandleMessage(msg.what);
			}
		}
	};
	
	/**
	 * Id of the layout being shown, taken from the cache or the response; sent as layoutId with
	 * statistics events, as "0" while null.
	 */
	private Long mLayoutId;
	
	/**
	 * Only builds both containers, sets the activity action bar title when there is an action bar
	 * and layoutName is not empty, and registers on EventBus; nothing loads until update is
	 * called.
	 */
	public LaunchPadLayoutController(FragmentActivity context, RequestHandler requestHandler, String layoutName, String itemLocation, OnLayoutListener onLayoutListener) {
		mContext = context;
		mRequestHandler = requestHandler;
		mLayoutName = layoutName;
		mItemLocation = itemLocation;
		getView();
		
		mFootView = new LinearLayout(mContext);
		mFootView.setOrientation(LinearLayout.VERTICAL);
		mFootView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		if (context.getActionBar() != null && !TextUtils.isEmpty(layoutName)) {
			context.getActionBar().setTitle(layoutName);
		}
		setOnLayoutListener(onLayoutListener);
		
		if(!EventBus.getDefault().isRegistered(this)){
			EventBus.getDefault().register(this);
		}
	}
	
	/**
	 * Posted to the handler so that a reload runs on the handler thread after pending messages;
	 * the old request and the view loads are cancelled before the flags are reset, so the old
	 * request's callback cannot report into the new cycle.
	 */
	public void update() {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				cancelUpdateFromRemote();
				cancelLaunchPadViewUpdateData();
				mLocalDataLoadFinished = false;
				mRemoteDataLoadFinished = false;
				mRemoteLayoutLoadFailed = false;
				updateFromCache();
				updateFromRemote();
			}
		});
	}
	
	/**
	 * Reads the cached groups for the current scene token and layout name in a background task;
	 * onPostExecute then applies them.
	 */
	private void updateFromCache() {

		ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, List<LaunchPadLayoutGroupDTO>, Object>(mContext) {

			@Override
			protected List<LaunchPadLayoutGroupDTO> doInBackground(Object ref, Object... params) {

				return LaunchPadLayoutCache.getLayoutGroupByName(mContext, SceneHelper.getToken(), mLayoutName);
			}

			@Override
			protected void onPostExecute(Object ref, List<LaunchPadLayoutGroupDTO> launchPadLayoutGroupDTOs) {
				mLocalDataLoadFinished = true;
				// Cache and network loads race. Whichever finishes second decides the outcome. If
				// the network already failed, the cache is the only source: show it, or report
				// failure when it is empty. If the network succeeded but nothing is shown, the
				// cached list is shown, or empty is reported; otherwise it is ignored.
				if(mRemoteDataLoadFinished){
					if(mRemoteLayoutLoadFailed || isEmpty()){
						if(launchPadLayoutGroupDTOs != null && launchPadLayoutGroupDTOs.size() != 0){
							mLayoutId = LaunchPadLayoutCache.getLayoutIdByName(mContext, SceneHelper.getToken(), mLayoutName);
							refreshUI(launchPadLayoutGroupDTOs);
						}else if(mRemoteLayoutLoadFailed){
							mOnLayoutListener.onLayoutFailed();
						}else if(mOnLayoutListener != null){
							mOnLayoutListener.onLayoutEmpty();
						}
					}
				} else {
					// Network still pending: a non-empty cache is shown at once, and an empty one
					// is left for the network result to resolve.
					if(launchPadLayoutGroupDTOs != null && launchPadLayoutGroupDTOs.size() > 0){
						mLayoutId = LaunchPadLayoutCache.getLayoutIdByName(mContext, SceneHelper.getToken(), mLayoutName);
						refreshUI(launchPadLayoutGroupDTOs);
					}
				}
			}
		});
	}

	/**
	 * Synchronized with addView and destroyLaunchPadView; a null list is ignored. Example: on the
	 * first load layoutGroups is empty and serialises as "[]", so any non-empty list hashes
	 * differently and triggers a full rebuild; if cache and network later deliver identical
	 * groups, the hashes match and only updateData runs on the existing views.
	 */
	private synchronized void refreshUI(List<LaunchPadLayoutGroupDTO> launchPadLayoutGroupDTOs){
		if(launchPadLayoutGroupDTOs != null ) {
			int oldDataHash = GsonHelper.toJson(layoutGroups).hashCode();
			int newDataHash = GsonHelper.toJson(launchPadLayoutGroupDTOs).hashCode();
			// 数据未变化则只刷新现有视图，否则重新生成视图
			if(newDataHash == oldDataHash) {
				// Emptied here because updateLaunchPadViews refills it, restarting completion
				// counting for this round.
				loadingViews.clear();
				// mActionBar may still be null here; updateLaunchPadViews skips null entries.
				updateLaunchPadViews(Arrays.asList(new LaunchPadBaseView[]{mActionBar}));
				updateLaunchPadViews(views);
				updateLaunchPadViews(footViews);
			} else {
				addView(launchPadLayoutGroupDTOs);
			}
		}
	}

	/**
	 * Re-registers this controller as data listener, because onDataLoadFinished detaches it after
	 * each completion.
	 */
	private void updateLaunchPadViews(List<LaunchPadBaseView> views){
		for (LaunchPadBaseView launchPadBaseView : views) {
			if(launchPadBaseView != null){
				if(!(launchPadBaseView instanceof ActionBar) && !launchPadBaseView.isHiddenInitial()) {
					loadingViews.add(launchPadBaseView);
				}
				launchPadBaseView.setOnDataLoadListener(this);
				launchPadBaseView.updateData();
			}
		}
	}
	/**
	 * Sends the cached layout version along with the name (null becomes "") and the scene token;
	 * the outcome arrives in onRestComplete, onRestError or onRestStateChanged.
	 */
	private void updateFromRemote() {

		if (mOnLayoutListener != null) {
			mOnLayoutListener.onLayoutStart();
		}

		GetLaunchPadLayoutBySceneCommand cmd = new GetLaunchPadLayoutBySceneCommand();
		cmd.setVersionCode(LaunchPadLayoutCache.getLaunchPadLayoutVersion(mContext, SceneHelper.getToken(), mLayoutName));
		cmd.setName(mLayoutName == null? "":mLayoutName);
		cmd.setSceneToken(SceneHelper.getToken());
		mRequest = new GetLastLaunchPadLayoutByVersionCodeRequest(mContext, cmd);
		mRequest.setRestCallback(this);
		RestRequestManager.addRequest(mRequest.call(), this);
	}
	
	/**
	 * The callback is detached before cancelling, so a cancelled request cannot report into a
	 * later load cycle.
	 */
	private void cancelUpdateFromRemote() {
		if (mRequest != null) {
			mRequest.setRestCallback(null);
			mRequest.cancel();
			mRequest = null;
		}
	}
	
	/**
	 * Lazily creates the main vertical container, whose descendants cannot take focus; after
	 * onDestroy a call creates a new empty one.
	 */
	public ViewGroup getView() {
		if (mView == null) {
			mView = new LinearLayout(mContext);
			mView.setOrientation(LinearLayout.VERTICAL);
			mView.setDescendantFocusability(LinearLayout.FOCUS_BLOCK_DESCENDANTS);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			mView.setLayoutParams(lp);
		}
		return mView;
	}

	public LinearLayout getFootView() {
		return mFootView;
	}

	/**
	 * Full rebuild: empties both containers and the loading list, destroys the old views, and then
	 * creates views for the new groups. Null or empty input ends with onLayoutEmpty and no views.
	 */
	private synchronized void addView(List<LaunchPadLayoutGroupDTO> tempList) {

		layoutGroups = tempList;
		
		// 清空过往试图
		getView().removeAllViews();
		if (mFootView != null) {
			mFootView.removeAllViews();
		}
		loadingViews.clear();
		destroyLaunchPadView();
		
		if(layoutGroups == null || layoutGroups.size() == 0){
			if (mOnLayoutListener != null) {
				mOnLayoutListener.onLayoutEmpty();
			}
			return;
		}
		
		// 制作试图
		Map<LaunchPadLayoutGroupDTO, LaunchPadBaseView> launchPadBaseViews = new LinkedHashMap<LaunchPadLayoutGroupDTO, LaunchPadBaseView>();
		
		// The view class is chosen from each group's widget code, and unknown codes give null and
		// are skipped. The class needs a public (FragmentActivity, Handler, RequestHandler)
		// constructor; any reflection failure is printed and drops only that group.
		for (LaunchPadLayoutGroupDTO layoutGroup : layoutGroups) {
			if (layoutGroup != null) {
				Class<? extends LaunchPadBaseView> clazz = LaunchPadViewType.fromCode(layoutGroup.getWidget());
				if (clazz != null) {
					try {
						Constructor<? extends LaunchPadBaseView> constructor = clazz
								.getConstructor(new Class<?>[]{FragmentActivity.class, Handler.class, RequestHandler.class});
						LaunchPadBaseView view = constructor.newInstance(new Object[]{mContext, mHandler, mRequestHandler});
						launchPadBaseViews.put(layoutGroup, view);
						
						// Counted before bindData runs below, so every counted view is already in
						// the list when it reports.
						if(!(view instanceof ActionBar) && !view.isHiddenInitial()) {
							loadingViews.add(view);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}		
		
		// Second pass over the LinkedHashMap, so views are placed in group order; views with no
		// root view are not placed.
		Iterator<LaunchPadLayoutGroupDTO> iterator = launchPadBaseViews.keySet().iterator();
		while (iterator.hasNext()) {
			LaunchPadLayoutGroupDTO layoutGroupDTO = iterator.next();
			LaunchPadBaseView launchPadBaseView = launchPadBaseViews.get(layoutGroupDTO);
			if (launchPadBaseView != null) {
				if (launchPadBaseView.getView() != null) {
					if (launchPadBaseView instanceof ActionBar) {
						mActionBar = (ActionBar) launchPadBaseView;
						mActionBar.bindData(layoutGroupDTO, mItemLocation);
					} else {

						InstanceConfig instanceConfig = LaunchPadLayoutUtils.getInstanceConfig(layoutGroupDTO, InstanceConfig.class);
						// Only the exact position "bottom" goes to the foot container; a missing
						// or unparsable config goes to the main container.
						if (instanceConfig != null && instanceConfig.getPosition() != null && instanceConfig.getPosition().equals("bottom")) {
							addViewToContainer(mFootView, footViews, layoutGroupDTO, launchPadBaseView);
						} else {
							addViewToContainer(getView(), views, layoutGroupDTO, launchPadBaseView);
						}
					}
				}
			}
		}
		
		// callback
		if (mOnLayoutListener != null) {
			// Fired after every group has been placed, whether or not the views have finished
			// loading their data.
			mOnLayoutListener.onLayoutFinished();
		}
	}
	
	/**
	 * Adds the widget's view, binds its data, records it in the given list, then appends a divider
	 * when separatorFlag is 1 and a height is set. Example: flag 1 with height 10 adds a Divider
	 * built with 10 after the view; flag 0 or a null height adds none.
	 */
	private void addViewToContainer(ViewGroup container, List<LaunchPadBaseView> cache, LaunchPadLayoutGroupDTO layoutGroupDTO, LaunchPadBaseView launchPadBaseView) {

		if (container == null || layoutGroupDTO == null || launchPadBaseView == null) {
			return;
		}

		// Separator
		Divider divider = null;
		if (layoutGroupDTO.getSeparatorFlag() != null && layoutGroupDTO.getSeparatorFlag() == 1
				&& layoutGroupDTO.getSeparatorHeight() != null) {
			int dividerHeight = layoutGroupDTO.getSeparatorHeight().intValue();
			divider = new Divider(mContext, dividerHeight);
		}
		
		final Divider finalDivider = divider;
		// The divider follows the widget: VISIBLE when the widget is shown, GONE when it is hidden
		// so no gap is left; it is only set when the value differs.
		launchPadBaseView.setOnVisibilityChangedListener(new LaunchPadBaseView.OnVisibilityChangedListener() {
			
			@Override
			public void onVisibilityChanged(boolean visibility) {
				if (finalDivider != null && finalDivider.getView() != null ) {
					int visibility_ = visibility ? View.VISIBLE : View.GONE;
					if (visibility_ != finalDivider.getView().getVisibility()) {
						finalDivider.getView().setVisibility(visibility_);
					}
				}
			}
		});
		
		// Set before bindData so that a completion caused by binding reaches this controller.
		launchPadBaseView.setOnDataLoadListener(this);
		container.addView(launchPadBaseView.getView());
		launchPadBaseView.bindData(layoutGroupDTO, mItemLocation);
		cache.add(launchPadBaseView);
		if (divider != null) {
			container.addView(divider.getView());
		}
	}

	/**
	 * Cancels the request, unregisters from EventBus, destroys all widget views and the action
	 * bar, and drops both containers.
	 */
	public void onDestroy() {
		cancelUpdateFromRemote();
		EventBus.getDefault().unregister(this);
		destroyLaunchPadView();
		if (mActionBar != null) {
			mActionBar.onDestroy();
			mActionBar = null;
		}
		mView = null;
		mFootView = null;
	}
	
	/**
	 * Synchronized with addView and refreshUI; the action bar is not included and is destroyed
	 * separately in onDestroy.
	 */
	private synchronized void destroyLaunchPadView() {
		if (views != null) {
			for (LaunchPadBaseView launchPadBaseView : views) {
				if (launchPadBaseView != null) {
					launchPadBaseView.onDestroy();
				}
			}
			views.clear();
		}
		for (LaunchPadBaseView launchPadBaseView : footViews) {
			if (launchPadBaseView != null) {
				launchPadBaseView.onDestroy();
			}
		}
		footViews.clear();
	}
	
	/**
	 * Stops pending data loads in main-container views before update starts a new cycle.
	 */
	private void cancelLaunchPadViewUpdateData() {
		if (views != null) {
			for (LaunchPadBaseView launchPadBaseView : views) {
				if (launchPadBaseView != null) {
					launchPadBaseView.cancelUpdateData();
				}
			}
		}
	}
	
	public void loadOptionMenus(Menu menu) {
		if (mActionBar != null) {
			mActionBar.loadOptionMenus(menu);
		}
	}
	

	/**
	 * Parses and caches the response in a background task. hasUpdate is what
	 * LaunchPadLayoutCache.update returns, read as whether the stored layout differs, and a null
	 * response is passed on as null. The groups are read from the "groups" array of the layout
	 * JSON. Always returns true.
	 */
	@Override
	public boolean onRestComplete(RestRequestBase request, final RestResponseBase response) {

		ThreadUtil.executeAsyncTask(new WeakAsyncTask<Object, Object, Object, Object>(mContext) {

			List<LaunchPadLayoutGroupDTO> launchPadLayoutGroupDTOs;

			@Override
			protected Object doInBackground(Object ref, Object... params) {

				boolean hasUpdate;

				if(response == null){
					hasUpdate = LaunchPadLayoutCache.update(mContext, SceneHelper.getToken(), null);
				}else{
					GetLastLaunchPadLayoutByVersionCodeRestResponse restResponse = (GetLastLaunchPadLayoutByVersionCodeRestResponse) response;
					LaunchPadLayoutDTO launchPadLayoutDTO = restResponse.getResponse();

					hasUpdate = LaunchPadLayoutCache.update(mContext, SceneHelper.getToken(), launchPadLayoutDTO);
					if(launchPadLayoutDTO != null){

						mLayoutId = launchPadLayoutDTO.getId();

						try {
							JsonObject element = GsonHelper.fromJson(launchPadLayoutDTO.getLayoutJson(), JsonObject.class);
							// Malformed layout JSON leaves the list null, but hasUpdate is still
							// returned and handled.
							launchPadLayoutGroupDTOs = GsonHelper.newGson().fromJson(element.get("groups"),
									new TypeToken<List<LaunchPadLayoutGroupDTO>>() {}.getType());
						} catch (JsonSyntaxException e) {
							e.printStackTrace();
						}
					}
				}

				return hasUpdate;
			}

			@Override
			protected void onPostExecute(Object ref, Object o) {

				if(o != null){
					boolean hasUpdate = (boolean) o;
					// Marked before branching so that a cache result arriving later takes the
					// remote-finished path. When the data changed and something is already shown,
					// only onLayoutChanged is signalled and the new groups are not applied.
					mRemoteDataLoadFinished = true;
					// 从远程获取到的数据和本地数据不同
					if(hasUpdate) {
						// 之前获取本地数据的时候没有获取到数据
						if (isEmpty()) {
							if(launchPadLayoutGroupDTOs != null && launchPadLayoutGroupDTOs.size() != 0){
								refreshUI(launchPadLayoutGroupDTOs);
							}else{
								mOnLayoutListener.onLayoutEmpty();
							}
						} else {
							// 有数据变化,并且界面正在显示，提示用户界面更新
							if(mOnLayoutListener != null)
								mOnLayoutListener.onLayoutChanged();
						}
					} else {
						//数据未变化,本地也没有加载数据
						if(mLocalDataLoadFinished) {
							if (isEmpty()) {
								mOnLayoutListener.onLayoutEmpty();
							}
						}else{
							// Cache still loading: the parsed groups are shown now; null groups
							// make refreshUI do nothing and leave the cache result to decide.
							refreshUI(launchPadLayoutGroupDTOs);
						}
					}
				}
			}
		});

		return true;
	}

	@Override
	public boolean onRestError(RestRequestBase request, int errCode,
			String errDesc) {
		// A network error counts as remote finished; onGetLayoutFailed decides whether to report
		// now or leave it to the cache.
		mRemoteDataLoadFinished = true;
		onGetLayoutFailed();
		return true;
	}

	@Override
	public void onRestStateChanged(RestRequestBase request, RestRequestBase.RestState state) {
		switch (state) {
		// A QUIT state is handled the same way as a network error.
		case QUIT:
			mRemoteDataLoadFinished = true;
			onGetLayoutFailed();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取版面失败
	 */
	private void onGetLayoutFailed() {
		// Cache already done means the outcome is final: failed when nothing is shown, finished
		// when the cached layout is on screen. Otherwise only the flag is set, and updateFromCache
		// reports failure if its result is empty.
		if(mLocalDataLoadFinished){
			if(isEmpty()){
				mOnLayoutListener.onLayoutFailed();
			}else{
				mOnLayoutListener.onLayoutFinished();
			}
		}else{
			//从远程获取数据失败
			mRemoteLayoutLoadFailed = true;
		}
	}

	/**
	 * 版面是否为空
	 */
	public boolean isEmpty() {
		return layoutGroups == null || layoutGroups.size() == 0;
	}

	/**
	 * 数据加载完成
	 */
	@Override
	public void onDataLoadFinished(LaunchPadBaseView launchPadBaseView) {

		// Synchronized on the list; each view is removed and detached, so a repeated report from
		// the same view removes nothing. OnDataListener fires whenever the list is empty after the
		// removal.
		if ((loadingViews != null ) ) {
			synchronized (loadingViews) {
				if (launchPadBaseView != null) {
					loadingViews.remove(launchPadBaseView);
					launchPadBaseView.setOnDataLoadListener(null);
				}
				if (loadingViews != null && loadingViews.size() == 0 && mOnDataListener != null) {
					mOnDataListener.onDataLoadFinished();
				}
			}
		}
	}
	
	/**
	 * onLayoutChanged means a different layout came from the network while an older one is shown;
	 * onLayoutEmpty and onLayoutFailed are reported when nothing can be shown.
	 */
	public static interface OnLayoutListener {
		public void onLayoutStart();
		public void onLayoutFailed();
		public void onLayoutFinished();
		public void onLayoutEmpty();
		public void onLayoutChanged();
	}
	
	public static interface OnDataListener {
		public void onDataLoadFinished();
	}

	public static interface OnHandleListener {
		public void onHandleMessage(int what);
	}
	
	/**
	 * 设置启动页面回调
	 */
	public void setOnLayoutListener(OnLayoutListener onLayoutListener) {
		this.mOnLayoutListener = onLayoutListener;
	}
	
	/**
	 * 设置数据回调
	 */
	public void setOnDataListener(OnDataListener onDataListener) {
		this.mOnDataListener = onDataListener;
	}
	
	/**
	 * 设置控制层handler回调
	 */
	public void setOnHandleListener(OnHandleListener onHandleListener) {
		this.mOnHandleListener = onHandleListener;
	}
	
	/**
	 * Runs on the main thread and drops events whose name Utils.isNullString rejects. Adds
	 * layoutId to the event's own param map, creating the map if absent, then serialises the stat
	 * log to JSON for StatisticsAgent.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void OnStatisticsEvent(StatisticsEvent event){
		if(event != null && !Utils.isNullString(event.eventName)){
			
			if(event.param == null){
				event.param = new HashMap<>();
			}
			
			//添加参数
			event.param.put("layoutId", mLayoutId == null ? "0" : String.valueOf(mLayoutId));
			
			StatEventLogDTO statEventLogDTO = StatisticsUtils.generateStatEventLog(event.eventName, event.param);
			String json = GsonHelper.toJson(statEventLogDTO);
			StatisticsAgent.onEvent(json);
		}
	}
}
