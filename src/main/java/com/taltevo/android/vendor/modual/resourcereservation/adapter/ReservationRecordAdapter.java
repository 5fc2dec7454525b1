/*
 * Supplies a four-page pager of order lists, one OrderRecordFragment per bill query status:
 * unpaid, valid, finished and canceled. The constructor builds all four fragments up front with
 * the same resource type and pay mode and rewrites the first page title from the pay mode. getItem
 * returns the prebuilt fragment for a position and getPageTitle reads the shared title array.
 */
package com.taltevo.android.vendor.modual.resourcereservation.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;

import com.taltevo.android.vendor.modual.resourcereservation.fragment.OrderRecordFragment;
import com.taltevo.rest.rentalv2.BillQueryStatus;
import com.taltevo.rest.rentalv2.admin.PayMode;

/**
 *   场所预约信息
 */
public class ReservationRecordAdapter extends FragmentPagerAdapter{

	private static final int FRAGMENT_TO_BE_PAID = 0;
	private static final int FRAGMENT_VALID_ORDER = 1;
	private static final int FRAGMENT_END_ORDER = 2;
	private static final int FRAGMENT_CANCELED_ORDER = 3;
	/**
	 * Static and mutable: the constructor overwrites index 0, so all instances share the title
	 * chosen by the most recently constructed adapter.
	 */
	private static final String[] TITLES = {"待支付","有效订单","已完成","已取消"};
	
	/**
	 * Keyed by the four position constants 0 to 3, matching the title array order.
	 */
	private final SparseArray<Fragment> fragments = new SparseArray<>(4);
	
	public ReservationRecordAdapter(FragmentManager fm, Byte payMode, Long resourceTypeId) {
		super(fm);
		// Approval-based online pay and offline pay label the first tab as under review; every
		// other pay mode resets it to the to-be-paid wording.
		switch (PayMode.fromCode(payMode)) {
			case APPROVE_ONLINE_PAY:
			case OFFLINE_PAY:
				TITLES[0] = "审核中";
				break;
			default:
				TITLES[0] = "待支付";
				break;
		}
		fragments.append(FRAGMENT_TO_BE_PAID, OrderRecordFragment.newInstance(BillQueryStatus.UNPAY.getCode(), resourceTypeId, payMode));
		fragments.append(FRAGMENT_VALID_ORDER, OrderRecordFragment.newInstance(BillQueryStatus.VALID.getCode(), resourceTypeId, payMode));
		fragments.append(FRAGMENT_END_ORDER, OrderRecordFragment.newInstance(BillQueryStatus.FINISHED.getCode(), resourceTypeId, payMode));
		fragments.append(FRAGMENT_CANCELED_ORDER, OrderRecordFragment.newInstance(BillQueryStatus.CANCELED.getCode(), resourceTypeId, payMode));
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// Four pages, equal to the number of fragments added in the constructor.
		return TITLES.length;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return TITLES[position];
	}
}
