/*
 * MyData keeps the app's shared state in static fields and stores settings and user profiles in
 * one private SharedPreferences file, read through preferences and written through the single
 * prefEditor. initializeData must run before anything else. It opens that file, sets the cipher
 * key and salt from the device's Android ID, loads profiles from a comma-separated id list, drops
 * unnamed ones and records home-screen packages. Each profile stores its name under keyName+id and
 * its encrypted pattern under keyPassword+id. Locked apps are a string set under keyLockedApps,
 * and each app's set of non-master profiles allowed to open it sits under keyLockedApps+package;
 * isAppUnlocked combines the two.
 */
package com.renrino.photonapplock.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Base64;

import com.renrino.photonapplock.app.ActivityLock;
import com.renrino.photonapplock.utils.ServiceLock;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

/**
 * Every member is static, so all callers share one preferences file, one editor and one profile
 * list for the process.
 */
public class MyData {
	
	static final String keyStorage = "DATA";
	
	static final String keyName = "NAME"; //padded with profile id
	static final String keyPassword = "PASSWORD"; //padded with profile id
	
	/**
	 * Incremented by incrementUnlocks; keyLastTotalUnlocks and keyLastReviewPromptDate are only
	 * read here, by shouldPromptReview.
	 */
	static final String keyTotalUnlocks = "TOTALUNLOCKS";
	/**
	 * Comma-separated profile ids in the same order as userProfiles when deleteUser or
	 * removeUnusedProfiles rewrites it.
	 */
	static final String keyUUIDS = "UUIDS";
	
	static final String keyLastTotalUnlocks = "LASTTOTALUNLOCKS";
	static final String keyLastReviewPromptDate = "LASTREVIEWPROMPT";

	
	
	static Context context;
	static boolean checkKeyguard = false;
	public static long lastMainAppTime = 0;
	/**
	 * getPrefLockMethod defaults to 1, the same value as LockTypeSwipe.
	 */
	public static final int LockTypeUnset = -1;
	public static final int LockTypePin = 0;
	public static final int LockTypeSwipe = 1;
	public static final int LockTypePassword = 2;
	
	/**
	 * Starts as NO_PROFILE; setPrefLockScreen and setPrefLockApps reset it to MASTER_PROFILE, and
	 * isAppUnlocked(String) checks access for it.
	 */
	public static String currentProfileID = MyData.NO_PROFILE;
	public static int backpressed = 0;
	public static long lastUnlockTime = 0;
	public static String lastUnlockedProfileId="";
	public static boolean photonUnlocked = false;

	
	/**
	 * Id given to the only profile when no id list is stored yet; isAppUnlocked grants it every
	 * app, and lockApp and unlockApp change the global locked set only for it.
	 */
	public static final String MASTER_PROFILE = "0";
	public static final String NO_PROFILE = "-1";
	
	/**
	 * Static guard so the preferences, cipher key and profile list load once per process, however
	 * often initializeData is called.
	 */
	static boolean init = false;
	
	public static List<String> homes;

	
	/**
	 * One editor is shared by every setter, so values put without apply are committed by whichever
	 * apply runs next.
	 */
	public static SharedPreferences preferences;
	public static SharedPreferences.Editor prefEditor;
	/**
	 * removeUnusedProfiles drops profiles at list index 4 and above.
	 */
	public static final int maxProfiles = 4;
	

	
	static final String uninstallActivityString = "com.android.packageinstaller";
	static final String manageAppsString = "com.android.settings";
	static final String googlePlayString = "com.android.vending";
	/**
	 * Both are filled from the Android ID by initializeData; encrypt and decrypt depend on them
	 * being set first.
	 */
	private static char[] SEKRIT = null;
	private static byte[] SALT = null;
	protected static final String UTF8 = "utf-8";
	
	/**
	 * In-memory profile whose changePassword and changeName write through to the preferences file.
	 */
	public static class Profile{
		public MyPattern pattern;
		public String profileID;
		public String name;
		
		/**
		 * Draws random UUIDs until none matches a loaded profile, then appends the id to the
		 * stored list (for example "0" becomes "0,<uuid>") and stores an empty name and the
		 * encrypted pattern with a single apply.
		 */
		public static Profile newProfile(MyPattern pattern){
			String uuid;
			
			uuid = UUID.randomUUID().toString(); 
			
			while(!MyData.isUUIDUnique(uuid)){
				uuid = UUID.randomUUID().toString(); 
			}
			
			String uuids = MyData.preferences.getString(MyData.keyUUIDS, "");
			prefEditor.putString(MyData.keyUUIDS, uuids+","+uuid);
			// Unnamed until the user names it, so a restart before that drops it as unused.
			prefEditor.putString(MyData.keyName+uuid, "");
			MyData.prefEditor.putString(MyData.keyPassword+uuid, encrypt(pattern.toString())).apply();
			// The profile is not added to userProfiles here; createNewProfile does that.
			return new Profile(pattern, uuid, "");
		}
		
		/**
		 * Sets fields only and persists nothing, so initializeData can use it to rebuild stored
		 * profiles.
		 */
		public Profile(MyPattern pattern, String uuid, String name){
			ActivityLock.MyLog("new profile "+name +" "+uuid);
			this.pattern = pattern;
			this.name = name;
			this.profileID = uuid;
		}
		
		/**
		 * initializeData rebuilds the pattern with MyPattern.makePattern from the decrypted
		 * toString, so those two must round-trip.
		 */
		public void changePassword(MyPattern newPassword){
			this.pattern = newPassword;
			MyData.prefEditor.putString(keyPassword+profileID, encrypt(pattern.toString())).apply();
		}
		
		/**
		 * A non-empty name is what keeps the profile after a restart, because initializeData drops
		 * ids whose stored name is empty.
		 */
		public void changeName(String name){
			this.name = name;
			MyData.prefEditor.putString(keyName+profileID, name).apply();
		}
		
		/**
		 * Removes the profile from memory, rewrites the id list from the remaining profiles,
		 * deletes its name and password keys and removes its id from every locked app's allowed
		 * set, then commits everything with one apply.
		 */
		public void deleteUser(){
			String newProfileList;
			Set<String> emptySet = new HashSet<String>();
			userProfiles.remove(this);
			
			StringBuilder sb = new StringBuilder();
			for(Profile p: userProfiles){
				sb.append(p.profileID);
				sb.append(",");
			}
			// Trims the trailing comma, e.g. ids "0" and "ab" build "0,ab," which becomes "0,ab".
			sb.setLength(sb.length()-1);
			
			newProfileList = sb.toString();
			MyData.prefEditor.putString(keyUUIDS, newProfileList);
			MyData.prefEditor.remove(keyPassword+profileID);
			MyData.prefEditor.remove(keyName+profileID);
			
			String lockedApp;
			// emptySet is passed as the default so the identity check below can tell a stored
			// per-app set from a missing key.
			Set<String> lockedAppSet = preferences.getStringSet(keyLockedApps, emptySet);
			
			for (Iterator<String> iterator = lockedAppSet.iterator(); iterator.hasNext();) {
				lockedApp = iterator.next();
				Set<String> userList = MyData.preferences.getStringSet(keyLockedApps+lockedApp, emptySet);
				if (userList!=emptySet){ //per-app user list exists
					userList.remove(profileID);
					MyData.prefEditor.putStringSet(keyLockedApps+lockedApp, new HashSet<String>(userList));
				}
			}
			MyData.prefEditor.apply();
		}
	}
	
	public static List<Profile> userProfiles;
	
	/**
	 * Throws IndexOutOfBoundsException when the index is outside the list.
	 */
	public static Profile getUserProfile(int index){
		return userProfiles.get(index);
	}
	
	/**
	 * Returns null when no loaded profile has the id.
	 */
	public static Profile getUserProfile(String profileID){
		for(Profile profile : userProfiles){
			if(profile.profileID.equals(profileID)){
				return profile;
			}
		}
		return null;
	}
	public static void setThemeIndex(int index){
		prefEditor.putInt("ThemeIndex", index);
		prefEditor.apply();
	}
	
	/**
	 * Defaults to theme 7 when no index has been stored.
	 */
	public static int getThemeIndex(){
		return preferences.getInt("ThemeIndex", 7);
	}
	
	/**
	 * Epoch milliseconds of the last registerLastWrongTime call, or 0 if it has never been called.
	 */
	public static long getLastWrongTime(){
		long lastWrongTime = preferences.getLong("lastwrongtime", 0);
		return lastWrongTime;
	}
	
	public static void registerLastWrongTime(){
		Date current = new Date();
		prefEditor.putLong("lastwrongtime", current.getTime()).apply();
	}
	
	
	
	/**
	 * Any stored value of 1000 or less, including the default 1, reads as 300; a stored 500
	 * returns 300, a stored 5000 returns 5000.
	 */
	public static long getLockScreenTimeOut(){
		long timeout = preferences.getLong("LockScreenTimeout", 1);
		if (timeout <= 1000 ){
			timeout = 300;
		}
		return timeout;
	}
	public static void setLockScreenTimeOut(long selection){
		prefEditor.putLong("LockScreenTimeout", selection);
		prefEditor.apply();
	}
	
	/**
	 * Index of the chosen option, kept separately from the timeout value itself, default 0.
	 */
	public static int getLockScreenTimeoutSelection(){
		return preferences.getInt("LockScreenTimeoutSelection", 0);
	}
	public static void setLockScreenTimeoutSelection(int selection){
		prefEditor.putInt("LockScreenTimeoutSelection", selection);
		prefEditor.apply();
	}
	/**
	 * Returns the first profile whose pattern is equal to the given one, or null; matching uses
	 * equals, while isPasswordUnique uses checkDuplicate.
	 */
	public static Profile getUserProfile(MyPattern pattern){
		for(Profile profile : userProfiles){
			if(profile.pattern.equals(pattern)){
				return profile;
			}
		}
		return null;
	}
	
	/**
	 * Returns 0 for an unknown id, the same result as a match on the first profile.
	 */
	public static int getUserProfileIndex(String ID){
		for(int i=0; i<userProfiles.size(); i++){
			if(userProfiles.get(i).profileID.equals(ID)){
				return i;
			}
		}
		return 0;
	}
	
	public static int getTotalUserProfiles(){
		return userProfiles.size();
	}
	
	public static String getIdAtIndex(int index){
		return userProfiles.get(index).profileID;
	}
	
	/**
	 * Checks only the profiles loaded in memory.
	 */
	static boolean isUUIDUnique(String uuid){
		for(Profile p: userProfiles){
			if(p.profileID.equals(uuid)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Exact, case-sensitive comparison; while an unnamed profile exists, the empty name counts as
	 * taken.
	 */
	public static boolean isProfileNameUnique(String name){
		for(Profile p: userProfiles){
			if(p.name.equals(name)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * The profile with the given uuid is skipped, so re-entering its own pattern does not count as
	 * a duplicate.
	 */
	public static boolean isPasswordUnique(String uuid, MyPattern pattern){
		for(Profile p: userProfiles){
			if(!p.profileID.equals(uuid)){
				if(p.pattern.checkDuplicate(pattern)){
					return false;
				}
			}
		}
		return true;
	}
	/**
	 * Persists the new profile, adds it to the list and returns its id so the caller can name it
	 * later.
	 */
	public static String createNewProfile(MyPattern pattern){
		Profile profile = Profile.newProfile(pattern);
		userProfiles.add(profile);
		return profile.profileID;
	}
	
	public static void initializeData(Context context){
	    ActivityLock.MyLog("init started!!");
		if(!init){
			init = true;
			ActivityLock.MyLog("init not skipped!!");
			preferences = context.getSharedPreferences(keyStorage, Context.MODE_PRIVATE);
			prefEditor = preferences.edit();

			// Key and salt must be set before the decrypt calls in the loop below.
			setNewKey(Settings.Secure.getString(context.getContentResolver(),
			         Settings.Secure.ANDROID_ID)); 
			setNewSalt(Settings.Secure.getString(context.getContentResolver(),
			         Settings.Secure.ANDROID_ID));
			String uuids = preferences.getString(keyUUIDS, ""); //get UUID list
			userProfiles = new ArrayList<Profile>();
			List<String> userUUIDs;
			List<String> removingIDs = new ArrayList<String>();
			
			// An empty list means nothing has been saved yet, so only the master id is loaded and
			// stored.
			if(!uuids.equals("")){
			    ActivityLock.MyLog("loading temp");
				userUUIDs = new ArrayList<String>(Arrays.asList(uuids.split(",")));
			}
			else{
				ActivityLock.MyLog("no temp");
				userUUIDs = new ArrayList<String>(Arrays.asList(new String[]{MASTER_PROFILE}));
				prefEditor.putString(keyUUIDS, MASTER_PROFILE);
			}
			
			for(String uuid:userUUIDs){
				// The "Master" default gives the seeded master id a name before one is saved,
				// while an explicitly stored empty name marks an unfinished profile to drop.
				String name = preferences.getString(keyName+uuid, "Master");
				if(name.equals("")){
				    ActivityLock.MyLog("remove "+uuid);
					removingIDs.add(uuid);
				}
				else{
				    // With no stored password the default "-1" is decrypted; decrypt returns its
				    // input whenever decoding or decryption throws.
				    String encpassword = preferences.getString(keyPassword+uuid, "-1");
				    String password = decrypt(encpassword);
				
				    MyPattern pattern = MyPattern.makePattern(password);
				    ActivityLock.MyLog(uuid+" "+name);
				    userProfiles.add(new Profile(pattern, uuid, name));
				}
				
			}
			
			// Rewrites the stored list without the dropped ids, e.g. "0,a,b" with b unnamed
			// becomes "0,a".
			if(removingIDs.size()>0){
				//remove deleted profiles
				userUUIDs.removeAll(removingIDs);
				prefEditor.putString(keyUUIDS, TextUtils.join(",", userUUIDs));
			}
			
			// Asks the package manager for every activity that handles the HOME intent and keeps
			// their package names.
			Intent intent = new Intent(Intent.ACTION_MAIN);
	        intent.addCategory(Intent.CATEGORY_HOME);
	        List<ResolveInfo> info = context.getPackageManager().queryIntentActivities(intent, 0);
	        
	        homes = new ArrayList<String>(info.size());
	        for(int i=0; i<info.size(); i++)
	        	homes.add(info.get(i).activityInfo.packageName);
	        ActivityLock.MyLog("init done!!");
			// One apply commits both the seeded list and any pruned list.
			prefEditor.apply();
		}
	}
	
	
	static final String keyLockApps = "LOCKAPPS";
	static final String keyLockMethod = "LOCKMETHOD";
	static final String keyRecoveryPass = "RECOVERYPASS";
	static final String keyHiddenSwipe = "HIDDENSWIPE";
	static final String keyRecoveryHint = "RECOVERYHINT";
	static final String keyPromptLock = "PROMPTLOCK";
	static final String keyAllowSecondary = "ALLOWSECONDARY";
	static final String keyRandomKeypad = "RANDOMKEYPAD";
	static final String keyLockScreen = "LOCKSCREEN";
	final static String keyHideSelf = "HIDESELF";
	
	static final String keyStartDate ="STARTDATE";
	static final String keyShowAds = "SHOWADS";
	static final String keyAdsUnlocksBetweenInitial = "ADSUNLOCKSINITIAL";
	static final String keyAdsUnlocksBetweenSubsequent = "ADSUNLOCKSSUBSEQUENT";
	static final String keyReviewUnlocksBetweenInitial = "REVIEWUNLOCKSINITIAL";
	static final String keyReviewUnlocksBetweenSubsequent = "REVIEWUNLOCKSSUBSEQUENT";
	static final String keyReviewDaysBetweenInitial = "REVIEWDAYSINITIAL";
	static final String keyReviewDaysBetweenSubsequent = "REVIEWDAYSSUBSEQUENT";
	static final String dateFormat ="yyyy-MM-dd";
	static final String keyHasReview = "HASREVIEW";
	
	
	/**
	 * False until parseConfigString stores the enabled flag.
	 */
	public static boolean getShowAds(){
		return preferences.getBoolean(keyShowAds, false);
	}
	
	/**
	 * Reads the counter, adds one and writes it back; shouldPromptReview compares this total with
	 * keyLastTotalUnlocks.
	 */
	public static void incrementUnlocks(){
		int totalLocks = preferences.getInt(keyTotalUnlocks, 0);
		totalLocks++;
		prefEditor.putInt(keyTotalUnlocks, totalLocks).apply();
	}
	
	
	/**
	 * Stores today's date as yyyy-MM-dd only when no start date exists; lockApp calls it whenever
	 * it adds a new app to the locked set.
	 */
	public static void registerStartDate(){
		String startdate = preferences.getString(keyStartDate, "");
		if(startdate.equals("")){
			CharSequence lst = DateFormat.format(dateFormat, (new Date()).getTime());
			prefEditor.putString(keyStartDate, lst.toString()).apply();
		}
	}
	public static void setHasReview(boolean value){
		prefEditor.putBoolean(keyHasReview, value).apply();
	}
	/**
	 * Expects XML with an ads element (enabled, initLocks, subLocks) and a review element
	 * (initLocks, subLocks, initDays, subDays). A missing element, a missing attribute or a
	 * non-numeric value throws and is only printed. Values put before the failure then stay in the
	 * shared editor until another setter applies.
	 */
	public static void parseConfigString(String result){

        try {
            ActivityLock.MyLog("Parsing");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource iss = new InputSource(new StringReader(result));
            Document doc = db.parse(iss);
            Element e;
            
            doc.getElementsByTagName("ads");
            e = (Element)doc.getElementsByTagName("ads").item(0);
            // Ads are enabled only when the attribute is exactly "1".
            prefEditor.putBoolean(keyShowAds, e.getAttribute("enabled").equals("1"));
            prefEditor.putInt(keyAdsUnlocksBetweenInitial, Integer.parseInt(e.getAttribute("initLocks")));
            prefEditor.putInt(keyAdsUnlocksBetweenSubsequent, Integer.parseInt(e.getAttribute("subLocks")));
            
            e = (Element)doc.getElementsByTagName("review").item(0);
            prefEditor.putInt(keyReviewUnlocksBetweenInitial, Integer.parseInt(e.getAttribute("initLocks")));
            prefEditor.putInt(keyReviewUnlocksBetweenSubsequent, Integer.parseInt(e.getAttribute("subLocks")));
            prefEditor.putInt(keyReviewDaysBetweenInitial, Integer.parseInt(e.getAttribute("initDays")));
            prefEditor.putInt(keyReviewDaysBetweenSubsequent, Integer.parseInt(e.getAttribute("subDays")));
            
            prefEditor.apply();
            ActivityLock.MyLog("Parsed");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    
    }
	
	/**
	 * Returns false once a review is recorded. Otherwise both the unlocks since
	 * keyLastTotalUnlocks and the whole days since the last prompt must strictly exceed their
	 * thresholds. Before any prompt the initial thresholds apply, counted from the start date, and
	 * afterwards the subsequent ones. Example with defaults 50 and 3: 60 unlocks and 4 days gives
	 * true, while exactly 50 unlocks gives false.
	 */
	public static boolean shouldPromptReview(){
		
		boolean result = false;
		if(preferences.getBoolean(keyHasReview, false)){
			result = false;
		}
		else{
			Date today = new Date();
			int totalLocks = preferences.getInt(keyTotalUnlocks, 0);
			int lastTotalLock = preferences.getInt(keyLastTotalUnlocks, 0);
			boolean prompted=true;
			
			String lastPromptDate = preferences.getString(keyLastReviewPromptDate, "");
			if(lastPromptDate.equals("")){
				prompted=false;
				// With no start date either, today's date is used, so the day count is 0 and the
				// result is false.
				lastPromptDate = preferences.getString(keyStartDate, DateFormat.format(dateFormat, (new Date()).getTime()).toString());
			}
			
			SimpleDateFormat format = new SimpleDateFormat(dateFormat);
			

			try {
				Date lastPD = format.parse(lastPromptDate);
				String daysUnlockString;
				String daysNumberString;
				if(prompted)
					daysUnlockString = keyReviewUnlocksBetweenSubsequent;
				else
					daysUnlockString = keyReviewUnlocksBetweenInitial;
				if(prompted)
					daysNumberString = keyReviewDaysBetweenSubsequent;
				else
					daysNumberString = keyReviewDaysBetweenInitial;
				
				int daysUnlock = preferences.getInt(daysUnlockString, 50);
				int daysNumber = preferences.getInt(daysNumberString, 3);
				
				int locks = totalLocks - lastTotalLock;
				// Integer division truncates: the stored date parses to midnight, so 3.9 days
				// counts as 3, which fails the default 3-day threshold.
				long nDays = (today.getTime()-lastPD.getTime())/(1000*60*60*24);
				if(daysUnlock < locks && daysNumber < nDays){
					result = true;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	public static final String keyLockedApps = "LOCKEDAPPS";
	 
	/**
	 * Uninstall locking defaults to on.
	 */
	public static boolean getPrefLockUninstall(){return preferences.getBoolean("lockUninstall" , true);}
	public static void setPrefLockUninstall(boolean value){prefEditor.putBoolean("lockUninstall", value).apply();}
	
	public static boolean getPrefHideSelf(){return preferences.getBoolean(keyHideSelf, false);}
	public static void setPrefHideSelf(boolean value){prefEditor.putBoolean(keyHideSelf, value).apply();}
	
	public static int getPrefLockMethod(){return preferences.getInt(keyLockMethod, 1);}
	public static void setPrefLockMethod(int method){prefEditor.putInt(keyLockMethod, method).apply();}
	
	public static boolean getPrefLockScreen() {return preferences.getBoolean(keyLockScreen, false);}
	/**
	 * Also sets ServiceLock.changeKeyguard and resets the current profile to master.
	 */
	public static void setPrefLockScreen(boolean value){ServiceLock.changeKeyguard = true;
	currentProfileID = MASTER_PROFILE;
	prefEditor.putBoolean(keyLockScreen, value).apply();;}
	
	public static boolean getPrefLockApps(){return preferences.getBoolean(keyLockApps, true);}
	/**
	 * Also resets the current profile to master.
	 */
	public static void setPrefLockApps(boolean value){currentProfileID = MASTER_PROFILE; prefEditor.putBoolean(keyLockApps, value).apply();}
	
	public static boolean getPrefPromptLock(){return preferences.getBoolean(keyPromptLock, false);}
	public static void setPrefPromptLock(boolean value){prefEditor.putBoolean(keyPromptLock, value).apply();}
	
	public static boolean getPrefAllowSecondary(){return preferences.getBoolean(keyAllowSecondary, true);}
	public static void setPrefAllowSecondary(boolean value){prefEditor.putBoolean(keyAllowSecondary, value).apply();}
	
	public static boolean getPrefRandomKeypad(){return preferences.getBoolean(keyRandomKeypad, false);}
	public static void setPrefRandomKeypad(boolean value){prefEditor.putBoolean(keyRandomKeypad, value).apply();}
	
	public static boolean getPrefHiddenSwipe(){return preferences.getBoolean(keyHiddenSwipe, false);}
	public static void setPrefHiddenSwipe (boolean value){prefEditor.putBoolean(keyHiddenSwipe, value).apply();}
	
	/**
	 * Encrypts the candidate and compares ciphertexts; this works because encrypt uses a fixed
	 * key, salt and iteration count, so the same input always gives the same string.
	 */
	public static boolean checkRecoveryPassword(String value){
		
		return encrypt(value).equals(preferences.getString(MyData.keyRecoveryPass, ""));
	}
	
	public static void setRecoveryPassword(String value){prefEditor.putString(keyRecoveryPass, encrypt(value)).apply();}
	/**
	 * isMasterAccountReady treats a non-empty hint as finished master setup.
	 */
	public static String getRecoveryHint(){return preferences.getString(keyRecoveryHint, "");}
	public static void setRecoveryHint(String value){prefEditor.putString(keyRecoveryHint, value).apply();}

	public static String getCurrentProfileID() {
		return currentProfileID;
	}

	public static void setCurrentProfileID(String mCurrentProfileID) {
		currentProfileID = mCurrentProfileID;
	}
	
	public static boolean hasLockedApps(){
		return preferences.getStringSet(keyLockedApps, new HashSet<String>()).size()>0;
	}
	
	/**
	 * Adding an app that is not yet locked puts it in the global set with an empty allowed set, so
	 * it is locked for every non-master profile. If the app is already locked and the profile is
	 * not master, the profile is removed from that app's allowed set. For the master profile on an
	 * already locked app nothing changes.
	 */
	public static void lockApp(String profileID, String app){
		printLockedApps();
		ActivityLock.MyLog("locking:"+profileID+" "+app);
		Set<String> userSet = new HashSet<String>();
	
		// Copied before it is changed, because SharedPreferences set values must not be modified
		// in place.
		Set<String> appSet = new HashSet<String>(preferences.getStringSet(keyLockedApps, userSet)); 
		if(appSet.contains(app)){ //app is already lockedApps
			if(!profileID.equals(MASTER_PROFILE)){ //pattern is not master
				ActivityLock.MyLog("LOCK "+app+ " "+profileID);
				userSet = new HashSet<String>(preferences.getStringSet(keyLockedApps+app, userSet));
				userSet.remove(profileID);
				
				prefEditor.putStringSet(keyLockedApps+app, new HashSet<String>(userSet));
			}
		}
		else{ //app is not yet lockedApps
			ActivityLock.MyLog("MASTER LOCK"+app);
			//master_lock
			appSet.add(app);
			registerStartDate();
			prefEditor.putStringSet(keyLockedApps, new HashSet<String>(appSet));
		}
		prefEditor.apply();
		printLockedApps();
	}
	
	/**
	 * Does nothing for an app that is not locked. The master profile removes the app from the
	 * global set and deletes its allowed set, unlocking it for everyone. Any other profile is
	 * added to the app's allowed set.
	 */
	public static void unlockApp(String profileID, String app){
		printLockedApps();
		Set<String> userSet = new HashSet<String>();
		Set<String> appSet = new HashSet<String>(preferences.getStringSet(keyLockedApps, userSet));
		if(appSet.contains(app)){ //app is lockedApps
			if(profileID.equals(MASTER_PROFILE)){//pattern is master
				ActivityLock.MyLog("MASTER UNLOCK "+app);
				//master_unlock
				prefEditor.remove(keyLockedApps+app);
				
				appSet.remove(app);
				prefEditor.putStringSet(keyLockedApps, appSet);
			}
			else{
				ActivityLock.MyLog("UNLOCK "+app+ " "+profileID);
				userSet = new HashSet<String>(preferences.getStringSet(keyLockedApps+app, userSet)); 
				userSet.add(profileID);
				
				prefEditor.putStringSet(keyLockedApps+app, userSet);
			}
			
			prefEditor.apply();
			printLockedApps();
		}
	}

	
	/**
	 * Checks against the package ServiceLock currently holds as locked.
	 */
	public static boolean doesProfileAccessApp(Profile p){
		boolean ans;
		ans = isAppUnlocked(p.profileID, ServiceLock.currLockedPkg);
		ActivityLock.MyLog("profile:"+p.name+" unlock "+ ServiceLock.currLockedPkg+ " "+ ans);
		return ans;
	}
	
	public static boolean isAppLocked(String app){
		Set<String> userSet = new HashSet<String>();

		Set<String> appSet = new HashSet<String>(preferences.getStringSet(keyLockedApps, userSet));
		if(appSet.contains(app)){
			return true;
		}
		else{
			return false;
		}
	}
	
	/**
	 * Master gets every app, and a non-master profile never gets this app's own package. An app
	 * outside the locked set is open to all, and a locked app is open only to profiles in its
	 * allowed set. E.g. profile "ab" on a locked app with allowed set {"ab"} gets true, and with
	 * an empty set gets false.
	 */
	public static boolean isAppUnlocked(String profileID, String app){
		
		if(profileID.equals(MASTER_PROFILE)){
			return true; //master unlocked every app
		}
		
		else if(ServiceLock.PACKAGE_NAME.equals(app)){
			return false;
		}
		else{
			Set<String> userSet = new HashSet<String>();

			Set<String> appSet = new HashSet<String>(preferences.getStringSet(keyLockedApps, userSet));
			if(appSet.contains(app)){
				userSet = new HashSet<String>(preferences.getStringSet(keyLockedApps+app, userSet));
				if(userSet.contains(profileID)){
					return true;
				}
				else{
					return false;
				}
			}
			else{
				return true; //lockedApps for no one
			}
		}
	}

	/**
	 * Uses currentProfileID; NO_PROFILE is not master, so it goes through the locked-set checks.
	 */
	public static  boolean isAppUnlocked(String app){
		return isAppUnlocked(getCurrentProfileID(), app);
	}

	/**
	 * Looks the profile up by id and replaces its pattern, which is stored encrypted.
	 */
	public static void setProfilePassword(String profileID, MyPattern newPassword){
		ActivityLock.MyLog("setting "+profileID+ " "+userProfiles.size());
		
		Profile profile = getUserProfile(profileID);
		profile.changePassword(newPassword);
		
	}
	
	/**
	 * Setup counts as done once a non-empty recovery hint is stored.
	 */
	public static boolean isMasterAccountReady(){
		return !getRecoveryHint().equals("");
	}
	
	/**
	 * Removes unnamed profiles and any beyond maxProfiles; with six profiles, indexes 4 and 5 go.
	 * The stored id list is rewritten only when something was removed.
	 */
	public static void removeUnusedProfiles(){
		List<Profile> removingProfiles = new ArrayList<Profile>();
		for(int i=0; i<userProfiles.size(); i++){
			Profile p = userProfiles.get(i);

			if(p.name.equals("") || i >= maxProfiles){
				removingProfiles.add(p);
			}
		}
		if(removingProfiles.size()>0){
			userProfiles.removeAll(removingProfiles);
			StringBuilder sb = new StringBuilder();
			for(Profile c: userProfiles){
				sb.append(c.profileID);
				sb.append(",");
			}
			sb.setLength(sb.length()-1);
			ActivityLock.MyLog(sb.toString());
			prefEditor.putString(keyUUIDS, sb.toString()).apply();
		}
	}
	
	/**
	 * Finds the profile by id and runs its full delete.
	 */
	public static void deleteProfile(String profileID){
		getUserProfile(profileID).deleteUser();
	}
	
	/**
	 * Logs one line per locked app as "package:0,id1,id2": 0 stands for master, which is always
	 * listed, followed by the app's allowed ids.
	 */
	public static void printLockedApps(){
		StringBuilder sb = new StringBuilder();
			String lockedApp;
			Set<String> lockedAppSet, userSet;
			lockedAppSet = preferences.getStringSet(keyLockedApps, new HashSet<String>());
			
			for (Iterator<String> iterator = lockedAppSet.iterator(); iterator.hasNext();) {
				lockedApp = iterator.next();
				sb.append(lockedApp);
				sb.append(":0,");
				userSet=preferences.getStringSet(keyLockedApps+lockedApp, new HashSet<String>());
				for (Iterator<String> userIterator = userSet.iterator(); userIterator.hasNext();) {
					sb.append(userIterator.next());
					sb.append(",");
				}
				// Trims the last comma; the one after 0 is always there, so there is always a
				// comma to trim.
				sb.setLength(sb.length()-1);
				sb.append("\n");
			}
			ActivityLock.MyLog(sb.toString());
		
	}
	static public void setNewKey(String sekrit) {
        //This may throw exceptions if the input string is null.
    	SEKRIT =sekrit.toCharArray();
    }
   /**
    * Salt bytes are the UTF-8 encoding of the given string.
    */
   static public void setNewSalt(String salt) {
        try {
			SALT = salt.getBytes(UTF8);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
    }
    
	/**
	 * Null input is treated as empty. The key comes from SEKRIT, with SALT and 20 iterations, and
	 * the ciphertext is returned as Base64 without line breaks. Any failure is rethrown as
	 * RuntimeException.
	 */
	protected static String encrypt(String value) {
        try {
        	byte[] data;
        	
            if(value != null) {
            	data = value.getBytes(UTF8);
            } else {
            	data = new byte[0];
            }
            
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = keyFactory.generateSecret(new PBEKeySpec(SEKRIT));
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.ENCRYPT_MODE, key, new PBEParameterSpec(SALT, 20));
            return new String(Base64.encode(pbeCipher.doFinal(data), Base64.NO_WRAP),UTF8);
        } catch(Exception e) {
            throw new RuntimeException(e);
        }
    }
	/**
	 * Reverses encrypt, decoding with DEFAULT, which also reads the NO_WRAP output. If decoding or
	 * decryption throws, the input is returned unchanged instead of an error.
	 */
	protected static String decrypt(String value) {
        try {
        	byte[] data;
        	
            if(value != null) {
            	data = Base64.decode(value, Base64.DEFAULT);
            } else {
            	data = new byte[0];
            }
            
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey key = keyFactory.generateSecret(new PBEKeySpec(SEKRIT));
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.DECRYPT_MODE, key, new PBEParameterSpec(SALT, 20));
            return new String(pbeCipher.doFinal(data), UTF8);
        } catch(Exception e) {
        	return value;
        }
    }
}
