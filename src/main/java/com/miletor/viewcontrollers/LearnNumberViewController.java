/*
 * Shows a list of number lessons, each row pairing a word in the learning language with its
 * native-language translation, and plays an audio file for a row when the row or its button is
 * tapped. The constructor loads the rows from the database in a background task and attaches the
 * adapter once they arrive. The adapter reads the shared wordlists field, so rows appear only
 * after that load. A menu dialog starts or stops a play-all run, which chains playfile calls
 * through the completion listener and a main-thread Handler. Audio comes from a local file, or is
 * downloaded into that file first when it is missing and the device is online.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DownloadCompleteListener;
import com.miletor.utils.FileUtils;
import com.miletor.utils.ImageUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;

import java.io.File;
import java.util.Vector;

public class LearnNumberViewController extends AbstractViewController
{
	private ListView listView;
	private Bundle args;
	private View v;
	/**
	 * Each entry holds the audio index at position 0, the learning-language word at 1 and the
	 * native word at 2; it stays empty until the background load replaces it.
	 */
	private Vector<String[]> wordlists = new Vector<String[]>();
	private TextView titleTextView;
	private float textSize3;
	private float textSize5;
	private float textSizeButtonDefault;
	/**
	 * Row text sizes in pixels, each being the base size textSize5 times the user's factor for
	 * that language; they are recomputed when those preferences change.
	 */
	private float sizeNative;
	private float sizeLearning;
	private EfficientAdapter adap;
	/**
	 * True while a play-all run is active; the completion listener and the posted step both read
	 * it to decide whether to go on.
	 */
	private boolean isAllPlaying;
	/**
	 * Pause between play-all steps in milliseconds; the preference is stored in seconds, so the
	 * default 0.5 becomes 500.
	 */
	private long pauseDuratio;
	/**
	 * Holds the delayed play-all steps on the main thread; clearing it in playfile and onDestroy
	 * drops any step still waiting.
	 */
	private final Handler playAllHandler = new Handler(Looper.getMainLooper());
	private Drawable playAllDrawable;
	private Drawable stopPlayingDrawable;

	public LearnNumberViewController(AbstractTabRootManager parent, Bundle args)
	{
		super(parent, R.layout.rd_learn_numbers);
		try
		{
			textSize3 = getActivity().getTextSize3();
			textSize5 = getActivity().getTextSize5();
			textSizeButtonDefault = getActivity().getTextSizeButtonDefault();

			// This factor scales text outside the lesson rows, such as the title and the menu
			// buttons.
			final float factor = getActivity().getOtherTextFontSizeFactor();
			sizeNative = getActivity().getNativeLangFontSizeFactor() * textSize5;
			sizeLearning = getActivity().getLearningLangFontSizeFactor() * textSize5;
			pauseDuratio = (long) (getSharedPreferences().getFloat("PAUSE_DURATION_KEY", 0.5f) * 1000);
			this.args = args;
			this.v = this.getView();
			this.listView = (ListView) this.v.findViewById(R.id.list_view);

			this.titleTextView = (TextView) this.v.findViewById(R.id.title_text_view);

			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			adap = new EfficientAdapter(this.getActivity());

			// The menu opens a full-screen dialog with a transparent background, so only the popup
			// placed under the menu button is visible.
			findViewById(R.id.button_menu).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(final View v)
				{
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(LayoutInflater.from(getActivity()).inflate(R.layout.rd_number_option_menu, null));
					dialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					dialog.setCancelable(true);

					// main_container fills the dialog and catches taps outside the popup;
					// visible_container is moved below the menu button, and its arrow is centred
					// under it, e.g. a 120 px wide button and a 40 px arrow give the arrow a 40 px
					// left margin.
					View mainContainer = dialog.findViewById(R.id.main_container);
					View container = dialog.findViewById(R.id.visible_container);

					Button refButton = (Button) dialog.findViewById(R.id.button_ref);
					Button playAll = (Button) dialog.findViewById(R.id.button_play_all);

					playAll.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
							startStopPlayAll();
						}
					});

					playAll.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSizeButtonDefault);
					// The label and icon follow the current isAllPlaying state, so the same button
					// either starts or stops a run.
					if (isAllPlaying)
						playAll.setText(getString(R.string.stop));
					else
						playAll.setText(getString(R.string.play_all));
					int size = getActivity().getResources().getDimensionPixelSize(R.dimen.text_size_button_default);
					// Icons are scaled to a square twice the default button text size, e.g. 24 px
					// text gives 48 by 48 px icons.
					size = size * 2;
					playAllDrawable = new BitmapDrawable(ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_playall), size, size));
					stopPlayingDrawable = new BitmapDrawable(ImageUtils.getResizeImage(BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.icon_stop), size, size));
					if (isAllPlaying)
						playAll.setCompoundDrawablesWithIntrinsicBounds(stopPlayingDrawable, null, null, null);
					else
						playAll.setCompoundDrawablesWithIntrinsicBounds(playAllDrawable, null, null, null);
					refButton.setCompoundDrawablesWithIntrinsicBounds(playAllDrawable, null, null, null);

					// Position the popup right below the menu button
					((LinearLayout.LayoutParams) container.getLayoutParams()).topMargin = v.getTop() + v.getHeight();
					((LinearLayout.LayoutParams) container.getLayoutParams()).leftMargin = v.getLeft();

					((LinearLayout.LayoutParams) dialog.findViewById(R.id.iv_arrow).getLayoutParams()).leftMargin = (v.getWidth() - getActivity().getResources().getDimensionPixelSize(R.dimen.popupmenu_arrow_size)) / 2;
					mainContainer.setOnClickListener(new OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							dialog.dismiss();
						}
					});
					dialog.show();
				}
			});

			// Rows load off the UI thread while a spinner shows; onPostExecute runs on the UI
			// thread and only then attaches the adapter.
			new AsyncTask<String, String, String>()
			{
				private DialogUtils.SpinnerProgressDialog spinnerProgressDialog;

				@Override
				protected void onPreExecute()
				{
					this.spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
					this.spinnerProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... params)
				{
					try
					{
						// The query takes the selected language id from the arguments, the
						// database id of the learning language and both language codes; on failure
						// the stack trace is printed and wordlists keeps its empty vector, so the
						// list shows no rows.
						wordlists = getActivity().getDatabaseAccessor().getNumberLessonData(LearnNumberViewController.this.args.getString("SELECTED_LANGUAGE_ID"), getActivity().getDatabaseAccessor().getLanguageId(Utils.getLearingLanguageCode()), Utils.getUserNativeLanguageCode(), Utils.getLearingLanguageCode());
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result)
				{
					try
					{
						listView.setAdapter(adap);
						this.spinnerProgressDialog.dismiss();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}.execute();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy()
	{
		// Stops any audio still playing, and a play-all step still waiting, when this controller
		// is destroyed.
		playAllHandler.removeCallbacksAndMessages(null);
		Utils.stopPlaying();
		super.onDestroy();
	}

	/**
	 * Stopping clears the flag, scrolls back to the first row and stops the audio; starting sets
	 * the flag and plays index 0, and each completion then advances by one index.
	 */
	private void startStopPlayAll()
	{
		if (isAllPlaying)
		{
			isAllPlaying = false;
			adap.setSelectedIndex(0);
			listView.setSelection(0);
			adap.notifyDataSetChanged();
			Utils.stopPlaying();
		}
		else
		{
			isAllPlaying = true;
			adap.setSelectedIndex(0);
			adap.notifyDataSetChanged();
			playfile(0);
		}
	}

	/**
	 * Plays the audio for one row index, then on completion either schedules the next index during
	 * a play-all run or just refreshes the rows.
	 */
	private void playfile(final int index)
	{
		try
		{
			// Any current playback, and a play-all step still waiting, is stopped first, so a tap
			// or the next play-all step replaces the audio instead of overlapping it.
			playAllHandler.removeCallbacksAndMessages(null);
			Utils.stopPlaying();
			listView.setSelection(index);
			final OnCompletionListener ocl = new OnCompletionListener()
			{
				@Override
				public void onCompletion(MediaPlayer media)
				{
					try
					{
						if (isAllPlaying)
						{
							// Play-all goes on while the finished index is below 100, so a run
							// covers indexes 0 to 100 and then resets to the first row.
							if (index < 100)
							{
								// The wait of 800 ms and the pause is posted, not slept, so the UI
								// thread stays free, and a stop requested during the wait ends the
								// run before the next file starts.
								playAllHandler.postDelayed(new Runnable()
								{
									@Override
									public void run()
									{
										if (isAllPlaying)
										{
											playfile(index + 1);
										}
										else
										{
											listView.setSelection(0);
											adap.notifyDataSetChanged();
										}
									}
								}, 800 + pauseDuratio);
							}
							else
							{
								isAllPlaying = false;
								adap.setSelectedIndex(0);
								listView.setSelection(0);
								adap.notifyDataSetChanged();
							}
						}
						else
							adap.notifyDataSetChanged();
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};
			// Audio file number for this entry
			int fileno = 20 * index;
			// Index 3, for example, maps to file number 60; the same number names both the local
			// file and the download URL.
			final File file = FileUtils.getLocalFile(getActivity(), fileno);
			// A missing or zero-length local file counts as absent and is fetched again.
			if (file.exists() && (file.length() > 0))
				Utils.playFile(file, getActivity(), ocl);
			else if (Utils.isDeviceOnline(getActivity()))
			{
				DialogUtils.showToast(getActivity(), String.format(getString(R.string.downloading), getString(R.string.audio_file)), Toast.LENGTH_LONG);
				// The download writes into the same local file, so on success it plays with the
				// same listener, and later taps find it cached.
				String fileURL = Constants.getLessonFileURL(fileno);
				DownloadCompleteListener downloadCompleteListener = new DownloadCompleteListener()
				{
					@Override
					public void success()
					{
						Utils.playFile(file, getActivity(), ocl);
					}

					@Override
					public void exception(Exception e)
					{
						DialogUtils.showToast(getActivity(), StringUtils.getStringServerDown(), Toast.LENGTH_LONG);
					}
				};
				FileUtils.downloadFile(getActivity(), file, downloadCompleteListener, fileURL);
			}
			else
				DialogUtils.showToast(getActivity(), getString(R.string.message_go_online), Toast.LENGTH_LONG);
		}
		catch (Exception e)
		{
			// Any exception here reaches the user as a toast showing its message.
			DialogUtils.showToast(getActivity(), e.getMessage(), Toast.LENGTH_LONG);
		}
	}

	/**
	 * Parses the row's index column once, when the row is bound; a non-numeric value throws inside
	 * getView, whose catch leaves that row without its listeners and text sizes.
	 */
	public class PlayClickListener implements OnClickListener
	{
		private int fIndex;

		public PlayClickListener(String index)
		{
			this.fIndex = Integer.parseInt(index);
		}

		@Override
		public void onClick(View v)
		{
			playfile(fIndex);
		}
	}

	/**
	 * A fresh adapter makes the list drop its recycled rows and inflate them again for the new
	 * configuration; its selected index starts at 0 again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		try
		{
			adap = new EfficientAdapter(this.getActivity());
			listView.setAdapter(adap);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public class EfficientAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;
		private Context context;
		private int selectedIndex;

		public EfficientAdapter(Context context)
		{
			mInflater = LayoutInflater.from(context);
			this.context = context;
			selectedIndex = 0;
		}

		public void setSelectedIndex(int aSelectedIndex)
		{
			selectedIndex = aSelectedIndex;
		}

		public View getView(final int position, View convertView, final ViewGroup parent)
		{
			ViewHolder holder = null;
			try
			{

				// A freshly inflated row caches its child views in a ViewHolder tag, and a
				// recycled row reuses them, so every value below is set on each call to overwrite
				// the previous row's content.
				if (convertView == null)
				{
					convertView = mInflater.inflate(R.layout.rd_learn_numbers_content, null);
					holder = new ViewHolder();

					holder.buttonsLayout = (LinearLayout) convertView.findViewById(R.id.buttons_layout);
					holder.playSoundButton = (Button) convertView.findViewById(R.id.play_sound_button);

					holder.topWord = (TextView) convertView.findViewById(R.id.top_word_text);
					holder.bottomWord = (TextView) convertView.findViewById(R.id.bottom_word_text);

					convertView.setTag(holder);
				}
				else
					holder = (ViewHolder) convertView.getTag();

				holder.topWord.setText(wordlists.get(position)[1]);
				holder.topWord.setTypeface(Utils.getTypeface(context, Utils.getLearingLanguageCode()));
				holder.topWord.setGravity(Utils.getGravity(context, Utils.getLearingLanguageCode()));
				holder.bottomWord.setText(wordlists.get(position)[2]);
				holder.bottomWord.setTypeface(Utils.getTypeface(context, Utils.getUserNativeLanguageCode()));
				holder.bottomWord.setGravity(Utils.getGravity(context, Utils.getUserNativeLanguageCode()));

				// The same listener is set on the whole row and on its button, so either tap plays
				// that row's audio.
				PlayClickListener playClickListener = new PlayClickListener(wordlists.get(position)[0]);
				convertView.setOnClickListener(playClickListener);
				holder.playSoundButton.setOnClickListener(playClickListener);
				holder.topWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeLearning);
				holder.bottomWord.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizeNative);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			return convertView;
		}

		public int getCount()
		{
			return wordlists.size();
		}

		public Object getItem(int position)
		{
			// The item returned for a position is its learning-language word.
			return wordlists.get(position)[1];
		}

		public long getItemId(int position)
		{
			return 0;
		}

		class ViewHolder
		{
			LinearLayout buttonsLayout;
			Button playSoundButton;
			TextView topWord;
			TextView bottomWord;
		}
	}

	/**
	 * Only three font keys are handled; the title is resized directly, while the row sizes are
	 * stored in fields and notifyDataSetChanged makes getView apply them to the visible rows.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		try
		{
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key))
			{
				float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
			}
			else if ("KEY_FONT_FACTOR_NATIVE_LANGUAGE".equals(key))
			{
				sizeNative = getActivity().getNativeLangFontSizeFactor() * textSize5;
				adap.notifyDataSetChanged();
			}
			else if ("KEY_FONT_FACTOR_LEARNING_LANGUAGE".equals(key))
			{
				sizeLearning = getActivity().getLearningLangFontSizeFactor() * textSize5;
				adap.notifyDataSetChanged();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
