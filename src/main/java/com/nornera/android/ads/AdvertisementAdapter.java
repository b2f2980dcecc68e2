package com.nornera.android.ads;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A general {@link BaseAdapter} that creates {@link AdView}s at a predefined rate.
 * Can be set to work with any list from your application type with minimal modification.
 */
public class AdvertisementAdapter extends BaseAdapter
{

	/**
	 * Marks positions holding a loaded AdView in getView. getItemViewType reports them as the type
	 * after the wrapped adapter's own, as the list's recycler needs types below getViewTypeCount.
	 */
	private final static int TYPE_AD = 853125;

	private final BaseAdapter mAdapter;

	// Used to inflate each AdView
	private final LayoutInflater mInflater;

	// Used to create the AdView
	private final int mAdViewLayoutId;

	// Size of the wrapped adapter at the last recalculation of the ad positions
	private int mListSize;
	/**
	 * Loaded ads currently shown. getCount adds it to the wrapped size, and getPosition subtracts
	 * at most this many ad slots.
	 */
	private int mAdLoadedCount;
	/**
	 * Ascending positions in the combined list where ads go, as built by generateAdPositions.
	 */
	private List<Integer> mAdPositions;

	// Used to hold AdViews at their position until is time to re-render them when they come back to the screen
	private final SparseArray<AdView> mAdViewsHolder;

	private final int mAdsInterval;

	private AdViewListener mAdViewListener;

	/**
	 * Constructs an AdvertisementAdapter which holds a reference for an {@link BaseAdapter list} and constructs a list of positions in which there should be
	 * {@link AdView AdViews}.
	 *
	 * @param context        The context in which the list is being used.
	 * @param adapter        Your list adapter.
	 * @param adLayoutId     Your desired layout for each row of the list that contains an Advertisement.
	 * @param adsInterval    Determines which positions in the list will have AdViews on it.
	 */
	public AdvertisementAdapter(Context context, BaseAdapter adapter, int adLayoutId, int adsInterval)
	{
		mAdapter = adapter;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mAdViewLayoutId = adLayoutId;
		mAdsInterval = adsInterval;
		mAdPositions = new ArrayList<Integer>();
		mAdViewsHolder = new SparseArray<AdView>();
		mAdViewListener = new AdViewListener() {

			@Override
			public void onAdViewReady(AdView adView)
			{
				// A held AdView counts once, however often it loads again.
				mAdLoadedCount = 0;
				for(int i = 0; i < mAdViewsHolder.size(); i++) {
					if(mAdViewsHolder.valueAt(i).isLoaded()) {
						mAdLoadedCount++;
					}
				}
				// Redraws the list so the newly loaded ad becomes its own row and is counted in
				// getCount.
				AdvertisementAdapter.this.notifyDataSetChanged();
			}

			@Override
			public void onAdError(AdView adView, AdError adError)
			{
			}
		};
		// This is all the calculations necessary before we start creating AdViews
		reload();
	}

	private void reload()
	{
		// Calculates where in the list the AdViews should be placed
		List<Integer> adPositions = generateAdPositions(mAdsInterval);
		// Must run before mAdPositions is replaced, because it reads the old positions.
		recreateViewHash(adPositions, mAdPositions);
		mListSize = mAdapter.getCount();
		mAdPositions = adPositions;
	}

	private void recreateViewHash(List<Integer> newPositions, List<Integer> oldPositions)
	{
		int size = oldPositions.size();
		for(int i = Math.max(0, newPositions.size() - 1); i < size; i++)
		{
			AdView view = mAdViewsHolder.get(oldPositions.get(i));
			if(view != null)
			{
				mAdViewsHolder.remove(oldPositions.get(i));
				if(view.isLoaded())
				{
					mAdLoadedCount--;
				}
			}
		}
	}

	/**
	 * Each earlier ad shifts later slots by one. With start 3 and 7 items, i runs 0, 3, 6 and
	 * gives 3, 7, 11. An empty list gives no slots. start must be positive, or the loop never ends
	 * on a non-empty list.
	 */
	private List<Integer> generateAdPositions(int start)
	{
		int listSize = mAdapter.getCount();
		List<Integer> positions = new ArrayList<Integer>();
		for(int i = 0; i < listSize; i += start)
		{
			positions.add(i + start + positions.size());
		}
		return positions;
	}

	/**
	 * current is unboxed, so values are compared, not Integer references.
	 */
	private boolean isAdRegisteredPosition(int position)
	{
		boolean isAd = false;
		for(Integer current : mAdPositions)
		{
			if(current == position)
			{
				isAd = true;
				break;
			}
		}
		return isAd;
	}

	/**
	 * Determines if a loaded {@link AdView} is held at the position passed as parameter.
	 *
	 * @param position The desired position.
	 * @return A flag that informs if a loaded {@link AdView} is held at that position.
	 */
	private boolean isAdType(int position)
	{
		boolean isAdType = false;
		AdView adView = mAdViewsHolder.get(position);
		if(adView != null && adView.isLoaded()) {
			isAdType = true;
		}
		return isAdType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View convertResult;

		switch(isAdType(position) ? TYPE_AD : mAdapter.getItemViewType(getPosition(position)))
		{
			case TYPE_AD:
			{
				convertResult = mAdViewsHolder.get(position);
				break;
			}
			default:
			{
				// If the convertView passed isn't correctly defined or is an AdView but shouldn't be, we pass null instead
				if(convertView == null || convertView instanceof AdView) {
					convertView = null;
				}
				convertResult = mAdapter.getView(getPosition(position), convertView, parent);
				// The content row is still returned here. The ad only takes this position after it
				// loads and notifyDataSetChanged makes it TYPE_AD.
				if(isAdRegisteredPosition(position))
				{
					AdView adView = mAdViewsHolder.get(position);
                    if(adView == null)
                    {
                        // The layout's root view must be an AdView, or this cast throws.
                        adView = (AdView) mInflater.inflate(mAdViewLayoutId, null);
                        mAdViewsHolder.put(position, adView);
                    }
                    // Avoids starting a new load while one is already in progress
                    if(!adView.isLoading())
                    {
                        adView.setAdListener(mAdViewListener);
                        adView.loadAd();
                    }
				}
			}
		}

		return convertResult;
	}

	/**
	 * Maps a combined position to a wrapped index by subtracting loaded ad slots at or before it.
	 * With slots [3, 7], one loaded ad and position 5, the result is 4.
	 */
	private int getPosition(int position)
	{
		if(isAdType(position))
		{
			return position;
		}
		int realPosition = position;
		int adsUntil = 0;
		for (int curAdsPosition : mAdPositions)
		{
			if(mAdLoadedCount == adsUntil) {
				break;
			} 
			if(curAdsPosition <= position) {
				adsUntil++;
			}
		}
		realPosition = position - adsUntil;
		return realPosition;
	}

	@Override
	public int getItemViewType(int position)
	{
		if(isAdType(position))
		{
			return mAdapter.getViewTypeCount();
		}
		return mAdapter.getItemViewType(getPosition(position));
	}

	@Override
	public int getViewTypeCount()
	{
		// One extra type for the ads, counted before any has loaded, as the list reads this once
		// when the adapter is set.
		return mAdapter.getViewTypeCount() + 1;
	}

	@Override
	public int getCount()
	{
		// An empty wrapped list shows no rows, even when ads are loaded.
		return mAdapter.getCount() != 0 ? mAdapter.getCount() + mAdLoadedCount : 0;
	}

	@Override
	public void notifyDataSetChanged()
	{
		super.notifyDataSetChanged();
		// Observers are registered on the wrapped adapter, so this call is the one that reaches
		// the list.
		mAdapter.notifyDataSetChanged();
		// Ad slots are recomputed only when the wrapped size changes.
		if(mAdapter.getCount() != mListSize)
		{
			reload();
		}
	}

	/* Pass on methods */

	@Override
	public Object getItem(int position)
	{
		return !isAdType(position) ? mAdapter.getItem(getPosition(position)) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// Ad rows use the AdView's view id.
		return isAdType(position) ? mAdViewsHolder.get(position).getId() : mAdapter.getItemId(getPosition(position));
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return mAdapter.areAllItemsEnabled();
	}

	@Override
	public boolean hasStableIds()
	{
		return mAdapter.hasStableIds();
	}

	@Override
	public boolean isEmpty()
	{
		return mAdapter.isEmpty();
	}

	@Override
	public boolean isEnabled(int position)
	{
		return isAdType(position) ? true : mAdapter.isEnabled(getPosition(position));
	}

	@Override
	public void notifyDataSetInvalidated()
	{
		super.notifyDataSetInvalidated();
		mAdapter.notifyDataSetInvalidated();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer)
	{
		// Observers go to the wrapped adapter, so this class's own observable stays empty.
		mAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		mAdapter.unregisterDataSetObserver(observer);
	}

	/**
	 * Returns the adapter we're wrapping.
	 *
	 * @return The adapter we're wrapping.
	 */
	public BaseAdapter getAdapter()
	{
		return mAdapter;
	}

}
