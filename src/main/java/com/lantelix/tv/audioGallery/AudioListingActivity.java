/*
 * Lets the user pick a sound from three pages in a pager that does not swipe: discover/search,
 * favourites and local sounds. The chosen sound is returned to the caller through setResult. Picks
 * come either straight from a page through AudioCallback.onBundleReceived, or back from child
 * screens opened with request codes 656 or 987. In both cases the "from" extra decides the reply.
 * For "verysdk" the app's selected audio file is copied into a private tempSounds folder, its
 * duration is read, and an AudioMusicInfo is returned. For any other value, name, id and language
 * extras are returned. While open, it keeps the screen on, counts seconds with a Timer, and logs
 * that time with viewedSounds when destroyed.
 */
package com.lantelix.tv.audioGallery;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.lantelix.tv.R;
import com.lantelix.tv.audioGallery.FavouriteSounds.FavSoundFragment;
import com.lantelix.tv.audioGallery.LocalSounds.LocalSoundFragment;
import com.lantelix.tv.homePages.Custom_ViewPager;
import com.lantelix.tv.utilities.AppConstants;
import com.lantelix.tv.utilities.AppHelper;
import com.dordavia.model.AudioMusicInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class AudioListingActivity extends AppCompatActivity implements View.OnClickListener, AudioCallback {

	protected TabLayout tabLayout;
	/**
	 * The pages are reached only through tabs, because onCreate turns pager swiping off.
	 */
	protected Custom_ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	private EditText searchEdit;
	private ImageView searchImage;
	/**
	 * These three fields are what getItem returns. instantiateItem points them at the live
	 * fragments, so the callbacks below act on the shown pages.
	 */
	FavSoundFragment favSoundFragment;
	AddAudioFragment addAudioFragment;
	LocalSoundFragment localSoundFragment;
	String sources;
	/**
	 * Static, so it is shared by every instance. onCreate clears it, and onDestroy sends it as
	 * JSON with the time-spent event.
	 */
	public static ArrayList<String> viewedSounds = new ArrayList<>();
	PowerManager.WakeLock wakeLock;
	Timer timer;
	/**
	 * Incremented on the Timer's own thread and read in onDestroy.
	 */
	private  int secondsSpent = 0;
	/**
	 * Set from the "from" extra; "verysdk" switches both result paths to the AudioMusicInfo reply.
	 */
	private String fromScreen = "";

	@Override
	public void onTrackSelected(AudioTrack track) {
		try {
			favSoundFragment.removeSound(track);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBundleReceived(Bundle bundle) {
		try {
			if (fromScreen.equals("verysdk")) {
				ContextWrapper cw = new ContextWrapper(this);
				// The current time in milliseconds becomes the copy's file name, so each pick gets
				// its own .aac file in the private tempSounds directory.
				String timestamp = Calendar.getInstance().getTimeInMillis() + "";
				String fileName = timestamp + ".aac";
				File directory = cw.getDir("tempSounds", Context.MODE_PRIVATE);
				File fileOfVeryFrames2 = new File(directory, fileName);
				try {
					// The source is AppConstants.appDirPath joined with selectedAudioFileName, so
					// both must name the chosen file before this call.
					InputStream in = new FileInputStream(new File(AppConstants.appDirPath + "/" + AppConstants.selectedAudioFileName));
					OutputStream out = new FileOutputStream(fileOfVeryFrames2);
					byte[] buffer = new byte[1024];
					int read;
					// The file is copied 1024 bytes at a time until read returns no more data.
					while ((read = in.read(buffer)) > 0) {
						out.write(buffer, 0, read);
					}
					in.close();
					out.close();
				} catch (Exception e) {
					// A failed copy is logged and the activity closes with a cancelled result.
					e.printStackTrace();
					setResult(RESULT_CANCELED);
					finish();
					return;
				}
				MediaMetadataRetriever mmr = new MediaMetadataRetriever();
				mmr.setDataSource(fileOfVeryFrames2.getPath());
				String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				mmr.release();
				// The duration metadata is a string of milliseconds. For example, "30000" gives
				// start 0, end 30000 and duration 30000, so the whole clip is used.
				long mSec = Long.parseLong(durationStr);

				AudioMusicInfo item = new AudioMusicInfo();
				item.setSoundId(bundle.getString("sound_id"));
				item.setLanguage(bundle.getInt("language"));
				item.setPath(fileOfVeryFrames2.getPath());
				item.setName(bundle.getString("sound_name"));
				item.setStart(0);
				item.setEnd((int) mSec);
				item.setDuration((int) mSec);
				Intent intent = new Intent();
				// The caller has to read the AudioMusicInfo back under this exact key.
				intent.putExtra("musicinfo.....", item);
				setResult(RESULT_OK, intent);
				this.overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);
				finish();
			} else {
				Intent intent = new Intent();
				intent.putExtra("isSelected", "yes");
				intent.putExtra("sound_name", bundle.getString("sound_name"));
				intent.putExtra("sound_id", bundle.getString("sound_id"));
				intent.putExtra("language", bundle.getInt("language"));
				intent.putExtra("screen", bundle.getString("screen"));

				// A sound path is passed back only when the page supplied one.
				if (bundle.containsKey("sound_path")) {
					intent.putExtra("sound_path", bundle.getString("sound_path"));
				}

				setResult(RESULT_OK, intent);
				this.overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);
				finish();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Code 987 comes from a playlist tap in AudioAdapter. Any other code, or a result other
		// than RESULT_OK, is ignored and the activity stays open.
		if (requestCode == 656 || requestCode == 987) {
			if (resultCode == RESULT_OK) {
				try {
				 	if (fromScreen.equals("verysdk")) {
						ContextWrapper cw = new ContextWrapper(this);
						String timestamp = Calendar.getInstance().getTimeInMillis() + "";
						String fileName = timestamp + ".aac";
						File directory = cw.getDir("tempSounds", Context.MODE_PRIVATE);
						File fileOfVeryFrames2 = new File(directory, fileName);
						try {
							InputStream in = new FileInputStream(new File(AppConstants.appDirPath + "/" + AppConstants.selectedAudioFileName));
							OutputStream out = new FileOutputStream(fileOfVeryFrames2);
							byte[] buffer = new byte[1024];
							int read;
							while ((read = in.read(buffer)) > 0) {
								out.write(buffer, 0, read);
							}
							in.close();
							out.close();
						} catch (Exception e) {
							e.printStackTrace();
							setResult(RESULT_CANCELED);
							finish();
							return;
						}
						MediaMetadataRetriever mmr = new MediaMetadataRetriever();
						mmr.setDataSource(fileOfVeryFrames2.getPath());
						String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
						mmr.release();
						long mSec = Long.parseLong(durationStr);

						AudioMusicInfo item = new AudioMusicInfo();
						// This branch reads the pick from the returned extras, where
						// onBundleReceived reads it from its bundle; the file copy and the
						// AudioMusicInfo reply are the same.
						item.setSoundId(data.getExtras().getString("sound_id"));
						item.setLanguage(data.getExtras().getInt("language"));
						item.setPath(fileOfVeryFrames2.getPath());
					 	item.setName(data.getExtras().getString("sound_name"));
						item.setStart(0);
						item.setEnd((int) mSec);
						item.setDuration((int) mSec);
						Intent intent = new Intent();
						intent.putExtra("musicinfo.....", item);
						setResult(RESULT_OK, intent);
						this.overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);
						finish();
					} else {
				 		// The launching intent is reused as the reply, so the extras this activity
				 		// was started with go back along with the pick.
				 		Intent intent = getIntent();


						if (data.getExtras() != null){
							// isSelected falls back to "no" if the child screen did not set it. If
							// there are no extras at all, the reply carries only the original
							// extras.
							intent.putExtra("isSelected", data.getExtras().getString("isSelected", "no"));
							intent.putExtra("sound_name", data.getExtras().getString("sound_name"));
							intent.putExtra("sound_id", data.getExtras().getString("sound_id"));
							intent.putExtra("language", data.getIntExtra("language", 0));
						}

						setResult(RESULT_OK, intent);
						finish();
						this.overridePendingTransition(R.anim.in_from_top, R.anim.out_from_bottom);
				 	}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// While the discover page's player is showing, Back resets that player and keeps this
		// screen open.
		if(addAudioFragment.getPlayerVisibility() == View.VISIBLE)
		addAudioFragment.resetPlayer();
		else
		super.onBackPressed();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

			case R.id.Goback:
				// The on-screen back button goes through the same player check as the system Back
				// key.
				onBackPressed();
				break;
			default:
				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.activity_audio_listing_main);

			// The static list is emptied so that each visit starts a fresh record for the
			// onDestroy event.
			viewedSounds.clear();
			if (getIntent().getExtras() != null) {
				if (getIntent().hasExtra("sources"))
					sources = getIntent().getStringExtra("sources");
			}

			if (getIntent().getExtras() != null) {
				if (getIntent().hasExtra("from"))
					fromScreen = getIntent().getStringExtra("from");
			}


			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
			// Acquired with no timeout; onStop releases it and onResume acquires it again.
			wakeLock.acquire();

			tabLayout = findViewById(R.id.groups_tab);
			searchEdit = findViewById(R.id.search_edit);
			viewPager = findViewById(R.id.viewpager);
			// With three pages, a limit of 2 keeps all of them alive from any position, so the
			// fragment fields stay attached.
			viewPager.setOffscreenPageLimit(2);
			viewPager.setPagingEnabled(false);
			searchImage = findViewById(R.id.searchImg);

			timer = new Timer();

			// With no delay and a one-second period, the first increment runs at once. After 2.5
			// seconds, for example, the count is 3.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					secondsSpent++;
				}
			}, 0L, 1000L);

			pagerAdapter = new TabPagerAdapter(getResources(), getSupportFragmentManager());
			viewPager.setAdapter(pagerAdapter);
			// getItem returns these fields, so they must be set before the pager first lays out
			// its pages.
			favSoundFragment = FavSoundFragment.newInstance(AudioListingActivity.this);
			addAudioFragment = AddAudioFragment.newInstance(AudioListingActivity.this);
			localSoundFragment = LocalSoundFragment.newInstance(AudioListingActivity.this);

			tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
				@Override
				public void onTabSelected(TabLayout.Tab tab) {
					// Tab taps are logged as "Tap" events with the page name and the "sources"
					// extra.
					if (tab.getPosition() == 0) {
						AppHelper.logAnalyticsEvent("soundSubTabsEvent", "Tap", "AudioSearchFragment", "", AppConstants.analyticsExtra, "", AudioListingActivity.class.getSimpleName(), sources, "", "","","","","",false);
					} else if (tab.getPosition() == 1) {
						AppHelper.logAnalyticsEvent("soundSubTabsEvent", "Tap", "FavSoundFragment", "", AppConstants.analyticsExtra, "", AudioListingActivity.class.getSimpleName(), sources, "", "","","","","",false);
					} else if (tab.getPosition() == 2) {
						AppHelper.logAnalyticsEvent("soundSubTabsEvent", "Tap", "LocalSoundFragment", "", AppConstants.analyticsExtra, "", AudioListingActivity.class.getSimpleName(), sources, "", "","","","","",false);
					}
				}

				@Override
				public void onTabUnselected(TabLayout.Tab tab) {

				}

				@Override
				public void onTabReselected(TabLayout.Tab tab) {

				}
			});


			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageSelected(int position) {
					switch (position) {
						// A page change logs a "Swipe" event and calls onPause directly on the two
						// pages that are no longer selected.
						case 0:
							AppHelper.logAnalyticsEvent("soundSubTabsEvent", "Swipe", "AudioSearchFragment", "", AppConstants.analyticsExtra, "", AudioListingActivity.class.getSimpleName(), sources, "", "","","","","",false);
							localSoundFragment.onPause();
							favSoundFragment.onPause();
							break;
						case 1:
							AppHelper.logAnalyticsEvent("soundSubTabsEvent", "Swipe", "FavSoundFragment", "", AppConstants.analyticsExtra, "", AudioListingActivity.class.getSimpleName(), sources, "", "","","","","",false);
							localSoundFragment.onPause();
							addAudioFragment.onPause();
							break;
						case 2:
							AppHelper.logAnalyticsEvent("soundSubTabsEvent", "Swipe", "LocalSoundFragment", "", AppConstants.analyticsExtra, "", AudioListingActivity.class.getSimpleName(), sources, "", "","","","","",false);
							favSoundFragment.onPause();
							addAudioFragment.onPause();
							break;
					}
				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
			tabLayout.setupWithViewPager(viewPager);

			findViewById(R.id.Goback).setOnClickListener(this);
			searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
					// Any editor action sends the current text to the discover page's search and
					// consumes the event.
					String text = searchEdit.getText().toString();
					addAudioFragment.startSearch(text);
					return true;
				}
			});

			searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
					// The search icon hides while the field has focus and comes back when focus
					// leaves.
					if (hasFocus) {
						searchImage.setVisibility(View.GONE);
					} else {
						searchImage.setVisibility(View.VISIBLE);
					}
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The isHeld checks here and in onStop keep acquire and release paired across repeated
		// resume and stop calls.
		if (wakeLock != null && !wakeLock.isHeld()) {
			wakeLock.acquire();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		try {
			// The timer is cancelled before secondsSpent is read, so the logged count stops
			// growing.
			timer.cancel();
			AppHelper.logAnalyticsEvent("TimeSpentOnSoundSelection", "", new Gson().toJson(viewedSounds), "", AppConstants.analyticsExtra, "", AudioListingActivity.class.getSimpleName(), sources, "", "","","",String.valueOf(secondsSpent),"",false);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			if (wakeLock.isHeld()) {
				wakeLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onTrackPlayed(AudioTrack track) {
		try {
			// A played track is put at the front of the favourites page.
			favSoundFragment.prependSound(track);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onRefresh() {

	}


	/**
	 * Serves the three fixed pages and tracks which fragment is live at each position.
	 */
	class TabPagerAdapter extends FragmentStatePagerAdapter {
		/**
		 * Holds the fragment currently instantiated at each position; destroyItem removes the
		 * entry again.
		 */
		SparseArray<Fragment> fragments = new SparseArray<>();

		public TabPagerAdapter(Resources resources, FragmentManager fm) {
			super(fm);
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			this.fragments.remove(position);
			super.destroyItem(container, position, object);
		}

		/**
		 * Returns the activity's fragment fields by position. Any position other than 0 to 2 gives
		 * null, although getCount never asks for one.
		 */
		public Fragment getItem(int position) {

			switch (position) {
				case 0:
					return addAudioFragment;
				case 1:
					return favSoundFragment;
				case 2:
					return localSoundFragment;
			}
			return null;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			switch (position) {
				case 0:
					return getResources().getString(R.string.discover);
				case 1:
					return getResources().getString(R.string.myfav);
				case 2:
					return getResources().getString(R.string.localsound);
			}
			return null;
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager treat every page as changed whenever the data set
			// changes, so pages are rebuilt.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			this.fragments.put(position, fragment);
			// super may hand back a page restored from saved state without calling getItem, so
			// the fields are pointed at the page actually shown.
			switch (position) {
				case 0:
					addAudioFragment = (AddAudioFragment) fragment;
					break;
				case 1:
					favSoundFragment = (FavSoundFragment) fragment;
					break;
				case 2:
					localSoundFragment = (LocalSoundFragment) fragment;
					break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Fixed at three, matching the cases in getItem and getPageTitle.
			return 3;
		}
	}

}
