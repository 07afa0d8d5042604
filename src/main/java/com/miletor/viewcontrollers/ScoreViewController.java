/*
 * Lists saved scores as a name, a score, and a detail line of language and lesson label. The
 * constructor sets the adapter before loadData, so the first load has an adapter to notify. After
 * that, the list reloads from the database whenever the SCORE_DATA_CHANGED_TIME preference
 * changes, and the other-text factor resizes the title and rows. The adapter always reads the
 * scores field, so replacing that vector and notifying is enough to refresh the list.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;
import com.miletor.utils.Utils;

import java.util.Vector;

/** Tab 2: the saved scores, newest first, reloaded whenever a test saves one. */
public class ScoreViewController extends AbstractViewController {
	private ListView listView;
	private TextView titleTextView;
	private EfficientAdapter adap;
	/** Rows of name, score, language, lesson. */
	private Vector<String[]> scores = new Vector<String[]>();
	private float textSize3, textSize5, size;

	public ScoreViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_score);
		try {
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			listView = (ListView) findViewById(R.id.list_view);
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			setTextSizes();
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setTextSizes() {
		final float factor = getActivity().getOtherTextFontSizeFactor();
		titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
		// size is stored for getView, while the title is resized directly because it is not part
		// of the list.
		size = textSize5 * factor;
	}

	private void loadData() {
		// The vector is replaced, not merged, so each reload shows exactly the rows the database
		// returns.
		scores = getActivity().getDatabaseAccessor().getScores();
		adap.notifyDataSetChanged();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Any write to this key triggers a full reload, whatever value it holds.
			if ("SCORE_DATA_CHANGED_TIME".equals(key)) {
				loadData();
			} else if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				setTextSizes();
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The lesson tests save their lesson group, shown as its range ("Lessons 001-010"). */
	private static String getLessonLabel(String lesson) {
		try {
			// A numeric lesson goes through LessonIndexsViewController.getGroupLabel; any value
			// that is not an integer is shown as saved.
			return LessonIndexsViewController.getGroupLabel(Integer.parseInt(lesson));
		} catch (NumberFormatException e) {
			return lesson;
		}
	}

	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return scores.size();
		}

		public Object getItem(int position) {
			return scores.get(position)[0];
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_score_content, null);
				holder = new ViewHolder();
				holder.name = (TextView) convertView.findViewById(R.id.list_label);
				holder.detail = (TextView) convertView.findViewById(R.id.detail_text_view);
				holder.score = (TextView) convertView.findViewById(R.id.score_text_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String[] row = scores.get(position);
			holder.name.setText(row[0]);
			holder.score.setText(row[1]);
			// The detail line keeps its layout size; only the name and score follow the factor.
			holder.detail.setText(row[2] + ", " + getLessonLabel(row[3]));
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			holder.score.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			// The helper receives the position and the row count, so it can style each row by its
			// place in the list.
			Utils.initListItemBackground(convertView, position, scores.size(), false);
			return convertView;
		}

		class ViewHolder {
			TextView name;
			TextView detail;
			TextView score;
		}
	}
}
