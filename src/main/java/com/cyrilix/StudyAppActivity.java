/*
 * Runs a native core from the studylib library inside one full-screen activity, or first shows a
 * registration form if the stored registration is not valid. Once registered, the core's frames
 * are drawn through a StudyAppSurface. Key input, lifecycle changes, battery level and
 * accelerometer readings are passed to native methods. Static helpers decode JPEG data, read and
 * set volume, open the accelerometer, list storage and launch other activities. They work through
 * static fields (m_appContext, m_surface, the sensor and battery objects) that onCreate fills and
 * onDestroy clears, so they only work while an instance is alive. A separate set of static methods
 * walks the filesystem looking for maskrom.bin and can write the directories it finds to a file.
 */
package com.cyrilix;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.MetaKeyKeyListener;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import rj.system.register.RegisterInfo;
import rj.system.register.RegisterInfoManager;
import rj.system.register.Result;

import vpl.example.util.SystemUiHider;

public class StudyAppActivity extends Activity {
	static {
		// Runs once when the class loads, before any native method below can be called; without it
		// every native call would throw UnsatisfiedLinkError.
		System.loadLibrary("studylib"); 
	}	
	
	/**
	 * Index values accepted by launchApp. Most of them take one shared branch that passes the
	 * index on unchanged as the "index" extra, so these numbers must match whatever the receiving
	 * activity expects.
	 */
	private static final int APP_PDF_READER = 40;
	private static final int ANDROID_APP_LPC_DICT = 50;
	private static final int ANDROID_APP_LPC_NOTEPAD = 51;	
	private static final int ANDROID_APP_XBW_ZBZC = 39;
	
	private static final int APP_MOVIE		= 0;
	private static final int APP_MUSIC		= 1;
	private static final int APP_PHOTO		= 2;
	private static final int APP_EBOOK		= 3;
	private static final int APP_CALENDAR	= 4;
	private static final int APP_RECORDER	= 5;
	private static final int APP_EXPLORE	= 6;
	private static final int APP_FM			= 7;
	private static final int APP_SETTING	= 8;
	private static final int APP_MUSICSHORTCUT = 9;
	private static final int APP_CALC 		 = 10;
	private static final int APP_MARKET     = 11;
	
	private static final int APP_DICTIONARY = 12;
	
	private static final int APP_LAUNCHER = 13;
	private static final int APP_XBW_YYBK  		= 14;	
	private static final int APP_XBW_YWTYC  	= 15;	
	private static final int APP_XBW_YWFYC 		= 16;	
	private static final int APP_XBW_QWJD  		= 17;	
	private static final int APP_XBW_YSZQB 		= 18;	
	private static final int APP_XBW_KCB 		= 19;	
	private static final int APP_XBW_GAME_TL 	= 20;	
	private static final int APP_XBW_GAME_DY 	= 21;	
	private static final int APP_XBW_GAME_FTQ 	= 22;	
	private static final int APP_XBW_GAME_CFKD 	= 23;	
	private static final int APP_XBW_XHZD 		= 24;	
	private static final int APP_XBW_CYCD 		= 25;	
	private static final int APP_XBW_YHCD 		= 26;	
	private static final int APP_XBW_HYCD 		= 27;	
	private static final int APP_XBW_GHYCD 		= 28;	
	private static final int APP_XBW_JSCB 		= 29;	
	private static final int APP_XBW_DDJC 		= 30;	
	private static final int APP_XBW_FDJC 		= 31;	
	private static final int APP_XBW_MNSJ 		= 32;	
	private static final int APP_XBW_DCXX 		= 33;	
	private static final int APP_XBW_TLXL 		= 34;	
	private static final int APP_XBW_SZXX 		= 35;
	private static final int APP_XBW_KLXDC 		= 36;	
	private static final int APP_XBW_KLXSZ 		= 37;	
	private static final int APP_XBW_KXXZT 		= 38;	
	private static final int ANDROID_APP_PIANO2 = 81;
	private static final int ANDROID_APP_PIANO = 80; 
	
    /**
     * Native method init core.
     */
    public native int initcore(); 
    
    public native byte[] getprojectcode();
    
    /**
     * Has its own branch in launchApp, which opens a different component with ACTION_MAIN instead
     * of passing an index.
     */
    private static final int LAUNCHER01 = 82;
    
	/**
	 * Set whenever the app surface becomes the content view, and cleared in onDestroy; redraw
	 * skips drawing while it is null.
	 */
	private static StudyAppSurface m_surface = null;
	private Bundle msavedInstanceState;
	/**
	 * The live instance, stored first thing in onCreate and cleared in onDestroy. getVolume,
	 * setVolume and openSensor fall back to defaults when it is null; launchApp and finishActivity
	 * use it directly.
	 */
	private static StudyAppActivity m_appContext = null;
	/**
	 * Last value computed by the battery receiver: -1 when the level is unknown, 0 to 4 for the
	 * level bucket, 4 when full and 5 while charging.
	 */
	private static int m_voltage = -1;
	private static SensorManager m_sensorMng = null;
	private static SensorEventListener m_sensorListener = null;
	private static Sensor m_sensor = null;
	/**
	 * Tracks whether the accelerometer listener is registered, so onStart and onStop each change
	 * the registration only once and onDestroy knows whether to close it.
	 */
	private static boolean m_sensorRegistered = false;
	private static BroadcastReceiver m_batteryLevelRcvr = null;
	private static IntentFilter m_batteryLevelFilter = null;
	/**
	 * Modifier state (shift, alt and so on) that MetaKeyKeyListener carries from one key event to
	 * the next.
	 */
	private long m_metaState = 0;
	/**
	 * Raw character from the previous onKeyDown, used to combine a dead accent key with the key
	 * that follows it.
	 */
	private int m_lastChar = 0;
    private BroadcastReceiver mBroadcastReceiver = null;
	
	private RegisterInfoManager register;
    private EditText mCodeView;
    private TextView mDeviceCodeView;
    private TextView mAgentCodeView;
    private View mRegisterFormView;
    private View mRegisterStatusView;
    private TextView mRegisterStatusMessageView;
    private TextView txt_resMsg;
    
    private String mCode;
    private String registerUrl;
    private String deviceCode;
    
    /**
     * When false, a registration passes as long as it has any agent code; when true, the code must
     * also equal the R.string.code_agent resource.
     */
    private boolean isStrict =false;
    
	private static final boolean AUTO_HIDE = true;

	/**
	 * onStart hides the system bars only while this is true. It is false while the registration
	 * form is shown and set back to true when the app starts from the form.
	 */
	private static boolean hideNavigationBar=true;

	private static final int AUTO_HIDE_DELAY_MILLIS = 1;

	Handler mHideHandler = new Handler();
	private SystemUiHider mSystemUiHider;
	private int mIntentValue;  //获取重新登入的flag。
	/**
	 * Filled by findFilePath4 across all its recursive calls and written out by findFilePath5; it
	 * is not reset between scans, so a second scan adds to the first.
	 */
	private static String pathsData =new String(); 
    
	/**
	 * Decides between the registration form and the app. The registration counts as valid only if
	 * checkRegister passes, registration info exists, and it has an agent code (which must match
	 * the resource when isStrict is set). An intent extra RELOGIN=1 forces the form even if all of
	 * this holds.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_appContext = this;
		
		// Check phone valid 处理注册码错误时登出 首次登入不用检测。
		
		RegisterInfoManager register = new RegisterInfoManager(this);
		boolean  isOK = register.checkRegister();
		RegisterInfo registerInfo = register.getRegister();
		if(registerInfo==null){
			isOK = false;
		}else {
				String agent = getString(R.string.code_agent);
				String myagent = registerInfo.getAgentCode();
				if(myagent ==null)isOK=false;
				else if(!myagent.equals(agent)&&isStrict==true)isOK=false;
		    }
		mIntentValue = 0;  //设置为0.如果有数据将会变为1.
		Intent _Intent = getIntent();//从activity传过来的Intent
		if(_Intent!=null)
		{
			int _relogin = _Intent.getIntExtra("RELOGIN", 0);// 从activity传过来的Intent
			//若获取不到，则为默认值0
			if(_relogin==1){
				mIntentValue = 1;
				isOK=false;
			}
		}
		
		// With hideNavigationBar false, onStart keeps the system bars visible so the form can be
		// used. The form's success path later calls startMapApp, which builds the same surface as
		// the else branch.
		if(!isOK)
		{	
			hideNavigationBar = false;
			registerInit(savedInstanceState);			
		}
		else
		{
			// No System Bar Start App Normal
		    fullscreen_setFlags();
		    // fullscreen_setFlags has to come before setContentView, because requestWindowFeature
		    // fails once content has been added. startApp is called only after the surface is the
		    // content view.
		    m_surface = new StudyAppSurface(this, View.NO_ID);
		    setContentView(m_surface);
		    Log.i("JavaApp", "onCreate " + "\n");

		    startApp();
		    monitorBatteryState();
		}
		
		// Both receivers are registered in either branch. The home-key receiver finishes the
		// activity when Home is pressed; MyBroadcastReceiver reacts to the app-defined action.
		registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)); 
		mBroadcastReceiver = new MyBroadcastReceiver();
		registerReceiver( mBroadcastReceiver, new IntentFilter("com.junyang.action.ACTION_FCM") ); 

	}
	
	/**
	 * Walks path recursively, looking for a file named exactly maskrom.bin. When a directory
	 * contains it, a dialog shows that directory and the rest of that directory's entries are
	 * skipped. The method returns true only if the file is directly inside path, because the
	 * results of the recursive calls are not used. Any exception, including a null listing for an
	 * unreadable path, returns whatever value has been set so far.
	 */
	public static boolean findFilePath(String path,Context context) {
		boolean isok =false;
		 try {
		  File f = new File(path);
		  String[] names = f.list();
		  for (int i = 0; i < names.length; i++) {
		   File temp = null;
		   // The child path is joined without doubling the separator, whether or not path already
		   // ends with one.
		   if (path.endsWith(File.separator)) {
		    temp = new File(path + names[i]);
		   } else {
		    temp = new File(path + File.separator + names[i]);
		   }
		   if (temp.isFile()&&temp.getName().equals("maskrom.bin")) {

		    isok = true;
		    new AlertDialog.Builder(context) 
	        .setMessage(path)
	        .setTitle("maskrom.bin文件组路径")
	        .setPositiveButton("确定", null)
	        .show();
			break;
		   
		   }
		   if (temp.isDirectory()) {
		    if (path.endsWith(File.separator)) {
		    	findFilePath(path + names[i], context);
			   } else {
			    	findFilePath(path + "/" + names[i], context);
			   }
		   }
		  }
		  return isok;
		 } catch (Exception e) {
			 return isok;
		 }
		}
	
	/**
	 * Lists one directory level, skipping any name that starts with "." or "com." and a fixed set
	 * of names compared without regard to case. The result is the entry count on the first line,
	 * then one line per entry: "f" plus the name for a file, "d" plus the name for a directory.
	 * For example, a directory holding a.txt and sub gives "2\nfa.txt\ndsub\n". If an exception
	 * occurs, the lines built so far are returned without the count line.
	 */
	public static String findFilePath3(String path) {
		String str =new String();
		int num=0;
		 try {
		  File f = new File(path);
		  String[] names = f.list();
		  for (int i = 0; i < names.length; i++) {
		   File temp = null;
		   if (path.endsWith(File.separator)) {
		    temp = new File(path + names[i]);
		   } else {
		    temp = new File(path + File.separator + names[i]);
		    // After the first pass path ends with "/", so later passes take the first branch and
		    // build the same child path.
		    path=path+"/";
		   }
		   String name = temp.getName();
		   if(name.equals(".")||
			  name.equals("..")||
			  name.equalsIgnoreCase("Android")||
			  name.equalsIgnoreCase("LOST.DIR")||
			  name.equalsIgnoreCase("UCDownloads")||
			  name.equalsIgnoreCase("Tencent")||
			  name.equalsIgnoreCase("system")||
			  name.equalsIgnoreCase("wandoujia")||
			  name.equalsIgnoreCase("DCIM")||
			  name.equalsIgnoreCase("media")||
			  name.equalsIgnoreCase("music")||
			  name.equalsIgnoreCase("movies")||
			  name.equalsIgnoreCase("wangxin")||
			  name.equalsIgnoreCase("tencentmapsdk")||
			  name.equalsIgnoreCase("taobao")||
			  name.equalsIgnoreCase("qqmusic")||
			  name.equalsIgnoreCase("alipay")||
			  name.startsWith(".")||
			  name.startsWith("com."))
		   {
			  continue;
		   }
		   else
		   {
		   if (temp.isFile()) {
			   str=str+"f"+name+"\n";
			   num++;
		   }
		   if (temp.isDirectory()) {
			   str=str+"d"+name+"\n";	
			   num++;
		   }
		   }
		  }
		  // The count can only be known after the loop, which is why it is put in front of the
		  // list at this point.
		  str=String.format("%d\n%s",num,str);
		  return str;
		 } catch (Exception e) {
			 return str;
		 }
		}
	
	/**
	 * Depth-first scan that adds to pathsData the directory of every maskrom.bin it finds. It uses
	 * the same name filter as findFilePath3 and, only at the root "/", also skips the listed
	 * system directories. Each recursive call catches its own exceptions, so an unreadable
	 * subdirectory is skipped and the parent goes on to its next entry.
	 */
	public static void findFilePath4(String path){
		String childPath;
		try {
			 File f = new File(path);
			 String[] names = f.list();
			 String paths = new String();
			 for (int i = 0; i < names.length; i++) {
			  if (path.endsWith(File.separator)) {
				  childPath= path + names[i];
			   } else {
				   childPath= path + File.separator +names[i];
			   }
			  File temp = new File(childPath);
			   //temp是子目录
			  String name = temp.getName();//取得个目录名   子目录名
			   if(name.equals(".")||
					    name.equals("..")||
					    name.equalsIgnoreCase("Android")||
					    name.equalsIgnoreCase("LOST.DIR")||
					    name.equalsIgnoreCase("UCDownloads")||
					    name.equalsIgnoreCase("Tencent")||
					    name.equalsIgnoreCase("system")||
					    name.equalsIgnoreCase("wandoujia")||
					    name.equalsIgnoreCase("DCIM")||
					    name.equalsIgnoreCase("media")||
					    name.equalsIgnoreCase("music")||
					    name.equalsIgnoreCase("movies")||
					    name.equalsIgnoreCase("wangxin")||
					    name.equalsIgnoreCase("tencentmapsdk")||
					    name.equalsIgnoreCase("taobao")||
					    name.equalsIgnoreCase("qqmusic")||
					    name.equalsIgnoreCase("alipay")||
					    name.startsWith(".")||
					    name.startsWith("com."))
				  {  //继续进行下一次循环
					  continue;
			   }
			   else
			   {
			   if (temp.isFile()&&name.equals("maskrom.bin")) {	
				   // A directory can hold only one entry named maskrom.bin, so each match adds
				   // exactly one "path\n" line.
				   paths=paths+path+"\n";
				   pathsData+=paths;
						  }
			    
			   if (temp.isDirectory()) {
                   
				   // Skip system directories directly under the root
				   if(path.equals("/"))
			       {
					  if(name.equalsIgnoreCase("config")||
					     name.equalsIgnoreCase("cache")||
						 name.equalsIgnoreCase("acct")||
						 name.equalsIgnoreCase("vendor")||
						 name.equalsIgnoreCase("d")||
						 name.equalsIgnoreCase("etc")||
						 name.equalsIgnoreCase("sdcard")||
						 name.equalsIgnoreCase("system")||
						 name.equalsIgnoreCase("sys")||
						 name.equalsIgnoreCase("sbin")||
						 name.equalsIgnoreCase("res")||
						 name.equalsIgnoreCase("proc")||
						 name.equalsIgnoreCase("init")||
						 name.equalsIgnoreCase("data")||
						 name.equalsIgnoreCase("charger")||
						 name.equalsIgnoreCase("root")||
						 name.equalsIgnoreCase("dev"))
					  {  //继续进行下一次循环
						  continue;
				   }
				   }
				   findFilePath4(childPath);
			   }
			   }
		   }
		   
		} catch (Exception e) {
		 }
			
	}
	
	 /**
	  * Replaces the file's contents (append is false) with the string encoded as GBK. Any error is
	  * printed and swallowed, so callers are never told whether the write worked.
	  */
	 public static void writePathToFile(String string){
		 try
		 {
		 FileOutputStream outputStream = new  FileOutputStream("/mnt/sdcard/simu/d/sys_data/maskpath2.bin",false);
         byte[] bytes = string.getBytes("GBK");
         outputStream.write(bytes);
         outputStream.flush();
         outputStream.close();
		 }catch(Exception e){
		 e.printStackTrace();
	    }
	}

	 /**
	  * Scans from the filesystem root. The file is written only when something was found, so a
	  * scan that finds nothing leaves any earlier file as it was.
	  */
	 public static void findFilePath5(){
			findFilePath4("/");
			if(pathsData.length()>0)
			{
			 writePathToFile(pathsData);
			}
	}
	
	 /**
	  * Lets static code such as the broadcast receivers close the activity. Any exception,
	  * including a null m_appContext after onDestroy has run, is swallowed.
	  */
	 public static void finishActivity(){
		 try {
			 m_appContext.onDestroy();
			 m_appContext.finish();
		 	} catch (Exception e) {

			}
	 }
	
	/**
	 * Returns the hashCode of the first signing certificate of the named package. A missing
	 * package or any other error gives 0.
	 */
	public int getSignature(String packagename) {

	  PackageManager pm = this.getPackageManager();
	  int code = 0;
	  try {

	   PackageInfo packageinfo = pm.getPackageInfo(packagename, PackageManager.GET_SIGNATURES);
	   if (packageinfo != null) {

	    code = packageinfo.signatures[0].hashCode();

	   }

	  } catch (Exception e) {
	   code = 0;
	   e.printStackTrace();

	  }
	  return code;
	 }

	private void fullscreen_setFlags() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
	}
	
	/**
	 * The hider has to exist before mHideRunnable runs, which is why it is created here before the
	 * hide is posted.
	 */
	private void hideNavigationBar_set() {
		mSystemUiHider = new SystemUiHider(findViewById(android.R.id.content));
		delayedHide(AUTO_HIDE_DELAY_MILLIS);
	}		

	/**
	 * Moves from the registration form to the app. It closes the soft keyboard left open by the
	 * code field, replaces the form with the surface, starts the native core and battery
	 * monitoring, and then hides the system bars.
	 */
	@SuppressLint("NewApi")
	private void startMapApp(Bundle savedInstanceState) {
		Log.i("startMapApp", "begin");
		InputMethodManager inputMethodManager = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
 		
		m_surface = new StudyAppSurface(this, View.NO_ID);
		setContentView(m_surface);
		Log.i("JavaApp", "onCreate " + "\n");
		
		startApp();
		monitorBatteryState();
		Log.i("startMapApp", "end");
		
		hideNavigationBar_set();
		return;
	}
	@Override
	protected void onPause() {
		super.onPause();
		pauseApp();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumeApp();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Only the registration is removed; the sensor objects are kept so onStart can register
		// the same listener again.
		if ((m_sensorMng != null) && (m_sensorListener != null)
				&& (m_sensor != null) && m_sensorRegistered) {
			m_sensorMng.unregisterListener(m_sensorListener, m_sensor);
			m_sensorRegistered = false;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		if ((m_sensorMng != null) && (m_sensorListener != null)
				&& (m_sensor != null) && !m_sensorRegistered) {
			m_sensorMng.registerListener(m_sensorListener, m_sensor,
					SensorManager.SENSOR_DELAY_GAME);
			m_sensorRegistered = true;
		}

		if (hideNavigationBar)
			hideNavigationBar_set();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void delayedHide(int delayMillis) {
		// Any pending hide is removed before a new one is posted, so calls made in quick
		// succession lead to a single hide.
		mHideHandler.removeCallbacks(mHideRunnable);
		mHideHandler.postDelayed(mHideRunnable, delayMillis);
	}

	Runnable mHideRunnable = new Runnable() {
		public void run() {
			mSystemUiHider.hide();
		}
	};
	
    @Override
    public void onDestroy() {
    	// endApp runs before the static references are cleared, so the native core shuts down
    	// while the surface and context still exist.
    	Log.i("JavaApp", "onDestroy " + "0\n");
        endApp();
        StudyAppSurface.m_bitmap = null;
        m_surface = null;
        m_appContext = null;
        if (m_batteryLevelRcvr != null)
        	unregisterReceiver(m_batteryLevelRcvr);
        m_batteryLevelRcvr = null;
        m_batteryLevelFilter = null;
        if (m_sensorRegistered){
        	closeSensor();
        }
        
        super.onDestroy();
        System.exit(0);
        Log.i("JavaApp", "onDestroy " + "\n");
    	
        if (mHomeKeyEventReceiver != null){
            unregisterReceiver(mHomeKeyEventReceiver);
        }
        if (mBroadcastReceiver != null){
            unregisterReceiver( mBroadcastReceiver );
        }
    }
    
	/**
	 * Creates and registers the receiver only once. ACTION_BATTERY_CHANGED is a sticky broadcast,
	 * so the receiver gets the current state as soon as it is registered. The level bucket is
	 * (rawlevel+12)*4/scale. With scale 100, levels 0 to 12 give 0, 13 to 37 give 1, 38 to 62 give
	 * 2, 63 to 87 give 3, and 88 and above give 4. For example, a level of 50 gives 62*4/100 = 2.
	 * A charging or full status replaces the bucket before the value is sent to setVoltage.
	 */
	private void monitorBatteryState() {
		if (m_batteryLevelRcvr == null) {
			m_batteryLevelRcvr = new BroadcastReceiver() {
				public void onReceive(Context context, Intent intent) {
					int rawlevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
					int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
					int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
					Log.i("JavaApp", "rawlevel=" + rawlevel + ", scale="
							+ scale + "\n");
					m_voltage = -1;
					if ((rawlevel >= 0) && (scale > 0)) {
						rawlevel += 12;
						m_voltage = rawlevel * 4 / scale;
					}
					switch (status) {
					case BatteryManager.BATTERY_STATUS_CHARGING:
						m_voltage = 5; // 充电中
						break;
					case BatteryManager.BATTERY_STATUS_DISCHARGING:
						break;
					case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
						break;
					case BatteryManager.BATTERY_STATUS_UNKNOWN:
						break;
					case BatteryManager.BATTERY_STATUS_FULL:
						m_voltage = 4; // 充满
						break;
					}
					StudyAppActivity.setVoltage(m_voltage);
				}
			};
			m_batteryLevelFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			registerReceiver(m_batteryLevelRcvr, m_batteryLevelFilter);
		}
	}

	/**
	 * Crops then scales to outputwidth x outputheight. Negative x or y are treated as 0. Width or
	 * height <= 0 selects the rest of the bitmap from x or y. A crop that is too large is trimmed to the edge:
	 * a 200x100 image with x = 50 and width = 300 gives cx = 150, and an output width of 300 then
	 * scales by 2.0. Returns null for empty data, a non-positive output size, a failed decode, or
	 * an origin outside the image.
	 */
	@SuppressLint("NewApi")
	private static Bitmap jpgDecode(byte[] data, int x, int y, int width,
			int height, int outputwidth, int outputheight) {
		Bitmap bitmap = null;
		if ((data.length > 0) && (outputwidth > 0) && (outputheight > 0)) {
			int dx = 0, dy = 0;
			if (x >= 0) {
				dx = x;
			}
			if (y >= 0) {
				dy = y;
			}
			Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
			if ((bmp != null) && (dx < bmp.getWidth()) && (dy < bmp.getHeight())) {
				int cx = 0, cy = 0;
				if ((width <= 0) || (width > bmp.getWidth() - dx)) {
					cx = bmp.getWidth() - dx;
				} else {
					cx = width;
				}
				if ((height <= 0) || (height > bmp.getHeight() - dy)) {
					cy = bmp.getHeight() - dy;
				} else {
					cy = height;
				}

			    // Each axis is scaled on its own, so the aspect ratio can change: a 100x50 crop
			    // with a 200x200 output scales by 2.0 across and 4.0 down.
			    float scaleWidth = ((float) outputwidth) / cx;
			    float scaleHeight = ((float) outputheight) / cy;
			    // 取得想要缩放的matrix参数
			    Matrix matrix = new Matrix();
			    matrix.postScale(scaleWidth, scaleHeight);
			    // 得到新的图片
			    bitmap = Bitmap.createBitmap(bmp, dx, dy, cx, cy, matrix, true);
			}
		}
		return bitmap;
	}

	/**
	 * Decodes the whole image just to read its size and pixel format into info[0..2]. If the data
	 * is empty, info has fewer than 3 slots, or decoding fails, info is left unchanged.
	 */
	private static void jpgGetInfo(byte[] data, int[] info) {
		if ((data.length > 0) && (info.length >= 3)) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap != null) {
				info[0] = bitmap.getWidth();
				info[1] = bitmap.getHeight();
				// ARGB8888 0x20
				// RGB565   0x10
				info[2] = 0x20;
				if (bitmap.getConfig() == Bitmap.Config.RGB_565) {
					info[2] = 0x10;
				}
			}
		}
	}

	/**
	 * dirtyRegion must hold at least four ints in Rect constructor order: left, top, right,
	 * bottom.
	 */
	private static void redraw(int[] dirtyRegion) {
		if (m_surface != null)
			m_surface.drawBitmap(new Rect(dirtyRegion[0], dirtyRegion[1], dirtyRegion[2], dirtyRegion[3]));
	}
	
	/**
	 * Returns the current music-stream volume in the device's own steps (see getVolumeMax), or 0
	 * when there is no live activity.
	 */
	private static int getVolume() {
		Log.i("JavaApp", "getVolume" + "\n");

		int current = 0;
		if (m_appContext != null) {
			AudioManager audio = (AudioManager) m_appContext.getSystemService(Context.AUDIO_SERVICE);
			int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			Log.i("JavaApp", "max:" + max + "   " + "current:" + current);
		}

		return current;
	}

	private static int getVolumeMax() {
		Log.i("JavaApp", "getVolumeMax" + "\n");

		int max = 0;
		if (m_appContext != null) {
			AudioManager audio = (AudioManager) m_appContext.getSystemService(Context.AUDIO_SERVICE);
			max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int current = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
			Log.i("JavaApp", "max:" + max + "   " + "current:" + current);
		}

		return max;
	}

	/**
	 * The value is clamped to 0..100 and then passed as the stream volume index. Flags of 0 mean
	 * no volume UI and no sound are shown.
	 */
	private static void setVolume(int volume) {
		if (m_appContext != null) {
			AudioManager audio = (AudioManager) m_appContext.getSystemService(Context.AUDIO_SERVICE);
			if (volume < 0) {
				volume = 0;
			} else if (volume > 100) {
				volume = 100;
			}
			audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
		}
	}

	/**
	 * Returns the same device key that the registration form shows, read through a new
	 * RegisterInfoManager.
	 */
	private static String getMAC_junyang() {
		RegisterInfoManager register = new RegisterInfoManager(m_appContext);
		return register.getDeviceKey();
	}

	/**
	 * Runs the mount command and reads its output. Lines containing "secure" or "asec" are
	 * skipped; for any other line containing "fat" or "fuse", the second space-separated column
	 * (the mount point) is added with a trailing newline. For example, "/dev/x /mnt/sdcard vfat
	 * rw" adds "/mnt/sdcard\n". If nothing matches or the command fails, the result is "".
	 */
	public static String getExternalStorageDirectory(){
		String dir = new String();
		 BufferedReader br = null;
		 Process proc = null;
		try {
			proc = Runtime.getRuntime().exec("mount");
	        InputStream is = proc.getInputStream();
	        InputStreamReader isr = new InputStreamReader(is);
	        br = new BufferedReader(isr);
	        String line = null;
	        while ((line = br.readLine()) != null)
	        {
	        	if (line.contains("secure"))
	        		continue;
				else if (line.contains("asec"))
					continue;

				if (line.contains("fat")) {
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1)
						dir += columns[1] + "\n";
				} else if (line.contains("fuse")) {
					String columns[] = line.split(" ");
					if (columns != null && columns.length > 1)
						dir += columns[1] + "\n";
				}
	        }
		}catch(FileNotFoundException e){
			e. printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The reader is closed and the process destroyed in every case, so the child process
			// does not outlive this call.
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (proc != null)
				proc.destroy();
		}
		
		return dir;
	}
	
	/**
	 * Returns 1 once the accelerometer listener is registered. It returns 0 if there is no live
	 * activity, no sensor service, no accelerometer, or registration fails. Each reading has 0.5
	 * added and is truncated, clamped to -10..10, and scaled by 127/20, with x also negated. For
	 * example, z = 9.81 becomes 10 and then 63, and x = 4 becomes -508/20 = -25. The results go to
	 * setSensorData.
	 */
	private static int openSensor() {
		if (m_appContext == null) {
			return 0;
		}

		m_sensorMng = (SensorManager) m_appContext
				.getSystemService(Context.SENSOR_SERVICE);
		if (m_sensorMng == null) {
			return 0;
		}

		m_sensor = m_sensorMng.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (m_sensor == null) {
			return 0;
		}

		m_sensorListener = new SensorEventListener() {
			public void onSensorChanged(SensorEvent se) {
				int x = (int) (se.values[0] + 0.5);
				int y = (int) (se.values[1] + 0.5);
				int z = (int) (se.values[2] + 0.5);
				if (x < -10) {
					x = -10;
				}

				if (x > 10) {
					x = 10;
				}

				if (y < -10) {
					y = -10;
				}

				if (y > 10) {
					y = 10;
				}

				if (z < -10) {
					z = -10;
				}

				if (z > 10) {
					z = 10;
				}

				x = (-x) * 127 / 20;
				y = y * 127 / 20;
				z = z * 127 / 20;
				StudyAppActivity.setSensorData(x, y, z);
			}

			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
		};

		if (!m_sensorMng.registerListener(m_sensorListener, m_sensor,
				SensorManager.SENSOR_DELAY_GAME))
			return 0;
		m_sensorRegistered = true;

		Log.i("JavaApp", "openSensor" + "\n");
		return 1;
	}

	/**
	 * Clears every sensor field, so onStart will not register again until openSensor is called. It
	 * always returns 1.
	 */
	private static int closeSensor() {
		Log.i("JavaApp", "closeSensor" + "\n");
		if (m_sensorMng != null) {
			m_sensorMng.unregisterListener(m_sensorListener, m_sensor);
		}

		m_sensorRegistered = false;
		m_sensorListener = null;
		m_sensor = null;
		m_sensorMng = null;
		return 1;
	}

	/**
	 * Most indices start one fixed activity in another package as a new task, with the index in
	 * the extras. APP_RECORDER and LAUNCHER01 have their own targets. Indices with no case
	 * (APP_EBOOK, APP_FM, APP_DICTIONARY) start nothing. In every case, including a failed start,
	 * the finally block destroys and finishes this activity unless it is already finishing.
	 */
	private static void launchApp(int index) {
	    try {
	        switch (index) {
		        case ANDROID_APP_LPC_DICT:
		        case ANDROID_APP_PIANO:
		        case ANDROID_APP_PIANO2:
		        case APP_XBW_KCB:
		        case APP_XBW_YHCD:
		        case APP_XBW_SZXX:
		        case APP_XBW_DCXX:
		        case APP_XBW_DDJC:
		        case APP_XBW_FDJC:
		        case APP_XBW_XHZD:
		        case APP_XBW_CYCD:
		        case APP_XBW_HYCD:
				case APP_XBW_QWJD:
				case APP_EXPLORE:
				case APP_MUSICSHORTCUT:
				case APP_MUSIC:
				case APP_MOVIE:		
				case APP_SETTING: 
				case APP_CALC:
				case ANDROID_APP_LPC_NOTEPAD: 
				case ANDROID_APP_XBW_ZBZC:
				case APP_XBW_YYBK:
				case APP_PDF_READER:
				case APP_XBW_YWTYC:
				case APP_XBW_YWFYC:
				case APP_XBW_YSZQB:
				case APP_XBW_KXXZT:
				case APP_XBW_KLXDC:
				case APP_XBW_KLXSZ:				
				case APP_XBW_GHYCD:
				case APP_XBW_JSCB:
				case APP_XBW_MNSJ:
				case APP_XBW_TLXL:
				case APP_XBW_GAME_FTQ:
				case APP_XBW_GAME_TL:
				case APP_XBW_GAME_CFKD:
				case APP_XBW_GAME_DY:
		        case APP_CALENDAR:
		        case APP_MARKET:
		        case APP_PHOTO: 
		        case APP_LAUNCHER:
		        {
		            // 使用请注意Flag 
		            Intent intent = new Intent();
		            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            ComponentName cName = new ComponentName("com.junyang.studyapptemp", "com.junyang.studyapptemp.MainActivity");
		            Bundle b = new Bundle();
		            //可以在Bundle中保存多个要传递的参数
		            b.putInt("index", index);
		            intent.putExtras(b);
		            intent.setComponent(cName);
		            m_appContext.startActivity(intent); 
	                break;
		        }
	            
	            case APP_RECORDER:
	            {
	            	Log.d("Jump Recorder", "go to recorder");
	            	// getLaunchIntentForPackage returns null when the package is not installed;
	            	// the exception from startActivity is then caught below.
	            	Intent recorderIntent = m_appContext.getPackageManager().getLaunchIntentForPackage("com.android.soundrecorder");
	            	m_appContext.startActivity(recorderIntent);
	            	break;
	            }
	            
	            case LAUNCHER01:
	            {
	            	Log.d("StudyAppActivity", "case LAUNCHER01");
	            	Intent intent = new Intent(Intent.ACTION_MAIN);
	            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            	ComponentName cName = new ComponentName("com.example.viewpagertest", "com.example.viewpagertest.MainActivity");
	            	intent.setComponent(cName);
	            	m_appContext.startActivity(intent);
	            	break;
	            }
	            
	        }
	    } 
	    
	    catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    finally {
	    	if (!m_appContext.isFinishing()) {
	    		try {
	    			m_appContext.onDestroy();
	    			m_appContext.finish();
	    		} catch (Exception e) {
	    			e.printStackTrace();
					}
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
			String strCodes = event.getCharacters();
			if (strCodes != null && strCodes.length() >= 1
					&& event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN) {
				for (int i = 0; i < strCodes.length(); i++) {
					keyDown(strCodes.codePointAt(i), 
							strCodes.codePointAt(i), 
							event.getMetaState());
					keyUp(strCodes.codePointAt(i), 
							strCodes.codePointAt(i), 
							event.getMetaState());
				}
			}
		}
		
		if (event.getAction()==KeyEvent.ACTION_DOWN||event.getAction()==KeyEvent.ACTION_UP){
            int key=event.getKeyCode();
            if(key ==KeyEvent.KEYCODE_SEARCH||key ==KeyEvent.KEYCODE_HOME||key ==KeyEvent.KEYCODE_MENU){
            	return true;
            }
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the character has the COMBINING_ACCENT bit, it is a dead key: the accent is masked
		// out and combined with the previous raw character. m_lastChar keeps the raw value (lc),
		// so the next key can combine with it. After the event is passed to the native core, BACK
		// and the other listed keys are consumed unless topApp returns true, in which case default
		// handling applies.
		m_metaState = MetaKeyKeyListener.handleKeyDown(m_metaState, keyCode, event);
		int c = event.getUnicodeChar(MetaKeyKeyListener.getMetaState(m_metaState));
		int lc = c;
		m_metaState = MetaKeyKeyListener.adjustMetaAfterKeypress(m_metaState);
		boolean dead = false;
		if ((c & KeyCharacterMap.COMBINING_ACCENT) != 0) {
			dead = true;
			c = c & KeyCharacterMap.COMBINING_ACCENT_MASK;
		}	
		
		if (dead) {
			c = KeyEvent.getDeadChar(c, m_lastChar);
		}
		m_lastChar = lc;
		
		keyDown(keyCode, c, event.getMetaState());
		if (((keyCode == KeyEvent.KEYCODE_BACK) ||
			 (keyCode == KeyEvent.KEYCODE_SEARCH) ||
			 (keyCode == KeyEvent.KEYCODE_HOME) || 
			 (keyCode == KeyEvent.KEYCODE_MENU))
			 && !topApp()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Unlike onKeyDown, the character is read without the tracked meta state.
		m_metaState = MetaKeyKeyListener.handleKeyUp(m_metaState, keyCode,
				event);
		keyUp(keyCode, event.getUnicodeChar(), event.getMetaState());
		if (((keyCode == KeyEvent.KEYCODE_BACK) ||
			 (keyCode == KeyEvent.KEYCODE_SEARCH) ||
			 (keyCode == KeyEvent.KEYCODE_HOME) ||
			 (keyCode == KeyEvent.KEYCODE_MENU))
			 && !topApp()) {
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Implemented in the studylib library; the static initializer must have loaded it first.
	 */
	public static native void mouseDown(int x, int y, int keyCode);

	public static native void mouseUp(int x, int y, int keyCode);

	public static native void mouseMove(int x, int y, int keyCode);

	public static native void keyDown(int keyCode, int unicodeChar, int modifiers);

	public static native void keyUp(int keyCode, int unicodeChar, int modifiers);

	public static native void resumeApp();

	public static native void pauseApp();

	public static native void endApp();

	public static native void startApp();

	public static native void setVoltage(int volume);

	public static native void setSensorData(int x, int y, int z);

	/**
	 * Its result decides, in onKeyDown and onKeyUp, whether BACK and the other listed keys get
	 * default handling.
	 */
	public static native boolean topApp();

	public static native void get_wifiMacAddr(Context context);

	public static native void setBitmap(Bitmap bitmap);
	
	//////////////////////////////////////////////////////////////////////	
	private class MyBroadcastReceiver extends BroadcastReceiver{
		/**
		 * Finishes the activity only when the "fangchenmiPrompt" extra equals 25; any other value,
		 * or a missing extra (which reads as 0), is ignored.
		 */
		@Override
		public void onReceive( Context context, Intent intent ){
			if (intent != null){
				int notifyflag = intent.getIntExtra( "fangchenmiPrompt", 0 );
				if (notifyflag == 25){
					StudyAppActivity.finishActivity();
				}
			}
		}
	};
	
	// 提示label按home的广播接收器
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver()
    {
        // ACTION_CLOSE_SYSTEM_DIALOGS carries a "reason" extra: "homekey" finishes the activity
        // and "recentapps" does nothing. TextUtils.equals treats a missing reason as no match.
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY))
                {
                	finishActivity();                 
                }
                else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG))
                {
                }
            }
        }
    };

    //==========================================================================================================
    //   Register 
    //==========================================================================================================
    protected void registerInit(Bundle savedInstanceState) {
    	// Builds the registration form. The register field gets the server URL, base path and file
    	// name; the background task registers through it. The click handler uses a separate local
    	// RegisterInfoManager, without those setters, to check the stored registration again. It
    	// starts the app if the check passes and otherwise calls attemptRegister.
    	Log.i("registerInit", "registerInit begin");		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		getWindow().addFlags(
	            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		
		// Stored so the form's success paths can pass it to startMapApp.
		msavedInstanceState = savedInstanceState;
		setContentView(R.layout.activity_register);
    	registerUrl = this.getString(R.string.url_server);
    	
    	register = new RegisterInfoManager(this);
		register.setRegisterUrl(registerUrl);	
		register.setBasePath(this.getString(R.string.path_base));	
		register.setFileName(this.getString(R.string.path_fileName));	
		
    	mCodeView = (EditText) findViewById(R.id.code);
    	mDeviceCodeView = (TextView) findViewById(R.id.deviceCode);
    	deviceCode = register.getDeviceKey(); 
    	mAgentCodeView = (TextView) findViewById(R.id.agentCode);
    	mDeviceCodeView.setText(deviceCode);
    	mAgentCodeView.setText(this.getString(R.string.code_agent));
    	
		mRegisterFormView = findViewById(R.id.login_form);
		mRegisterStatusView = findViewById(R.id.Register_status);
		mRegisterStatusMessageView = (TextView) findViewById(R.id.Register_status_message);
		
		txt_resMsg = (TextView) findViewById(R.id.Register_result_message);
		
		final RegisterInfoManager register = new RegisterInfoManager(this);	
		
		findViewById(R.id.sign_in_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				boolean  isOK = register.checkRegister();
				RegisterInfo registerInfo = register.getRegister();
				if(registerInfo==null){
					isOK = false;
				}else {
						String agent = getString(R.string.code_agent);
						String myagent = registerInfo.getAgentCode();
						if(myagent ==null)isOK=false;
						else if(!myagent.equals(agent)&&isStrict==true)isOK=false;
					}
				if(!isOK) {
					attemptRegister();	
				}else {
					
					hideNavigationBar = true;
					startMapApp(msavedInstanceState);
				}				
			}
		});
		Log.i("registerInit", "registerInit end");		
	}  
    
    
    /**
     * Only one task runs at a time: mAuthTask stays non-null until onPostExecute or onCancelled
     * clears it. The code and agent code are copied into fields here, and the background task
     * reads those fields. An empty code shows an error on the field and starts no task.
     */
    public void attemptRegister() {
		Log.i("attemptRegister", "begin");
		if (mAuthTask != null) {
			return;
		}
		// Reset errors.
		mCodeView.setError(null);

		// Store values at the time of the login attempt.
		mCode = mCodeView.getText().toString();
        agentKey = mAgentCodeView.getText().toString();
        
		boolean cancel = false;
		View focusView = null;

		if (TextUtils.isEmpty(mCode)) {
			mCodeView.setError(getString(R.string.error_field_required));
			focusView = mCodeView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and kick off a background task to
			// perform the user login attempt.
			mRegisterStatusMessageView.setText(R.string.login_progress_signing_in);
			showProgress(true);
			mAuthTask = new UserRegisterTask();
			mAuthTask.execute((Void) null);
		}
		Log.i("attemptRegister", "end");
	}
    
    /**
     * Same flow as attemptRegister, except mCode and agentKey are set from fixed strings instead
     * of the views. Since mCode is never empty, the error branch is not taken.
     */
    public void attemptRegister2() {
		Log.i("attemptRegister", "begin");
		if (mAuthTask != null) {
			return;
		}
		// Reset errors.
		mCodeView.setError(null);

		// Store values at the time of the login attempt.
		mCode = "YOUR_REGISTER_CODE";
        agentKey = "YOUR_AGENT_CODE";
        
		boolean cancel = false;
		View focusView = null;

		if (TextUtils.isEmpty(mCode)) {
			mCodeView.setError(getString(R.string.error_field_required));
			focusView = mCodeView;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
		} else {
			// Show a progress spinner, and kick off a background task to
			// perform the user login attempt.
			mRegisterStatusMessageView.setText(R.string.login_progress_signing_in);
			showProgress(true);
			mAuthTask = new UserRegisterTask();
			mAuthTask.execute((Void) null);
		}
		Log.i("attemptRegister", "end");
	}
    
    private UserRegisterTask mAuthTask = null;
    private String agentKey = "";
    
    /**
     * Cross-fades between the status view and the form. Both views are made visible first so the
     * one fading in can be seen; the end listener then hides the faded-out view with GONE. Below
     * HONEYCOMB_MR2 the visibility is simply switched.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
		// On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
		// for very easy animations. If available, use these APIs to fade-in
		// the progress spinner.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			int shortAnimTime = getResources().getInteger(
					android.R.integer.config_shortAnimTime);

			mRegisterStatusView.setVisibility(View.VISIBLE);
			mRegisterStatusView.animate().setDuration(shortAnimTime)
					.alpha(show ? 1 : 0)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mRegisterStatusView.setVisibility(show ? View.VISIBLE
									: View.GONE);
						}
					});

			mRegisterFormView.setVisibility(View.VISIBLE);
			mRegisterFormView.animate().setDuration(shortAnimTime)
					.alpha(show ? 0 : 1)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							mRegisterFormView.setVisibility(show ? View.GONE
									: View.VISIBLE);
						}
					});
		} else {
			// The ViewPropertyAnimator APIs are not available, so simply show
			// and hide the relevant UI components.
			mRegisterStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
			mRegisterFormView.setVisibility(show ? View.GONE : View.VISIBLE);
		}
	}
    
    /**
     * doInBackground runs the network registration off the UI thread, using the mCode and agentKey
     * values taken in attemptRegister. onPostExecute runs on the UI thread: it clears the guard,
     * hides the progress view, and then either starts the app or shows the returned message.
     */
    public class UserRegisterTask extends AsyncTask<Void, Void, Result> {
		
    	@Override
		protected Result doInBackground(Void... p) {
    		Result res = register.register(mCode,agentKey);
		    return res;
		}

    	@Override
		protected void onPostExecute(final Result res) {
			mAuthTask = null;
			showProgress(false);

			if (res.getReturnResult()) {
				startMapApp(msavedInstanceState);
			} else {
				txt_resMsg.setText(res.getMessage());
			}
		}

		@Override
		protected void onCancelled() {
			mAuthTask = null;
			showProgress(false);
		}
	}
    
}
