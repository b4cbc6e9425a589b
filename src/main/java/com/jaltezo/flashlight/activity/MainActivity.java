/*
 * Drives the main flashlight screen: it lights the camera flash through the legacy Camera API with
 * a preview on a surface, or falls back to a full-screen LED layout or a lit screen view when no
 * camera is available. Startup opens the camera on a background thread, then a uiHandler message
 * finishes setup on the main thread, while a separate message loop polls for a full-screen ad
 * behind a loading view. The gear level picks steady light, a fixed blink interval or a repeating
 * delay pattern, all driven by one strobeRunnable reposted on handler, with onOffButton's
 * selection as the master on/off state. A single onClick switch routes this screen's buttons and
 * the dialogs' buttons, and lifecycle callbacks pause strobing, restore the LED layout and relight
 * the torch on restart.
 */
package com.jaltezo.flashlight.activity;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.jaltezo.flashlight.clean.activity.CleanActivity;
import com.jaltezo.flashlight.receiver.BootReceiver;
import com.jaltezo.flashlight.service.LightDetectService;
import com.jaltezo.flashlight.view.GearView;
import com.scroll.sos.flashlight.R;

import app.clean.AdManager;
import app.clean.FirebaseTracker;
import app.clean.PrefsStore;
import app.clean.DateUtils;
import app.clean.Rotate3dAnimation;

import java.util.List;

public class MainActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Opened on the startup thread by openCamera and released only in onDestroy; it is null when
	 * the device has no flash or the open failed, which turnOnTorch treats as the screen-light
	 * case.
	 */
	private Camera camera;
	private Camera.Parameters cameraParameters;
	private SurfaceHolder surfaceHolder;
	private SurfaceView previewView;
	
	private View screenFlashView;//无闪光灯时用屏幕照明
	private ImageView lightIcon,cleanIcon;
	private Bitmap lightOffBitmap, lightOnBitmap;
	
	private Button onOffButton;
	private GearView topGear;
	private View ledView;
	private View soundButton;
	private View ledLayout;
	private View ledCloseView;
	private ImageView otherBg;
	private FrameLayout adView;
	private boolean strobeMode=false;//频闪模式开关
	/**
	 * Stays 1 for steady light, 2 to 10 for a fixed interval of 1200 - level*100 ms, or 11 for the
	 * strobeDelays pattern; setStrobeLevel maps gear level 0 to 11.
	 */
	private int strobeLevel=1;//频闪等级

	private Handler handler=new Handler();//频闪任务用
	private AlertDialog.Builder cameraBusyDialogBuilder;

	//收到关闭广播时结束主界面
	private BroadcastReceiver closeReceiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The receiver is registered only once uiHandler handles message 100, so this
			// broadcast cannot close the screen before setup completes.
			if("com.scroll.sos.flashlight.ACTION_CLOSE_MAIN".equals(intent.getAction())){
				finish();
			}
		}
	};

	private boolean pausedFlag=false;

	//闪光灯是否已开启
	private boolean torchOn=false;
	private long timestamp=0;
	private SoundPool soundPool;
	private int soundId;
	/**
	 * Mirrors soundButton's selection; playClickSound and the sound pool's load listener both
	 * check it before playing.
	 */
	private boolean soundEnabled;
	private Dialog assistiveDialog ;
	/**
	 * System brightness on the 0 to 255 scale, read in initResourcesAndListeners; it stays 0 if
	 * the setting is missing, and toggleLedLayout restores the window brightness from it.
	 */
	private int originalBrightness;
	private View  menuList;
	//档位改变时设置频闪等级
	private GearView.LevelChangeListener levelListener=new GearView.LevelChangeListener() {
		@Override
		public void onLevelChanged(int level) {
			setStrobeLevel(level);
		}
	};
	/**
	 * Covers the screen until the launch full-screen ad shows or the 5 s polling limit in
	 * uiHandler passes.
	 */
	private View loadingView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("time2--------------------"+System.currentTimeMillis());
		Log.e("broadmiss","Main onCreate");
		// Keeps the screen on, shows the window over the keyguard and forces full window
		// brightness, which the screen-light fallback relies on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
		layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
		getWindow().setAttributes(layoutParams);
		
		// requestWindowFeature has to come before setContentView, otherwise the platform throws
		// when the feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		System.out.println("time3--------------------"+System.currentTimeMillis());
		loadingView = findViewById(R.id.loading);
		FirebaseTracker.getInstance(MainActivity.this).logEvent("主页面","显示");
		// Starts the ad polling loop in uiHandler one second after creation; the 1000 branch there
		// holds the timing rules.
		uiHandler.sendEmptyMessageDelayed(1000,1000);
		AdManager.getInstance(MainActivity.this).setActive(true);
		AdManager.getInstance(getApplicationContext()).requestAds();//请求广告
		AdManager.getInstance(getApplicationContext()).preloadAds();
		initViews();
		// Camera.open can block, so it runs off the main thread; message 100 then finishes setup
		// on the main thread, and if the open failed, openCamera has already queued message 101
		// ahead of it.
		new Thread(){
			@Override
			public void run() {
				super.run();
				openCamera();
				uiHandler.sendEmptyMessage(100);
				if(!BootReceiver.isServiceRunning(getApplicationContext(), LightDetectService.class.getName())) {

					// The stored alive time is in seconds, matching currentTimeMillis()/1000; e.g.
					// a stored 1000 with now at 1600 logs 600 s under the widget source or the
					// icon-launch key. Nothing is logged while the service is running or when no
					// time is stored.
					if(PrefsStore.getAliveTime(getApplicationContext())>0){
						long alivetime=0;
						if(getIntent()!=null&&getIntent().hasExtra("from")&&getIntent().getStringExtra("from").contains("widget") ){
							FirebaseTracker.getInstance(getApplicationContext()).logEvent("唤醒2",getIntent().getStringExtra("from") );
							alivetime=System.currentTimeMillis()/1000- PrefsStore.getAliveTime(getApplicationContext());
							if(alivetime>0){
								FirebaseTracker.getInstance(getApplicationContext()).logEventWithLongParam("杀死时间_"+getIntent().getStringExtra("from"),"时间s_"+getIntent().getStringExtra("from"), alivetime);
							}
						}else{
							FirebaseTracker.getInstance(getApplicationContext()).logEvent("唤醒2","图标进入" );
							alivetime=System.currentTimeMillis()/1000- PrefsStore.getAliveTime(getApplicationContext());
							if(alivetime>0){
								FirebaseTracker.getInstance(getApplicationContext()).logEventWithLongParam("杀死时间_图标进入","时间s_图标进入",alivetime);
							}
						}
					}
				}

			}
		}.start();


		System.out.println("time4--------------------"+System.currentTimeMillis());
	}
	/**
	 * Looks up views and attaches only the screen-settings listener; the remaining listeners are
	 * attached by initResourcesAndListeners after the camera thread reports back, so taps before
	 * that do nothing.
	 */
	private void initViews() {
		adView = (FrameLayout)findViewById(R.id.ad_view);
		topGear=(GearView)findViewById(R.id.topGear);
		onOffButton=(Button)findViewById(R.id.on_off);
		ledView = findViewById(R.id.led);
		soundButton = findViewById(R.id.sound);
		ledLayout = findViewById(R.id.LedLayout);
		ledCloseView = findViewById(R.id.ledClose);
		previewView=(SurfaceView)findViewById(R.id.preview);
		surfaceHolder = previewView.getHolder();
		
		screenFlashView=findViewById(R.id.screen_flash);
		findViewById(R.id.screen_set_btn).setOnClickListener(this);
		lightIcon =(ImageView)findViewById(R.id.light_icon) ;
		cleanIcon =(ImageView)findViewById(R.id.iv_am_clean) ;
		// The screen-settings button is hidden at creation when the preference is off; changing
		// the preference in the popup leaves the button as it is until the activity is created
		// again.
		if(!PrefsStore.isScreenOpen(this)){
			findViewById(R.id.screen_set_btn).setVisibility(View.GONE);
		}
		otherBg = (ImageView)findViewById(R.id.other_bg);
		startRotateAnimation(adView);
	}
	/**
	 * Flips the ad container from 180 to 360 degrees about its centre in one 1200 ms linear pass,
	 * started 4 s later so the view has been laid out and getWidth and getHeight give a real
	 * centre. Without fill-after the view ends in its normal state.
	 */
	private void startRotateAnimation(final View adview) {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				// 获取中心点坐标
				final float centerX = adview.getWidth() / 2.0f;
				final float centerY = adview.getHeight() / 2.0f;
				Rotate3dAnimation rotation =
						new Rotate3dAnimation(getApplicationContext(), 180, 360, centerX,
																	centerY, 0, false);
				rotation.setDuration(1200);
				rotation.setFillAfter(false);
				rotation.setInterpolator(new LinearInterpolator());
				adview.startAnimation(rotation);
			}
		},4000);
	}

	//加载图标、读取屏幕亮度并设置点击监听
	private void initResourcesAndListeners(){
		lightOffBitmap = BitmapFactory.decodeResource(MainActivity.this.getResources(),R.drawable.light_icon_off);
		lightOnBitmap = BitmapFactory.decodeResource(MainActivity.this.getResources(),R.drawable.light_icon_on);
		try {
			originalBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) { }
		onOffButton.setOnClickListener(this);
		// Selecting onOffButton here makes the torch come on at launch, because message 100 calls
		// setTorch with this state right afterwards.
		onOffButton.setSelected(true);
		findViewById(R.id.other).setOnClickListener(this);
		topGear.setLevelChangeListener(levelListener);
		soundButton.setOnClickListener(this);
		ledView.setOnClickListener(this);
		ledCloseView.setOnClickListener(this);
		cleanIcon.setOnClickListener(this);
		findViewById(R.id.menu).setOnClickListener(this);
		menuList =findViewById(R.id.menu_list);
		findViewById(R.id.setting).setOnClickListener(this);
	}
	/**
	 * Delays in ms for level 11, walked by strobeIndex; each entry covers one on phase and the
	 * following off phase, so the pattern runs three 500 ms flashes, three 1000 ms flashes, three
	 * 500 ms flashes and then wraps.
	 */
	private int[] strobeDelays = new int[]{ 500, 500, 500, 1000, 1000, 1000, 500, 500, 500 };
	/**
	 * Reset to 0 when the on/off or a feature button is pressed, so the level 11 pattern restarts
	 * from its first entry.
	 */
	private int strobeIndex=0;
	private boolean unusedFlag = false;

	/**
	 * Updates the light icon on every call but only acts on the flash when the state changes:
	 * turning on requires torchOn to be false, while turning off always calls turnOffTorch and
	 * drops any pending strobe tick. Since strobeRunnable calls this each tick, a steady torch is
	 * left alone and only the icon is reapplied.
	 */
	public void setTorch(boolean on) {
		if(hasFlash()){
			if(on){
				lightIcon.setImageBitmap(lightOnBitmap);
			}
			else{
				lightIcon.setImageBitmap(lightOffBitmap);
			}
			if(on){
				if(!torchOn){
					turnOnTorch();
					// This also posts strobeRunnable in steady mode; at level 1 that single tick
					// just calls setTorch(true) again after 1100 ms and is not reposted.
					scheduleStrobe();//调用频闪方法
				}
			}else{
				turnOffTorch();
				// Because the pending tick is removed here, strobeRunnable has to reschedule after
				// calling setTorch(false), not before.
				handler.removeCallbacks(strobeRunnable);
			}
		} else{
			// On devices without a flash, the on/off request shows or hides the full-screen LED
			// layout instead.
			if(on!=ledView.isSelected()){
				toggleLedLayout();
			}
		}
	}
	/**
	 * topGear's selection doubles as the current blink phase: each tick toggles it, applies it to
	 * the torch, then reposts itself, an order that matters because setTorch(false) cancels
	 * pending ticks. If onOffButton is not selected the chain simply stops.
	 */
	Runnable strobeRunnable=new Runnable() {
		@Override
		public void run() {
			//只有onOffButton状态为选中的时候才改变Torch状态
			if(onOffButton.isSelected()){
				if(strobeMode){
					topGear.setSelected(!topGear.isSelected());
					setTorch(topGear.isSelected());
					scheduleStrobe();
					// The index advances only after an off phase, and after the repost has already
					// read it, so each delay covers one on and one off phase; e.g. at index 3 both
					// phases last 1000 ms, then index 4 follows.
					if(!topGear.isSelected()&&strobeLevel==11){
						strobeIndex=(strobeIndex+1)%strobeDelays.length;//切换到下一个闪烁间隔
					}
				}else{
					setTorch(onOffButton.isSelected());
				}
			}
		}
	};

	//开启摄像头
	//对应camera.release();
	public void openCamera(){
		// Does nothing without a flash feature or when a camera is already held. A failed open is
		// reported to uiHandler as message 101, which chooses between the permission and
		// camera-busy dialogs.
		if(hasFlash()){
			if(camera==null){
				try {
					camera =Camera.open();
					Log.v("ObjectCode","LedCamera:whyCamera=" + camera.hashCode());
				} catch (Exception e) {
					uiHandler.sendEmptyMessage(101);
					e.printStackTrace();
				}
			}
		}
	}
	//打开手电筒
	private synchronized void turnOnTorch() {
		// Prefers torch mode, then on mode, and leaves the flash mode untouched if neither is
		// listed; the parameters are then applied and a preview is started on previewView's
		// surface.
		if(camera!=null){
			screenFlashView.setVisibility(View.GONE);
			try {
				cameraParameters = camera.getParameters();
				List<String > flashModes = cameraParameters.getSupportedFlashModes();
				if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
					cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(cameraParameters);
				}else if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
					cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
					camera.setParameters(cameraParameters);
				}

				if(surfaceHolder ==null){
					surfaceHolder = previewView.getHolder();
				}
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);//兼容性
			} catch (Exception e) {
				e.printStackTrace();
				Crashlytics.logException(e);
				FirebaseTracker.getInstance(MainActivity.this).logEventWithParam("手电筒","开启失败","原因_未知2");//手电筒开启失败
			}
		}else{
			// Reached when no camera is held, including when onRestart calls this on a device
			// without a flash: the open is retried for later calls, and meanwhile the screen view
			// gives light unless the LED layout is already up.
			openCamera();
			if(!ledView.isSelected()){
				screenFlashView.setVisibility(View.VISIBLE);
			}

		}
		torchOn=true;
	}

	//关闭手电筒
	private synchronized void turnOffTorch() {
		// Switches to off only from torch or on mode, then stops the preview; any exception is
		// printed and torchOn is still cleared. Without a camera the screen light is hidden
		// instead.
		if (camera != null) {
			try {
			    cameraParameters = camera.getParameters();
				if(cameraParameters.getFlashMode().equals(Camera.Parameters.FLASH_MODE_TORCH)
						||Camera.Parameters.FLASH_MODE_ON.equals(cameraParameters.getFlashMode())){
			    	 cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			    	 camera.setParameters(cameraParameters);
				 }
				 camera.stopPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			screenFlashView.setVisibility(View.GONE);
		}
		torchOn=false;
	}

	//设置频闪等级
	public void setStrobeLevel(int level){
		// Level 1 stops strobing and restores steady light matching onOffButton. Any other level
		// starts the chain only when it is not already running; while strobing, the new level is
		// read at the next scheduleStrobe, e.g. moving from 3 to 8 shortens the next delay from
		// 900 to 400 ms.
		strobeLevel=level==0?11:level;//0对应按间隔数组闪烁
		if(strobeLevel==1){
			strobeMode=false;
			handler.removeCallbacks(strobeRunnable);
			setTorch(onOffButton.isSelected());
		}
		else if(!strobeMode){
			strobeMode=true;
			scheduleStrobe();
		}
	}
	//闪烁排程
	public void scheduleStrobe(){
		// Removing first keeps at most one pending tick. Level 11 reads the current strobeDelays
		// entry; other levels use 1200 - level*100, so level 2 waits 1000 ms and level 10 waits
		// 200 ms.
		handler.removeCallbacks(strobeRunnable);
		if(strobeLevel==11){
			handler.postDelayed(strobeRunnable, strobeDelays[strobeIndex]);
		}else{
			handler.postDelayed(strobeRunnable, 1200-strobeLevel*100);
		}
	}

	//开关LED屏保
	public void toggleLedLayout(){
		// Showing the LED layout hides the screen light and sets the window to 100 percent (1.0);
		// hiding it scales the 0 to 255 system value into a percentage, e.g. 128 gives about 50.2
		// and so 0.502.
		screenFlashView.setVisibility(View.GONE);
		if(!ledView.isSelected()){
			ledView.setSelected(true);
			ledLayout.setVisibility(View.VISIBLE);
			setScreenBrightness(100);
		}else{
			ledView.setSelected(false);
			ledLayout.setVisibility(View.GONE);
			setScreenBrightness(originalBrightness * 100 / 255f);
		}
	}
	//声音开关
	public void toggleSound(){
		// Turning sound on plays the click straight away; at startup the sample may not be loaded
		// yet, which is why the load listener set up in message 100 also plays it. The gear view
		// receives the new state as well.
		if(soundButton.isSelected()){
			soundButton.setSelected(false);
			soundEnabled=false;
		}else{
			soundButton.setSelected(true);
			soundEnabled=true;
			soundPool.play(soundId,1f,1f,1,0,1.0f);
		}
		topGear.setIsSound(soundEnabled);
	}
	//播放声音
	public void playClickSound(){
    	// soundPool is null until message 100 and after onDestroy, and soundId is 0 until load
    	// returns a sample, so clicks before setup are silent.
    	if(soundEnabled&&soundPool!=null&&soundId!=0){
    		soundPool.play(soundId,1f,1f,1,0,1.0f);
    	}
    }
	//提示框显示
	private boolean cameraDialogShown = false;
	/**
	 * Shows at most once per activity instance: cameraDialogShown is never cleared, so the OK
	 * button nulling the builder does not let a second dialog appear.
	 */
	public void showCameraBusyDialog(){
		if(cameraBusyDialogBuilder ==null&&!cameraDialogShown){
			cameraDialogShown=true;
			cameraBusyDialogBuilder =new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
			cameraBusyDialogBuilder.setMessage(R.string.camera_useing);
			cameraBusyDialogBuilder.setTitle(R.string.dialog_title);
			cameraBusyDialogBuilder.setCancelable(false);
			cameraBusyDialogBuilder.setNegativeButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								cameraBusyDialogBuilder =null;
							}
			});
			cameraBusyDialogBuilder.show();
		}
	}
	private AlertDialog permissionDialog;
	/**
	 * Any earlier permission dialog is dismissed so only one is on screen. OK opens this app's
	 * details page in system settings; if that screen cannot be started the error is ignored and
	 * the tap is still logged.
	 */
	private void showPermissionDialog() {
		if(permissionDialog!=null){
			permissionDialog.dismiss();
		}
		permissionDialog =
		new AlertDialog.Builder(this).setTitle(R.string.dialog_title).setMessage(R.string.permission_open_camare).
				setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
						intent.setData(Uri.fromParts("package", getPackageName(), null));
						try { startActivity(intent); } catch (SecurityException | ActivityNotFoundException e) { }
						FirebaseTracker.getInstance(MainActivity.this).logEvent("手电筒","开权限");
						dialog.dismiss();
					}
				}).setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();

	}
	//设置屏幕亮度
	private void setScreenBrightness(float bright){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The brightness is a percentage turned into the window's 0 to 1 scale, e.g. 100 gives
		// 1.0.
		lp.screenBrightness = bright / 100.0f;
		getWindow().setAttributes(lp);
	}
	//判断是否具有闪光灯功能
	public Boolean hasFlash(){
		// Queries the package manager on each call and logs a failure event each time no flash is
		// found, so on such devices every setTorch and openCamera call logs one.
		Boolean hasFlash = true;
		if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)){
			hasFlash = false;
			FirebaseTracker.getInstance(this).logEventWithParam("手电筒","开启失败","原因_没有摄像头");
		}
		return hasFlash;
	}

	/**
	 * Shows a focusable popup below the button whose checkbox mirrors the screen preference; any
	 * change is saved and closes the popup at once.
	 */
	private void showScreenSetPopup(View view){

		View popView = getLayoutInflater().inflate(R.layout.screen_set_pop_layout, null);
		final PopupWindow screenSetPop = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		CheckBox screenCheckBox = (CheckBox) popView.findViewById(R.id.screen_checkbox);
		screenCheckBox.setChecked(PrefsStore.isScreenOpen(MainActivity.this));
		screenCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				PrefsStore.setScreenOpen(getApplicationContext(),isChecked);
				screenSetPop.dismiss();
			}
		});

		screenSetPop.setTouchable(true);
		screenSetPop.setBackgroundDrawable(new BitmapDrawable());
		screenSetPop.showAsDropDown(view);
	}

	//单击事件响应
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		// One listener serves this activity's views and the buttons inside the features and
		// assistive dialogs, switching on the view id.
		switch (v.getId()) {
			case R.id.screen_set_btn:
				showScreenSetPopup(v);
				break;
			case R.id.iv_close:
				FirebaseTracker.getInstance(this).logEventWithParam("主界面","小浮点框","关闭" );
				finish();
				break;
			case R.id.on_off:
				// Flips the master state, then applies it. strobeIndex is reset after setTorch has
				// scheduled its first tick, so that tick still uses the previous entry and later
				// ticks start from entry 0.
				onOffButton.setSelected(!onOffButton.isSelected());
				FirebaseTracker.getInstance(this).logEvent("首页手电筒开关", onOffButton.isSelected()?"开":"关");
				playClickSound();
				setTorch(onOffButton.isSelected());
				strobeIndex=0;
				break;
			case R.id.sound:
				toggleSound();
				break;
			case R.id.ledClose:
				toggleLedLayout();
				break;
			case R.id.led:
				playClickSound();
				toggleLedLayout();
				break;
			case R.id.iv_am_clean:
				FirebaseTracker.getInstance(this).logEvent("主页","点击clean" );
				startActivity(new Intent(this, CleanActivity.class));
				break;
			case R.id.other:
				playClickSound();
				showOtherDialog();
				menuList.setVisibility(View.INVISIBLE);
				break;
			case R.id.menu:
				if(menuList.getVisibility()==View.VISIBLE){
					menuList.setVisibility(View.INVISIBLE);
				}else{
					menuList.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.setting:
				startActivity(new Intent(this, SettingActivity.class));
				menuList.setVisibility(View.INVISIBLE);
				break;
			case R.id.dislike:
				finish();
				break;
			case R.id.bt_turn_on:
				PrefsStore.setAssistiveTouchEnabled(this, true);
				LightDetectService.NotificationToolbarManager.sendAssistiveTouchChange(this);
				FirebaseTracker.getInstance(this).logEventWithParam("主界面","小浮点框","开启" );
				finish();
				break;
			case R.id.led2:
				// Each feature shortcut turns the torch off and resets the pattern before starting
				// its screen, since pausing this activity does not switch the light off by itself.
				onOffButton.setSelected(false);
				playClickSound();
				setTorch(onOffButton.isSelected());
				strobeIndex=0;
				startActivity(new Intent(this, LedActivity.class));
				break;
			case R.id.alarm:
				onOffButton.setSelected(false);
				playClickSound();
				setTorch(onOffButton.isSelected());
				strobeIndex=0;
				Intent alarmIntent=new Intent(this,AlarmActivity.class);
				// AlarmActivity is started with style 1 here and with style 2 from the aid button.
				alarmIntent.putExtra("style",1);
				startActivity(alarmIntent);
				break;
			case R.id.aid:
				onOffButton.setSelected(false);
				playClickSound();
				setTorch(onOffButton.isSelected());
				strobeIndex=0;
				Intent flashAlertIntent=new Intent(this,AlarmActivity.class);
				flashAlertIntent.putExtra("style",2);
				startActivity(flashAlertIntent);
				break;
			case R.id.help:
				onOffButton.setSelected(false);
				playClickSound();
				setTorch(onOffButton.isSelected());
				strobeIndex=0;
				startActivity(new Intent(this,HelpActivity.class));
				break;
			case R.id.ballroom:
				onOffButton.setSelected(false);
				playClickSound();
				setTorch(onOffButton.isSelected());
				strobeIndex=0;
				startActivity(new Intent(this,BallroomActivity.class));
				break;
			case R.id.love:
				onOffButton.setSelected(false);
				playClickSound();
				setTorch(onOffButton.isSelected());
				strobeIndex=0;
				startActivity(new Intent(this,LoveActivity.class));
				break;
			// Requires the clicked view's tag to hold the Dialog it sits in; after dismissing it
			// the store page is opened by market URI, and a toast shows if no app can handle it.
			case R.id.rating:
				((Dialog)v.getTag()).dismiss();
				try {
					Uri uri = Uri.parse("market://details?id=" + getPackageName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(),getString(R.string.not_found_play),Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
				break;
		}
	}

	private Dialog otherDialog = null;
	/**
	 * Builds the full-screen features dialog once and reuses it; otherBg is shown behind it and
	 * hidden by the cancel listener, which back triggers because touches outside are ignored.
	 */
	private void showOtherDialog(){
		otherBg.setVisibility(View.VISIBLE);
		if(otherDialog != null){
			otherDialog.show();
		}else{
			otherDialog = new Dialog(this,R.style.dialog);
			LayoutInflater inflater = LayoutInflater.from(this);
			final View otherView = inflater.inflate(R.layout.other_layout,null);
			otherView.findViewById(R.id.led2).setOnClickListener(this);
			otherView.findViewById(R.id.alarm).setOnClickListener(this);
			otherView.findViewById(R.id.aid).setOnClickListener(this);
			otherView.findViewById(R.id.help).setOnClickListener(this);
			otherView.findViewById(R.id.ballroom).setOnClickListener(this);
			otherView.findViewById(R.id.love).setOnClickListener(this);

			otherDialog.setContentView(otherView);
			otherDialog.setCancelable(true);
			otherDialog.setCanceledOnTouchOutside(false);
			otherDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					otherBg.setVisibility(View.GONE);
				}
			});
			otherDialog.setOnShowListener(new DialogInterface.OnShowListener() {
				@Override
				public void onShow(DialogInterface dialog) {
					final View contentView = otherView.findViewById(R.id.content);

					//弹出过度滑动动画
					ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationX", -contentView.getWidth(), 0);
					animator.setDuration(1200);
					animator.setInterpolator(new OvershootInterpolator(1.2f));
					animator.setDuration(1000);

					AnimatorSet set = new AnimatorSet();
					set.play(animator);
					contentView.setTranslationX(-contentView.getWidth());
					set.start();
				}
			});
			//Dialog全屏显示
			Window window = otherDialog.getWindow();
			WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			window.setLayout(manager.getDefaultDisplay().getWidth(), manager.getDefaultDisplay().getHeight());
			window.setWindowAnimations(R.style.dialog_anim);
			otherDialog.show();
		}


	}

	@Override
	protected void onStop() {
		super.onStop();
		ledLayout.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	private void showExitDialog(){
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_title)
		.setMessage(R.string.dialog_message)
		.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface di, int i) {
						finish();
					}
				})
		.setNegativeButton(android.R.string.cancel, null).create().show();
	}

	//返回键：未提示过小浮点框时先提示，否则显示退出框和全屏广告
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here without finishing the activity; the exit dialog's OK or the
		// assistive dialog's buttons close the screen instead. Other keys get the default
		// handling.
		boolean handled = true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			// showAssistiveDialog records today's date as the last shown time before it displays.
			if(!PrefsStore.isAssistiveDialogShownToday(this)){
				FirebaseTracker.getInstance(this).logEventWithParam("主界面","back","提示小浮点框");
				showAssistiveDialog();
			}else{
				showExitDialog();
				if(!AdManager.getInstance(getApplicationContext()).isFullAdReady()){
					FirebaseTracker.getInstance(getApplicationContext()).logEventWithParam("广告","广告没准备好","退出full");
				}else{
					FirebaseTracker.getInstance(getApplicationContext()).logEventWithParam("广告","广告准备好","退出full");
				}
				FirebaseTracker.getInstance(getApplicationContext()).logEventWithParam("广告","show","退出full");
				// The full-screen ad is requested whether or not it was ready; the two events
				// above only record which case applied.
				AdManager.getInstance(getApplicationContext()).showFullAd();
			}
		}else{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * Created on the main thread, so work posted from the camera thread runs its UI steps here:
	 * 1000 polls for the launch ad, 100 completes setup after the camera open attempt, and 101
	 * reports a failed open.
	 */
	private Handler uiHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1000){
				try {
					// The first poll stamps adStartTime; polls then repeat every 200 ms until an
					// ad is ready or 5 s have passed since that first poll, about 6 s after
					// onCreate. Either exit hides the loading view and stops polling, and an
					// exception also ends the polling.
					if(adStartTime==-1){
						adStartTime=System.currentTimeMillis();
					}
					if (System.currentTimeMillis()-adStartTime>=5*1000){
						loadingView.setVisibility(View.GONE);
						if(!AdManager.getInstance(getApplicationContext()).isFullAdReady()) {
							FirebaseTracker.getInstance(getApplicationContext()).logEventWithParam("广告", "广告没准备好","首页full");
						}else{
							FirebaseTracker.getInstance(getApplicationContext()).logEventWithParam("广告", "广告准备好", "首页full");
						}
						if(AdManager.getInstance(getApplicationContext()).isFullAdReady()) {
							AdManager.getInstance(getApplicationContext()).showFullAd();
						}
					}else{
						if(AdManager.getInstance(getApplicationContext()).isFullAdReady()) {
							loadingView.setVisibility(View.GONE);
							AdManager.getInstance(getApplicationContext()).showFullAd();
						}else{
							uiHandler.sendEmptyMessageDelayed(1000, 200);
						}
					}
				}catch (Exception e){
				}
			}else if(msg.what==100){
				// Setup runs here rather than in onCreate so the listeners and the first setTorch
				// see the camera that the background thread opened.
				initResourcesAndListeners();

				IntentFilter filter = new IntentFilter();
				filter.addAction("com.scroll.sos.flashlight.ACTION_CLOSE_MAIN");
				registerReceiver(closeReceiver, filter);
				FirebaseTracker.getInstance(MainActivity.this).logEvent("自定义真活跃","启动主界面");//启动主界面

				Intent serviceIntent = new Intent(MainActivity.this, LightDetectService.class);
				serviceIntent.putExtra("noSelfStar",true);
				startService(serviceIntent);
				// onOffButton was just selected in initResourcesAndListeners, so this lights the
				// torch at launch.
				setTorch(onOffButton.isSelected());
				soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC,5);
				// The sample loads in the background, so the start cue plays once it is ready.
				soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
					@Override
					public void onLoadComplete(SoundPool pool, int sampleId, int status) {
						if(status==0&&soundEnabled){
							pool.play(sampleId,1f,1f,1,0,1.0f);
						}
					}
				});
				soundId=soundPool.load(MainActivity.this, R.raw.btnclick, 1);
				
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				// soundButton starts unselected, so this call turns sound on; the load listener above
				// plays the click once as a cue.
				toggleSound();//设置音效初始化提示

			}else if(msg.what==101){
				// A failed open without the camera permission leads to the settings prompt; with
				// the permission granted, the camera is treated as busy.
				if (!hasCameraPermission()){
					FirebaseTracker.getInstance(MainActivity.this).logEventWithParam("手电筒","开启失败","原因_没有权限");//手电筒开启失败
					System.out.println("MainActivity.prepareCamera");
					showPermissionDialog();
				}else{
					FirebaseTracker.getInstance(MainActivity.this).logEventWithParam("手电筒","开启失败","原因_摄像头被占用");//手电筒开启失败
					showCameraBusyDialog();
				}
			}
		}
	};
	/**
	 * Holds -1 until the first ad poll stamps it.
	 */
	private long adStartTime=-1;
	/**
	 * The date is stored before the dialog shows. Back cannot cancel it and outside touches are
	 * ignored, so it closes through its turn-on or close buttons, both of which finish the
	 * activity, or through onDestroy.
	 */
	private void showAssistiveDialog(){

		PrefsStore.setLastAssistiveDialogTime(this, DateUtils.getTodayDateInt());
		assistiveDialog  = new Dialog(this,R.style.dialog);
		final View dialogView  = LayoutInflater.from(this).inflate(R.layout.assistive_dialog_layout,null);
		dialogView.findViewById(R.id.bt_turn_on).setOnClickListener(this);
		dialogView.findViewById(R.id.iv_close).setOnClickListener(this);
		final ScaleAnimation scaleAnimation = new ScaleAnimation(
				0.8f, 1.2f, 0.8f, 1.2f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f);
		scaleAnimation.setDuration(1000);
		scaleAnimation.setRepeatCount(Animation.INFINITE);
		scaleAnimation.setRepeatMode(Animation.REVERSE);
		assistiveDialog.setContentView(dialogView);
		assistiveDialog.setCancelable(false);
		assistiveDialog.setCanceledOnTouchOutside(false);
		assistiveDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				scaleAnimation.cancel();
			}
		});
		//Dialog全屏显示
		Window window = assistiveDialog.getWindow();
		WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		window.setLayout(manager.getDefaultDisplay().getWidth(), manager.getDefaultDisplay().getHeight());
		window.setWindowAnimations(R.style.dialog_anim);
		assistiveDialog.show();
	}
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	@Override
	protected void onDestroy() {
		// The receiver is registered only in message 100, so unregistering can throw when the
		// activity ends before setup; that is caught. The sound pool and camera are released and
		// nulled, and the strobe chain is cut so no tick runs afterwards.
		try {
			unregisterReceiver(closeReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (assistiveDialog!=null) {
				assistiveDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(soundPool!=null){
			soundPool.release();
			soundPool=null;
		}
		if(camera!=null){
			camera.release();
			camera=null;
		}
		handler.removeCallbacks(strobeRunnable);
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// While the master button is on, the torch is relit after 500 ms by calling turnOnTorch
		// directly, which skips setTorch's torchOn check, and the strobe chain that onPause
		// cancelled is rescheduled.
		if(onOffButton.isSelected()){
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					turnOnTorch();
					scheduleStrobe();
				}
			},500);
		}

	}

	@Override
	protected void onResume() {
		// The banner is placed in adView on every resume, full width and centred.
		super.onResume();
		Log.e("broadmiss","Main onResume");
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		AdManager.getInstance(MainActivity.this).showBanner(2, adView,params);
		// onPause hid the LED layout; it shows again while the LED button is still selected.
		if(ledView.isSelected()){
			ledLayout.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected void onPause() {
		// Pauses ads, hides the LED layout and cancels pending strobe ticks; the torch itself is
		// left as it is, and onRestart restarts the chain.
		super.onPause();
		AdManager.getInstance(getApplicationContext()).pause();//暂停

		ledLayout.setVisibility(View.GONE);
		handler.removeCallbacks(strobeRunnable);
		if(!pausedFlag){
		}
	}
	/**
	 * Message 101 uses this to tell a missing permission apart from a busy camera.
	 */
	public boolean hasCameraPermission() {
		return ContextCompat.checkSelfPermission(
				this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
	}
	private final String inAppTag="InApp";
	private final String facebookRequestTag="facebookRequest";
	private final String appPlayActionTag="AppPlayAction";
	private final String cameraPermissionName="CameraAction";
}
