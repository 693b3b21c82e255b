/*
 * Runs a full-screen two-page app launcher: one page shows the apps the user added, the other
 * lists candidate apps, drawn from installed packages and a JSON app list, with download progress
 * for those not installed. populateList turns a Vector of "name,packageName" entries into a grid
 * of icon buttons and labels inside a ScrollView, and records each cell as a ShortcutItem holding
 * its generated view ids. updateProgress and setIconBitmap later find cells through those ids in
 * itemHolders, so they only reach cells built for the choose page. getAppIcon supplies icons from
 * PackageManager, the cache directory or a background IconDownloadTask. launchApp and postDownload
 * set leavingApp before starting another activity, so that onPause and onStop leave the landscape
 * service running.
 */
package com.mitatec.g_link;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.util.Xml;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends Activity {
	static int counter=0;
	/**
	 * Static, so it is reachable without an instance; it is reassigned in every onCreate.
	 */
	public static ViewAnimator pageContent;
	
	public ImageView logoView;
	public ImageButton addAppButton;
	public ScrollView addedScrollView;
	public ScrollView chooseScrollView;
	/**
	 * Read from addAppButton at the start of each populateList call; they stay 0 until that button
	 * has been laid out.
	 */
	public int buttonWidth,buttonHeight;
	/**
	 * onCreate stores the larger display side as the width; onConfigurationChanged overwrites both
	 * values only in landscape.
	 */
	public int screenWidth,screenHeight;
	public ImageButton backButton;
	public RelativeLayout rootLayout;
	public TextView addAppText,chooseAppText;
	
	Intent serviceIntent;
	JSONObject updateInfo;
	JSONArray appList;
	
	public final String logTag="g-link";
	/**
	 * getCachePath keeps only the part from the last "/", so these names resolve to files directly
	 * inside the external cache directory.
	 */
	public final String addAppCachePath="/addAPPCache.txt";
	public final String horizontalCachePath="/HorizontalPkgCache.txt";
	
	Vector<String> pendingAppEntries=new Vector<String>();//待显示的应用，格式 name,packageName
	Vector<String> selectedAppEntries=new Vector<String>();//用户已添加的应用，格式 name,packageName
	/**
	 * Filled only when the added page is built, and cleared at the start of each rebuild of that
	 * page.
	 */
	public Set<ShortcutItem> selectedViews=new HashSet<ShortcutItem>();
	/**
	 * Filled only when the choose page is built; updateProgress and setIconBitmap search this set
	 * only.
	 */
	public Set<ShortcutItem> itemHolders=new HashSet<ShortcutItem>();
	/**
	 * Packages listed here get horizontalOn set to false when their grid cell is built.
	 */
	public Vector<String> horizontalOffPkgs=new Vector<String>();
	
	/**
	 * Only icons of installed packages are stored here, so placeholder and downloaded icons are
	 * looked up again on every call; cleared in onDestroy.
	 */
	private Map<String,Bitmap> iconCache=new HashMap<String,Bitmap>();
	
	/**
	 * Set to true just before another activity is started and reset in onResume; while true,
	 * onPause and onStop do not stop the screen service.
	 */
	Boolean leavingApp=false;
	
	/**
	 * The state codes are all above 100, so they never overlap the 0..100 percent range that
	 * updateProgress also accepts.
	 */
	static final int STATE_PROGRESS_START=101;
	static final int STATE_PROGRESS_HIDE=102;
	static final int STATE_INSTALLING=103;
	static final int STATE_RETRY=104;
	
	private final int TYPE_USER=1;
	private final int TYPE_SYSTEM=2;
	private final int TYPE_LAUNCHER=3;
	
	/**
	 * MSG_ICON_LOADED is posted by loadIcon with the keys "pkgname", "bitmap" and "loading".
	 */
	static final int MSG_UPDATE_ALL=1001;
	static final int MSG_ICON_LOADED=1002;
	
	Handler mainHandler = new MainHandler(this);
	
	/**
	 * Both receivers are registered in onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver packageReceiver=new PackageAddedReceiver(this);
	
	BroadcastReceiver exitReceiver=new ExitReceiver(this);
	
	/**
	 * Updates every choose-page cell whose package matches, because each branch continues instead
	 * of returning; a missing status or progress view stops the whole scan. For example, progress
	 * 45 shows "45%", sets the bar to 45 and re-enables the item; 101 shows both views and
	 * disables the item; 103 only changes the text; 102 hides both views; 104 disables the item
	 * and asks for a retry. Any other value is ignored.
	 */
	void updateProgress(String packageName,int progress){
		for (Iterator<ShortcutItem> iterator = itemHolders.iterator(); iterator.hasNext();) {
			ShortcutItem object = iterator.next();
			if(object.packageName.equals(packageName)){
				TextView statusText=(TextView)findViewById(object.statusTextId);
				ProgressBar progressBar=(ProgressBar)findViewById(object.progressBarId);
				if(statusText==null||progressBar==null)break;
				if(progress==STATE_PROGRESS_START){
					object.enabled=false;
					statusText.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.VISIBLE);
					continue;
				}
				if(progress>=0&&progress<=100){
					object.enabled=true;
					statusText.setText(progress+"%");
					progressBar.setProgress(progress);
					continue;
				}
				if(progress==STATE_INSTALLING){
					statusText.setText("正在安装");
					continue;
				}
				if(progress==STATE_PROGRESS_HIDE){
					statusText.setVisibility(View.GONE);
					progressBar.setVisibility(View.GONE);
					continue;
				}
				if(progress==STATE_RETRY){
					object.enabled=false;
					statusText.setText("请重试");
					continue;
				}
			}
		}
		
		
	}
	
	/**
	 * A null bitmap leaves the matching items untouched, including their enabled flag.
	 */
	final void setIconBitmap(String packageName,Bitmap bitmap,boolean enabled){
		for(Iterator<ShortcutItem> iterator = itemHolders.iterator(); iterator.hasNext();) {
			ShortcutItem object = iterator.next();
			if(object.packageName.equals(packageName)){
				if(bitmap!=null){
					ImageButton button=(ImageButton)findViewById(object.iconId);
					if(button!=null)button.setImageBitmap(bitmap);
					object.enabled=enabled;
					continue;
				}
			}
		}
	}
	
	/**
	 * Rebuilds target from scratch as one RelativeLayout laid out as a five-column grid, with
	 * entry i at column i%5 and row i/5. Which page is being built decides the clearing of the
	 * cached item set, the width used and the extra views added.
	 */
	void populateList(Vector<String> source, ScrollView target) {
		
		buttonWidth=addAppButton.getWidth();
		buttonHeight=addAppButton.getHeight();
		
		Log.e(logTag, screenWidth+" "+screenHeight+" "+buttonWidth);
		
		target.removeAllViews();
		
		// Local layout that hides the rootLayout field; it becomes the ScrollView's single child
		// at the end.
		RelativeLayout rootLayout=new RelativeLayout(MainActivity.this);
		
		int popHeight=30;
		// The added page clears selectedViews and gets a clickable background; the choose page
		// clears itemHolders instead.
		if(target==addedScrollView){
			selectedViews.clear();
			rootLayout.setClickable(true);
			rootLayout.setOnClickListener(new QueueRefreshClickListener(this));
		}else itemHolders.clear();
		
		// Stops at the first null entry, so later entries are never shown.
		for (int i=0;i<source.size();i++) {//遇到空项即停止
			String appEntry=source.get(i);
			if(appEntry==null)break;
			ShortcutItem item=new ShortcutItem(MainActivity.this);
			// The name is everything before the last comma, matching entryPackage, so names may
			// contain commas.
			final String appName=appEntry.substring(0,appEntry.lastIndexOf(","));
			final String packageName=entryPackage(appEntry);
			if(target==addedScrollView){
				// Removes uninstalled packages from the caller's vector itself, and steps i back
				// so the entry that shifts into slot i is not skipped.
				if(!isPackageInstalled(packageName)){source.remove(i--);continue;}
			}
			Bitmap hImage=getAppIcon(packageName);
			// The added page leaves room for the add button beside the grid.
			int width=(target==addedScrollView)?screenWidth-buttonWidth:screenWidth;
			// Each of five columns gets width/5 and the icon is half of that; for example a width
			// of 1280 gives 128.
			int iconWidth=width/5/2;
			// The grid position still uses i, so an entry without an icon leaves its cell empty.
			if(hImage==null)continue;
			Bitmap appIconBitmap=ThumbnailUtils.extractThumbnail(hImage, iconWidth, iconWidth);
			
			// Six equal gaps surround five icons: with width 1280 and icon 128, (1280-640)/6 =
			// 106.
			int View_X_gap=(width-iconWidth*5)/6;
			// Assumes three rows on screen: with height 720, (720-384-30)/3 = 102.
			int View_Y_gap=(screenHeight-iconWidth*3-popHeight)/3;
			
			ImageButton appIcon=new ImageButton(MainActivity.this);
			// Ids are stored in the item so updateProgress and setIconBitmap can find these views
			// later with findViewById.
			item.iconId=ScreenService.nextId();
			appIcon.setId(item.iconId);
			appIcon.setImageBitmap(appIconBitmap);
			appIcon.setBackgroundColor(Color.TRANSPARENT);
			
			LayoutParams iconParam=new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			
			iconParam.width=iconWidth;
			
			// For i = 7 with the numbers above: column 2 gives left (106+128)*2+106 = 574; row 1
			// gives top (102+128)*1+30 = 260.
			iconParam.leftMargin=(View_X_gap+iconWidth)*(i%5)+View_X_gap;
			iconParam.topMargin=(View_Y_gap+iconWidth)*(i/5)+popHeight;
			
			appIcon.setLayoutParams(iconParam);
			
			TextView appLabel=new TextView(MainActivity.this);
			item.labelId=ScreenService.nextId();
			appLabel.setId(item.labelId);
			appLabel.setText(appName);
			
			// The whole "name,packageName" entry is kept as the item's key.
			item.cacheKey=appEntry;
			item.label=appName;
			item.packageName=packageName;
			item.added=false;
			if(horizontalOffPkgs.contains(packageName))item.horizontalOn=false;
			
			// On the choose page, packages already in selectedAppEntries are labelled as added
			// instead of by name.
			if(target==chooseScrollView&&isAdded(packageName)){
				appLabel.setText("已添加");
			}
			
			ColorStateList cs = getBaseContext().getResources().  
				  getColorStateList(R.color.colorWihte);  
				appLabel.setTextColor(cs); 
				appLabel.setGravity(Gravity.CENTER);
				appLabel.setMaxLines(2);
				appLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
				LayoutParams textParam=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				// The label reaches a third of a gap past the icon on each side; with the numbers
				// above, left 574-35 = 539 and right 1280-574-128-35 = 543.
				textParam.leftMargin=iconParam.leftMargin-View_X_gap/3;//追加"已添加"离左右都宽一些，美观
				textParam.rightMargin=width-iconParam.leftMargin-iconWidth-View_X_gap/3;
				textParam.addRule(RelativeLayout.BELOW,item.iconId);
			appLabel.setLayoutParams(textParam);
			
			rootLayout.addView(appIcon);
			rootLayout.addView(appLabel);
			
			if(target==addedScrollView){
				selectedViews.add(item);//缓存已添加页的图标
			}else{//针对chooseScrllView的处理
				// Only uninstalled packages get a status text and a progress bar, both hidden
				// until updateProgress receives STATE_PROGRESS_START.
				if(!isPackageInstalled(packageName)){//包管理器里没有此包名 显示进度条
					TextView statusText=new TextView(MainActivity.this);
					
					item.statusTextId=ScreenService.nextId();
					statusText.setId(item.statusTextId);
					statusText.setText("点击下载");
					
					ColorStateList csSt = getBaseContext().getResources().  
							  getColorStateList(R.color.colorWihte);  
					statusText.setTextColor(csSt);
					statusText.setGravity(Gravity.CENTER);
					statusText.setMaxLines(1);
					statusText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
					
					LayoutParams textParamSt=new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					textParamSt.addRule(RelativeLayout.ALIGN_LEFT,item.iconId);//位于标签上方，左右与icon对齐
					textParamSt.addRule(RelativeLayout.ALIGN_RIGHT,item.iconId);
					textParamSt.addRule(RelativeLayout.ABOVE,item.labelId);
					statusText.setLayoutParams(textParamSt);
					statusText.setVisibility(View.GONE);
					
					// The parser is advanced to the first start tag so that the AttributeSet
					// describes the root element of that layout when the ProgressBar is built from
					// it.
					XmlResourceParser xmlParser=getResources().getLayout(R.layout.progressbar_view);
					AttributeSet attributeSet=Xml.asAttributeSet(xmlParser);
						try {
							int type;
							while ((type = xmlParser.next()) != XmlPullParser.START_TAG
									&& type != XmlPullParser.END_DOCUMENT) {
							}
						} catch (XmlPullParserException | IOException e) {
							e.printStackTrace();
						}
					ProgressBar progressBar=new ProgressBar(MainActivity.this, attributeSet);
					// Closed only after the ProgressBar constructor has read the attributes.
					xmlParser.close();
					
					item.progressBarId=ScreenService.nextId();
					progressBar.setId(item.progressBarId);
					progressBar.setAlpha(0.7f);
					
					LayoutParams progressParam=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					progressParam.addRule(RelativeLayout.ALIGN_LEFT,item.iconId);//左右与icon对齐
					progressParam.addRule(RelativeLayout.ALIGN_RIGHT,item.iconId);
					// The bar is aligned to the status text's top and bottom, so it lies under the
					// text.
					progressParam.addRule(RelativeLayout.ALIGN_TOP,item.statusTextId);//上下与statusText对齐
					progressParam.addRule(RelativeLayout.ALIGN_BOTTOM,item.statusTextId);
					progressBar.setLayoutParams(progressParam);
					
					rootLayout.addView(progressBar);
					
					rootLayout.addView(statusText);
					
				}
				itemHolders.add(item);//缓存包含进度条的对象，方便更新UI
				
			}
			// Every cell, on both pages, gets click and long-click handlers that receive the
			// target page and this page's layout.
			appIcon.setOnClickListener(new AppItemClickListener(this,target, item, packageName, appName, appLabel));
			appIcon.setOnLongClickListener(new AppLongClickListener(this, target, rootLayout));
		}
		target.addView(rootLayout);
	}
	
	/**
	 * Replaces the named cache file with the entries, each followed by "*", the same separator
	 * buildAppListString uses; an empty vector writes an empty file.
	 */
	void saveCacheFile(Vector<String> source, String fileName){
		if(fileExists(getCachePath(fileName)))deleteRecursive(getCacheFile(fileName));
		FileOutputStream fos;
		try {
			fos = new FileOutputStream(getCacheFile(fileName));
			String cacheStr="";
			for(int i=0;i<source.size();i++){
				cacheStr+=source.get(i)+"*";
			}
			try {
				fos.write(cacheStr.getBytes());
				fos.close();
				fos.flush();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A cached file named after the last part of urlIcon is decoded, scaled to the grid icon size
	 * and also posted to mainHandler as MSG_ICON_LOADED. If decoding fails, the file is deleted
	 * and the method falls through. In that case, or with no cached file, an IconDownloadTask
	 * thread is started and the loading placeholder is returned at once.
	 */
	private Bitmap loadIcon(String packageName,String urlIcon){
		if(fileExists(getCachePath(urlIcon))){
			Log.e(logTag,"use cache pic");
			Bitmap appIcon=BitmapFactory.decodeFile(getCachePath(urlIcon));
			int iconWidth=screenWidth/5/2;
			appIcon=ThumbnailUtils.extractThumbnail(appIcon, iconWidth, iconWidth);
			Message msgCache = mainHandler.obtainMessage();
			msgCache.what=MSG_ICON_LOADED;
			Bundle dataSet=new Bundle();
			ArrayList<Bitmap> iconSet=new ArrayList<Bitmap>(1);
			iconSet.add(appIcon);
			dataSet.putSerializable("pkgname", packageName);
			dataSet.putSerializable("bitmap", iconSet);
			dataSet.putSerializable("loading", false);
			msgCache.setData(dataSet);
			mainHandler.sendMessage(msgCache);
			if(appIcon!=null)return appIcon;else deleteRecursive(getCacheFile(urlIcon));
			
		}
		
		new Thread(new IconDownloadTask(this,urlIcon,packageName)).start();
			Log.e(logTag,"use loading pic");
			return BitmapFactory.decodeResource(getResources(), R.drawable.loading);
	}
	
	@Override
    public void onConfigurationChanged(Configuration newConfig) {  
        super.onConfigurationChanged(newConfig);  
        // Portrait changes only log, so the stored size keeps its last landscape values.
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {  
            Log.e(logTag, "横屏");
 
            DisplayMetrics dm = new DisplayMetrics();  
            getWindowManager().getDefaultDisplay().getMetrics(dm); 
            if(screenWidth != dm.widthPixels || screenHeight != dm.heightPixels) {
            	screenWidth = dm.widthPixels;
            	screenHeight = dm.heightPixels;
            }
            
        } else {
            Log.e(logTag, "竖屏");  
        }  
    }  
	
	/**
	 * Hands the APK to the system installer through a VIEW intent with the package-archive MIME
	 * type; leavingApp keeps onPause from stopping the screen service.
	 */
	void postDownload(File apkFile){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(apkFile),
				"application/vnd.android.package-archive");
		leavingApp=true;
		startActivity(intent);
	}
	
	/**
	 * Takes the text after the last comma, for example "A,B,com.example.app" gives
	 * "com.example.app"; with no comma, lastIndexOf gives -1 and the whole string is returned.
	 */
	static String entryPackage(String appEntry){//name,packageName 中的包名，名称里可以有逗号
		return appEntry.substring(appEntry.lastIndexOf(",")+1);
	}
	
	/**
	 * Linear scan of selectedAppEntries that skips null slots.
	 */
	final boolean isAdded(String packageName){//返回是否添加过此包名
		for (int i=0;i<selectedAppEntries.size();i++) {
			if(selectedAppEntries.get(i)!=null){
				if(entryPackage(selectedAppEntries.get(i)).equals(packageName)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Matches case-sensitive keywords anywhere in a "label,package*" entry, so a label and its
	 * package name can satisfy a pair together. Map and navigation entries need both a Chinese and
	 * an English keyword; two fixed package-name fragments pass on their own.
	 */
	private boolean isAllowedSystemApp(String appCache){
		if(appCache==null)return false;
		if((appCache.contains("地图")&&appCache.contains("Map"))
		||(appCache.contains("地图")&&appCache.contains("map"))
			||(appCache.contains("导航")&&appCache.contains("navi"))
					||appCache.contains("com.tencent.mobileqq")
					||appCache.contains("com.tencent.mm"))return true;
		return false;
	}
	
	final void removeLogo(){//去除logo图片
		Log.e("g-link", "remove logo");
		rootLayout.removeView(logoView);
	}
	
	/**
	 * Looser than isAllowedSystemApp: any single keyword is enough.
	 */
	final boolean isSpecialApp(String appCache){
		return appCache.contains("地图")||appCache.contains("导航")||
				appCache.contains("Map")||appCache.contains("navi")||
				appCache.contains("music")||appCache.contains("音乐")||
				appCache.contains("radio")||appCache.contains("FM")||
				appCache.contains("com.tencent.mobileqq")||
				appCache.contains("com.tencent.mm");
	}
	
	/**
	 * Lookup order: iconCache, then for uninstalled packages the first matching non-group entry in
	 * appList through loadIcon, then the installed package's own icon. It returns null when none
	 * of these yields an icon or any step throws.
	 */
	final Bitmap getAppIcon(String packageName){
		try {
			if(iconCache.containsKey(packageName)){
				return iconCache.get(packageName);
			}
			
			if(!isPackageInstalled(packageName)){
				for(int i=0;i<appList.length();i++){
					try {
						JSONObject appObj=appList.getJSONObject(i);
						// Entries of type "0" are groups whose packageName field holds several
						// names, so they are never matched here.
						boolean pkgNameGroup=appObj.getString("type").equals("0");
							if(!pkgNameGroup){
								String pName=appObj.getString("packageName");
								String iconUrl=null;
								if(pkgNameGroup)iconUrl=""; else iconUrl=appObj.getString("urlIcon");
								if(pName.equals(packageName)){
									return loadIcon(packageName, iconUrl);
								}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}else{
				ApplicationInfo applicationInfo = null;
				try {
					applicationInfo = MainActivity.this.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_ACTIVITIES);
				} catch (NameNotFoundException e) {
					e.printStackTrace();
				}
				BitmapDrawable bitmapDrawable = null;
				try{
					Drawable icon = applicationInfo.loadIcon(this.getPackageManager());
					// Drawables that are not bitmaps are drawn onto an ARGB_8888 bitmap at their
					// intrinsic size so a Bitmap can always be returned.
					if(!(icon instanceof BitmapDrawable)){//自适应图标等非位图图标，先画到位图上
						Bitmap iconBitmap=Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
						Canvas canvas=new Canvas(iconBitmap);
						icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
						icon.draw(canvas);
						icon=new BitmapDrawable(getResources(), iconBitmap);
					}
					bitmapDrawable = (BitmapDrawable) icon;
				}catch(Exception e){}
				
				if(bitmapDrawable!=null){
					Bitmap bitmap=bitmapDrawable.getBitmap();
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					iconCache.put(packageName,bitmap);
					return bitmap;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Shows the update dialog only when "needUpdate" is the string "1"; a missing key throws
	 * JSONException, which is caught and logged.
	 */
	final void checkUpdate(){
		if(updateInfo!=null){
			try {
				if(updateInfo.getString("needUpdate").equals("1")){
					String updateMsg=updateInfo.getString("downMsg");
					String updateLink=updateInfo.getString("url");
					new UpdateDialog(MainActivity.this).showDialog(updateMsg, updateLink);
					Log.e(logTag,updateMsg+"   "+updateLink);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	final File getCacheFile(String fileName){
		return new File(getCachePath(fileName));
	}
	
	/**
	 * Inserts each appList entry into pendingAppEntries at position nonInstalledAppCounter, so
	 * list entries come first, in list order, before entries already present. A group ("type" "0")
	 * adds its first installed package and nothing if none is installed. A plain entry whose
	 * package is installed first removes one existing entry for that package. For example, pending
	 * ["A,a","B,b"] with entries X (not installed) and B (installed) becomes ["X,x","A,a"] after
	 * the removal, then ["X,x","B,b","A,a"].
	 */
	final void parseAppList(){
		if(appList!=null){
			try {
				int nonInstalledAppCounter=0;
				for (int i = 0; i < appList.length(); i++) {
					JSONObject appObj=appList.getJSONObject(i);
					boolean pkgNameGroup=appObj.getString("type").equals("0");
					String appName=appObj.getString("appName");
					String pkgName=appObj.getString("packageName");
					String urlIcon=null;
					if(pkgNameGroup)urlIcon=""; else urlIcon=appObj.getString("urlIcon");
					String urlApp=null;
					if(pkgNameGroup)urlApp=""; else urlApp=appObj.getString("urlApp");
					Log.e(logTag, appName+"##"+pkgName+"##"+urlIcon+"##"+urlApp+"##"+pkgNameGroup);
					if(pkgNameGroup){//pkgName为逗号分隔的多个包名，取第一个已安装的
						String[] groupPkgNames=pkgName.split(",");
							for(int j=0;j<groupPkgNames.length;j++){
								if(isPackageInstalled(groupPkgNames[j])){
									pkgName=groupPkgNames[j];
									pendingAppEntries.add(nonInstalledAppCounter++,appName+","+pkgName);
									break;
								}
							}
					}else{
						if(isPackageInstalled(pkgName)){
							for(int cacheI=0;cacheI<pendingAppEntries.size();cacheI++){
								String appStr=pendingAppEntries.get(cacheI);
								String inCachedPkgName = entryPackage(appStr);
								if(inCachedPkgName.equals(pkgName)){
									pendingAppEntries.remove(cacheI);
									break;
								}
							}
						}
						pendingAppEntries.add(nonInstalledAppCounter++,appName+","+pkgName);//全部保存非群组
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Joins the external cache directory with the part of fileName from its last "/", so a URL
	 * ending in "/icon.png" maps to that directory plus "/icon.png".
	 */
	final String getCachePath(String fileName){
		return getApplicationContext().getExternalCacheDir()+fileName.substring(fileName.lastIndexOf("/"), fileName.length());
	}
	
	
	
	/**
	 * A non-null serviceIntent marks the service as started, so repeated calls do nothing until
	 * setLandscapeService(false) clears it.
	 */
	public void startScreenService(){
		if(serviceIntent==null){
			Intent iService=new Intent();
			iService.setAction("com.mitatec.g_link.ScreenService");
			iService.setPackage(getPackageName());
			serviceIntent=iService;
			startService(serviceIntent);
		}
	}

	/**
	 * Files are deleted directly; directories are emptied depth-first and then deleted themselves.
	 */
	public void deleteRecursive(File fileOrDirectory) {//递归删除目录下的文件&文件夹
	    if (fileOrDirectory.exists()) {
	        if (fileOrDirectory.isFile()) {
	        	fileOrDirectory.delete();
	        } else if (fileOrDirectory.isDirectory()) {
	            File[] fileList = fileOrDirectory.listFiles();
	            for(int i=0;i<fileList.length;i++){
	    			deleteRecursive(fileList[i]);
	    		}
	        }
	        
	        fileOrDirectory.delete();
	    } else {
	        Log.e("CUSTOM", "文件不存在！\n");
	    }
	}
	

	public void downloadApk(String downLink,String packageName){//downLink可以是要下载的文件的路径,packageName可以是应用预期的pkg
		new Thread(new DownloadTask(MainActivity.this,downLink,packageName)).start();
	}
	
	/**
	 * Resolves the package's launcher activity and starts the first match in a new task. An empty
	 * result makes next() throw, which the inner catch logs, so nothing is launched. The landscape
	 * service is started or stopped before the launch.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void launchApp(String packageName,boolean needLandscape){//启动应用
		try {
			PackageInfo packageinfo = getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
			resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			resolveIntent.setPackage(packageinfo.packageName);
			List<ResolveInfo> resolveinfoList = getPackageManager().queryIntentActivities(resolveIntent, 0);
			try {
				ResolveInfo resolveinfo = resolveinfoList.iterator().next();
				String mpackageName = resolveinfo.activityInfo.packageName;
				String className = resolveinfo.activityInfo.name;
	  			Intent componentNameIntent = new Intent();
	  			componentNameIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	  			componentNameIntent.addCategory(Intent.CATEGORY_LAUNCHER);
  				componentNameIntent.setComponent(new ComponentName(mpackageName, className));
  				setLandscapeService(needLandscape);
  				leavingApp=true;
  				startActivity(componentNameIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
	}
	
	public void setLandscapeService(boolean mode){
		Log.e(logTag, "ServiceSetLandScape:"+mode);
		if(mode){
			startScreenService();
		} else{
			if(serviceIntent!=null){
				stopService(serviceIntent);
				serviceIntent=null;
			}
		}
	}
	
	/**
	 * Runs "pm list packages", whose lines have the form "package:name", keeps the text after the
	 * first colon, and asks PackageManager for each name. Unknown names are skipped, and a failure
	 * of the command returns whatever was collected so far.
	 */
	public List<PackageInfo> listPackages(PackageManager packageManager, int flags) {
		List<PackageInfo> result=new ArrayList<PackageInfo>();
		BufferedReader bufferedReader = null;
		try {
			Process process = Runtime.getRuntime().exec(
					"pm list packages");
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String str;
				while ((str = bufferedReader.readLine()) != null) {
					String packageName = str.substring(str.indexOf(':')+1);
					try {
						result.add(packageManager.getPackageInfo(packageName, flags));
					} catch (NameNotFoundException e) {
						e.printStackTrace();
					}
				}

			process.waitFor();
		} catch (Exception ioe) {
			ioe.printStackTrace();
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException ioe) {
					ioe.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public boolean isPackageInstalled(String packageName) {
		boolean result = false;
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(
					packageName, PackageManager.GET_ACTIVITIES);
			if(info != null){
				result = true;
			}
		} catch (NameNotFoundException e) {
			result = false;
		}
		return result;
	}
	
	/**
	 * Builds "label,package*" entries for every package that has activities, except this app. User
	 * apps are all kept; system apps only pass through isAllowedSystemApp. User entries always
	 * come before system entries in the result.
	 */
	public String buildAppListString(){
		 PackageManager pm = getPackageManager();
		 List<PackageInfo> pkgAppsList = listPackages(pm, PackageManager.GET_ACTIVITIES);
		 String userAppCache="";String allowedSystemApps="";
		 String packageName=getPackageName();
		 Iterator<PackageInfo> iterator = pkgAppsList.iterator();

		 while (iterator.hasNext()) {
		      PackageInfo packageInfo = iterator.next();
		      ApplicationInfo aInfo = packageInfo.applicationInfo;
		      if (((aInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0)&&(packageInfo.activities!=null)) {
		    	  String pkgName=packageInfo.packageName;
		    	  if(!pkgName.equals(packageName)){
		    		  String appEntry=aInfo.loadLabel(pm).toString()+","+pkgName+"*";
		    		  userAppCache += appEntry;
		    	  }
		         
		      } else if (((aInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)&&(packageInfo.activities!=null)) {
		    	  String pkgName=packageInfo.packageName;
		    	  if(!pkgName.equals(packageName)){
		    		  String appEntry=aInfo.loadLabel(pm).toString()+","+pkgName+"*";
		    		  if(isAllowedSystemApp(appEntry))allowedSystemApps+=appEntry;
		    	  }
		      }
		 }
		 
		 return userAppCache+allowedSystemApps;
	}
	
	public boolean fileExists(String fPath){//文件是否存在
		boolean fExists=false;
		try{
			File file=new File(fPath);
			if(file.exists())fExists=true;
		}catch(Exception ex){
			return fExists;
		}
		return fExists;
	}
	
	public void refreshApps(){
		new Thread(new CacheLoadTask(MainActivity.this)).start();
	}
	
	/**
	 * Returns "1.0" if this package's own info cannot be read.
	 */
	public String getVersionName(){
		PackageManager manager=this.getPackageManager();
		String versionName = "1.0";
		//获取PackageInfo
		try {
			PackageInfo packageInfo=manager.getPackageInfo(this.getPackageName(), 0);
			versionName=packageInfo.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("g-link", "onCreate");
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,     
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
		setContentView(R.layout.activity_main);

		DisplayMetrics dm = new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm); 
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Stores the larger side as the width, so the grid maths assumes landscape even if the
        // activity starts in portrait.
        if(screenWidth < screenHeight) {
        	int temp = screenHeight;
        	screenHeight = screenWidth;
        	screenWidth = temp;
        }
		
 		rootLayout=(RelativeLayout)findViewById(R.id.layout);
		
		addedScrollView=(ScrollView)findViewById(R.id.scrollView1);
			
		chooseScrollView=(ScrollView)findViewById(R.id.scrollView2);
		
		logoView=new ImageView(MainActivity.this);
		logoView.setImageResource(R.drawable.my_logo);
		LayoutParams param=new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 
				LayoutParams.WRAP_CONTENT);
		logoView.setLayoutParams(param);
		logoView.setScaleType(ScaleType.FIT_XY);
		
		// The logo sits on top of the root layout until removeLogo takes it away.
		rootLayout.addView(logoView);
		
		pageContent=(ViewAnimator)findViewById(R.id.page_content);

		addAppButton=(ImageButton)findViewById(R.id.btnAddApp);
		addAppButton.setBackgroundColor(Color.TRANSPARENT);
		addAppButton.setOnClickListener(new FlipNextClickListener(this));
		
		addAppText=(TextView)findViewById(R.id.tvAddApp);
		
		backButton=(ImageButton)findViewById(R.id.btnBack);
		backButton.setBackgroundColor(Color.TRANSPARENT);
		backButton.setOnClickListener(new FlipPreviousClickListener(this));
		
		chooseAppText=(TextView)findViewById(R.id.tvChooseApp);
		chooseAppText.setBackgroundColor(Color.TRANSPARENT);
		
		RelativeLayout firstView=(RelativeLayout)findViewById(R.id.firstReLayout);
		firstView.setClickable(true);
		firstView.setOnClickListener(new ViewClickRefreshListener(this));
		
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
		intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
		// Package broadcasts carry a "package:" data URI, and without this scheme the filter would
		// not match them.
		intentFilter.addDataScheme("package");
		registerReceiver(packageReceiver, intentFilter);
		
		IntentFilter intentFilterExit=new IntentFilter();
		intentFilterExit.addAction("com.p0008.paps.exit");//退出广播
		registerReceiver(exitReceiver, intentFilterExit);
		
		// Called last, after every view field the background work may use has been assigned.
		refreshApps();
	}
	
	@Override
	protected void onDestroy() {
		Log.e("g-link", "onDestroy");
		// Stops the screen service unconditionally, unlike onPause and onStop.
		setLandscapeService(false);
		unregisterReceiver(packageReceiver);
		unregisterReceiver(exitReceiver);
		iconCache.clear();
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
	    // Consumes the back key, so back never closes this activity.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {  
	        return true;  
	    }  
	      
	    return super.onKeyDown(keyCode, event);  
	} 
	
	@Override
	protected void onPause() {
		Log.e("g-link", "onPause");
		// Leaving by launching another app or the installer keeps the service running; any other
		// pause stops it.
		if(!leavingApp)setLandscapeService(false);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		Log.e("g-link", "onResume");
		leavingApp=false;
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		Log.e("g-link", "onStart");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		Log.e("g-link", "onStop");
		if(!leavingApp)setLandscapeService(false);
		super.onStop();
	}
	
}
