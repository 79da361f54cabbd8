/*
 * Plays a cached audio playlist through Android's MediaPlayer, holding track names and URLs in two
 * parallel lists indexed by mCurrTrackId. createPlaylist resolves server playlist items into
 * name/URL line pairs in a temp file, then posts refreshPlaylist to the main thread.
 * refreshPlaylist promotes that file when its contents differ and reloads the lists. Playback runs
 * play, prepareTrack, prepareAsync, onPrepared, startPreparedTrack and then resume, which must win
 * audio focus before starting; each completion moves on, wrapping to the first track. The current
 * track's position is written to a resume file on release and restored on the first load.
 */
package com.pridevo.sdk.infra;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;
import com.pridevo.sdk.IVlcPlaybackEvents;
import com.pridevo.sdk.VlcMediaInfo;
import com.pridevo.sdk.core.VlcOptions;
import com.pridevo.sdk.core.VlcPageStats;
import com.pridevo.sdk.network.PlaylistResponse;
import com.pridevo.sdk.video.HLSExtractor;
import com.pridevo.sdk.video.MediaInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public class VlcMediaPlayer implements IVlcMediaPlayer, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

	/**
	 * Registers this object for prepare, error and completion callbacks, then loads any playlist
	 * already in the cache; the lists start empty, so this first load also restores a saved resume
	 * point.
	 */
	VlcMediaPlayer() {
		mAudioManager = VlcFactory.getAudioManagerService();
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnCompletionListener(this);
		refreshPlaylist();
	}

	@Override
	public void refreshPlaylist() {
		// mSync is static, so this lock also serializes against createPlaylist writing the temp
		// file.
		synchronized (mSync) {
			File playListFile = new File(VlcOptions.getFullCacheDir(),
					"playlist.dat");
			try {
				File tmpPlayListFile = new File(VlcOptions.getFullCacheDir(),
						"playlistTmp.dat");
				// True when no current playlist file exists, false when there is no temp file,
				// otherwise a token-by-token comparison of the two files.
				boolean playListChanged = playListChanged(tmpPlayListFile,
						playListFile);
				// Empty lists mean a first load, or that earlier loads found nothing, so the file
				// is re-read even when unchanged.
				boolean initialEmptyPlaylist = mPlaylistTracks.size() == 0;
				if (initialEmptyPlaylist || playListChanged) {
					mPlaylistTracks.clear();
					mPlaylistTrackNames.clear();
					// A new playlist makes the saved position meaningless, so the resume file is
					// dropped and the index set to -1, which checkCurrTrackId turns into 0 at the
					// next prepare.
					if (playListChanged) {
						File tmpPlayListResumeFile = new File(
								VlcOptions.getFullCacheDir(),
								"playlistResume.dat");
						tmpPlayListResumeFile.delete();
						mCurrTrackId = -1;
						VlcFactory.getLogger().d(Tag,
								"refreshPlaylist() playListChanged reset trackid -1");
					}
					// The temp file is promoted whenever this branch runs, including a first load
					// whose contents already matched.
					if (tmpPlayListFile.exists()) {
						playListFile.delete();
						tmpPlayListFile.renameTo(playListFile);
					}
					if (playListFile.exists()) {
						InputStream instream = new FileInputStream(
								playListFile);
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(instream));
						String trackName = null;
						String line = null;
						// The file alternates a name line and a URL line; a trailing name without
						// its URL is dropped, so a 5-line file yields 2 tracks.
						do {
							trackName = reader.readLine();
							if (trackName == null)
								break;
							line = reader.readLine();
							if (line == null)
								break;
							mPlaylistTrackNames.add(trackName);
							mPlaylistTracks.add(line);
						} while (trackName != null);
						if (reader != null) {
							reader.close();
						}
						// Only the first load restores a position, since a changed playlist
						// already deleted the resume file above.
						if (initialEmptyPlaylist) {
							loadResumePoint();
						}
						// Receivers are handed the live names list, not a copy.
						for (IVlcPlaybackEvents rcv : mPlaybackRcvs) {
							rcv.OnPlaylistLoaded(mPlaylistTrackNames);
						}
					}
				}// if playlist changed || loading playlist at beginning
			} catch (Throwable th) {
				VlcFactory.getLogger().e(Tag,
						"refreshPlaylist() " + th.getMessage());
				// With the current file gone, the next refresh sees it as changed and reloads from
				// a fresh temp file.
				playListFile.delete();
			}
		}
	}

	/**
	 * Null or empty input returns early and leaves both the cached playlist and the temp file as
	 * they are.
	 */
	public static void createPlaylist(List<PlaylistResponse.PlatlistItem> playlists) {
		synchronized (mSync) {
			if (playlists == null || playlists.size() == 0) {
				return;
			}
			File tmpPlayListFile = new File(VlcOptions.getFullCacheDir(),
					"playlistTmp.dat");
			try {
				FileOutputStream fos = new FileOutputStream(tmpPlayListFile,
						false);

				for (PlaylistResponse.PlatlistItem playlistItem : playlists) {
					// Spaces are percent-encoded in place, which also changes the caller's item
					// objects.
					playlistItem.url = playlistItem.url.replace(" ", "%20");
					// Items whose URL contains this marker are resolved through a fixed JSON feed
					// instead of the HLS extractor.
					if (playlistItem.url.contains("ynet.js")) {
						parseYnetLiveFeed(playlistItem, fos);
						continue;
					}
					// Both helpers catch their own errors, so a failed item writes no lines and
					// the loop simply moves on.
					parsePlaylistItem(playlistItem, fos);
				}

				fos.flush();
				fos.close();
				// When no player is returned, the new temp file waits for the next refreshPlaylist
				// call.
				final IVlcMediaPlayer livePlayer = VlcFactory.getMediaPlayer();
				if (livePlayer != null) {
					// The track lists are read on the main thread, so they are refilled there too.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							livePlayer.refreshPlaylist();
						}
					});
				}
			} catch (IOException ex) {
				// The partial temp file is deleted on an I/O error so it can never be promoted.
				tmpPlayListFile.delete();
			}
		}
	}

	/**
	 * Fetches a JSON document, takes rss.path as the live stream URL and writes one name/URL pair
	 * under the item's own name; any failure writes nothing, and the connection is closed either
	 * way.
	 */
	private static void parseYnetLiveFeed(PlaylistResponse.PlatlistItem playlistItem,
			FileOutputStream fos) {
		IVlcHttpConnection httpCon = VlcFactory
				.createProxyBypassHttpConnection();
		try {
			httpCon.open("http://www.ynet.co.il/Iphone/0,13257,MainTopStrips-V9-YnetRadio,00.js");
			httpCon.connect();
			Reader inputStreamReader = new InputStreamReader(
					httpCon.getInputStream());
			JsonReader jsonReader = new JsonReader(inputStreamReader);
			JsonParser jsonParser = new JsonParser();
			JsonElement jelement = jsonParser.parse(jsonReader);
			JsonObject root = jelement.getAsJsonObject();
			JsonObject rssObject = root.get("rss").getAsJsonObject();
			String liveUrl = rssObject.get("path").getAsString();
			fos.write((playlistItem.name + "\r\n").getBytes());
			fos.write((liveUrl + "\r\n").getBytes());
		} catch (Throwable th) {
			VlcFactory.getLogger().e(Tag,
					"parseYnetLiveFeed() " + th.getMessage());
		} finally {
			httpCon.close();
		}
	}

	/**
	 * Downloads the HLS stream list and writes one name/URL pair per media entry, with URLs routed
	 * through the configured proxy; mPlaylistURL ends up holding the last item that resolved,
	 * which getMediaInfo reports.
	 */
	private static boolean parsePlaylistItem(PlaylistResponse.PlatlistItem playlistItem,
			FileOutputStream fos) {
		try {
			HLSExtractor extractor = new HLSExtractor();
			if (!extractor.downloadStreamList(new URL(playlistItem.url))) {
				VlcFactory.getLogger().w(Tag,
						"Could not extract audio playlist " + playlistItem.name);
				return false;
			}
			ArrayList<MediaInfo> mediaUrls = extractor
					.getAbsoluteMediaUrlsWithProxy(VlcOptions.getProxyURL());
			if (mediaUrls != null && mediaUrls.size() > 0) {
				for (MediaInfo mediaTrack : mediaUrls) {
					fos.write((mediaTrack.name + "\r\n").getBytes());
					fos.write((mediaTrack.url + "\r\n").getBytes());
				}
			}
			mPlaylistURL = playlistItem.url;
			return true;
		} catch (Throwable th) {
			VlcFactory.getLogger().e(Tag,
					"parsePlaylistItem() " + th.getMessage());
			return false;
		}
	}

	@Override
	public void play() {
		// Marks that the track should start as soon as it is prepared; stop() clears it.
		mAutoPlayStarted = true;
		if (mPlaylistPrepared) {
			// While the prepare is still running, onPrepared() starts the track.
			if (!mPreparing) {
				startPreparedTrack();
			}
		} else {
			prepareTrack();
		}
	}

	/**
	 * Does nothing after release or with no tracks; if setDataSource throws, mPlaylistPrepared
	 * stays false so the next play() tries again.
	 */
	private void prepareTrack() {
		if (mMediaPlayer == null || mPlaylistTracks.size() == 0) {
			return;
		}
		try {
			mIsPaused = false;
			checkCurrTrackId();
			VlcPageStats.getAudioInstance().prepareAudioMediaPlaybackReport();
			String mediaUrl = mPlaylistTracks.get(mCurrTrackId);
			mediaUrl = mediaUrl.replace(" ", "%20");
			VlcFactory.getLogger().d(Tag,
					"play() start track " + mediaUrl + " id" + mCurrTrackId);
			// setDataSource needs the player in its idle state, which stop() brings about through
			// reset().
			mMediaPlayer.setDataSource(mediaUrl);
			mPreparing = true;
			mMediaPlayer.prepareAsync();
			// Set after prepareAsync so a later play() starts the prepared track instead of
			// preparing again.
			mPlaylistPrepared = true;
		} catch (Throwable th) {
			VlcFactory.getLogger().e(Tag, "play() " + th.getMessage());
		}
	}

	private void checkCurrTrackId() {
		VlcFactory.getLogger().d(Tag,
				"checkCurrTrackId() trackid " + mCurrTrackId);
		// Any out-of-range index, including -1 after a playlist change, falls back to the first
		// track; with 3 tracks, id 5 becomes 0.
		if (mCurrTrackId < 0 || mCurrTrackId >= mPlaylistTracks.size()) {
			resetPlayIndex();
		}
	}

	@Override
	public void release() {
		if (mMediaPlayer == null) {
			return;
		}
		// Only a playing track's position is saved; a paused one is not. After release every
		// null-guarded method becomes a no-op.
		if (isPlaying()) {
			saveResumePoint();
			stop();
		}
		mMediaPlayer.release();
		mMediaPlayer = null;
	}

	@Override
	public void reset() {
		stop();
		resetPlayIndex();
		// Clears any pending resume offset so the next prepare starts at zero.
		mCurrTrackResumeTime = 0;
	}

	private void pauseInternal(boolean transientPhase) {
		if (mMediaPlayer == null) {
			return;
		}
		try {
			mMediaPlayer.pause();
			// A transient pause keeps audio focus so a later AUDIOFOCUS_GAIN can resume; a user
			// pause gives focus up.
			if (!transientPhase) {
				mAudioManager.abandonAudioFocus(this);
			}
		} catch (Throwable th) {
			VlcFactory.getLogger().e(Tag, "pause() " + th.getMessage());
		}
	}

	@Override
	public void pause() {
		mIsPaused = true;
		pauseInternal(false);
	}

	@Override
	public boolean isPaused() {
		return mIsPaused;
	}

	@Override
	public void stop() {
		if (mMediaPlayer == null) {
			return;
		}
		try {
			// All flags are cleared so the next play() prepares the track from scratch.
			mPlaylistPrepared = false;
			mPreparing = false;
			mAutoPlayStarted = false;
			mIsPaused = false;
			mMediaPlayer.stop();
			// Returns the player to its idle state so prepareTrack can set a new data source.
			mMediaPlayer.reset();
			mAudioManager.abandonAudioFocus(this);
			if (mNoisyRcv != null) {
				mNoisyRcv.unregister();
			}
			// Dropped so the next resume() creates a fresh receiver.
			mNoisyRcv = null;
		} catch (Throwable th) {
			VlcFactory.getLogger().e(Tag, "stop() " + th.getMessage());
		}
	}

	@Override
	public void prevTrack() {
		if (mMediaPlayer == null) {
			return;
		}
		try {
			stop();
			// Stays on the first track rather than wrapping.
			if (mCurrTrackId > 0) {
				--mCurrTrackId;
			}
			play();
		} catch (Throwable th) {
			VlcFactory.getLogger().e(Tag, "prevTrack() " + th.getMessage());
		}
	}

	@Override
	public void nextTrack() {
		if (mMediaPlayer == null) {
			return;
		}
		try {
			stop();
			// Wraps past the end: with 3 tracks, id 2 moves to 0.
			if (mCurrTrackId + 1 < mPlaylistTracks.size()) {
				++mCurrTrackId;
			} else {
				resetPlayIndex();
			}
			play();
		} catch (Throwable th) {
			VlcFactory.getLogger().e(Tag, "prevTrack() " + th.getMessage());
		}
	}

	@Override
	public void playTrack(int index) {
		stop();
		// An out-of-range index ends up playing the first track.
		mCurrTrackId = index;
		checkCurrTrackId();
		play();
	}

	@Override
	public void seek(int newPosition) {
		if (mMediaPlayer == null) {
			return;
		}
		try {
			int duration = mMediaPlayer.getDuration();
			// Zero, negative and at-or-past-duration positions are ignored; with a 180000 ms
			// track, seek(200000) and seek(0) both do nothing.
			if (newPosition > 0 && newPosition < duration) {
				mMediaPlayer.seekTo(newPosition);
			}
		} catch (Throwable th) {
			VlcFactory.getLogger().e(Tag, "seek() " + th.getMessage());
		}
	}

	@Override
	public int getProgress() {
		if (mMediaPlayer == null) {
			return 0;
		}
		// Position in milliseconds.
		return mMediaPlayer.getCurrentPosition();
	}

	@Override
	public boolean isPlaying() {
		if (mMediaPlayer == null) {
			return false;
		}
		boolean isPlaying = false;
		try {
			isPlaying = mMediaPlayer.isPlaying();
		} catch (Throwable th) {
			VlcFactory.getLogger().e(Tag, "seek() " + th.getMessage());
		}
		return isPlaying;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning false makes MediaPlayer call onCompletion, so a failed track moves on to the
		// next one.
		return false;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mPreparing = false;
		try {
			// The restored offset is applied once and cleared, so later tracks start at zero.
			if (mCurrTrackResumeTime != 0) {
				mMediaPlayer.seekTo(mCurrTrackResumeTime);
				mCurrTrackResumeTime = 0;
			}
			// Starts only if play() was requested; otherwise the track stays prepared until play()
			// calls startPreparedTrack.
			startPreparedTrack();
		} catch (Throwable th) {
			VlcFactory.getLogger().e(Tag,
					"start() error" + th.getMessage());
		}
	}

	private void startPreparedTrack() {
		if (mAutoPlayStarted) {
			resume();
			VlcPageStats.getAudioInstance().flushAudioPageload();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.reset();
		// Moves to the next track, wrapping to the first after the last.
		nextTrack();
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		if (mMediaPlayer == null) {
			VlcFactory.getLogger().w(Tag, "onAudioFocusChange() warning");
			return;
		}
		// Ducking halves the volume, a transient loss pauses while keeping focus and mIsPaused
		// unchanged, a gain restores full volume and restarts, and a permanent loss stops, so
		// playback needs a new play().
		if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
			mMediaPlayer.setVolume(0.5f, 0.5f);
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			pauseInternal(true);
		} else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			mMediaPlayer.setVolume(1.0f, 1.0f);
			resume();
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
			stop();
		}
	}

	@Override
	public void resume() {
		try {
			// Playback only starts once focus is granted; a refusal leaves the player prepared but
			// silent.
			if (mAudioManager.requestAudioFocus(this)) {
				// one receiver at a time, until stop() unregisters it
				if (mNoisyRcv == null) {
					mNoisyRcv = new NoisyAudioStreamReceiver();
				}
					mIsPaused = false;
					mMediaPlayer.start();
					int durationMillis = mMediaPlayer.getDuration();
					// Each receiver gets the current track name, the fixed author string and the
					// duration in milliseconds.
					for (IVlcPlaybackEvents rcv : mPlaybackRcvs) {
						rcv.OnTrackStart(mPlaylistTrackNames.get(mCurrTrackId),
								AUTHOR, durationMillis);
					}
			} else {
				VlcFactory.getLogger().w(Tag,
						"resume() request audio failed");
			}
		} catch (Throwable th) {
			VlcFactory.getLogger().e(
					Tag,
					"resume() error"
							+ th.getMessage());
		}
	}

	private void resetPlayIndex() {
		VlcFactory.getLogger().d(Tag, "resetPlayIndex() reset trackid ");
		mCurrTrackId = 0;
	}

	private boolean playListChanged(File newPlayListFile, File origPlayListFile) {
		// A missing current file counts as changed so it gets created; a missing temp file means
		// nothing new.
		if (!origPlayListFile.exists()) {
			return true;
		}
		if (!newPlayListFile.exists()) {
			return false;
		}
		boolean filesMatch = true;
		try {
			Scanner scanFileOne = new Scanner(new FileReader(newPlayListFile));

			Scanner scanFileTwo = new Scanner(new FileReader(origPlayListFile));

			// Scanner splits on whitespace, so files differing only in line endings or spacing
			// count as equal.
			while (scanFileOne.hasNext() && scanFileTwo.hasNext()) {
				String first = scanFileOne.next();
				String second = scanFileTwo.next();
				if (!first.equals(second)) {
					filesMatch = false;
					break;
				}
			}

			// Tokens left on either side mean the files differ in length.
			if (scanFileOne.hasNext() || scanFileTwo.hasNext()) {
				filesMatch = false;
			}
			if (scanFileOne != null) {
				scanFileOne.close();
			}
			if (scanFileTwo != null) {
				scanFileTwo.close();
			}
		} catch (Throwable th) {
			// An error keeps whatever result the comparison had reached, which reports no change
			// if no mismatch was found yet.
			VlcFactory.getLogger().e(Tag,
					"playListChanged() error" + th.getMessage());
		}
		return !filesMatch;
	}

	private void saveResumePoint() {
		File tmpPlayListResumeFile = new File(VlcOptions.getFullCacheDir(),
				"playlistResume.dat");
		try {
			int resumeMillis = mMediaPlayer.getCurrentPosition();
			String trackFilename = mPlaylistTracks.get(mCurrTrackId);
			FileOutputStream fos = new FileOutputStream(tmpPlayListResumeFile,
					false);
			// The file holds the position in milliseconds on its first line, then the track URL
			// with no trailing line break.
			fos.write((String.valueOf(resumeMillis) + "\r\n").getBytes());
			fos.write(trackFilename.getBytes());
			VlcFactory.getLogger().d(Tag,
					"saveResumePoint() item: " + trackFilename + " millis: "
							+ resumeMillis);
			fos.flush();
			fos.close();
		} catch (Throwable th) {
			VlcFactory.getLogger().e(Tag,
					"saveResumePoint() error" + th.getMessage());
			// A partly written file is deleted so loadResumePoint never reads it.
			tmpPlayListResumeFile.delete();
		}
	}

	private void loadResumePoint() {
		File tmpPlayListResumeFile = new File(VlcOptions.getFullCacheDir(),
				"playlistResume.dat");
		if (!tmpPlayListResumeFile.exists()) {
			return;
		}
		try {
			String resumeTrackFilenameTxt = null;
			int resumeTime = 0;
			FileInputStream fis = new FileInputStream(tmpPlayListResumeFile);
			Scanner scanner = new Scanner(fis);
			try {
				resumeTime = scanner.nextInt();
				// Consumes the rest of the first line so the next call reads the URL.
				scanner.nextLine();
				resumeTrackFilenameTxt = scanner.nextLine();
			} finally {
				scanner.close();
			}
			VlcFactory.getLogger().d(
					Tag,
					"loadResumePoint() item: " + resumeTrackFilenameTxt
							+ " millis: " + resumeTime);
			// The track is found by URL. On a match the index and pending offset are set;
			// otherwise the index ends at the track count, for example 3 with 3 tracks, which
			// checkCurrTrackId maps back to 0.
			mCurrTrackId = 0;
			for (String track : mPlaylistTracks) {
				if (track.compareTo(resumeTrackFilenameTxt) == 0) {
					VlcFactory.getLogger().d(Tag,
							"loadResumePoint() found track , id= " + mCurrTrackId);
					mCurrTrackResumeTime = resumeTime;
					return;
				}
				++mCurrTrackId;
			}
		} catch (Throwable th) {
			VlcFactory.getLogger().e(Tag,
					"loadResumePoint() error" + th.getMessage());
			tmpPlayListResumeFile.delete();
		}
	}

	@Override
	public boolean registerPlaybackEvents(IVlcPlaybackEvents rcv) {
		boolean registered = false;
		try {
			// A set ignores duplicates, so add returns false for a receiver already present, but
			// that receiver still gets the playlist again below.
			registered = mPlaybackRcvs.add(rcv);
			// A late receiver is given the already loaded track names at once.
			if (mPlaylistTrackNames.size() > 0) {
				rcv.OnPlaylistLoaded(mPlaylistTrackNames);
			}
		} catch (Throwable th) {
			VlcFactory.getLogger().e(Tag,
					"registerPlaybackEvents() error" + th.getMessage());
		}
		return registered;
	}

	@Override
	public void unregisterPlaybackEvents(IVlcPlaybackEvents rcv) {
		try {
			mPlaybackRcvs.remove(rcv);
		} catch (Throwable th) {
			VlcFactory.getLogger().e(Tag,
					"unregisterPlaybackEvents() error" + th.getMessage());
		}
	}

	@Override
	public VlcMediaInfo getMediaInfo() {
		VlcMediaInfo info = new VlcMediaInfo();
		// The playlist URL is always filled in; title, author and length only while a track is
		// playing or paused.
		info.mPlaylistUrl = mPlaylistURL;
		// The title needs a valid mCurrTrackId; a changed playlist leaves it at -1 until the next
		// track starts.
		if ((isPlaying() || isPaused()) && mCurrTrackId >= 0) {
			info.mAuthor = AUTHOR;
			info.mTitle = mPlaylistTrackNames.get(mCurrTrackId);
			try {
				info.mLengthInMillis = mMediaPlayer.getDuration();
			} catch (Throwable th) {
				VlcFactory.getLogger()
						.e(Tag, "getMediaInfo() " + th.getMessage());
			}
		}
		return info;
	}

	/**
	 * Track URLs, index-aligned with mPlaylistTrackNames.
	 */
	private ArrayList<String> mPlaylistTracks = new ArrayList<String>();

	private ArrayList<String> mPlaylistTrackNames = new ArrayList<String>();

	private IVlcAudioManagerService mAudioManager;

	private MediaPlayer mMediaPlayer;

	/**
	 * A HashSet, so receivers are notified in no fixed order.
	 */
	private Set<IVlcPlaybackEvents> mPlaybackRcvs = new HashSet<IVlcPlaybackEvents>();

	/**
	 * Static so the static playlist writer can set it.
	 */
	private static String mPlaylistURL;

	private static final String AUTHOR = "author";

	private boolean mIsPaused;

	/**
	 * True from the start of a prepare until stop(), meaning play() should start the track rather
	 * than prepare it.
	 */
	private boolean mPlaylistPrepared;

	/**
	 * True between prepareAsync and onPrepared.
	 */
	private boolean mPreparing;

	/**
	 * Index into both track lists; -1 after a playlist change until the next prepare.
	 */
	private int mCurrTrackId;

	/**
	 * Milliseconds to seek to on the next prepare; 0 means none pending.
	 */
	private int mCurrTrackResumeTime;

	private boolean mAutoPlayStarted;

	private NoisyAudioStreamReceiver mNoisyRcv;

	private static String Tag = "VlcMediaPlayer";

	private static Object mSync = new Object();
}
