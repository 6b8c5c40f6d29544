package jp.quatenex.photoalbum.android.endpage2.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashSet;
import java.util.Set;

/**
 * Pager adapter that keeps one fragment per page in the FragmentManager, tagged with
 * makeFragmentName, and can drop a page from the middle.
 *
 * Pages that leave the pager's window are only detached, so coming back to them reuses the same
 * fragment. removeItem removes the fragment at the given position and every fragment after it,
 * because those pages now show the next item; the pager then rebuilds them through getItem once
 * notifyDataSetChanged is called.
 */
public abstract class RemovableFragmentPagerAdapter extends PagerAdapter {

	private final FragmentManager fragmentManager;
	private FragmentTransaction curTransaction = null;
	private Fragment currentPrimaryItem = null;

	/**
	 * Fragments taken out by removeItem. getItemPosition answers POSITION_NONE for them until the
	 * pager has destroyed them.
	 */
	private final Set<Object> removedFragments = new HashSet<Object>();

	public RemovableFragmentPagerAdapter(FragmentManager fm) {
		fragmentManager = fm;
	}

	/**
	 * Returns a new fragment for the page at position.
	 */
	public abstract Fragment getItem(int position);

	/**
	 * The tag given to the fragment of page index inside the pager with the id viewId.
	 */
	public static String makeFragmentName(int viewId, int index) {
		return "android:switcher:" + viewId + ":" + index;
	}

	@Override
	public void startUpdate(ViewGroup container) {
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}

		String name = makeFragmentName(container.getId(), position);
		Fragment fragment = fragmentManager.findFragmentByTag(name);
		if (fragment != null) {
			curTransaction.attach(fragment);
		} else {
			fragment = getItem(position);
			curTransaction.add(container.getId(), fragment, name);
		}
		if (fragment != currentPrimaryItem) {
			fragment.setMenuVisibility(false);
		}
		return fragment;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A removed fragment is already gone from the FragmentManager.
		if (removedFragments.remove(object)) {
			return;
		}
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		curTransaction.detach((Fragment) object);
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		Fragment fragment = (Fragment) object;
		if (fragment != currentPrimaryItem) {
			if (currentPrimaryItem != null) {
				currentPrimaryItem.setMenuVisibility(false);
			}
			if (fragment != null) {
				fragment.setMenuVisibility(true);
			}
			currentPrimaryItem = fragment;
		}
	}

	@Override
	public void finishUpdate(ViewGroup container) {
		if (curTransaction != null) {
			curTransaction.commit();
			curTransaction = null;
			fragmentManager.executePendingTransactions();
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return ((Fragment) object).getView() == view;
	}

	@Override
	public int getItemPosition(Object object) {
		if (removedFragments.contains(object)) {
			return POSITION_NONE;
		}
		return POSITION_UNCHANGED;
	}

	/**
	 * Removes the page at position. Call it while getCount still returns the old count, then
	 * lower the count and call notifyDataSetChanged. The removal is committed with the pager's next
	 * update.
	 */
	public void removeItem(ViewGroup container, int position) {
		removedFragments.clear();
		if (curTransaction == null) {
			curTransaction = fragmentManager.beginTransaction();
		}
		int count = getCount();
		for (int i = position; i < count; i++) {
			Fragment fragment = fragmentManager.findFragmentByTag(makeFragmentName(container.getId(), i));
			if (fragment != null) {
				curTransaction.remove(fragment);
				removedFragments.add(fragment);
				if (fragment == currentPrimaryItem) {
					currentPrimaryItem = null;
				}
			}
		}
	}
}
