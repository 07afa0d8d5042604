/*
 * Builds and runs the main menu grid. The constructor reads the learning and native language
 * codes, the licence state and the alphabet info to decide which tiles appear, and the inner
 * adapter draws them. Taps are routed by each tile's drawable id in onListItemClick, which pushes
 * another view controller, opens a browser intent or starts a flow. The vocabulary and alphabet
 * flows check preference flags or local files, offer a download dialog, then run an AsyncTask that
 * downloads and extracts zip files behind a two-level progress bar before opening the target
 * screen. Language reset clears the stored language codes, optionally after deleting media files.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.DownloadAndUnzipListener;
import com.miletor.es.R;
import com.miletor.utils.Canceller;
import com.miletor.utils.Constants;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DownloadInfo;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;

import java.io.File;
import java.io.FilenameFilter;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One controller instance owns the tile list, the adapter and the cached sizes, and the dialogs
 * and AsyncTasks it starts read those fields back when they finish.
 */
public class MainMenuViewController extends AbstractViewController {


	private Button					buttonBuyTheBook;
	private GridView				gridView;
	/**
	 * Tile order in this vector is grid order. The adapter reads it directly, so any add or remove
	 * must be followed by notifyDataSetChanged.
	 */
	private Vector<ListItem>		items		= new Vector<ListItem>();
	private String					learningLanguageCode;
	private String					nativeLanguageCode;
	private boolean					isVocabularyBlocked;
	private boolean					isCrosswordPuzzlesAvailable;
	private boolean					isOppositeAvailable;
	/**
	 * Kept as a field so the same instance can later be removed by identity once the learning
	 * language becomes licensed.
	 */
	private ListItem				removeAd;
	private TextView				titleTextView;
	private EfficientAdapter		adap;
	private int						alphabetCount;
	private int						numberOfImages;
	private String					alphabetImagesUrl;
	private String					alphabetAudiosUrl;
	/**
	 * Base label size in pixels before the font factor: textSize2 when the grid has two columns,
	 * otherwise textSize0.
	 */
	private float					textSize0;
	private float					textSize3;
	/**
	 * Current tile label size in pixels, textSize0 times the user font factor, recomputed when
	 * that preference changes and applied on every getView.
	 */
	private float					size;
	/**
	 * The bundle passed in is forwarded unchanged to several child controllers.
	 */
	private Bundle					args;


	public MainMenuViewController(final AbstractTabRootManager tabRootManager, final Bundle bundle) {
		super(tabRootManager, R.layout.rd_main_menu);

		try {
			this.args = bundle;

			// Size lookups come first because the title and the adapter both depend on them. Any
			// exception anywhere in the constructor lands in the catch below, which shows an alert
			// and leaves the grid partly built.
			textSize3 = getActivity().getTextSize3();
			final int numberOfColumn = getResources().getInteger(R.integer.number_of_column_main_menu);
			textSize0 = numberOfColumn == 2 ? getActivity().getTextSize2() : getActivity().getTextSize0();
			size = getActivity().getOtherTextFontSizeFactor() * textSize0;

			final float fontFactor = getActivity().getOtherTextFontSizeFactor();
			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * fontFactor);

			buttonBuyTheBook = (Button) findViewById(R.id.button_buy);
			gridView = (GridView) findViewById(R.id.gridview);

			{
				buttonBuyTheBook.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						try {
							final Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/shop/buybook.htm"));
							getActivity().startActivity(myIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				});
			}

			{
				final List<String> databaseUnsupportedLanguageList = Arrays.asList(Constants.VOCABULARY_BLOCKED);

				learningLanguageCode = Utils.getLearingLanguageCode();
				nativeLanguageCode = Utils.getUserNativeLanguageCode();
				// Vocabulary and the game tile are hidden when either the learning or the native
				// code is in the blocked list, since both tiles open vocabulary content.
				isVocabularyBlocked = databaseUnsupportedLanguageList.contains(learningLanguageCode) || databaseUnsupportedLanguageList.contains(nativeLanguageCode);

				// show/hide Crossword_Puzzles based on the native language
				final List<String> crosswordPuzzleSupportedLanguageList = Arrays.asList(Constants.CROSSWORD_PUZZLE_SUPPORTED);
				// Crossword availability depends on the native language, while opposites depend on
				// the learning language read again from Utils.
				isCrosswordPuzzlesAvailable = crosswordPuzzleSupportedLanguageList.contains(nativeLanguageCode);

				// show/hide Opposite based on the learning language
				final List<String> oppositeLanguageList = Arrays.asList(Constants.OPPOSITES_LANGUAGES);
				isOppositeAvailable = oppositeLanguageList.contains(Utils.getLearingLanguageCode());

			}

			removeAd = new ListItem(R.drawable.icon_remove_ads, getString(R.string.remove_ads));
			// The remove-ads tile is added first only for an unlicensed learning language, so it
			// takes the top-left cell. onResume and preference changes can remove it later.
			if (!getActivity().isLicensed(learningLanguageCode)) {
				items.add(removeAd);
			}
			items.add(new ListItem(R.drawable.selectlanguage, getString(R.string.reset_language_preferance)));
			items.add(new ListItem(R.drawable.phrasebook, getString(R.string.phrase_book)));
			items.add(new ListItem(R.drawable.downloadmp3, getString(R.string.download_bilingual_audios)));

			{
				// A null alphabet info leaves alphabetCount at 0, so the alphabet tile is skipped
				// and numberOfImages and both URLs stay unset.
				final JSONObject alphabetInfo = getActivity().getDatabaseAccessor().getAlphabetInfo(learningLanguageCode);
				if (alphabetInfo == null) {
					alphabetCount = 0;
				} else {
					alphabetCount = alphabetInfo.getInt("count");
					numberOfImages = alphabetInfo.getInt("images");
					// optString returns an empty string for a missing key, which is why
					// showAlphabets checks length as well as null.
					alphabetImagesUrl = alphabetInfo.optString("imagesUrl");
					alphabetAudiosUrl = alphabetInfo.optString("audiosUrl");
				}

				if (alphabetCount > 0) {
					items.add(new ListItem(R.drawable.alphabet, getString(R.string.alphabet)));
				}
			}

			items.add(new ListItem(R.drawable.number, getString(R.string.number_1_to_100)));
			if (!isVocabularyBlocked) {
				items.add(new ListItem(R.drawable.vocabulary, getString(R.string.vocabulary)));
				items.add(new ListItem(R.drawable.play_game, getString(R.string.play_game)));
			}
			items.add(new ListItem(R.drawable.tests, getString(R.string.tests)));

			if (isCrosswordPuzzlesAvailable) {
				items.add(new ListItem(R.drawable.crossword_puzzles, getString(R.string.crossword_puzzles)));
			}
			if (isOppositeAvailable) {
				items.add(new ListItem(R.drawable.opposites, getString(R.string.opposites)));
			}

			items.add(new ListItem(R.drawable.languageandgeo, getString(R.string.language_quiz)));
			items.add(new ListItem(R.drawable.translate, getString(R.string.translate)));

			// The places tile appears only when the activity reports the Play services check as
			// available.
			if (getActivity().isPlayServiceAvailable()) {
				items.add(new ListItem(R.drawable.places_of_interest, getString(R.string.places_of_interest)));

			}
			items.add(new ListItem(R.drawable.studyplan, getString(R.string.tab_study_plan)));

			items.add(new ListItem(R.drawable.score, getString(R.string.tab_your_score)));
			items.add(new ListItem(R.drawable.sos, getString(R.string.emergency_numbers)));

			items.add(new ListItem(R.drawable.radiostations, getString(R.string.radio_stations)));
			items.add(new ListItem(R.drawable.other, getString(R.string.tab_others)));
			items.add(new ListItem(R.drawable.legal, getString(R.string.legal_label)));
			// The column count comes from a resource integer, so it can differ by configuration.
			// onConfigurationChanged reapplies it.
			gridView.setNumColumns(getResources().getInteger(R.integer.number_of_column_main_menu));
			adap = new EfficientAdapter(getActivity());
			gridView.setAdapter(adap);
		} catch (Exception e) {
			// Any setup failure is reported to the user here instead of crashing the screen.
			DialogUtils.showAlertMessage(getActivity(), e.getMessage(), Utils.getException(e));
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			if (getActivity().isLicensed(learningLanguageCode)) {
				// Vector.remove returns true only when the tile was still present, so the adapter
				// is refreshed once and later calls do nothing.
				if (items.remove(removeAd)) {
					adap.notifyDataSetChanged();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// Only the column count is refreshed on a configuration change. The label sizes
			// computed in the constructor are kept.
			gridView.setNumColumns(getResources().getInteger(R.integer.number_of_column_main_menu));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onListItemClick(ListItem listItem) {
		try {

			// Tiles are identified by their drawable id, so each tile added in the constructor
			// needs a distinct drawable for its case to be reached.
			switch (listItem.imageId) {

				case R.drawable.selectlanguage:
					showResetOptions();
					break;
				case R.drawable.opposites:
					pushViewController(new OppositesMenuViewController(getTabRootManager(), args));
					break;
				case R.drawable.number:
					pushViewController(new NumberQuizMenuViewController(getTabRootManager(), args));
					break;
				case R.drawable.alphabet:
					showAlphabets();
					break;
				case R.drawable.tab_unselected:
					printSharedPrefernaces();
					break;
				case R.drawable.legal:
					imprintTapped();
					break;
				case R.drawable.other:
					pushViewController(new InfoViewController(getTabRootManager()));
					break;
				case R.drawable.radiostations:
					Intent radioStationsLink = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/radiostations"));
					getActivity().startActivity(radioStationsLink);
					break;
				case R.drawable.score:
					pushViewController(new ScoreViewController(getTabRootManager()));
					break;
				case R.drawable.phrasebook:
					pushViewController(new LessonIndexsViewController(getTabRootManager(), args));
					break;
				case R.drawable.languageandgeo:
					pushViewController(new LanguageQuizMenu1ViewController(getTabRootManager(), args));
					break;
				case R.drawable.places_of_interest:
					// The places screen is pushed only when the activity says no location
					// permission request is needed. Otherwise nothing is pushed on this tap.
					if (!getActivity().isPermissionRequiredAndRequestLocation()) {
						pushViewController(new PlacesMenuViewController(getTabRootManager(), args));
					}
					break;
				case R.drawable.sos:
					pushViewController(new EmergencyNumbersContinentsViewController(getTabRootManager()));
					break;
				case R.drawable.translate:
					final Intent translate = new Intent(Intent.ACTION_VIEW, Uri.parse("https://translate.google.com/"));
					getActivity().startActivity(translate);
					break;
				case R.drawable.icon_remove_ads:
					showPurchaseDialog();
					break;
				case R.drawable.vocabulary:
					vocabViewPressed(false);
					break;
				case R.drawable.play_game:
					vocabViewPressed(true);
					break;
				case R.drawable.downloadmp3:
					pushViewController(new Mp3MenuViewController(getTabRootManager()));
					break;
				case R.drawable.tests:
					final Intent tests = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/tests/"));
					getActivity().startActivity(tests);
					break;
				case R.drawable.crossword_puzzles:
					final Intent crossword_puzzles = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/tests/index2.htm"));
					getActivity().startActivity(crossword_puzzles);
					break;
				case R.drawable.third_party_logo:
					final Intent thirdParty = new Intent(Intent.ACTION_VIEW, Uri.parse(""));
					getActivity().startActivity(thirdParty);
					break;
				case R.drawable.studyplan:
					pushViewController(new StudyPlanViewController(getTabRootManager()));
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void imprintTapped() {
		try {
			// When online the legal page opens in a browser. When offline an in-app web view is
			// pushed with WEB_VIEW_TYPE set to 1 in a fresh bundle, not the controller's args.
			if (Utils.isDeviceOnline(getActivity())) {
				final Intent imprintIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/legal_apps.htm"));
				getActivity().startActivity(imprintIntent);
			} else {
				Bundle args = new Bundle();
				args.putInt("WEB_VIEW_TYPE", 1);
				pushViewController(new ShowWebViewController(getTabRootManager(), args));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private void printSharedPrefernaces() {
		try {
			// Builds a JSON array of {"k","v"} objects: first one entry per language with its
			// licence flag, then one per stored preference with the value's toString, and shares
			// it as plain text through a chooser.
			Map<String, Object> values = (Map<String, Object>) getSharedPreferences().getAll();
			JSONArray prop = new JSONArray();

			// Index 2 of each language row is used as the code here and in resetLanguages when
			// deleting folders.
			List<String[]> languageList = getActivity().getDatabaseAccessor().getLanguageList();
			for (int i = 0; i < languageList.size(); i++) {
				JSONObject jo = new JSONObject();
				jo.put("k", languageList.get(i)[2]);
				jo.put("v", getActivity().isLicensed(languageList.get(i)[2]));
				prop.put(jo);
			}

			Set<Map.Entry<String, Object>> entrySet = values.entrySet();
			for (Map.Entry<String, Object> entry : entrySet) {
				JSONObject jo = new JSONObject();
				jo.put("k", entry.getKey());
				jo.put("v", entry.getValue().toString());

				prop.put(jo);
			}

			String emailBody = prop.toString();

			Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
			emailIntent.putExtra(Intent.EXTRA_TEXT, emailBody);
			emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "developer@example.com" });
			getActivity().startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.app_name)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showAlphabets() {
		try {
			// The prefix is the string "alphabet_" followed by the learning code. It is used both
			// to match local files and as the extraction prefix for the download.
			String alphabetFilePrefix = String.format(Locale.ENGLISH, "alphabet_%s", learningLanguageCode);
			List<DownloadInfo> downloadInfos = new ArrayList<DownloadInfo>();

			// The file scan runs off the UI thread behind a spinner. onPostExecute then picks one
			// of four outcomes: error alert, download popup, or the alphabet screen with or
			// without audio.
			new AsyncTask<String, String, String>() {

				private DialogUtils.SpinnerProgressDialog	spinnerProgressDialog;
				private Exception							exception;
				private List<String>						phonetics;


				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity());
					spinnerProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						// the following condition is true when numberOfImages
						// 0 as well
						// so it's useless to add
						// && numberOfImages > 0
						if (alphabetAudiosUrl != null && alphabetAudiosUrl.length() > 0) {
							// Audio files match the prefix, two or three digits and ".mp3". With
							// prefix "alphabet_XX", "alphabet_XX07.mp3" counts and
							// "alphabet_XX7.mp3" does not.
							final Pattern AUDIO_ALPHABET_PATTERN = Pattern.compile(alphabetFilePrefix + "[0-9]{2,3}\\.mp3");

							// The audio zip is queued when fewer matching files exist than
							// alphabetCount, for example 25 files found against a count of 26.
							if (FileUtils.getFileList(learningLanguageCode, new FilenameFilter() {

								@Override
								public boolean accept(File dir, String filename) {
									return AUDIO_ALPHABET_PATTERN.matcher(filename).matches();
								}

							}).length < alphabetCount) {
								downloadInfos.add(new DownloadInfo(alphabetAudiosUrl, alphabetFilePrefix, null, learningLanguageCode));
							}
						}
						if (alphabetImagesUrl != null && alphabetImagesUrl.length() > 0) {
							// Image names add one lowercase letter after the digits, and the
							// expected total is alphabetCount times numberOfImages, for example 26
							// × 2 = 52.
							final Pattern IMAGES_ALPHABET_PATTERN = Pattern.compile(alphabetFilePrefix + "[0-9]{2,3}[a-z]{1,1}\\.png");
							if (FileUtils.getFileList(learningLanguageCode, new FilenameFilter() {

								@Override
								public boolean accept(File dir, String filename) {
									return IMAGES_ALPHABET_PATTERN.matcher(filename).matches();
								}

							}).length < alphabetCount * numberOfImages) {
								downloadInfos.add(new DownloadInfo(alphabetImagesUrl, alphabetFilePrefix, null, learningLanguageCode));
							}
						}
						// Phonetics are loaded only when nothing needs downloading. Otherwise
						// forceDownloadAlphabetFiles loads them after its downloads.
						if (downloadInfos.size() <= 0) {
							phonetics = getActivity().getDatabaseAccessor().getAlphabetPhonetics(Utils.getLearingLanguageCode());
						}
					} catch (Exception e) {
						exception = e;
						e.printStackTrace();
					}
					return null;

				}

				@Override
				protected void onPostExecute(String result) {
					try {
						// The spinner is dismissed before any branch so that the error alert or
						// the next popup is not shown over it.
						spinnerProgressDialog.dismiss();
						if (exception != null) {
							DialogUtils.showAlertMessage(getActivity(), Utils.getException(exception));
						} else if (downloadInfos.size() > 0) {
							showAlphabetFilesDownloadingPopup(getActivity(), getSharedPreferences(), downloadInfos, alphabetCount, numberOfImages);
						} else if (alphabetAudiosUrl != null && alphabetAudiosUrl.length() > 0) {
							pushViewController(new AlphabetMenuViewController(getTabRootManager(), alphabetCount, numberOfImages, true, phonetics));
						} else {
							pushViewController(new AlphabetMenuViewController(getTabRootManager(), alphabetCount, numberOfImages, false, phonetics));
						}

					} catch (Exception e) {
						DialogUtils.showAlertMessage(getActivity(), Utils.getException(e));
					}

				}

			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void showResetOptions() {
		// Called with an empty list before the confirmation dialog, so this call starts no
		// download of its own.
		getActivity().downloadAndUnzipFiles(new ArrayList<DownloadInfo>());

		// The three listeners match the labels passed last in the same order: yes resets and
		// deletes sound files, cancel only closes, and no resets and keeps the files.
		DialogUtils.showAlertMessage(getActivity(),
				null,
				getString(R.string.dialog_default_title),
				getString(R.string.delete_unused_mp3_files),
				new DialogUtils.OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						resetLanguages(true);
					}
				},
				new DialogUtils.OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
					}
				},
				new DialogUtils.OnDialogButtonClickListener() {

					@Override
					public void onClick(Dialog dialog) {
						dialog.dismiss();
						resetLanguages(false);
					}
				},
				getString(R.string.yes),
				getString(R.string.cancel),
				getString(R.string.no));
	}

	/**
	 * Both branches end by clearing the two language codes and writing a new timestamp under
	 * RESET_LANGUAGE_CODE. With deletion, that happens only after the background cleanup finishes.
	 */
	private void resetLanguages(boolean isDeleteSoundFiles) {
		if (isDeleteSoundFiles) {
			new AsyncTask<String, String, String>() {

				private DialogUtils.SpinnerProgressDialog	spinnerProgressDialog;


				@Override
				protected void onPreExecute() {
					spinnerProgressDialog = DialogUtils.getProgressDialog(getActivity(), getString(R.string.reorganizing_sound_files), getString(R.string.message_will_take_some_minutes));
					spinnerProgressDialog.show();
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						List<String[]> list = getActivity().getDatabaseAccessor().getLanguageList();
						List<String> listCode = new ArrayList<String>();
						// Collects every language code from column 2 of the language list so each
						// language folder and its flags can be cleared.
						for (int i = 0, size = list.size(); i < size; i++) {
							listCode.add(list.get(i)[2]);
						}
						FileUtils.deleteLanguageFolders(listCode);
						// After the folders are deleted, loose jpg, png, mp3, mid and ogg files
						// are deleted too. The extension check is case-insensitive because the
						// name is lowercased first.
						FileUtils.deleteFiles(new FilenameFilter() {

							@Override
							public boolean accept(File dir, String filename) {
								filename = filename.toLowerCase();
								return filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".mp3") || filename.endsWith(".mid") || filename.endsWith(".ogg");
							}
						});
						// The per-language download flags are reset so the next lesson or
						// vocabulary visit sees the media as missing and offers the download
						// again.
						for (int i = 0, size = listCode.size(); i < size; i++) {
							String languageCode = listCode.get(i);
							Utils.markLessonsNotInSDCard(getSharedPreferences(), languageCode);
							Utils.markVocabularyAudioNotInSDCard(getSharedPreferences(), languageCode);
							// commit writes synchronously, which is acceptable here because this
							// loop already runs on the background thread.
							getSharedPreferences().edit().putBoolean("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2" + languageCode, false).commit();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						spinnerProgressDialog.dismiss();
						// This runs on the UI thread even if the cleanup above threw, because
						// doInBackground only logs its exceptions.
						Utils.setUserNativeLanguageCode(null);
						Utils.setLearingLanguageCode(null);
						// put a different Long value to trigger listener in
						// onSharedPreferenceChanged
						Utils.putValue("RESET_LANGUAGE_CODE", System.currentTimeMillis());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		} else {
			try {
				Utils.setUserNativeLanguageCode(null);
				Utils.setLearingLanguageCode(null);
				// put a different Long value to trigger listener in
				// onSharedPreferenceChanged
				Utils.putValue("RESET_LANGUAGE_CODE", System.currentTimeMillis());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Opens vocabulary topics or, when isPlayClicked is true, the vocabulary test list. If a flag
	 * says content is missing, it builds a download list and shows the download popup instead.
	 */
	private void vocabViewPressed(final boolean isPlayClicked) {
		try {
			final String learingLanguageCode = Utils.getLearingLanguageCode();
			final String NativeLanguageCode = Utils.getUserNativeLanguageCode();

			// A single global flag covers the shared vocabulary images, and a per-language flag
			// with the code appended covers the audio.
			boolean vocabularyFilesDownloadCompletedSuccessfully = getSharedPreferences().getBoolean("KEY_VOCAB_FILES_DOWNLOAD_2", false);
			// Audio counts as missing only for languages in VOCABULARY_AUDIOS. A language outside
			// that list never queues an audio download, whatever its flag.
			boolean learningAudioFilesMissing = !getSharedPreferences().getBoolean("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2" + learingLanguageCode, false) && Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(learingLanguageCode);
			boolean nativeAudioFilesMissing = !getSharedPreferences().getBoolean("KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2" + NativeLanguageCode, false) && Arrays.asList(Constants.VOCABULARY_AUDIOS).contains(NativeLanguageCode);

			if (!vocabularyFilesDownloadCompletedSuccessfully || learningAudioFilesMissing || nativeAudioFilesMissing) {

				final List<DownloadInfo> downloadList = new ArrayList<DownloadInfo>();

				if (!vocabularyFilesDownloadCompletedSuccessfully) {
					// Each DownloadInfo carries the preference key that forceDownloadFiles sets to
					// true once that zip has been downloaded and extracted.
					downloadList.add(new DownloadInfo(Constants.getVocabImgUrl(getActivity()), "vocab_", "KEY_VOCAB_FILES_DOWNLOAD_2", "VOCAB"));
				}
				if (learningAudioFilesMissing) {
					// The audio zip URL is built from the language code, and the extraction prefix
					// is the code followed by "vocab_".
					downloadList.add(new DownloadInfo(String.format(Locale.ENGLISH, "https://www.media-host.example/vocabulary/%smp3.zip", learingLanguageCode), learingLanguageCode + "vocab_", "KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2" + learingLanguageCode, learingLanguageCode));
				}
				if (nativeAudioFilesMissing) {
					downloadList.add(new DownloadInfo(String.format(Locale.ENGLISH, "https://www.media-host.example/vocabulary/%smp3.zip", NativeLanguageCode), NativeLanguageCode + "vocab_", "KEY_VOCAB_AUDIO_FILES_DOWNLOAD_2" + NativeLanguageCode, NativeLanguageCode));
				}

				// The outer condition guarantees at least one entry here, since each flag that
				// triggered it adds one.
				if (downloadList.size() > 0) {
					showFilesDownloadingPopup(getActivity(), getSharedPreferences(), downloadList, isPlayClicked);
				}

			}

			else {
				if (isPlayClicked) {
					pushViewController(new VocabularyTestListViewController(getTabRootManager(), this.args));
				} else {
					pushViewController(new VocabularyTopicsViewController(getTabRootManager()));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Decides between an extract-only message and a download message by checking whether each zip
	 * already sits locally. On confirm it starts forceDownloadFiles, or asks the user to go online
	 * if a download is needed.
	 */
	private void showFilesDownloadingPopup(final Context context, final SharedPreferences sharedPreferences, final List<DownloadInfo> downloadInfos, final boolean isPlayClicked) {
		try {
			boolean fileMissing = false;

			for (int i = 0; i < downloadInfos.size(); i++) {
				String fileUrl = downloadInfos.get(i).getFileUrl();
				// The local name is the URL's tail from the last slash, slash included. A missing
				// or zero-length file marks the set as needing a download.
				File file = FileUtils.getFiftyLangFile(fileUrl.substring(fileUrl.lastIndexOf("/")), context);
				if (!file.exists() || file.length() == 0) {
					fileMissing = true;
					break;
				}
			}
			// Copied into a final local so the anonymous listener below can read it.
			final boolean downloadableFileFound = fileMissing;

			DialogUtils.showAlertMessage(context, !downloadableFileFound ? getString(R.string.vocabulary_extract_message) : StringUtils.getStringVocabularyDownloadMessage(),
					new DialogUtils.OnDialogButtonClickListener() {

						@Override
						public void onClick(Dialog dialog) {
							// The online check applies only when a file must actually be fetched.
							// Extracting already present zips proceeds offline.
							if (downloadableFileFound && !Utils.isDeviceOnline(getActivity())) {
								dialog.dismiss();
								DialogUtils.showAlertMessage(getActivity(), getString(R.string.go_online_to_install_vocabulary));
							} else {
								forceDownloadFiles(getActivity(), sharedPreferences, dialog, downloadInfos, isPlayClicked);
							}
						}
					},
					new DialogUtils.OnDialogButtonClickListener() {

						@Override
						public void onClick(Dialog dialog) {
							dialog.dismiss();
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same flow as showFilesDownloadingPopup with alphabet messages. Confirming here goes straight
	 * to forceDownloadAlphabetFiles without an online check, so an offline failure surfaces
	 * through the task's UnknownHostException handling.
	 */
	private void showAlphabetFilesDownloadingPopup(final Context context, final SharedPreferences sharedPreferences, final List<DownloadInfo> downloadInfos, final int alphabetCount, final int numberOfImages) {
		try {
			boolean downloadableFileFound = false;

			for (int i = 0; i < downloadInfos.size(); i++) {
				String fileUrl = downloadInfos.get(i).getFileUrl();
				File file = FileUtils.getFiftyLangFile(fileUrl.substring(fileUrl.lastIndexOf("/")), context);
				if (!file.exists() || file.length() == 0) {
					downloadableFileFound = true;
					break;
				}
			}
			String message = !downloadableFileFound ? getString(R.string.alphabet_extract_message) : getString(R.string.alphabet_download_message);
			DialogUtils.showAlertMessage(context, message,
					new DialogUtils.OnDialogButtonClickListener() {

						@Override
						public void onClick(Dialog dialog) {
							forceDownloadAlphabetFiles(getActivity(), sharedPreferences, dialog, downloadInfos, alphabetCount, numberOfImages);
						}
					},
					new DialogUtils.OnDialogButtonClickListener() {

						@Override
						public void onClick(Dialog dialog) {
							dialog.dismiss();
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads and extracts each zip in order on a background thread and sets its preference key
	 * after each success, then opens the vocabulary screen unless the task failed or was
	 * cancelled.
	 */
	private void forceDownloadFiles(final Context context, final SharedPreferences sharedPreferences, final Dialog dialog, final List<DownloadInfo> downloadInfos, final boolean isPlayClicked) {
		try {
			new AsyncTask<String, String, String>() {

				// The progress dialog is created on top of the confirmation dialog passed in. That
				// dialog stays open until success, and on error it hosts the alert.
				private DialogUtils.HorizontalProgressDialog	progressDialog;
				// Holds a message for display, not the exception object. It is set from the
				// go-online string or the exception's localized message.
				private String									exception;
				private int										primaryPercent;
				private int										secondaryPercent;
				private int										size;
				private int										currentIndex;
				private boolean									isUnzipping;
				private String									message;
				// Lets the background thread ask onProgressUpdate to replace the dialog text only
				// when the message has changed, instead of on every progress tick.
				private boolean									isMessageChanged;
				private Canceller								canceller;


				@Override
				protected void onPreExecute() {
					try {
						secondaryPercent = 0;
						primaryPercent = 0;
						currentIndex = 0;

						size = downloadInfos.size();
						isMessageChanged = false;
						isUnzipping = false;
						canceller = new Canceller();
						message = String.format(getString(R.string.downloading), getString(R.string.vocab_files));
						progressDialog = DialogUtils.getProgressDialog(context, dialog, message, null, StringUtils.getStringCancel(), new OnClickListener() {

							@Override
							public void onClick(View v) {
								// The canceller stops the running download, and cancel(false)
								// leaves the worker thread uninterrupted. onPostExecute is not
								// invoked for a cancelled task, so the flag is cleared here.
								canceller.cancel();
								cancel(false);
								progressDialog.dismiss();
								getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
						});
						// Keeps the screen on for the whole download and extraction; onPostExecute
						// or cancel clears the flag.
						getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onProgressUpdate(String... values) {
					// Updates that arrive after cancellation are ignored because the dialog has
					// already been dismissed by the cancel button.
					if (!canceller.isCanclled()) {
						if (isMessageChanged) {
							isMessageChanged = false;
							progressDialog.setMessage(message);
						}
						if (progressDialog.getProgress() != primaryPercent) {
							progressDialog.setProgress(primaryPercent);
						}
						progressDialog.setSecondaryProgress(secondaryPercent);
					}
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						for (int i = 0; i < size; i++) {
							currentIndex = i;
							// The bar starts each file at its share of the total. With 2 files,
							// file index 1 starts at 1 * 100 / 2 = 50.
							primaryPercent = (i * 100 / size);
							message = String.format(getString(R.string.downloading), getString(R.string.vocab_files));
							isMessageChanged = true;
							publishProgress();

							DownloadInfo info = downloadInfos.get(i);
							FileUtils.downloadAndExtractZippedFiles(info.getFileUrl(), context, canceller, new DownloadAndUnzipListener() {

								@Override
								public void progress(int value) {
									// During download the primary bar adds the file's own percent
									// divided by the file count. With 2 files, index 1 at 50%
									// gives 50 + 50 / 2 = 75. During extraction it shows the file
									// as finished: (1 + 1) * 100 / 2 = 100.
									if (secondaryPercent != value) {
										secondaryPercent = value;
										if (isUnzipping) {
											primaryPercent = (currentIndex + 1) * 100 / size;
										} else {
											primaryPercent = ((currentIndex * 100) / size + secondaryPercent / size);
										}

										publishProgress();
									}
								}

								@Override
								public void downloadedCompleted() {
									// Resets the secondary bar for the extraction phase and swaps
									// the message. isUnzipping is set after publishing, so the
									// next progress value uses the finished-file formula.
									secondaryPercent = 0;
									message = String.format(getString(R.string.extracting), getString(R.string.vocab_files));
									isMessageChanged = true;
									publishProgress();
									isUnzipping = true;
								}

								@Override
								public void unzippingCompleted() {
									isUnzipping = false;
								}
							}, info.getFilePrefix(), info.getSubfolder());

							// On cancel the loop stops before setting this file's key, so a partly
							// fetched file keeps its flag false and is offered again next time.
							if (canceller.isCanclled()) {
								return null;
							}
							// commit writes the flag synchronously before moving to the next file,
							// so files that completed stay marked even if a later one fails.
							sharedPreferences.edit().putBoolean(info.getKey(), true).commit();
						}
					} catch (UnknownHostException e) {
						// An unresolvable host is reported with the go-online message instead of
						// the raw exception text.
						exception = StringUtils.getStringGoOnlineToInstallVocabulary();
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						exception = e.getLocalizedMessage();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						// An error takes priority over cancellation. When neither occurred, the
						// confirmation dialog is closed and the screen chosen by isPlayClicked is
						// pushed.
						if (exception != null) {
							DialogUtils.showAlertMessage(context, dialog, exception);
						} else if (!canceller.isCanclled()) {
							dialog.dismiss();
							if (isPlayClicked) {
								pushViewController(new VocabularyTestListViewController(getTabRootManager(), args));
							} else {
								pushViewController(new VocabularyTopicsViewController(getTabRootManager()));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirrors forceDownloadFiles for the alphabet zips but sets no preference key, since
	 * completeness is judged by counting files. Phonetics are loaded at the end so the alphabet
	 * screen can be opened directly.
	 */
	private void forceDownloadAlphabetFiles(final Context context, final SharedPreferences sharedPreferences, final Dialog dialog, final List<DownloadInfo> downloadInfos, final int alphabetCount, final int numberOfImages) {
		try {
			new AsyncTask<String, String, String>() {

				private DialogUtils.HorizontalProgressDialog	progressDialog;
				private String									exception;
				private int										primaryPercent;
				private int										secondaryPercent;
				private int										size;
				private int										currentIndex;
				private List<String>							phonetics;
				private boolean									isUnzipping;
				private String									message;
				private boolean									isMessageChanged;
				private Canceller								canceller;


				@Override
				protected void onPreExecute() {
					try {
						primaryPercent = 0;
						secondaryPercent = 0;
						currentIndex = 0;
						size = downloadInfos.size();
						isMessageChanged = false;
						isUnzipping = false;
						canceller = new Canceller();

						message = String.format(getString(R.string.downloading), getString(R.string.alphabet_files));
						progressDialog = DialogUtils.getProgressDialog(context, dialog, message, null, StringUtils.getStringCancel(), new OnClickListener() {

							@Override
							public void onClick(View v) {
								canceller.cancel();
								cancel(false);
								progressDialog.dismiss();
								getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
							}
						});
						getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				protected void onProgressUpdate(String... values) {
					if (!canceller.isCanclled()) {
						if (isMessageChanged) {
							isMessageChanged = false;
							progressDialog.setMessage(message);
						}

						if (progressDialog.getProgress() != primaryPercent) {
							progressDialog.setProgress(primaryPercent);
						}
						progressDialog.setSecondaryProgress(secondaryPercent);
					}
				}

				@Override
				protected String doInBackground(String... params) {
					try {
						for (int i = 0; i < size; i++) {
							currentIndex = i;
							DownloadInfo info = downloadInfos.get(i);
							String fileUrl = info.getFileUrl();
							String filePrefix = info.getFilePrefix();
							message = String.format(getString(R.string.downloading), getString(R.string.alphabet_files));
							isMessageChanged = true;
							publishProgress();

							FileUtils.downloadAndExtractZippedFiles(fileUrl, context, canceller, new DownloadAndUnzipListener() {

								@Override
								public void progress(int value) {
									if (secondaryPercent != value) {
										secondaryPercent = value;
										if (isUnzipping) {
											primaryPercent = (currentIndex + 1) * 100 / size;
										} else {
											primaryPercent = ((currentIndex * 100) / size + secondaryPercent / size);
										}
										publishProgress();
									}
								}

								@Override
								public void downloadedCompleted() {
									secondaryPercent = 0;
									message = String.format(getString(R.string.extracting), getString(R.string.alphabet_files));
									isMessageChanged = true;
									publishProgress();
									isUnzipping = true;
								}

								@Override
								public void unzippingCompleted() {
									isUnzipping = false;
								}
							}, filePrefix, info.getSubfolder());

							if (canceller.isCanclled()) {
								return null;
							}
						}
						// Phonetics are read only when every file finished without cancellation,
						// so the database is not queried for a download the user abandoned.
						if (!canceller.isCanclled()) {
							phonetics = getActivity().getDatabaseAccessor().getAlphabetPhonetics(Utils.getLearingLanguageCode());
						}

					} catch (UnknownHostException e) {
						// Uses the alphabet-specific go-online string, unlike the vocabulary task.
						exception = getString(R.string.go_online_to_install_alphabet);
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
						exception = e.getLocalizedMessage();
					}
					return null;
				}

				@Override
				protected void onPostExecute(String result) {
					try {
						getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
						if (exception != null) {
							DialogUtils.showAlertMessage(context, dialog, exception);
						} else if (!canceller.isCanclled()) {
							dialog.dismiss();
							// The audio flag passed to the alphabet screen is true exactly when an
							// audio URL was configured, matching the same check in showAlphabets.
							if (alphabetAudiosUrl != null && alphabetAudiosUrl.length() > 0) {
								pushViewController(new AlphabetMenuViewController(getTabRootManager(), alphabetCount, numberOfImages, true, phonetics));
							} else {
								pushViewController(new AlphabetMenuViewController(getTabRootManager(), alphabetCount, numberOfImages, false, phonetics));
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The font-factor key rescales the title and tile labels. Any other key re-checks the licence
	 * so the remove-ads tile can disappear without leaving the screen.
	 */
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				final float factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize3 * factor);
				// The adapter applies size in getView, so notifyDataSetChanged is what makes the
				// new size visible on existing tiles.
				size = textSize0 * factor;
				adap.notifyDataSetChanged();
			} else {
				if (getActivity().isLicensed(learningLanguageCode)) {
					if (items.remove(removeAd)) {
						adap.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a full-screen, non-cancellable purchase dialog with buy-all, buy-this and not-now
	 * buttons. Every button dismisses it, and the buy buttons then call purchase.
	 */
	private void showPurchaseDialog() {
		try {
			final Dialog dialog = new Dialog(getActivity(), android.R.style.Theme_Dialog);
			View purchaseView = LayoutInflater.from(getActivity()).inflate(R.layout.rd_purchase_request_layout, null);
			dialog.setContentView(purchaseView);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			dialog.setCancelable(false);

			final String languageName = Utils.getLearingLanguageName();
			// Buy-this is offered only when both the learning code and its display name are known.
			// Otherwise its visible and invisible buttons are hidden.
			final boolean isLanguagePackAvailable = learningLanguageCode != null && languageName != null;
			final Button buyAllButton = (Button) dialog.findViewById(R.id.buy_all_button);
			final Button invisibleBuyAllButton = (Button) dialog.findViewById(R.id.invisible_buy_all_button);
			final Button buyThisButton = (Button) dialog.findViewById(R.id.buy_this_button);
			final Button invisibleBuyThisButton = (Button) dialog.findViewById(R.id.invisible_buy_this_button);
			final Button notNowButton = (Button) dialog.findViewById(R.id.not_now_button);

			// In mono-lingual builds the buy-all buttons are hidden. Their listener is still
			// attached but cannot be reached.
			if (Constants.IS_MONO_LINGUAL) {
				buyAllButton.setVisibility(View.GONE);
				invisibleBuyAllButton.setVisibility(View.GONE);
			}

			if (!isLanguagePackAvailable) {
				buyThisButton.setVisibility(View.GONE);
				invisibleBuyThisButton.setVisibility(View.GONE);
			}
			if (isLanguagePackAvailable) {
				final Typeface typeface = Utils.getTypeface(getActivity(), learningLanguageCode);
				// For the "BN" learning code the language typeface is not applied, and the
				// buy-this label uses the literal name "Bangla" instead of the stored language
				// name.
				if (!"BN".equals(learningLanguageCode)) {
					buyAllButton.setTypeface(typeface);
					invisibleBuyAllButton.setTypeface(typeface);
				}

				if (!"BN".equals(learningLanguageCode)) {
					buyThisButton.setText(StringUtils.getStringBuyButton(languageName));
					buyThisButton.setTypeface(typeface);

					// The invisible buttons receive the same text and typeface as their visible
					// twins so both stay in step.
					invisibleBuyThisButton.setText(StringUtils.getStringBuyButton(languageName));
					invisibleBuyThisButton.setTypeface(typeface);
				} else {
					buyThisButton.setText(StringUtils.getStringBuyButton("Bangla"));
					invisibleBuyThisButton.setText(StringUtils.getStringBuyButton("Bangla"));
				}
				if (!"BN".equals(learningLanguageCode)) {
					notNowButton.setTypeface(typeface);
				}
			}
			buyAllButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// "ALL" is passed as the language code, and Utils.getProductId turns it into
					// the product id for the buy-all purchase.
					purchase("ALL");
				}
			});

			buyThisButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					purchase(learningLanguageCode);
				}
			});
			notNowButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The parameter shadows the field of the same name, so the product requested is the one passed
	 * in, which may be "ALL".
	 */
	private void purchase(String learningLanguageCode) {
		try {
			if (Utils.isDeviceOnline(getActivity())) {
				getActivity().requestPurchase(Utils.getProductId(learningLanguageCode));
			} else {
				DialogUtils.showAlertMessage(getActivity(), StringUtils.getStringGoOnlineBuy());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The drawable id doubles as the tile's identity for click routing and as its icon, and the
	 * label is the text shown under it.
	 */
	class ListItem {

		int		imageId;
		String	lable;


		public ListItem(int image, String lable) {
			this.imageId = image;
			this.lable = lable;
		}

	}

	/**
	 * Renders each ListItem into a grid cell, reusing recycled cells through a ViewHolder kept in
	 * the view tag.
	 */
	public class EfficientAdapter extends BaseAdapter {

		private LayoutInflater	mInflater;
		private Context			context;
		/**
		 * Icon edge length in pixels from a dimension resource. It is read once in the
		 * constructor, so a configuration change does not refresh it.
		 */
		private int				imageSize;


		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
			this.context = context;
			this.imageSize = getResources().getDimensionPixelSize(R.dimen.main_menu_grid_image_dimen);
		}

		@Override
		public int getCount() {
			// The null check keeps getCount valid, and an empty vector simply yields an empty
			// grid.
			if (items != null) {
				return items.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getItem(int position) {
			if (items != null) {
				return items.get(position).lable;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A fresh cell inflates the layout and stores its views in a holder. A recycled cell
			// reuses the holder from its tag, so both paths rebind every field below.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_gridview_content, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);
				holder.listLable = (TextView) convertView.findViewById(R.id.list_label);
				convertView.setClickable(true);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final ListItem listItem = items.get(position);
			// The third-party logo tile is drawn three icons wide and one high. Every other tile
			// is square, and both branches set the size because recycled cells may carry the other
			// shape.
			if (listItem.imageId == R.drawable.third_party_logo) {
				holder.imageView.getLayoutParams().width = 3 * imageSize;
				holder.imageView.getLayoutParams().height = imageSize;
			} else {
				holder.imageView.getLayoutParams().width = imageSize;
				holder.imageView.getLayoutParams().height = imageSize;

			}
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), listItem.imageId));
			holder.listLable.setText(listItem.lable);
			// The listener is replaced on each bind so that a recycled cell routes to the item now
			// at this position, not the one it showed before.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					onListItemClick(listItem);
				}
			});

			// Applied on every bind so that a font-factor change, followed by
			// notifyDataSetChanged, resizes labels on recycled cells too.
			holder.listLable.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			return convertView;
		}

		/**
		 * Caches the cell's label and image views so recycled cells skip the findViewById lookups.
		 */
		class ViewHolder {

			TextView	listLable;
			ImageView	imageView;
		}

	}

}
