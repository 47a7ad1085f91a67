/*
 * Holds app-wide game state and helpers in one lazily created shared object: screen scaling
 * against a 720x1280 reference, chip formatting, rank tables, Base64 image shrinking, analytics
 * logging and a network check. Callers reach it through getInstance and share user, settings and
 * screen state by reading and writing its public fields directly. The scaling helpers read
 * screenWidth and screenHeight, which start at 720 and 1280, so they return their input unchanged
 * until real screen sizes are stored there.
 */
package com.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import com.free.card.games.callbridge.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class GameUtils {

	public static GameUtils instance = null;
	/**
	 * Read only once, when the object is built, so dayOfMonth, monthOfYear, currentYear and
	 * dayOfYear are snapshots from that moment and never advance afterwards.
	 */
	Calendar calendar = Calendar.getInstance();

	public Typeface typeface;

	public GameUtils() {

	}

	public String text;

	public final String PLATFORM_CODE = "FB";

	public final String GUEST_NAME = "guest";

	public FirebaseAnalytics analytics;

	/**
	 * Index i here lines up with row i of RANK_CHIPS and entry i of RANK_RANGES; all three hold
	 * eight entries.
	 */
	public final String[] RANKS = { "Rookie", "Talented", "Big Dog","Expert","Master", "Star", "Pro" ,  "Whales"};

	public int retryCount;

	/**
	 * Each row holds four ascending amounts for the rank at the same index, and its first and last
	 * values are the bounds shown in RANK_RANGES, e.g. row 2 spans 7000 to 14500, shown as
	 * "7000-14,500".
	 */
	public final long[][] RANK_CHIPS = {
			{ 500l, 1000l, 1500l, 2000l },
			{ 3000l, 4000l, 5000l, 6000l },
			{ 7000l, 9500l, 12000l, 14500l },
			{ 15000l, 20000l, 25000l, 30000l },
			{ 40000l, 50000l, 60000l, 70000l },
			{ 75000l, 100000l, 125000l, 150000l },
			{ 200000l, 250000l, 300000l, 350000l },
			{ 400000l, 500000l, 600000l, 700000l } };

	public final String[] RANK_RANGES = { "500-2000", "3000-6000",
			"7000-14,500", "15,000-30,000", "40,000-70,000", "75,000-150,000",
			"200,000-350,000", "400,000-700,000" };

	public long timestamp;

	public static void createInstance() {
		if (instance == null) {
			instance = new GameUtils();
		}
	}

	/**
	 * Every call, not just the first, installs a permit-all StrictMode thread policy on the
	 * calling thread when the platform is newer than Gingerbread.
	 */
	public static GameUtils getInstance() {
		if (instance == null)
			createInstance();
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		return instance;
	}

	public  Handler handler;
	public  long startTime;
	public  long elapsedTime;
	public  int pendingCount;

	public static String[] playerNames = { "Olivia", "Gloria", "Marie",
			"Teresa", "Sara", "Janice", "Shirley", "Laura", "Rebecca",
			"Sharon", "Cynthia", "Kathleen", "Angela", "Brenda", "Pamela",
			"Debra", "Janet", "Rachel", "Carolyn", "Emma", "Timothy", "James",
			"John", "Robert", "Michael", "William", "David", "Richard",
			"Joseph", "Thomas", "Edward", "Ronald", "Daniel", "Matthew",
			"Anthony", "Donald", "Mark", "Paul", "Steven", "Andrew" };

	/**
	 * Ids appear in list order rather than by number: avatar9 is absent and avatar29 comes last.
	 * Index i therefore matches avatar i+1 only up to index 7, and the array holds 39 entries
	 * while playerNames holds 40.
	 */
	public static int[] avatarIds = { R.drawable.avatar1, R.drawable.avatar2,
			R.drawable.avatar3, R.drawable.avatar4, R.drawable.avatar5,
			R.drawable.avatar6, R.drawable.avatar7, R.drawable.avatar8,
			R.drawable.avatar10, R.drawable.avatar11, R.drawable.avatar12,
			R.drawable.avatar13, R.drawable.avatar14, R.drawable.avatar15,
			R.drawable.avatar16, R.drawable.avatar17, R.drawable.avatar18,
			R.drawable.avatar19, R.drawable.avatar20, R.drawable.avatar21,
			R.drawable.avatar22, R.drawable.avatar23, R.drawable.avatar24,
			R.drawable.avatar25, R.drawable.avatar26, R.drawable.avatar27,
			R.drawable.avatar28, R.drawable.avatar30, R.drawable.avatar31,
			R.drawable.avatar32, R.drawable.avatar33, R.drawable.avatar34,
			R.drawable.avatar35, R.drawable.avatar36, R.drawable.avatar37,
			R.drawable.avatar38, R.drawable.avatar39, R.drawable.avatar40,
			R.drawable.avatar29


	};

	public final String ID = "_id";
	public final String IMAGE = "image";
	public final String NAME = "name";
	public final String CHIPS = "chips";
	public final String BOOT_VALUE = "boot_value";
	public final String COUNT = "count";
	public final String MAX_CHIP = "max_chip";
	public final String TITLE = "title";
	public final String MESSAGE = "message";
	public final String BTN = "btn";

	public static int counter = 0;
	public  String DATE = "_date";
	public  String MONTH = "_month";
	public  String YEAR = "_year";
	public  String DAY = "_day";
	public int mode = 0;

	public  String[] appNames = { "Messaging", "Gmail", "WhatsApp",
			"Hangouts", "Messenger", "Snapchat", "Instagram",
			"hike messenger", "Facebook" };

	public boolean enabled = false;
	public boolean loggedIn = false;
	public boolean paused = false;

	public ArrayList<HashMap<String, String>> gameList = new ArrayList<HashMap<String, String>>();

	public int decimalPlaces = 2;

	public String trumpSuit = "H";

	public String imageData = "";

	public long bootChips = 100;

	public int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
	
	/**
	 * Calendar.MONTH counts January as 0, so 1 is added to give 1 to 12.
	 */
	public int monthOfYear = calendar.get(Calendar.MONTH) + 1;
	
	public int currentYear = calendar.get(Calendar.YEAR);
	
	public int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);

	public String defaultGame = "Fish";

	/**
	 * Multiplies before dividing so integer division keeps precision, e.g. 100 on a 1920-tall
	 * screen gives 100*1920/1280 = 150. Unlike the float overload, it leaves a zero height as it
	 * is.
	 */
	public int scaleHeight(int value) {

		return value * screenHeight / 1280;

	}

	public int scaleWidth(int value) {

		return value * screenWidth / 720;

	}

	/**
	 * A zero screenHeight is first reset to 1280 in the shared field itself, which makes this call
	 * and later ones return their input unchanged; the float scaleWidth does the same with 720.
	 */
	public float scaleHeight(float value) {

		if (screenHeight == 0)
			screenHeight = 1280;

		return value * screenHeight / 1280;

	}

	public float scaleWidth(float value) {

		if (screenWidth == 0)
			screenWidth = 720;

		return value * screenWidth / 720;

	}

	public int screenWidth = 720;
	public int screenHeight = 1280;

	public String lastMessage = "";

	public int level = 1;

	public boolean soundOn = false;

	public boolean musicOn = false;

	public boolean vibrateOn = false;

	public String userId = "";

	public String userName = "";

	public String email = "";

	public String photoUrl = "";

	public String token = "";

	public long lastLogin = 0;

	public String version = "1.0";

	public int timeout = 300;

	public boolean soundEnabled = true;

	public boolean debugMode = false;

	public boolean animationsOn = true;

	/**
	 * The grouping pattern adds thousands separators and no fraction digits, using the default
	 * locale's symbols, e.g. 999999 becomes 999,999 where commas group digits.
	 */
	public NumberFormat CHIPS_FORMATTER = new DecimalFormat(
			"###,###,###,###,###,###,###,###,###,###,###,###,###");
	public String PLAYED_KEY = "played";
	public String WIN_KEY = "win";
	public String BIG_WON_KEY = "big_won";
	
	
	public ArrayList<HashMap<String, String>> playerList=new ArrayList<HashMap<String, String>>();
	
	/**
	 * Divides by the largest power of a thousand that does not exceed count, up to T for 10^12,
	 * and appends K, M, B or T. Counts below 1000, and any exception, give plain digits.
	 */
	public String formatWithSuffix(long count) {
		try {
			double value;
			String suffix;
			if (count >= 1000000000000L) {
				value = Double.valueOf(count) / 1000000000000L;
				suffix = "T";
			} else if (count >= 1000000000l) {
				value = Double.valueOf(count) / 1000000000l;
				suffix = "B";
			} else if (count >= 1000000l) {
				value = Double.valueOf(count) / 1000000l;
				suffix = "M";
			} else if (count >= 1000l) {
				value = Double.valueOf(count) / 1000l;
				suffix = "K";
			} else {
				return String.valueOf(count);
			}
			// whole values are printed without rounding
			double tenfold = value * 10;
			// The check is true only when value has no fractional part: 2000000 gives tenfold 20.0
			// and prints "2.0M". A value such as 1500000 (tenfold 15) or 1234567 goes to
			// roundTwoDecimals instead, giving "1.5M" and "1.23M".
			if (tenfold % 10 == 0)
				return tenfold / 10 + suffix;
			return roundTwoDecimals(value) + suffix;
		} catch (Exception e) {
			e.printStackTrace();
			return String.valueOf(count);
		}
	}

	/**
	 * Values below one million are shown in full with grouping; from 1000000 upward the suffixed
	 * short form is used, so 1500000 becomes "1.5M".
	 */
	public String formatChips(long chips) {
		if (chips < 1000000) {
			return CHIPS_FORMATTER.format(chips);
		} else {
			return formatWithSuffix(chips);
		}
	}
	/**
	 * A margin of zero stays zero. Left and right are scaled by screenHeight/1280, and top and
	 * bottom by screenWidth/720. The view's existing params must be MarginLayoutParams, or the
	 * cast throws.
	 */
	private void setMargins(View view, float marginLeft,
			float marginTop, float marginRight, float marginBottom) {

		
		    	//   screen height == 1280 and screen width = 720
		
		marginLeft = marginLeft == 0 ? 0 : GameUtils.getInstance().screenHeight * marginLeft / 1280;
		marginTop = marginTop == 0 ? 0 : GameUtils.getInstance().screenWidth * marginTop  / 720;
		marginRight = marginRight == 0 ?  0 : GameUtils.getInstance().screenHeight * marginRight / 1280;
		marginBottom = marginBottom == 0 ? 0 : GameUtils.getInstance().screenWidth * marginBottom / 720;
		
		 ViewGroup.MarginLayoutParams params =(ViewGroup.MarginLayoutParams)view.getLayoutParams();
		    
		    params.leftMargin = (int) marginLeft;
		    params.topMargin = (int) marginTop;
		    params.rightMargin = (int) marginRight;
		    params.bottomMargin = (int) marginBottom;
	}

	/**
	 * A WRAP_CONTENT or MATCH_PARENT width is kept, and a fixed height is then scaled by
	 * screenWidth/720. A fixed width is scaled by screenHeight/1280, and a fixed height takes the
	 * same factor; e.g. 200x100 on a 1920-tall screen gives width 300 and height 100*300/200 =
	 * 150. A fixed width must be nonzero because height is divided by it. The method returns
	 * {height, width}.
	 */
	private int[] setViewSize(View view, int height, int width) {

		// a scaled width also scales the height to keep the aspect ratio
		if (width == ViewGroup.LayoutParams.WRAP_CONTENT || width == ViewGroup.LayoutParams.MATCH_PARENT) {
			if (height != ViewGroup.LayoutParams.MATCH_PARENT && height != ViewGroup.LayoutParams.WRAP_CONTENT)
				height = (int) scaleWidth((float) height);
		}
		else
		{
			int w = GameUtils.getInstance().screenHeight * width / 1280;
			
			if (height != ViewGroup.LayoutParams.WRAP_CONTENT && height != ViewGroup.LayoutParams.MATCH_PARENT)
				height = height * w / width;
			width = w;
		}

		
		ViewGroup.LayoutParams params = view
				.getLayoutParams();
		params.height = height;
		params.width = width;

		return new int[] { height, width };

	}

	/**
	 * Takes layout constants or reference-pixel values for the size, and reference pixels for the
	 * margins. The size is applied first, and the array returned by setViewSize is ignored.
	 */
	public void setLayout(View view, int height, int width, float left, float top, float right, float bottom) {
		setViewSize(view, height, width);
		setMargins(view, left, top, right, bottom);
	}

	public void logDeviceEvent() {
		com.b.a.a.a_2 analytic = com.b.a.a.a_2.a();
		analytic.a(new com.b.a.a.g("Low Chips Logic").a("GameMode", "Offline Game").a("Device ID", PreferenceManager.getDeviceId()));
	}
 	/**
 	 * analytics starts out null and must be assigned before the first call.
 	 */
 	public  void logSelectContent(String group_id, String item_location_id, String content_type)
	{
		Bundle bundle = new Bundle();
		bundle.putString("group_id", group_id);
		bundle.putString("item_location_id", item_location_id);
		bundle.putString("content_type", content_type);
		this.analytics.logEvent("select_content", bundle);
	}

	/**
	 * US symbols make the formatter print a dot as the decimal mark so that Double.valueOf can
	 * parse the result back. DecimalFormat rounds half-even, so 1.234567 becomes 1.23 and 1.5
	 * stays 1.5.
	 */
	public double roundTwoDecimals(double d) {
		DecimalFormat twoDForm = new DecimalFormat("###.##", DecimalFormatSymbols.getInstance(Locale.US));
		return Double.valueOf(twoDForm.format(d));
	}

	/**
	 * If either side is over 100 pixels, the image is stretched to exactly 100x100 without
	 * filtering, re-encoded as PNG and returned as Base64 without line breaks. Smaller images
	 * return the input string as it came. If the bytes cannot be decoded, decodeByteArray returns
	 * null and the size check throws.
	 */
	public String compressBase64Image(String base64) {
		
		byte[] decodedString = Base64.decode(base64.getBytes(), Base64.DEFAULT);
		
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
		Bitmap bitmapImage = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length , options);
		
		if(bitmapImage.getHeight() > 100 || bitmapImage.getWidth() > 100) {	
			 Bitmap scaledImage = Bitmap.createScaledBitmap(bitmapImage, 100, 100, false);
			 ByteArrayOutputStream baos = new ByteArrayOutputStream();
			 
			 scaledImage.compress(Bitmap.CompressFormat.PNG, 50, baos);
			 byte[] byteArray = baos.toByteArray();
			 System.gc();
			 return Base64.encodeToString(byteArray, Base64.NO_WRAP);
		}
		return base64;
		
		
	}

	/**
	 * The result is stored in imageData rather than returned. It holds either Base64 with line
	 * breaks from this method's DEFAULT encoding, or the unwrapped 100x100 version from
	 * compressBase64Image.
	 */
	public void encodeBitmap(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);
		byte byteFormat[] = baos.toByteArray();
		System.out.println("byte array:" + byteFormat);
		imageData = compressBase64Image(Base64.encodeToString(byteFormat, Base64.DEFAULT));
	}
	/**
	 * Returns true at the first network in CONNECTED state; a missing service or a null list gives
	 * false.
	 */
	public static boolean isNetworkConnected(Context context) {
	    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (cm != null) {
		    NetworkInfo[] networkInfos = cm.getAllNetworkInfo();
		    if (networkInfos != null) {
		        for(int n = 0; n < networkInfos.length; n ++) {
		          if (networkInfos[n].getState() == NetworkInfo.State.CONNECTED) {
		            return true;
		          }
		        }
		    }
	    }
	    return false;
	}
	
}
