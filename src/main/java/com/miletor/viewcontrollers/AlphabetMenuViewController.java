/*
 * Shows a learning language's alphabet in two tabs: a browsing tab whose letter pager and letter
 * grid flip into each other, and a quiz tab that plays one letter's sound and asks the user to
 * pick its image from four tiles. Both tabs build image and mp3 names from the same format
 * strings, using the learning language code and a one-based letter number, and resolve them
 * through FileUtils.getFiftyLangFile. The constructor binds the views and listeners and fills
 * viewFlowItems for the pager and the grid. The quiz stays unbuilt until the second tab is first
 * opened, when loadData picks ten letters. loadData, showWords, animate and the tile click
 * listener share the quiz state, and showWords must set up a round before any tap is scored.
 */
package com.miletor.viewcontrollers;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.custom.tab.AbstractTabRootManager;
import com.custom.tab.AbstractViewController;
import com.miletor.es.R;
import com.miletor.utils.DialogUtils;
import com.miletor.utils.DialogUtils.OnDialogButtonClickListener;
import com.miletor.utils.FileUtils;
import com.miletor.utils.StringUtils;
import com.miletor.utils.Utils;
import com.miletor.utils.animation.AnimationFactory;
import com.miletor.utils.animation.AnimationFactory.FlipDirection;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.taptwo.android.widget.ViewFlow;

public class AlphabetMenuViewController extends AbstractViewController {
	/**
	 * Mode value for a pager page that shows its first image. onViewFlowItemClick cycles mode
	 * through 0 to mNumberOfImages - 1.
	 */
	public static final int MODE_FIRST_IMAGE = 0;

	public static final String ALPHABET_PREFIX = "alphabet_%s";
	/**
	 * Each format takes the language code and then a one-based letter number padded to two digits.
	 * For example, code "de" and letter 3 give "alphabet_de03a.png", with b and c for the other
	 * images and "alphabet_de03.mp3" for the sound.
	 */
	public static final String ALPHABET_IMAGE_1_FORMAT = ALPHABET_PREFIX + "%02da.png";
	public static final String ALPHABET_IMAGE_2_FORMAT = ALPHABET_PREFIX + "%02db.png";
	public static final String ALPHABET_IMAGE_3_FORMAT = ALPHABET_PREFIX + "%02dc.png";
	public static final String ALPHABET_MP3_FORMAT = ALPHABET_PREFIX + "%02d.mp3";

	// View
	private ViewFlow viewFlow;
	private ViewFlowAdapter adap;

	// List View
	private GridView gridView;
	private GridAdapter gridAdapter;

	// Header
	private TextView titleTextView, tvSerial;
	private View tab1, tab2;

	private String learningLanguageCode;

	/**
	 * When true, taps in both tabs also play the letter's sound. The option menu flips it, and the
	 * constructor starts it as true.
	 */
	private boolean isPlayingMode;

	/**
	 * Index of the image shown on the tapped pager page. A page switch or a flip resets it to
	 * MODE_FIRST_IMAGE, so the rebound pages show image 1 again.
	 */
	private int mode;
	private ViewAnimator alphabetViewAnimator, mainViewAnimator;
	private View listContainer;

	/**
	 * Holds one entry per letter, with index 0 for letter 1. Both the pager adapter and the grid
	 * adapter read from it.
	 */
	private Vector<AlphabetListItem> viewFlowItems = new Vector<AlphabetListItem>();

	/**
	 * Number of letters. It is also the upper bound for the random letter numbers 1..mCount that
	 * the quiz draws.
	 */
	private int mCount;
	private float textSize3, textSize5, textSize0;
	private float factor;
	private List<String> mPhonetics;
	/**
	 * Number of images per letter in the pager. Only values above 1 turn on image cycling, and
	 * only three file names exist per item.
	 */
	private int mNumberOfImages;
	/**
	 * Makes sure loadData runs only the first time the quiz tab opens, so switching tabs later
	 * does not restart a session.
	 */
	private boolean hasInitilized;

	/**
	 * Stores a pager page's subviews in the view's tag, so a recycled page skips the findViewById
	 * calls.
	 */
	public final class ViewHolder {
		public ImageView imageView;
		public TextView phoneticsView;
		public View nextView, prevView;
	}

	public final class GridViewHolder {
		public ImageView imageView;
	}

	/**
	 * Holds the file names for one letter's three images and its sound, all built from the shared
	 * format strings.
	 */
	class AlphabetListItem {
		String imageFileName1, imageFileName2, imageFileName3;
		String soundFileName;

		public AlphabetListItem(String imageFileName1, String imageFileName2, String imageFileName3, String soundFileName) {
			this.imageFileName1 = imageFileName1;
			this.imageFileName2 = imageFileName2;
			this.imageFileName3 = imageFileName3;
			this.soundFileName = soundFileName;
		}
	}

	/**
	 * When isAlphabetAudiosAvailable is false, the tab bar is hidden and the quiz tab cannot be
	 * opened. mPhonetics gives the text for each pager position, and positions past its end show
	 * none. An exception anywhere below is printed, and the views after it stay unbound.
	 */
	public AlphabetMenuViewController(AbstractTabRootManager manager, int mCount, int mNumberOfImages, final boolean isAlphabetAudiosAvailable, List<String> mPhonetics) {
		super(manager, R.layout.rd_alphabet_menu);
		try {
			this.textSize3 = this.getActivity().getTextSize3();

			this.textSize5 = this.getActivity().getTextSize5();

			this.textSize0 = this.getActivity().getTextSize0();

			this.factor = this.getActivity().getOtherTextFontSizeFactor();

			this.mCount = mCount;
			this.mNumberOfImages = mNumberOfImages;
			this.mPhonetics = mPhonetics;
			hasInitilized = false;

			// Child 0 of this animator is the browsing tab and child 1 is the quiz tab, as the tab
			// listeners show.
			mainViewAnimator = (ViewAnimator) findViewById(R.id.view_flipper);
			if (isAlphabetAudiosAvailable == false) {
				findViewById(R.id.inner_tab_container).setVisibility(View.GONE);
			}
			tab1 = findViewById(R.id.tab_1);
			tab2 = findViewById(R.id.tab_2);

			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize3);

			tvSerial = (TextView) findViewById(R.id.tv_serial);
			tvSerial.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize5);

			alphabetViewAnimator = (ViewAnimator) findViewById(R.id.main_view_flipper);
			viewFlow = (ViewFlow) findViewById(R.id.viewflow);
			gridView = (GridView) findViewById(R.id.gridview);

			listContainer = findViewById(R.id.list_container);

			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getActivity().getNativeLangFontSizeFactor() * textSize3);

			learningLanguageCode = Utils.getLearingLanguageCode();

			// These quiz views are fields declared further down. They must be bound here, before
			// the answer listener and loadData use them.
			relativeLayout1 = (RelativeLayout) findViewById(R.id.relative_layout_1);
			relativeLayout2 = (RelativeLayout) findViewById(R.id.relative_layout_2);
			relativeLayout3 = (RelativeLayout) findViewById(R.id.relative_layout_3);
			relativeLayout4 = (RelativeLayout) findViewById(R.id.relative_layout_4);

			imageView1 = (ImageView) findViewById(R.id.image_1);
			imageView2 = (ImageView) findViewById(R.id.image_2);
			imageView3 = (ImageView) findViewById(R.id.image_3);
			imageView4 = (ImageView) findViewById(R.id.image_4);
			topPlayButton = (Button) findViewById(R.id.top_image_button);

			titleTextView = (TextView) findViewById(R.id.title_text_view);
			titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize3);

			tab1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					tab1.setSelected(true);
					tab2.setSelected(false);
					mainViewAnimator.setDisplayedChild(0);
				}
			});

			tab2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (isAlphabetAudiosAvailable) {
						tab2.setSelected(true);
						tab1.setSelected(false);
						mainViewAnimator.setDisplayedChild(1);
						// The quiz data is built only on the first visit. Its measurements also
						// need imageView1 to be laid out, which the now-visible tab allows.
						if (!hasInitilized) {
							hasInitilized = true;
							loadData();
						}
					}
				}
			});

			tab1.setSelected(true);
			tab2.setSelected(false);

			// The tab is disabled as well as guarded in its listener, so it looks inactive too.
			if (isAlphabetAudiosAvailable == false) {
				tab2.setEnabled(false);
			}
			mainViewAnimator.setDisplayedChild(0);
			mode = MODE_FIRST_IMAGE;
			// Kept invisible until the posted runnable below has switched it to child 1.
			alphabetViewAnimator.setVisibility(View.INVISIBLE);

			findViewById(R.id.button_switch).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A full-screen, transparent popup menu. A tap on the outer container
					// dismisses it, and each menu button dismisses it after acting.
					final Dialog dialog = new Dialog(getActivity());
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(
							LayoutInflater.from(getActivity()).inflate(R.layout.rd_alphabet_option_menu, null));
					dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
					dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
					dialog.setCancelable(true);

					View mainView = dialog.findViewById(R.id.main_container);
					View visibleContainer = dialog.findViewById(R.id.visible_container);

					Button toggleMuteButton = (Button) dialog.findViewById(R.id.button_toggle_mute);
					Button toggleViewButton = (Button) dialog.findViewById(R.id.button_toggle_view);

					// The view toggle is offered only on the browsing tab, because it flips the
					// pager and the grid there.
					if (mainViewAnimator.getDisplayedChild() == 0) {
						toggleViewButton.setVisibility(View.VISIBLE);
					} else {
						toggleViewButton.setVisibility(View.GONE);
					}

					// The label names the action a tap will take, so it reads sound_off while
					// sound is currently playing.
					if (isPlayingMode) {
						toggleMuteButton.setText(getString(R.string.sound_off));
					} else {
						toggleMuteButton.setText(getString(R.string.sound_on));
					}

					toggleMuteButton.setVisibility(isAlphabetAudiosAvailable?View.VISIBLE:View.GONE);

					toggleMuteButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							isPlayingMode = !isPlayingMode;
							dialog.dismiss();
						}
					});

					toggleViewButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							toggleView();
							dialog.dismiss();
						}
					});

					((LinearLayout.LayoutParams) visibleContainer.getLayoutParams()).topMargin = v.getTop() + v.getHeight();
					((LinearLayout.LayoutParams) visibleContainer.getLayoutParams()).leftMargin = v.getLeft();
					// The visible container was set just below the switch button's bottom, at its
					// left edge. The arrow is centred on the button: a 120 px button with a 20 px
					// arrow gives a leftMargin of (120 - 20) / 2 = 50.
					LinearLayout.LayoutParams arrowParams = ((LinearLayout.LayoutParams) dialog.findViewById(R.id.iv_arrow).getLayoutParams());
					arrowParams.leftMargin = (v.getWidth() -  getActivity().getResources().getDimensionPixelSize(R.dimen.popupmenu_arrow_size)) / 2;
					mainView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
						}
					});

					dialog.show();
				}
			});

			// Locale.ENGLISH keeps the %02d digits in ASCII whatever the device locale is, so the
			// names match the files.
			Locale locale = Locale.ENGLISH;
			// The item at index i uses letter number i + 1, so file numbering starts at 01.
			for (int index = 0; index < mCount; ++index) {
				viewFlowItems
						.add(new AlphabetListItem(String.format(locale, ALPHABET_IMAGE_1_FORMAT, learningLanguageCode, index + 1),
								String.format(locale, ALPHABET_IMAGE_2_FORMAT, learningLanguageCode, index + 1),
								String.format(locale, ALPHABET_IMAGE_3_FORMAT, learningLanguageCode, index + 1),
								String.format(locale, ALPHABET_MP3_FORMAT, learningLanguageCode, index + 1)));
			}
			adap = new ViewFlowAdapter(getActivity());
			viewFlow.setAdapter(adap);
			viewFlow.setSelection(0);
			viewFlow.setCyclic(false);
			// Any page switch resets the tap-cycled image. The rebind then shows each page's first
			// image again.
			viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
				@Override
				public void onSwitched(View view, int position) {
					if (mode != MODE_FIRST_IMAGE) {
						mode = MODE_FIRST_IMAGE;
						adap.notifyDataSetChanged();
					}
				}
			});

			gridAdapter = new GridAdapter(getActivity());
			gridView.setAdapter(gridAdapter);

			// Child 0 is set first, and then the post switches to child 1 and reveals it, so child
			// 1 is the view first shown.
			alphabetViewAnimator.setDisplayedChild(0);
			alphabetViewAnimator.post(new Runnable() {

				@Override
				public void run() {
					alphabetViewAnimator.setDisplayedChild(1);
					alphabetViewAnimator.setVisibility(View.VISIBLE);
				}
			});

			topPlayButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					playButtonClicked();
				}
			});

			// One listener serves all four answer tiles. Taps are ignored while isBusy is set, and
			// a toast asks the user to listen first until playButtonClicked has finished playing
			// once. Tile n plays ids[n - 1] and counts as correct when correctWordIndex is n - 1.
			OnClickListener onClickListener = new OnClickListener() {
				@Override
				public void onClick(View view) {
					try {
						if (isBusy == false) {
							if (isListened == false) {
								DialogUtils.showToast(getActivity(), StringUtils.getStringListenSoundFirst(), Toast.LENGTH_SHORT);
							} else {
								switch (view.getId()) {
									case R.id.relative_layout_1:
										if (isPlayingMode) {
											Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, ids[0]),
													getActivity(), new OnCompletionListener() {
														@Override
														public void onCompletion(MediaPlayer mp) {
														}
													});
										}
										// A correct tile gets a green border and a wrong one a red
										// border. animate then records the answer and moves on.
										boolean correct = (correctWordIndex == 0);
										if (correct) {
											relativeLayout1.setBackgroundResource(R.drawable.green_bordered_background_gray);
										} else {
											relativeLayout1.setBackgroundResource(R.drawable.red_bordered_background_gray);
										}
										animate(imageView1, correct ? 3000 : 100, correct);
										break;
									case R.id.relative_layout_2:
										if (isPlayingMode) {
											Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, ids[1]),
													getActivity(), new OnCompletionListener() {
														@Override
														public void onCompletion(MediaPlayer mp) {
														}
													});
										}
										correct = (correctWordIndex == 1);
										if (correct) {
											relativeLayout2.setBackgroundResource(R.drawable.green_bordered_background_gray);
										} else {
											relativeLayout2.setBackgroundResource(R.drawable.red_bordered_background_gray);
										}
										animate(imageView2, correct ? 3000 : 100, correct);
										break;
									case R.id.relative_layout_3:
										if (isPlayingMode) {
											Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, ids[2]),
													getActivity(), new OnCompletionListener() {
														@Override
														public void onCompletion(MediaPlayer mp) {
														}
													});
										}
										correct = (correctWordIndex == 2);
										if (correct) {
											relativeLayout3.setBackgroundResource(R.drawable.green_bordered_background_gray);
										} else {
											relativeLayout3.setBackgroundResource(R.drawable.red_bordered_background_gray);
										}
										animate(imageView3, correct ? 3000 : 100, correct);
										break;
									case R.id.relative_layout_4:
										if (isPlayingMode) {
											Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, ids[3]),
													getActivity(), new OnCompletionListener() {
														@Override
														public void onCompletion(MediaPlayer mp) {
														}
													});
										}
										correct = (correctWordIndex == 3);
										if (correct) {
											relativeLayout4.setBackgroundResource(R.drawable.green_bordered_background_gray);
										} else {
											relativeLayout4.setBackgroundResource(R.drawable.red_bordered_background_gray);
										}
										animate(imageView4, correct ? 3000 : 100, correct);
										break;
									default:
										break;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			relativeLayout1.setOnClickListener(onClickListener);
			relativeLayout2.setOnClickListener(onClickListener);
			relativeLayout3.setOnClickListener(onClickListener);
			relativeLayout4.setOnClickListener(onClickListener);

			// These defaults are set after the listeners: sound is on, and the first sound has not
			// been heard yet.
			isPlayingMode = true;
			isListened = false;

			// currentIndex is still 0 here, so this shows "1/10".
			showSerial();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			// The column count comes from resources again, so it can differ by orientation.
			gridView.setNumColumns(getResources().getInteger(R.integer.alphabet_grid_view_column));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Flips between the list container and the grid with 500 ms animations. The mode is reset
	 * first, so the pager comes back on first images.
	 */
	private void toggleView() {
		try {
			if (mode != MODE_FIRST_IMAGE) {
				mode = MODE_FIRST_IMAGE;
				adap.notifyDataSetChanged();
			}

			Animation[] animations = AnimationFactory.flipAnimation(listContainer, gridView, FlipDirection.LEFT_RIGHT, 500, null);

			alphabetViewAnimator.setOutAnimation(animations[0]);
			alphabetViewAnimator.setInAnimation(animations[1]);

			animations[1].setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					try {
						// Clearing the animations once the flip ends means only this switch is
						// animated. Other setDisplayedChild calls change the view at once.
						alphabetViewAnimator.setOutAnimation(null);
						alphabetViewAnimator.setInAnimation(null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			});

			// Toggles between children 0 and 1, whichever is shown.
			if (alphabetViewAnimator.getDisplayedChild() == 0) {
				alphabetViewAnimator.setDisplayedChild(1);
			} else {
				alphabetViewAnimator.setDisplayedChild(0);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cycles the tapped page through its images and sets the decoded bitmap directly on the tapped
	 * view. With one image it changes nothing. It then plays the letter's sound if sound is on.
	 */
	protected void onViewFlowItemClick(View view, AlphabetListItem item) {
		try {
			if (mNumberOfImages > 1) {
				// Uses a pre-increment modulo the count: with three images, mode goes 0→1→2→0, and
				// with two it goes 0→1→0. Modes above 2 fall back to the first image.
				mode = ++mode % mNumberOfImages;
				String imageFileName;
				switch (mode) {
					case 0:
						imageFileName = item.imageFileName1;
						break;
					case 1:
						imageFileName = item.imageFileName2;
						break;
					case 2:
						imageFileName = item.imageFileName3;
						break;
					default:
						imageFileName = item.imageFileName1;
						break;
				}
				((ImageView) view)
						.setImageBitmap(BitmapFactory.decodeFile(
								FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, imageFileName).getAbsolutePath()));
			}
			if (isPlayingMode) {
				Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, item.soundFileName), getActivity(),
						new OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
							}
						});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Selects the same letter in the pager and then flips back to it.
	 */
	protected void onGridItemClick(int position) {
		try {
			viewFlow.setSelection(position);
			toggleView();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class ViewFlowAdapter extends BaseAdapter {

		private LayoutInflater mInflater;
		private Context context;

		public ViewFlowAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			try {
				// A recycled view keeps its holder, but the click listeners and the phonetics size
				// are bound again because the position, item and font factor may differ.
				if (convertView != null) {
					holder = (ViewHolder) convertView.getTag();
				} else {
					convertView = mInflater.inflate(R.layout.rd_alphabet_content, null);
					holder = new ViewHolder();

					holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);

					holder.phoneticsView = (TextView) convertView.findViewById(R.id.tv_phonetics);
					holder.nextView = convertView.findViewById(R.id.button_next);
					holder.prevView = convertView.findViewById(R.id.button_prev);

					convertView.setTag(holder);
				}
				// The one-argument setTextSize uses scaled pixels, while the header views set raw
				// pixels.
				holder.phoneticsView.setTextSize(textSize0 * factor);

				// Each bind decodes the item's first image, which is why notifyDataSetChanged
				// resets cycled pages.
				final AlphabetListItem listItem = (AlphabetListItem) getItem(position);
				holder.imageView.setImageBitmap(BitmapFactory.decodeFile(
						FileUtils.getFiftyLangFile(context, learningLanguageCode, listItem.imageFileName1).getAbsolutePath()));
				holder.imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onViewFlowItemClick(v, listItem);
					}
				});
				// The arrows capture the bound position. moveNext and movePrevious wrap around
				// from it.
				holder.nextView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						moveNext(position);
					}
				});
				holder.prevView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						movePrevious(position);
					}
				});

				// Phonetics show only for positions that mPhonetics covers. INVISIBLE keeps the
				// text's layout space so the image does not shift.
				if (mPhonetics.size() > position) {
					holder.phoneticsView.setText(mPhonetics.get(position));
					holder.phoneticsView.setVisibility(View.VISIBLE);
				} else {
					holder.phoneticsView.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

		@Override
		public int getCount() {
			if (viewFlowItems != null) {
				return viewFlowItems.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			// Returns null on an empty list. Otherwise the position must be in range.
			if (viewFlowItems != null && viewFlowItems.size() > 0) {
				return viewFlowItems.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public int getPosition(AlphabetListItem item) {
			return viewFlowItems.indexOf(item);
		}
	}

	/**
	 * Wraps by hand because the pager is non-cyclic. With 26 items, position 25 goes to 0, and
	 * movePrevious takes 0 to 25.
	 */
	private void moveNext(int position) {
		position++;
		try {
			if (position >= adap.getCount()) {
				position = 0;
			}
			viewFlow.setSelection(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void movePrevious(int position) {
		position--;
		try {
			if (position < 0) {
				position = adap.getCount() - 1;
			}
			viewFlow.setSelection(position);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows each letter's first image in a grid cell. The click listener is set again on every
	 * bind because a recycled cell may hold a different position.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public GridAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.rd_alphabet_gridview_content, null);
				holder = new GridViewHolder();

				holder.imageView = (ImageView) convertView.findViewById(R.id.list_image);

				convertView.setClickable(true);
				convertView.setTag(holder);
			} else {
				holder = (GridViewHolder) convertView.getTag();
			}

			final AlphabetListItem listItem = (AlphabetListItem) getItem(position);
			holder.imageView.setImageBitmap(BitmapFactory.decodeFile(
					FileUtils.getFiftyLangFile(context, learningLanguageCode, listItem.imageFileName1).getAbsolutePath()));
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					onGridItemClick(position);
				}
			});

			return convertView;
		}

		@Override
		public int getCount() {
			if (viewFlowItems != null) {
				return viewFlowItems.size();
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			if (viewFlowItems != null) {
				return viewFlowItems.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		try {
			// Responds only to this exact key string. It resizes the header and rebinds the pager
			// so the phonetics pick up the new factor.
			if ("KEY_FONT_FACTOR_OTHETRS".equals(key)) {
				factor = getActivity().getOtherTextFontSizeFactor();
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize3);
				tvSerial.setTextSize(TypedValue.COMPLEX_UNIT_PX, factor * textSize5);
				adap.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the one-based round out of a fixed ten: currentIndex 4 shows "5/10".
	 */
	private void showSerial() throws Exception {
		tvSerial.setText(String.format("%d/%d", currentIndex + 1, 10));
	}

	/**
	 * Stores the current letter's image and sound names as {image, sound}. incorrectData holds
	 * three such pairs for the distractors.
	 */
	private String[] correctData;
	/**
	 * The tile, 0 to 3, that holds the correct answer. playButtonClicked and the tile listener
	 * both read it.
	 */
	private int correctWordIndex;
	private int currentIndex;
	private int correctPressed;
	private int inCorrectPressed;
	/**
	 * Set from an answer tap until the next round is shown or a wrong answer has been processed.
	 * It blocks further taps in between.
	 */
	private boolean isBusy;
	private boolean isListened;
	private ImageView imageView1, imageView2, imageView3, imageView4;
	private Button topPlayButton;
	private List<String[]> incorrectData;
	/**
	 * The session's ten distinct letters in order. currentIndex runs from 0 to 9 through them.
	 */
	private Vector<ListItem> items = new Vector<ListItem>();
	private RelativeLayout relativeLayout1, relativeLayout2, relativeLayout3, relativeLayout4;
	/**
	 * Side length of the square tile bitmaps. It stays 100 until loadData measures imageView1.
	 */
	private int ivWidth = 100;

	/**
	 * The sound file for each tile, with ids[n] belonging to tile n + 1.
	 */
	private final String[] ids = new String[4];

	/**
	 * Counts the answer and sets isBusy, then runs the round change on a background task. A
	 * correct answer before the last round builds the next round's data in the background.
	 * onPostExecute then shows it on the UI thread, or shows the score after the tenth round. A
	 * wrong answer only clears isBusy, so the user retries the same round.
	 */
	private final void animate(final ImageView imageView, final int time, final boolean isCorrect) {
		try {
			if (isCorrect) {
				++correctPressed;
			} else {
				++inCorrectPressed;
			}

			isBusy = true;
			new AsyncTask<String, String, String>() {
				boolean hasMoreExercise;

				@Override
				protected String doInBackground(String... params) {
					try {
						long started = System.currentTimeMillis();
						if (isCorrect) {
							// Answering round ten (index 9) correctly leaves hasMoreExercise false
							// and ends the session.
							hasMoreExercise = currentIndex < 9;
							if (hasMoreExercise) {
								++currentIndex;
								String correctAnswer = items.get(currentIndex).index;
								correctData = new String[] { items.get(currentIndex).imageFileName,
										items.get(currentIndex).soundFileName };

								List<String> data = new ArrayList<String>();
								while (data.size() < 3) {
									// The cast gives a number from 1 to mCount, for example 1..26
									// when mCount is 26. The loop finishes only if three letters
									// other than the answer exist, so mCount must be at least 4.
									int i = (int) (Math.random() * mCount + 1);
									String d = Integer.toString(i);
									if (d.equals(correctAnswer) == false && data.contains(d) == false) {
										data.add(d);
									}
								}

								List<String[]> words = new ArrayList<String[]>();
								for (int index = 0; index < data.size(); ++index) {
									int i = Integer.parseInt(data.get(index));
									words.add(new String[] {
											String.format(Locale.ENGLISH, ALPHABET_IMAGE_1_FORMAT, learningLanguageCode, i),
											String.format(Locale.ENGLISH, ALPHABET_MP3_FORMAT, learningLanguageCode, i), });
								}
								incorrectData = words;
							}
						}
						long timeTaken = System.currentTimeMillis() - started;

						// keep the answer feedback visible for at least one second
						if (1000 - timeTaken > 0) {
							Thread.sleep(1000 - timeTaken);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					return null;
				}

				protected void onPostExecute(String result) {
					try {
						if (isCorrect) {
							if (hasMoreExercise) {
								// (3 + 1) * Math.random() truncates to 0..3, so each tile is
								// equally likely to hold the answer.
								correctWordIndex = (int) ((incorrectData.size() + 1) * Math.random());
								showWords();
								showSerial();
							} else {
								// The score uses integer division: 10 correct and 5 wrong give 100
								// * 10 / 15 = 66. correctPressed is at least 1 here, so the
								// divisor is never zero.
								showAlertMessage(getActivity(), StringUtils.getStringSessionCompleted(), StringUtils
										.getStringYourScore(Integer.toString(100 * correctPressed / (correctPressed + inCorrectPressed)) + " / 100"));
							}
						} else {
							isBusy = false;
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
	 * Places the correct pair on tile 1 and the distractors on tiles 2 to 4. Then, if
	 * correctWordIndex is k > 0, it swaps tile 1 with tile k + 1. For example, k = 2 puts
	 * distractor 2 on tile 1 and the answer on tile 3. The image names travel in the ImageView
	 * tags.
	 */
	private void showWords() {
		try {
			relativeLayout1.setBackgroundResource(R.drawable.dark_gray_bordered_background_gray);
			relativeLayout2.setBackgroundResource(R.drawable.dark_gray_bordered_background_gray);
			relativeLayout3.setBackgroundResource(R.drawable.dark_gray_bordered_background_gray);
			relativeLayout4.setBackgroundResource(R.drawable.dark_gray_bordered_background_gray);

			imageView1.setTag(correctData[0]);
			imageView2.setTag(incorrectData.get(0)[0]);
			imageView3.setTag(incorrectData.get(1)[0]);
			imageView4.setTag(incorrectData.get(2)[0]);

			ids[0] = correctData[1];
			ids[1] = incorrectData.get(0)[1];
			ids[2] = incorrectData.get(1)[1];
			ids[3] = incorrectData.get(2)[1];

			switch (correctWordIndex) {
				case 1:
					imageView1.setTag(incorrectData.get(0)[0]);
					imageView2.setTag(correctData[0]);
					ids[0] = incorrectData.get(0)[1];
					ids[1] = correctData[1];
					break;
				case 2:
					imageView1.setTag(incorrectData.get(1)[0]);
					imageView3.setTag(correctData[0]);
					ids[0] = incorrectData.get(1)[1];
					ids[2] = correctData[1];
					break;
				case 3:
					imageView1.setTag(incorrectData.get(2)[0]);
					imageView4.setTag(correctData[0]);
					ids[0] = incorrectData.get(2)[1];
					ids[3] = correctData[1];
					break;
				default:
					break;
			}

			// Each tile decodes the name in its tag and scales it to an ivWidth square. The aspect
			// ratio is not kept, and filtering is off.
			imageView1.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(
					FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, (String) imageView1.getTag()).getAbsolutePath()), ivWidth, ivWidth,
					false));
			imageView2.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(
					FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, (String) imageView2.getTag()).getAbsolutePath()), ivWidth, ivWidth,
					false));
			imageView3.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(
					FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, (String) imageView3.getTag()).getAbsolutePath()), ivWidth, ivWidth,
					false));
			imageView4.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeFile(
					FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, (String) imageView4.getTag()).getAbsolutePath()), ivWidth, ivWidth,
					false));

			// Both flags are cleared last. Taps stay blocked until the new sound has been played
			// through once.
			isBusy = false;
			isListened = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * index is the letter number as a decimal string. The quiz compares distractor numbers to it
	 * as strings.
	 */
	class ListItem {
		String index, imageFileName, soundFileName;

		public ListItem(String index, String imageFileName, String soundFileName) {
			this.index = index;
			this.imageFileName = imageFileName;
			this.soundFileName = soundFileName;
		}
	}

	/**
	 * Confirming the dialog dismisses it and finishes this controller.
	 */
	public void showAlertMessage(final Context context, final String title, final String message) {
		DialogUtils.showAlertMessage(context, title, message, new OnDialogButtonClickListener() {
			@Override
			public void onClick(Dialog dialog) {
				dialog.dismiss();
				finish();
			}
		});
	}

	/**
	 * Plays the correct tile's sound. isListened is set only on completion, so tile taps during
	 * playback still get the listen-first toast.
	 */
	private void playButtonClicked() {
		try {
			Utils.playFile(FileUtils.getFiftyLangFile(getActivity(), learningLanguageCode, ids[correctWordIndex]), getActivity(),
					new OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							isListened = true;
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posted to imageView1 so it runs after layout, when the tile has a measured size. ivWidth
	 * takes the smaller side. It then resets the score and round, picks ten distinct letters, and
	 * builds the first round the same way animate builds later ones.
	 */
	private void loadData() {
		imageView1.post(new Runnable() {
			@Override
			public void run() {
				try {
					ivWidth = Math.min(imageView1.getWidth(), imageView1.getHeight());

					currentIndex = 0;
					correctPressed = 0;
					inCorrectPressed = 0;

					items.clear();
					List<String> data = new ArrayList<String>();
					// Draws ten distinct numbers from 1..mCount, so the loop ends only when mCount
					// is at least 10.
					while (data.size() < 10) {
						int i = (int) (Math.random() * mCount + 1);
						String d = Integer.toString(i);
						if (data.contains(d) == false) {
							data.add(d);
						}
					}

					for (int index = 0; index < data.size(); ++index) {
						String letterNumber = data.get(index);
						items.add(
								new ListItem(letterNumber, String.format(Locale.ENGLISH, ALPHABET_IMAGE_1_FORMAT, learningLanguageCode, Integer.parseInt(letterNumber)),
										String.format(Locale.ENGLISH, ALPHABET_MP3_FORMAT, learningLanguageCode, Integer.parseInt(letterNumber))));
					}

					if (items.size() > 0) {
						String correctAnswer = items.get(currentIndex).index;
						correctData = new String[] { items.get(currentIndex).imageFileName, items.get(currentIndex).soundFileName };

						data = new ArrayList<String>();
						while (data.size() < 3) {
							int i = (int) (Math.random() * mCount + 1);
							String d = Integer.toString(i);
							if (d.equals(correctAnswer) == false && data.contains(d) == false) {
								data.add(d);
							}
						}

						List<String[]> words = new ArrayList<String[]>();
						for (int index = 0; index < data.size(); ++index) {
							int i = Integer.parseInt(data.get(index));
							words.add(new String[] { String.format(Locale.ENGLISH, ALPHABET_IMAGE_1_FORMAT, learningLanguageCode, i),
									String.format(Locale.ENGLISH, ALPHABET_MP3_FORMAT, learningLanguageCode, i), });
						}
						incorrectData = words;
					} else {
						relativeLayout1.setEnabled(false);
						relativeLayout2.setEnabled(false);
						relativeLayout3.setEnabled(false);
						relativeLayout4.setEnabled(false);
						DialogUtils.showAlertMessage(getActivity(), getString(R.string.no_word_found));
					}
					// The answer tile is picked after the data is built. showSerial is not called
					// here because the constructor already showed 1/10.
					correctWordIndex = (int) ((incorrectData.size() + 1) * Math.random());
					showWords();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
