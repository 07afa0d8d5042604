/*
 * Shows the study plan for the current learning and native language pair as a list, with each
 * entry's text and buttons to delete it or play its audio. loadData reads the entries from the
 * database accessor off the UI thread, then puts them into the shared studyPlanLists vector, which
 * the inner adapter reads on every bind. manageList chooses between the empty-state child (0) and
 * the list child (1) of the view animator, and shows the remove-all button only when more than one
 * entry exists. The delete paths confirm first, then remove entries from both the database and the
 * vector. The play path finds an audio file number for the entry and plays the local file,
 * downloading it first when it is missing or empty.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DownloadCompleteListener;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;

import java.io.File;
import java.util.Vector;

public class StudyPlanViewController extends AbstractViewController implements View.OnClickListener {
	/**
	 * Base text sizes come from the activity. sizeNative and sizeLearning are textSize5 multiplied
	 * by the native and learning font factors, and getView applies them to each row.
	 */
	private float textSize1, textSize3, textSize4, textSize5, sizeNative, sizeLearning;
	private Button removeAllButton = null;
	private ListView listView;
	private TextView titleTextView, message1TextView, message2TextView, message3TextView, message4TextView;
	private EfficientAdapter adap;
	private ViewAnimator mainViewAnimator;
	private View mainViewContainer;
	/**
	 * Each entry is a String[]. Index 0 is the top line in the learning-language font, index 1 is
	 * the sort number used for deletion and audio lookup, and index 2 is the bottom line in the
	 * native font. It starts empty so getCount works before the first load finishes.
	 */
	private Vector<String[]> studyPlanLists = new Vector<String[]>();

	public StudyPlanViewController(AbstractTabRootManager tabRootManager) {
		super(tabRootManager, R.layout.rd_studyplan);

		try {
			textSize1 = getActivity().getTextSize1();
			textSize3 = getActivity().getTextSize3();
			textSize4 = getActivity().getTextSize4();
			textSize5 = getActivity().getTextSize5();
			
			float otherFactor = getActivity().getOtherTextFontSizeFactor();
			sizeNative = textSize5 * getActivity().getNativeLangFontSizeFactor();
			sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
			mainViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);
			mainViewContainer = findViewById(R.id.main_view_container);
			listView = (ListView) findViewById(R.id.list_view);
			removeAllButton = (Button) findViewById(R.id.remove_all_button);
			removeAllButton.setOnClickListener(this);
			// Sizes are in pixels, scaled by the "other text" factor. onSharedPreferenceChanged
			// recomputes the same products, so any change here must be mirrored there.
			removeAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFactor*textSize1);
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFactor*textSize3);
			message1TextView = (TextView) findViewById(R.id.message1_text_view);
			message1TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFactor*textSize4);
			message2TextView = (TextView) findViewById(R.id.message2_text_view);
			message2TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFactor*textSize4);
			message3TextView = (TextView) findViewById(R.id.message3_text_view);
			message3TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFactor*textSize4);
			message4TextView = (TextView) findViewById(R.id.message4_text_view);
			message4TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFactor*textSize4);
			
			adap = new EfficientAdapter(getActivity());
			listView.setAdapter(adap);
			// The adapter is attached before loading, so the list shows the empty vector until
			// onPostExecute swaps in the loaded rows.
			loadData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onConfigurationChanged(Configuration newConfiguration) {
		try {
			// Both weights come from integer resources, which can differ per configuration. The
			// casts expect LinearLayout parents, and a ClassCastException is caught below.
			LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) mainViewContainer.getLayoutParams();
			param.weight = getResources().getInteger(R.integer.list_hori);
			mainViewContainer.setLayoutParams(param);
			param = (LinearLayout.LayoutParams) mainViewAnimator.getLayoutParams();
			param.weight = getResources().getInteger(R.integer.list_verti);
			mainViewAnimator.setLayoutParams(param);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Data and language keys trigger a full reload. Font keys only rescale: the native and
			// learning factors affect rows alone, so notifyDataSetChanged rebinds visible rows and
			// getView applies the new sizes.
			if ("STUDY_PLAN_DATA_CHANGED_TIME".equals(key) || "LEARNING_LANGUAGE_CODE".equals(key) || "SELECTED_LANGUAGE_CODE".equals(key)) {
				loadData();
			} else if("KEY_FONT_FACTOR_OTHETRS".equals(key)){
				float otherFactor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFactor*textSize3);
				removeAllButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFactor*textSize1);
				message1TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFactor*textSize4);
				message2TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFactor*textSize4);
				message3TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFactor*textSize4);
				message4TextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, otherFactor*textSize4);
			} else if("KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key)){
				sizeNative = textSize5 * getActivity().getNativeLangFontSizeFactor();
				adap.notifyDataSetChanged();
			} else if("KEY_FONT_FACTOR_LEARNING_LANGUAGE".equals(key)){
				sizeLearning = textSize5 * getActivity().getLearningLangFontSizeFactor();
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Example: 0 entries shows child 0 and hides the button, 1 entry shows the list with the
	 * button gone, and 3 entries shows the list with the button visible.
	 */
	private void manageList() {
		try {
			if (studyPlanLists != null && studyPlanLists.size() > 0) {
				adap.notifyDataSetChanged();
				mainViewAnimator.setDisplayedChild(1);
				if (studyPlanLists.size() > 1) {
					removeAllButton.setVisibility(View.VISIBLE);
				} else {
					removeAllButton.setVisibility(View.GONE);
				}
			} else {
				mainViewAnimator.setDisplayedChild(0);
				removeAllButton.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void loadData() {
		new AsyncTask<String, String, String>() {
			private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;
			private Vector<String[]> loaded;


			@Override
			protected void onPreExecute() {
				// The list child is shown while loading, so the spinner sits over the list rather
				// than the empty-state message.
				mainViewAnimator.setDisplayedChild(1);
				spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
				spinnerProgressDialog.show();
			}


			@Override
			protected String doInBackground(String... params) {
				try {
					// With no learning language code, loaded stays null and onPostExecute keeps
					// the current vector.
					if (Utils.getLearingLanguageCode() != null) {
						loaded = getActivity().getDatabaseAccessor().getStudyPlan(Utils.getLearingLanguageCode(), Utils.getUserNativeLanguageCode());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}


			protected void onPostExecute(String result) {
				try {
					// The adapter's list is replaced only here, on the UI thread, right before
					// manageList notifies the list view.
					if (loaded != null) {
						studyPlanLists = loaded;
					}
					manageList();
					// The spinner is dismissed after manageList has chosen the displayed child.
					spinnerProgressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.execute();
	}


	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.remove_all_button) {
			deleteConfirmationAlertAll();
		}
	}


	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		Button delButton, playButton;
		TextView topLesson, bottomLesson;
	}

	/*
	 * Adapter for list views
	 */
	public class EfficientAdapter extends BaseAdapter implements Filterable {
		private LayoutInflater mInflater;
		private Context context;


		/**
		 * The context is kept for the typeface and gravity lookups in getView.
		 */
		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
		}


		/**
		 * The number of items in the list is the number of study plan entries.
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
				return studyPlanLists.size();
		}


		public Object getItem(int position) {
			return studyPlanLists.get(position)[0];
		}


		public long getItemId(int position) {
			// Every row reports id 0, so ids do not tell rows apart.
			return 0;
		}


		public Filter getFilter() {
			return null;
		}


		/**
		 * Make a view to hold each row.
		 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated with no parent, and their holder is stored as the tag for
			// reuse.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.study_plan_list_content, null);

				holder = new ViewHolder();
				holder.delButton = (Button) convertView.findViewById(R.id.del_button);
				holder.playButton = (Button) convertView.findViewById(R.id.play_button);
				holder.topLesson = (TextView) convertView.findViewById(R.id.top_lesson);
				holder.bottomLesson = (TextView) convertView.findViewById(R.id.bottom_lesson);
				convertView.setClickable(false);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Typeface and gravity are set on every bind, not only at inflation, because the
			// language codes can change while recycled rows survive.
			holder.topLesson.setTypeface(Utils.getTypeface(context, Utils.getLearingLanguageCode()));
			holder.topLesson.setGravity(Utils.getGravity(context, Utils.getLearingLanguageCode()));
			holder.bottomLesson.setTypeface(Utils.getTypeface(context, Utils.getUserNativeLanguageCode()));
			holder.bottomLesson.setGravity(Utils.getGravity(context, Utils.getUserNativeLanguageCode()));
			holder.topLesson.setText(studyPlanLists.get(position)[0]);
			holder.bottomLesson.setText(studyPlanLists.get(position)[2]);
			// Fresh listeners capture this row's array on each bind, so a recycled row never acts
			// on the entry it showed before. Type 0 deletes and type 1 plays.
			holder.delButton.setOnClickListener(new ClickListener(context, 0, studyPlanLists.get(position)));
			holder.playButton.setOnClickListener(new ClickListener(context, 1, studyPlanLists.get(position)));
			// The background depends on both the position and the total count, so it is recomputed
			// on every bind.
			Utils.initListItemBackground(convertView, position, studyPlanLists.size(), true);
			
			holder.topLesson.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
			holder.bottomLesson.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
			
			return convertView;
		}
	}


	public void deleteConfirmationAlertSingle(final String[] infos) {
		DialogUtils.showAlertMessage(getActivity(), getString(R.string.delete_single_lesson_from_study_plan), new DialogUtils.OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				try {
					dialog.dismiss();
					// Deletes by infos[1], the entry's sort number.
					getActivity().getDatabaseAccessor().deleteFromStudyPlan(Utils.getLearingLanguageCode(), Utils.getUserNativeLanguageCode(), infos[1]);
					// Vector.remove(Object) compares with equals, which for arrays is identity. It
					// removes the exact array the row was bound with, which works because the
					// listener holds the same reference taken from studyPlanLists.
					studyPlanLists.remove(infos);
					manageList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new DialogUtils.OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
	}


	public void deleteConfirmationAlertAll() {
		DialogUtils.showAlertMessage(getActivity(), getString(R.string.delete_all_lessons_from_study_plan), new DialogUtils.OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				try {
					dialog.dismiss();
					// Passes null where the single delete passes a sort number, then empties the
					// local vector so manageList shows the empty state.
					getActivity().getDatabaseAccessor().deleteFromStudyPlan(Utils.getLearingLanguageCode(), Utils.getUserNativeLanguageCode(), null);
					studyPlanLists.clear();
					manageList();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, new DialogUtils.OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
			}
		});
	}

	public class ClickListener implements View.OnClickListener {
		private String[] infos;
		int type;


		public ClickListener(Context c, int type, String[] infos) {
			this.infos = infos;
			this.type = type;
		}


		public void onClick(final View v) {
			if (type == 0) {
				deleteConfirmationAlertSingle(infos);
			} else if (type == 1) {
				// Sort numbers are shifted to zero-based before mapping.
				int sortNo = Integer.parseInt(infos[1]) - 1;
				// Maps the lesson sort number to the number of its audio file
				int fileNo = ( ((sortNo/11800)*200)+(((sortNo-((sortNo/11800)*200*59))/1180)*20)+((sortNo-((sortNo/11800)*200*59)-(((sortNo-((sortNo/11800)*200*59))/1180)*20)*59)%20));
				try {
					// Any audio already playing is stopped before a new playback starts.
					Utils.stopPlaying();
					// The button stays disabled until playback completes, a download fails or can't
					// start offline, or an exception is caught below.
					v.setEnabled(false);
					// The completion listener re-enables the button once playback ends.
					final MediaPlayer.OnCompletionListener ocl = new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							try {
								v.setEnabled(true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					final File f = FileUtils.getLocalFile(getActivity(), fileNo);
					// A zero-length local file counts as missing and is downloaded again.
					if (f.exists() && f.length() > 0) {
						Utils.playFile(f, getActivity(), ocl);
					} else {
						if (Utils.isDeviceOnline(getActivity())) {
							DialogUtils.showToast(getActivity(), String.format(getString(R.string.downloading), getString(R.string.audio_file)), Toast.LENGTH_SHORT);
							String fileURL = Constants.getLessonFileURL(fileNo);
							DownloadCompleteListener downloadCompleteListener = new DownloadCompleteListener() {
								@Override
								public void success() {
									// Plays the same File object that downloadFile was given as
									// its target.
									Utils.playFile(f, getActivity(), ocl);
								}

								@Override
								public void exception(Exception e) {
									v.setEnabled(true);
									DialogUtils.showToast(getActivity(), StringUtils.getStringServerDown(), Toast.LENGTH_LONG);
								}
							};
							// The download writes to f, and the listener decides between playing
							// and showing the server-down message.
							FileUtils.downloadFile(getActivity(), f, downloadCompleteListener, fileURL);
						} else {
							v.setEnabled(true);
							DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
						}
					}
				} catch (Exception e) {
					v.setEnabled(true);
					DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
				}
			}
		}
	}
}
