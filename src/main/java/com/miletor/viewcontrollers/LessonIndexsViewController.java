/*
 * One controller class serves three screens, chosen by level. The public constructor starts at
 * level 0, and each tap pushes a new instance one level deeper with the group or lesson it needs.
 * Levels 0 and 1 read all lessons of the selected language and keep either one row per group or
 * the lessons of one group. Level 2 lists three fixed options and the word list's stored progress.
 * EfficientAdapter draws the items for the current level, and onResume, preference changes and
 * configuration changes refresh it.
 */
package com.miletor.viewcontrollers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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

import java.util.Locale;
import java.util.Vector;

/**
 * The phrase book at three levels, each pushed as a screen of its own so that the word list's
 * back(2) lands on the contents and back(3) on the lesson index: 0 the lesson groups of ten
 * lessons, 1 a group's lessons named in both languages, 2 a lesson's options.
 */
public class LessonIndexsViewController extends AbstractViewController {
	/**
	 * A lesson's group is (sort number - 1) / 10, so sort numbers 1 to 10 fall in group 0 and 11
	 * starts group 1.
	 */
	private static final int LESSONS_PER_GROUP = 10;
	/** A word list holds at most 20 phrases, the scale of its stored progress. */
	private static final int MAX_PROGRESS = 20;

	private Bundle args;
	/**
	 * 0, 1 or 2, fixed for the life of the instance.
	 */
	private int level;
	/**
	 * Filters the lessons at level 1 and gives the lesson's place within its group at level 2.
	 */
	private int group;
	/** Level 2: sort number, native name, learning name. */
	private String[] lesson;
	/**
	 * Level 0: label, group. Level 1: learning name, native name, sort number. Level 2: label and
	 * its drawable.
	 */
	private Vector<String[]> items = new Vector<String[]>();
	private ListView listView;
	private TextView titleTextView;
	private EfficientAdapter adap;
	/**
	 * The word list's progress for this lesson, from 0 to MAX_PROGRESS; read at level 2 only.
	 */
	private int wordListValue;
	private float textSize3, textSize5;

	public LessonIndexsViewController(AbstractTabRootManager tabRootManager, Bundle args) {
		this(tabRootManager, args, 0, 0, null);
	}

	private LessonIndexsViewController(AbstractTabRootManager tabRootManager, Bundle args, int level, int group, String[] lesson) {
		super(tabRootManager, R.layout.rd_lesson_indexes);
		try {
			this.args = args;
			this.level = level;
			this.group = group;
			this.lesson = lesson;
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			listView = (ListView) findViewById(R.id.list_view);
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getOtherTextFontSizeFactor() * textSize3);
			if (level == 2) {
				titleTextView.setText(lesson[2]);
				items.add(new String[] { getString(R.string.word_list), Integer.toString(R.drawable.vocab_wordlist) });
				items.add(new String[] { getString(R.string.tests), Integer.toString(R.drawable.tests) });
				items.add(new String[] { getString(R.string.add_to_study_plan), Integer.toString(R.drawable.studyplan) });
				wordListValue = getActivity().getDatabaseAccessor().getWordListValue(Utils.getLearingLanguageCode(), lesson[0]);
			} else {
				if (level == 1) {
					titleTextView.setText(getGroupLabel(group));
				}
				for (String[] row : getActivity().getDatabaseAccessor().getLessons(args.getString("SELECTED_LANGUAGE_ID"),
						getActivity().getDatabaseAccessor().getLanguageId(Utils.getLearingLanguageCode()))) {
					// For example, sort number "23" gives (23 - 1) / 10 = 2, the "021-030" group.
					final int rowGroup = (Integer.parseInt(row[0]) - 1) / LESSONS_PER_GROUP;
					// At level 1 the columns are reordered so the learning name sits at [0] as the
					// list label and the sort number at [2].
					if (level == 1 && rowGroup == group) {
						items.add(new String[] { row[2], row[1], row[0] });
					} else if (level == 0 && (items.isEmpty() || !items.lastElement()[1].equals(Integer.toString(rowGroup)))) {
						items.add(new String[] { getGroupLabel(rowGroup), Integer.toString(rowGroup) });
					}
				}
			}
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Group 0 is "001-010", group 1 "011-020". */
	static String getGroupLabel(int group) {
		// Locale.ENGLISH keeps the digits ASCII on any device locale; group 2 gives 21 and 30,
		// formatted "021-030".
		return StringUtils.getStringLessonIndexes(String.format(Locale.ENGLISH, "%03d-%03d", group * LESSONS_PER_GROUP + 1, (group + 1) * LESSONS_PER_GROUP));
	}

	/** The word list and the tests get the lesson's number, group, place in the group and name. */
	private Bundle getLessonArgs() {
		// Copies the screen's arguments, so SELECTED_LANGUAGE_ID and the other keys travel with
		// the added ones.
		final Bundle lessonArgs = new Bundle(args);
		lessonArgs.putString("SORT_NO", lesson[0]);
		lessonArgs.putInt("LESSON_INDEX", group);
		// The lesson's zero-based place in its group: sort number 23 in group 2 gives 23 - 1 - 20
		// = 2.
		lessonArgs.putInt("LIST_INDEX", Integer.parseInt(lesson[0]) - 1 - group * LESSONS_PER_GROUP);
		lessonArgs.putString(WordListViewController.KEY_CATEGORY_NAME, lesson[1]);
		return lessonArgs;
	}

	protected void onListItemClick(int position) {
		if (level == 0) {
			// Level 0 items hold their group number as text in [1].
			pushViewController(new LessonIndexsViewController(getTabRootManager(), args, 1, Integer.parseInt(items.get(position)[1]), null));
		} else if (level == 1) {
			final String[] row = items.get(position);
			// Turns the level 1 item (learning name, native name, sort number) back into the
			// lesson layout (sort number, native name, learning name).
			pushViewController(new LessonIndexsViewController(getTabRootManager(), args, 2, group, new String[] { row[2], row[1], row[0] }));
		} else if (position == 0) {
			pushViewController(new WordListViewController(getTabRootManager(), getLessonArgs()));
		} else if (position == 1) {
			pushViewController(new TestListViewController(getTabRootManager(), getLessonArgs()));
		} else {
			// The study plan option stays on this screen; it stores the lesson and records the
			// change time under STUDY_PLAN_DATA_CHANGED_TIME.
			getActivity().getDatabaseAccessor().addToStudyPlan(Utils.getLearingLanguageCode(), Utils.getUserNativeLanguageCode(), lesson[0]);
			Utils.putValue("STUDY_PLAN_DATA_CHANGED_TIME", System.currentTimeMillis());
			DialogUtils.showToast(getActivity(), getString(R.string.added_to_study_plan), Toast.LENGTH_SHORT);
		}
	}

	/** The options show the word list's progress stored when leaving it. */
	@Override
	public void onResume() {
		try {
			if (level == 2) {
				wordListValue = getActivity().getDatabaseAccessor().getWordListValue(Utils.getLearingLanguageCode(), lesson[0]);
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// Setting a new adapter makes the list rebuild all its rows under the new
			// configuration.
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// All three font factors reach this screen: the title and the level 0 and 2 labels use
			// the others factor, while level 1 labels use the learning and native factors.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key) || "KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key) || "KEY_FONT_FACTOR_LEARNING_LANGUAGE".equals(key)) {
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getOtherTextFontSizeFactor() * textSize3);
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position)[0];
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row carries its holder in its tag, so only new rows are inflated and
			// looked up.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_lesson_indexes_content, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
				holder.nativeLable = (TextView) convertView.findViewById(R.id.bottom_lesson);
				holder.ratingBar = (RatingBar) convertView.findViewById(R.id.rating_bar);
				holder.clickableView = convertView.findViewById(R.id.clickable_view);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String[] item = items.get(position);
			// Level 2 items hold their drawable id as text in [1]; the other levels use the phrase
			// book icon.
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), level == 2 ? Integer.parseInt(item[1]) : R.drawable.phrasebook));
			holder.listLable.setText(item[0]);
			if (level == 1) {
				// The learning language's name above the native one, each in its own typeface and size.
				holder.listLable.setTypeface(Utils.getTypeface(context, Utils.getLearingLanguageCode()));
				holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5 * getActivity().getLearningLangFontSizeFactor());
				holder.nativeLable.setText(item[1]);
				holder.nativeLable.setTypeface(Utils.getTypeface(context, Utils.getUserNativeLanguageCode()));
				holder.nativeLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5 * getActivity().getNativeLangFontSizeFactor());
				holder.nativeLable.setVisibility(View.VISIBLE);
			} else {
				holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize5 * getActivity().getOtherTextFontSizeFactor());
				holder.nativeLable.setVisibility(View.GONE);
			}
			// Only the word list row shows a progress.
			if (level == 2 && position == 0) {
				holder.ratingBar.setMax(MAX_PROGRESS);
				holder.ratingBar.setProgress(wordListValue);
				holder.ratingBar.setVisibility(View.VISIBLE);
			} else {
				// Hidden explicitly because a recycled row may have shown the rating bar at
				// position 0.
				holder.ratingBar.setVisibility(View.GONE);
			}
			// A new listener captures this position and replaces the one a recycled row carried.
			// Taps go to the row's clickable view, not to the ListView's item click.
			holder.clickableView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onListItemClick(position);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
			TextView listLable;
			TextView nativeLable;
			RatingBar ratingBar;
			View clickableView;
		}
	}
}
