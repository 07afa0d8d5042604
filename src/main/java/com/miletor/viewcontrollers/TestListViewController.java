package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;

import java.util.Vector;

/**
 * Lists the test types for the lesson whose sort number is passed under "SORT_NO" in args. Each
 * row shows that test's progress, and tapping it opens the test with the same args.
 */
public class TestListViewController extends AbstractViewController {
	private View v;
	private TextView titleTextView;
	private ListView listView;
	private String learningLanguageCode;
	private  EfficientAdapter adap;
	private float textSize3,  textSize5, size;
	private Bundle args;
	/**
	 * This is filled on a background thread and read by the adapter on the UI thread once a task
	 * posts its result.
	 */
	private Vector<ListItem> items = new Vector<ListItem>();

	public TestListViewController(AbstractTabRootManager tabRootManager, Bundle  args) {
		super(tabRootManager, R.layout.rd_test_list);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			float otherFactor = getActivity().getOtherTextFontSizeFactor();
			size = textSize5 * otherFactor;
			this.args = args;
			v = getView();
			listView = (ListView) v.findViewById(R.id.list_view);
			titleTextView = (TextView) v.findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFactor*textSize3);
			
			learningLanguageCode = Utils.getLearingLanguageCode();
			new AsyncTask<String, String, String>() {
				
				@Override
				protected String doInBackground(String... params) {
					try {
						adap = new EfficientAdapter(getActivity());
						// The progress array is indexed by test type: 0 is written, 1 multiple
						// choice, 2 word order and 4 fill in the blank. Index 3 is not read here.
						int[] progressVals = getActivity().getDatabaseAccessor().getWrittenMultipleOrderBubbleFillProgressValue(learningLanguageCode, TestListViewController.this.args.getString("SORT_NO"));
						// The written test is left out when the learning language is "bn", which
						// moves every later row up one position.
						if(!"bn".equalsIgnoreCase(Utils.getLearingLanguageCode())){
							items.add(new ListItem(R.drawable.written_test, getString(R.string.written_test), progressVals[0]));
						}
						items.add(new ListItem(R.drawable.mcq, StringUtils.getStringMultipeChoice(), progressVals[1]));
						items.add(new ListItem(R.drawable.wordorder, StringUtils.getStringWordOrder(), progressVals[2]));
						items.add(new ListItem(R.drawable.fillintheblank, StringUtils.getStringFillInTheBlank(), progressVals[4]));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				
				protected void onPostExecute(String result) {
					try {
						listView.setAdapter(adap);
					} catch (Exception e) {
						DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
					}
				}

			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Progress is reloaded each time the view resumes, so scores from a test just left are shown.
	 */
	@Override
	public void onResume() {
		super.onResume();
		try {
			new AsyncTask<String, String, String>() {
				private int[] progressVals;
				
				@Override
				protected String doInBackground(String... params) {
					try {
						progressVals = getActivity().getDatabaseAccessor().getWrittenMultipleOrderBubbleFillProgressValue(learningLanguageCode, args.getString("SORT_NO"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}
				
				protected void onPostExecute(String result) {
					try {
						// The rows the adapter reads change only here, on the UI thread, right
						// before the notification. A failed query leaves the old rows in place.
						if (progressVals != null) {
							items.clear();
							if(!"bn".equalsIgnoreCase(Utils.getLearingLanguageCode())){
								items.add(new ListItem(R.drawable.written_test, getString(R.string.written_test), progressVals[0]));
							}
							items.add(new ListItem(R.drawable.mcq, StringUtils.getStringMultipeChoice(), progressVals[1]));
							items.add(new ListItem(R.drawable.wordorder, StringUtils.getStringWordOrder(), progressVals[2]));
							items.add(new ListItem(R.drawable.fillintheblank, StringUtils.getStringFillInTheBlank(), progressVals[4]));
						}
						adap.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		try {
			// Setting a new adapter makes the ListView discard its recycled rows and inflate them
			// again under the new configuration. While the rows are still loading none is
			// attached: onPostExecute attaches it.
			if (listView.getAdapter() != null) {
				adap = new EfficientAdapter(getActivity());
				listView.setAdapter(adap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void onListItemClick(int position) {

		// The test is chosen by drawable id rather than by position, because positions shift when
		// the written test is omitted.
		switch (items.get(position).imageId) {
		case R.drawable.written_test:
			pushViewController(new WrittenTestViewController(getTabRootManager(), args));
			break;
		case R.drawable.fillintheblank:
			pushViewController(new FillInTheBlankViewController(getTabRootManager(), args));
			break;
		case R.drawable.mcq:
			pushViewController(new McqViewController(getTabRootManager(), args));
			break;
		case R.drawable.wordorder:
			pushViewController(new WordOrderingViewController(getTabRootManager(), args));
			break;
		}
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Only the "others" factor applies to this screen; both the title and the row labels
			// are resized.
			if("KEY_FONT_FACTOR_OTHETRS".equals(key)){
				float otherFactor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFactor*textSize3);
				size = textSize5 * otherFactor;
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class ViewHolder {
		ImageView imageView;
		RatingBar ratingBar;
		TextView listLable;
		View clickableView;
	}

	/*
	 * Adapter for list views
	 */
	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}


		/**
		 * The number of items in the list is the number of test types.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			if(items != null) {
				return items.size();
			}
			return 0;
		}


		/**
		 * Returns the label of the item at the given position.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			if(items != null) {
				return items.get(position).lable;
			}
			return null;
		}


		public long getItemId(int position) {
			return 0;
		}


		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
			ViewHolder holder;
			try {
				// When convertView is not null, we can reuse it directly, there is no need to reinflate it. We only inflate a new View when the convertView supplied by ListView is null.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.rd_lesson_options_content, null);
	
					// Creates a ViewHolder and store references to the children views
					// we want to bind data to.
					holder = new ViewHolder();
	
					holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
					holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
					holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
					holder.clickableView = convertView.findViewById(R.id.clickable_view);
					convertView.setTag(holder);
				} else {
					// Get the ViewHolder back to get fast access to the child views.
					holder = (ViewHolder) convertView.getTag();
				}
				// Bind the data efficiently with the holder.
	
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), items.get(position).imageId));
				// The stored progress value is passed straight into the rating bar's progress.
				holder.ratingBar.setProgress(items.get(position).progressValue);
				holder.listLable.setText(items.get(position).lable);
				// The listener captures this bind's position, so a recycled row opens the test it
				// currently shows.
				View.OnClickListener onClick = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onListItemClick(position);
					}
				};
				holder.clickableView.setOnClickListener(onClick);
				holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				// Any listener on the row itself is removed; taps are handled by clickableView.
				convertView.setOnClickListener(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * imageId both picks the icon and serves as the key that onListItemClick switches on.
	 */
	class ListItem{
		int imageId;
		String lable;
		int progressValue;
		
		public ListItem(int imageId, String lable, int progressValue) {
			super();
			this.imageId = imageId;
			this.lable = lable;
			this.progressValue = progressValue;
		}
	}
}
