/*
 * Shows a prayer's text in a WebView and keeps word highlighting and audio position in step
 * through a timeline of word start times. load() reads the stored HTML, rebuilds it with the app's
 * CSS and search script, and loads it. When the page finishes, the page hands its HTML back
 * through the JavaScript bridge. processHTML parses the timeline, marks the text loaded, runs
 * queued actions and notifies listeners. Bridge calls arrive off the main thread and post their
 * work to mHandler, and search and globalSearch wait in a queue until the text is loaded.
 * mCurrentPrayer is static, so every instance and getCurrentPrayer share the prayer loaded last.
 */
package ru.calrerel.library.wrappers;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import org.greenrobot.eventbus.EventBus;

import app.util.BusEvent;
import app.util.FileManager;
import app.util.ResultCallback;
import ru.brarevel.library.database.Prayer;
import ru.calrerel.library.audio.AudioConnector;
import ru.calrerel.library.audio.AudioService;
import ru.calrerel.library.utils.GlobalSearchResultInfo;
import ru.calrerel.library.widgets.CalrerelWebView;
import app.reader.HtmlStyle;
import app.reader.SearchScript;

public class PrayerTextWrapper {

	private final static String TAG = "PrayerTextWrapper";

	private static Prayer mCurrentPrayer;
	/**
	 * Entry i is the start time of word i in milliseconds. It is written on the bridge thread and
	 * read on the handler thread, hence volatile.
	 */
	private volatile long[] mTimeLine;
	private Context mContext;
	/**
	 * -1 means no word is selected.
	 */
	private int mCurrentSelectedWord;
	private List<PrayerTextListener> mListPrayerTextWrapperEvents;
	/**
	 * Actions waiting for the text to load; load() discards any still waiting.
	 */
	private List<PostLoadEvent> mPostLoadEvents;

	/**
	 * Reset by load() and set only inside the runnable that processHTML posts.
	 */
	private boolean mIsTextLoaded;
	private Handler mHandler;
	private CalrerelWebView mWebView;
	private SearchStruct mSearchStruct;
	private boolean mIsNeedShowSearchData;
	private	List<SearchDataItem> mSearchResults = null;


	public PrayerTextWrapper(Context context,CalrerelWebView aWebView) {
		this.mContext = context;
		this.mWebView = aWebView;
		// Bound to the looper of the constructing thread, which must therefore have one.
		mHandler = new Handler();

		this.mPostLoadEvents = new ArrayList<>();
		this.mListPrayerTextWrapperEvents = new ArrayList<>();

		// Exposes AndroidBridge to page scripts as window.Android.
		this.mWebView.addJavascriptInterface(new PrayerTextWrapper.AndroidBridge(), "Android");
		this.mWebView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				// Once the text counts as loaded, later page finishes do not send the HTML again.
				if (!mIsTextLoaded) {
					mWebView.loadUrl(
							"javascript:window.Android.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');"
					);
					// Applies the stored font size each time the HTML is sent back.
					updateFontSize();
				}
			}
		});

		this.mWebView.setOnClickPlayFromPosition(new ResultCallback() {
			@Override
			public void onResult(Object obj) {
				// The page works out the word under the user's selection and answers through
				// onPlayFromSelection.
				mWebView.loadUrl("javascript:window.Android.onPlayFromSelection(getWordIndexByUserSelection());");
			}
		});

		this.mWebView.setOnShareFromPosition(new ResultCallback() {
			@Override
			public void onResult(Object obj) {
				// The text is escaped into a JavaScript literal, and the page answers through
				// onGetIndexFromSelection.
				mWebView.loadUrl("javascript:window.Android.onGetIndexFromSelection("+jsString(obj.toString())+",getWordIndexByUserSelection());");
			}
		});

	}

	public static Prayer getCurrentPrayer() {
		return mCurrentPrayer;
	}

	private static String jsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length() + 2);
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\') {
				sb.append('\\').append(c);
			} else if (c < 0x20 || c == '\'' || c == '%' || c == '<' || c == '>' || c == '&'
					|| c == '\u2028' || c == '\u2029') {
				sb.append(String.format("\\u%04x", (int) c));
			} else {
				sb.append(c);
			}
		}
		sb.append('"');
		return sb.toString();
	}

	public void updateFontSize() {
		int size = AppPreferences.getPrayerTextFontSize();
		// The value returned by setFontsize goes to onChangeFontSize, which only logs.
		mWebView.loadUrl("javascript:window.Android.onChangeFontSize(setFontsize("+size+"))");
	}

	public int getCurrentSelectWord() {
		return mCurrentSelectedWord;
	}

	public void setCurrentSelectWord(int aWordIndex) {
		String script;
		script = "javascript:selectWord(" + aWordIndex + ",false)";
		mWebView.loadUrl(script);
		mCurrentSelectedWord = aWordIndex;
		// Seeks the audio to the start time of the newly selected word.
		setAudioPosition(aWordIndex);
	}

	public void clearSelection() {
		mWebView.loadUrl("javascript:clearWordHighlighting();");
		// With -1 stored, the next selectWordFromTime highlights even the word that was just
		// cleared.
		mCurrentSelectedWord = -1;
	}

	private void showSearchData() {
		// Nothing is drawn before the text loads or without a stored search.
		if (mIsTextLoaded && mSearchStruct != null && mWebView != null) {
			// The query is passed quoted, index and direction as integers, and the audio then
			// seeks to index as a word index.
			String script = String.format("javascript:selectSearchString(%1$s,%2$d,%3$d);",jsString(mSearchStruct.query),mSearchStruct.index,mSearchStruct.direction);
			mWebView.loadUrl(script);
			setAudioPosition(mSearchStruct.index);
		}
		mIsNeedShowSearchData = true;
	}

	/**
	 * Timeline values are milliseconds and updatePosition takes seconds, so 1500 becomes 1.5. A
	 * missing timeline or an index outside it is caught and logged.
	 */
	public void setAudioPosition(int wordIndex) {
		try {
			long time = mTimeLine[wordIndex];
			AudioService audioService = AudioConnector.getService();
			audioService.updatePosition(mCurrentPrayer,time/1000.0f);
		} catch (Exception e) {
			Log.e(TAG,"Can't seek audio to wordindex="+wordIndex);
		}
	}

	/**
	 * aTime is in the timeline's milliseconds. With {0, 480, 1320}, a time of 600 selects word 1,
	 * and a later 700 sends no script because word 1 is already selected. Unlike
	 * setCurrentSelectWord, this does not seek the audio.
	 */
	public void selectWordFromTime(int aTime) {
		if (!mIsTextLoaded){
			Log.e(TAG,"Can't select word, because prayer no loaded");
			return;
		}

		if (mTimeLine == null) {
			Log.e(TAG,"Timeline can't be nullable value");
			return;
		}

		int w = binarySearch(mTimeLine,aTime);

		// -1 means the time falls before the first word, and nothing changes.
		if ( w != mCurrentSelectedWord && w > -1 ) {
			String s;
			s = "javascript:selectWord(" + w + ",false)";
			mWebView.loadUrl(s);
			mCurrentSelectedWord = w;
		}
	}

	private interface PostLoadEvent {
		void run();
	}

	/**
	 * Runs the event at once if the text is loaded, otherwise appends it to the queue that
	 * processHTML's posted step runs in order.
	 */
	private void runPostEvent(PostLoadEvent aEvent) {
		if (mIsTextLoaded) {
			aEvent.run();
		} else {
			mPostLoadEvents.add(aEvent);
		}
	}

	private class AndroidBridge {
		/**
		 * Called from JavaScript on a WebView background thread, so the loaded flag and listener
		 * calls are posted to mHandler. The timeline is the comma list in "var aData = Array(...)"
		 * on one line. For example, Array(0,480,1320) gives {0, 480, 1320}, read as milliseconds.
		 * An entry that is not a number becomes 0. With no match, mTimeLine keeps its previous
		 * value. A new timeline is filled before mTimeLine is set to it.
		 */
		@JavascriptInterface
		public void processHTML(final String aHTML) {
			mCurrentSelectedWord = -1;
			Pattern p = Pattern.compile("var aData = Array\\((.*)\\)");
			Matcher m = p.matcher(aHTML);
			if (m.find()) {
				String s = m.group(1);
				String[] arrayAsString = s.split(",");
				long[] timeLine = new long[arrayAsString.length];
				synchronized (timeLine) {
					for (int i = 0; i < arrayAsString.length; i++) {
						try {
							timeLine[i] = Long.parseLong(arrayAsString[i]);
						} catch (NumberFormatException nfe) {
							timeLine[i] = 0;
						}
					}
				}
				mTimeLine = timeLine;
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// The flag is set first, so an event that queues another runs it at once
					// instead of growing the list mid-loop.
					mIsTextLoaded = true;
					for( int i=0;i<mPostLoadEvents.size();i++){
						mPostLoadEvents.get(i).run();
					}
					mPostLoadEvents.clear();
					Log.d(TAG,"Text for prayer "+mCurrentPrayer.getId()+" loaded");

					// Listeners are told only after the queued actions have run.
					for (int i = 0; i < mListPrayerTextWrapperEvents.size(); i++) {
						PrayerTextListener e = mListPrayerTextWrapperEvents.get(i);
						if ( e != null ) {
							e.onTextLoaded(mCurrentPrayer);
						}
					}


				}
			});
		}

		@JavascriptInterface
		public void onGetIndexFromSelection(final String text,String s) {
			// A selection outside the word anchors arrives as "undefined" and shares nothing.
			final int index;
			try {
				index = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				return;
			}
			Log.d(TAG,"onGetIndexFromSelection");

			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Only a word with a timeline entry of 0 or more is shared.
					if (mTimeLine != null && index < mTimeLine.length && mTimeLine[index] > -1) {
						// Posts a SelectionInfo with the shared text, prayer and word index on the
						// default EventBus.
						EventBus.getDefault().post(new BusEvent(
								37,
								new SelectionInfo(
										text,
										mCurrentPrayer,
										index
								)
						));
					}
				}
			});
		}

		@JavascriptInterface
		public void onPlayFromSelection(String s) {
			// The index arrives as text from JavaScript ("undefined" outside the word anchors). The
			// range check runs on the handler thread before the timeline is read.
			final int index;
			try {
				index = Integer.parseInt(s);
			} catch (NumberFormatException e) {
				return;
			}
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					if (mTimeLine == null || index >= mTimeLine.length) {
						Log.e(TAG,"Can't play from selection word because timeline not exists");
						return;
					}

					long time = mTimeLine[index];

					// A negative entry is not played.
					if (time > -1) {
						// get audio service
						AudioService audioService = AudioConnector.getService();
						audioService.playFromPosition(mCurrentPrayer,time/1000.0f);
					}
				}
			});
		}

		@JavascriptInterface
		public void onChangeFontSize(final String character){
			Log.d(TAG,"Change font size successfully");
		}

		@JavascriptInterface
		public void onGetContextsResults(final String query,final String contextsJson,final String found) {

			Log.i(TAG,"onGetContextsResults q = "+query+ "r = "+contextsJson);
			final Boolean isFound = found.equals("true");
			GsonBuilder gsonBuilder = new GsonBuilder();
			Type type = new TypeToken<List<SearchDataItem>>(){}.getType();
			mSearchResults = gsonBuilder.create().fromJson(contextsJson,type);
			for(int i=0;i<mSearchResults.size();i++){
				SearchDataItem searchDataItem = mSearchResults.get(i);
				searchDataItem.searchQuery = query;
				searchDataItem.wordIndexInContext = Integer.valueOf(searchDataItem.context.toLowerCase().indexOf(query.toLowerCase()));
				searchDataItem.wordLength = query.length();
			}

			mHandler.post(new Runnable() {
				@Override
				public void run() {

					if(isFound && mSearchResults.size()>0) {
						SearchDataItem searchDataItem = mSearchResults.get(0);
						String script = String.format("javascript:selectSearchString(%1$s,%2$d,%3$d);", jsString(searchDataItem.searchQuery), searchDataItem.index, searchDataItem.direction);
						mWebView.loadUrl(script);
					}


					for (int i = 0; i < mListPrayerTextWrapperEvents.size(); i++) {
						PrayerTextListener e = mListPrayerTextWrapperEvents.get(i);
						if ( e != null ) {
							e.onSearchResults(mSearchResults);
						}
					}

				}
			});

		}
		@JavascriptInterface
		public void playHighlightUpdate(Integer character){

		}

	}

	/**
	 * Payload of the EventBus event posted from onGetIndexFromSelection.
	 */
	public class SelectionInfo {
		public String text;
		public Prayer prayer;
		public long wordIndex;
		public SelectionInfo(String text, Prayer prayer, long wordIndex) {
			this.text = text;
			this.prayer = prayer;
			this.wordIndex = wordIndex;
		}
	}

	/**
	 * The last requested search, kept for showSearchData.
	 */
	private class SearchStruct {
		String query;
		int index;
		int direction;
	}

	/**
	 * Clears the loaded flag, the selection and the queue before anything else. A null prayer logs
	 * and returns without telling listeners, and mCurrentPrayer is left null. Otherwise the text
	 * file is read and rebuilt, and the page's finish starts the bridge round trip that marks it
	 * loaded.
	 */
	public void load(Prayer aPrayer) {
		mIsTextLoaded = false;
		mCurrentPrayer = aPrayer;
		mCurrentSelectedWord = -1;
		mIsNeedShowSearchData = false;
		mPostLoadEvents.clear();
		String html;

		Log.d(TAG,"Start load prayer text ");

		if ( mCurrentPrayer == null ) {
			Log.e(TAG,"Prayer can't be nullable value");
			return;
		}

		Log.d(TAG,"Trying to load prayer text "+ mCurrentPrayer.getId() );

		html = FileManager.loadPrayerText(mContext,mCurrentPrayer);

		// A text cut short before its closing body tag loads as no text.
		if ( html != null && html.indexOf("</body>") >= html.indexOf("<body>")+6 ) {

			// +6 and +8 skip the lengths of "<body>" and "<script>". The body comes from the first
			// body tags and the script from the last script block, if there is one and it is
			// closed. That script is placed after the search script in the new head.
			String bodyBlock = html.substring(html.indexOf("<body>")+6,html.indexOf("</body>"));
			// For example, "<script>a()</script>...<script>b()</script>" gives "b()".
			String funcBlock = html.contains("<script>") && html.lastIndexOf("</script>") > html.lastIndexOf("<script>") ? html.substring(html.lastIndexOf("<script>")+8,html.lastIndexOf("</script>")) : "";
			String extendedHTML = "<html>\n" +
					"<head>\n"+
					"<meta http-equiv=Content-Type content=\"text/html; charset=utf-8\">\n"+
					"<style type=\"text/css\">\n"+
						HtmlStyle.buildCss(mContext)+
					"</style>\n"+
					"<script type=\"text/javascript\">\n"+
						SearchScript.getSearchScript()+
					"\n</script>\n"+
					"<script>\n"+
						funcBlock+
					"\n</script>\n"+
					"</head>\n"+
					"<body>\n" +
						bodyBlock+
					"\n</body>\n" +
					"</html>";
			// Finishing this page triggers onPageFinished above, which sends the HTML to
			// processHTML.
			mWebView.loadDataWithBaseURL ("blarg://ignored", extendedHTML, "text/html", "utf-8", "");

		} else {
			Log.e(TAG,"No prayer text");
			for (int i = 0; i < mListPrayerTextWrapperEvents.size(); i++) {
				PrayerTextListener e = mListPrayerTextWrapperEvents.get(i);

				if ( e != null ) {
					e.onLoadFailed(mCurrentPrayer);
				}

			}
		}
	}

	/**
	 * Removing first means a listener is never registered twice.
	 */
	public void addOnPrayerTextWrapperEvents(PrayerTextWrapper.PrayerTextListener listener) {
		removeOnPrayerTextWrapperEvent(listener);
		mListPrayerTextWrapperEvents.add(listener);
	}

	/**
	 * Matches by identity and removes every copy. i-- keeps the loop on the element that shifted
	 * into the freed slot.
	 */
	public void removeOnPrayerTextWrapperEvent(PrayerTextWrapper.PrayerTextListener listener) {

		for (int i = 0; i < mListPrayerTextWrapperEvents.size(); i++) {
			if (mListPrayerTextWrapperEvents.get(i) == listener) {
				mListPrayerTextWrapperEvents.remove(i);
				i--;
			}
		}

	}

	/**
	 * context, index and direction come from the JSON, and onGetContextsResults fills in the other
	 * fields.
	 */
	public class SearchDataItem {
		public String context;
		public Integer index;
		public Integer direction;
		public String searchQuery;
		public Integer wordIndexInContext;
		public Integer wordLength;
	}

	/**
	 * onLoadFailed comes from load(), while onTextLoaded and onSearchResults run on the handler
	 * thread.
	 */
	public interface PrayerTextListener {
		void onLoadFailed(Prayer prayer);
		void onTextLoaded(Prayer prayer);
		void onSearchResults(List<SearchDataItem> results);
	}

	/**
	 * Returns the index of the last entry not above aTime, in an ascending timeline. Example: {0,
	 * 500, 1200} and 700 give 1, and 1500 gives 2. A time below the first entry or an empty array
	 * gives -1.
	 */
	private int binarySearch(long[] aArray , long aTime) {

		if (aArray == null) {
			Log.d(TAG,"Binary search array is null");
			return -1;
		}

		// A time at or past the last entry takes the last word without searching.
		if (aArray.length > 0 && aArray[aArray.length-1] <= aTime) {
			return aArray.length-1;
		}

		try {
			int min = 0;
			int max = aArray.length;

			// With {0, 500, 1200} and 700, pos 1 fails both checks, so min becomes 2. At pos 2,
			// 500 <= 700 < 1200 returns 1.
			while (min < max) {
				int half = (max - min) / 2;
				int pos = min + half;

				if (pos == 0 && aArray[pos] < aTime) {
					return pos;
				}

				// at pos 0 this reads index -1 and ends the search through the catch below
				if (aArray[pos-1] <= aTime && aArray[pos] > aTime) {
					return pos-1;
				}

				if (aArray[pos] > aTime) {
					max = pos;
					continue;
				}

				// pos's entry is at or below aTime, so the answer lies to its right.
				min = pos + 1;
			}

		} catch (Exception e) {
		}

		// Reached when the loop ends without a match, including an empty array, or after the
		// exception.
		return -1;
	}

	public void playFromWord(int aWordIndex) {
		// Goes through the bridge as if the page had sent the index, so it gets the same range
		// check and playback on the handler thread.
		mWebView.loadUrl("javascript:window.Android.onPlayFromSelection("+aWordIndex+");");
	}
	/**
	 * Waits until the text is loaded. The quoted context serves as the query and as the argument
	 * to the page's getContexts, and results come back in onGetContextsResults with found "true".
	 * The word is then selected and the audio seeks to it.
	 */
	public void globalSearch(final GlobalSearchResultInfo info) {
		runPostEvent(new PostLoadEvent() {
			@Override
			public void run() {
				String context = jsString(info.getContext());
				mWebView.loadUrl("javascript:window.Android.onGetContextsResults("+context+",getContexts("+context+"),\"true\");");
				setCurrentSelectWord(info.getWordIndex());


			}
		});
	}

	/**
	 * Stores the search and highlights it once the text is loaded.
	 */
	public void search(final String query,final int index,final int direction) {
		runPostEvent(new PostLoadEvent() {
			@Override
			public void run() {
				mSearchStruct = new SearchStruct();
				mSearchStruct.query = query;
				mSearchStruct.index = index;
				mSearchStruct.direction = direction;
				showSearchData();
			}
		});
	}
}
