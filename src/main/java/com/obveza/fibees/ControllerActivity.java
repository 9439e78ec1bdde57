/*
 * Hosts the app's screens inside one landscape FragmentActivity. onCreate sets up notification
 * channels, screen scaling values and permissions, then loadPage builds the page object named by a
 * Parameter through reflection. The back key, menu, activity-result, permission and map callbacks
 * are forwarded to that page. Visited requests are kept in History, whose last entry is the
 * current page. A static instance, set in onCreate, gives other code the storage helpers, log
 * writer and string lookup without a Context, and every helper path is resolved under
 * getStorageDirectory.
 */
package com.obveza.fibees;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import lib.controller.MyActivity;
import lib.controller.Parameter;
import lib.database.Database;
import lib.form.ListingView;
import lib.form.NewTextView;
import lib.ui.dialogs.options.OptionCheckbox;
import lib.ui.dialogs.options.OptionsDialog;

import org.json.JSONObject;

import utils.Function;
import utils.http.HttpClient;
import utils.http.HttpClientAsync;
import utils.http.HttpClientAsyncParam;
import utils.http.HttpClientOnFinishProcess;
import utils.http.HttpUrl;

public class ControllerActivity extends FragmentActivity implements OnMapReadyCallback {

	/**
	 * Set in onCreate from getPackageName and null until the first onCreate runs.
	 */
	public static String PackageName;
	
	/**
	 * Current page object built by loadPage. Every delegated callback dereferences it, so those
	 * callbacks need a page to have been loaded.
	 */
	private MyActivity InstActivity;
	
	public long TimeSession;
	/**
	 * Navigation stack of requests whose last element is the page on screen. loadPage and
	 * dropHistory replace the whole array rather than resizing it.
	 */
	public Parameter[] History;
	/**
	 * Request most recently passed to loadPage.
	 */
	public Parameter Request;
	
	
	public ControllerActivity() {
		super();
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {    	
		super.onCreate(savedInstanceState);
		
		FirebaseMessaging.getInstance().subscribeToTopic("fibees");
		
		// Notification channels exist only from API 26 (O). Creating a channel with an id that
		// already exists keeps a single channel, so this can run on every onCreate.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null) {
				notificationManager.createNotificationChannel(new NotificationChannel(
						getString(R.string.notification_channel_id_updates),
						getString(R.string.notification_channel_title_updates),
						NotificationManager.IMPORTANCE_DEFAULT
				));
				notificationManager.createNotificationChannel(new NotificationChannel(
						getString(R.string.notification_channel_id_warnings),
						getString(R.string.notification_channel_title_warnings),
						NotificationManager.IMPORTANCE_DEFAULT
				));
			}
		}
		PackageName = getPackageName();
		
		// Must be set before loadPage, because page code and the static helpers reach the activity
		// through getInstance.
		instanceActivity = this;
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
        DisplayMetrics metrics = getResources().getDisplayMetrics();
		// Scales against a 1280 dp reference width. For example, 1920 px wide at density 2.0 gives
		// 960 / 1280 = 0.75 for CoeffSize, and 2.0 × 0.75 = 1.5 for FinalDensity.
		Function.Density = metrics.density;
		Function.CoeffSize = metrics.widthPixels / metrics.density / 1280.0F;//largeur reference 1280            
		Function.FinalDensity = Function.Density * Function.CoeffSize;
		
        // Only the first missing permission is requested here. The others follow one by one
        // through onRequestPermissionsResult.
        checkPermission(this);
        
        // History must exist before loadPage copies or replaces its entries.
        this.History = new Parameter[0];
        
        // First page. Classe "Login" resolves to com.obveza.fibees.activities.LoginActivity.
        this.loadPage(new Parameter("Login", "default", new String[0], "Connectez-Vous" , true));
	}
	
	/**
	 * Checks permissions in a fixed order and asks only for the first one not yet granted, each
	 * with its own request code. The storage-read check applies only from API 16 (JELLY_BEAN).
	 * Because onRequestPermissionsResult calls this again, the permissions are requested one after
	 * another until all are granted.
	 */
	public static void checkPermission(final ControllerActivity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
        	ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_NETWORK_STATE}, CODE_PERMISSION_NETWORK_STATE);
        }
        else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
        	ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.INTERNET}, CODE_PERMISSION_INTERNET);
        }
        else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
        	ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, CODE_PERMISSION_CAMERA);
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN 
	        	&& ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CODE_PERMISSION_EXTERNAL_READ);
        }
        else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
        	ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CODE_PERMISSION_EXTERNAL_WRITE);
        }
        else if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
        	ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, CODE_PERMISSION_LOCATION);
        }
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A refusal of the requested permission finishes the activity. The chain then continues
		// through checkPermission, and the same result and codes are also passed to the current
		// page.
		if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) finish();
		checkPermission(this);
		if (InstActivity!=null) InstActivity.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Request codes given to requestPermissions and received back in onRequestPermissionsResult,
	 * where pages can compare against them.
	 */
	public static final int CODE_PERMISSION_NETWORK_STATE = 1;
	public static final int CODE_PERMISSION_INTERNET = 2;
	public static final int CODE_PERMISSION_CAMERA = 3;
	public static final int CODE_PERMISSION_EXTERNAL_WRITE = 4;
	public static final int CODE_PERMISSION_LOCATION = 5;
	public static final int CODE_PERMISSION_EXTERNAL_READ = 6;
	
	/**
	 * Resolves a string resource through the static instance, so it works only after onCreate has
	 * assigned it.
	 */
	public static String getStaticString(int resId) {
		return getInstance().getString(resId);
	}
	
	/**
	 * Static reference to the running activity, assigned in onCreate. getInstance, getContext and
	 * every *Statically method rely on it.
	 */
	@SuppressLint("StaticFieldLeak")
	private static ControllerActivity instanceActivity;
	public static ControllerActivity getInstance(){
		return instanceActivity;
	}
	
	public static Context getContext() {
		return getInstance();
	}
	
	public static String getStorageDirectory() {
		return getStorageDirectory(getContext());
	}
	/**
	 * Uses the last of the app-specific external file directories. Entries can be null when a
	 * volume is unavailable; in that case it falls back to a fibees folder at the root of primary
	 * external storage. Both results end with a slash, so callers append relative paths directly.
	 */
	public static String getStorageDirectory(Context context) {
		File[] ExternalDirTab = ContextCompat.getExternalFilesDirs(context, null);
		if(ExternalDirTab.length > 0 && ExternalDirTab[ExternalDirTab.length-1] != null) {
			return (ExternalDirTab[ExternalDirTab.length-1].getAbsolutePath()+"/");
		}
	    return Environment.getExternalStorageDirectory().getAbsolutePath()+"/fibees/";
	}
	
	public void clearFocus() {
		// Run before each page load so that the focused view of the outgoing page releases focus.
		View view = this.getCurrentFocus();
		if(view != null) {
			view.clearFocus();
		}
	}
	public void closeKeyboard(View view) {
		// A null view does nothing; otherwise the soft keyboard is hidden for that view's window.
		if(view != null) ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(view.getWindowToken(), 0);
	}
	
	/**
	 * When Request.History is true, the request is pushed onto a copy of History one element
	 * longer. Otherwise it replaces the last entry, which needs a non-empty History, and that
	 * entry is flagged History true so a later reload from the stack pushes it again.
	 */
	public void loadPage(Parameter request){
		this.clearFocus();
		
		Request = request;
		if(Request.History) {
			Parameter[] TmpHistory = History;
			History = new Parameter[TmpHistory.length+1];
			for(int i=0; i<TmpHistory.length; i++) {
				History[i] = TmpHistory[i];
			}
			History[TmpHistory.length] = Request;
		}
		else {
			History[History.length-1] = Request;
			History[History.length-1].History = true;
		}
		
		// The title needs Database.getInstance().customer to be set, or this line throws before
		// the page is built.
		this.setTitle(Database.getInstance().customer.shortName + " > " + Request.Name);

		Class<?> cl = null;
		try {
			// Request.Classe "Login" resolves to com.obveza.fibees.activities.LoginActivity. The
			// class must declare a constructor taking one ControllerActivity; the new object
			// becomes InstActivity and its onCreate builds the page.
			Class<?>[] arg = new Class[1];
			arg[0] = ControllerActivity.class;
			ControllerActivity[] param = new ControllerActivity[1];
			param[0] = this;
			
			// Page activities are resolved by name from the request
			cl = Class.forName("com.obveza.fibees.activities."+Request.Classe+"Activity");
			Constructor<?> constructor = cl.getDeclaredConstructor(arg);
			
			InstActivity = (MyActivity) constructor.newInstance((Object[])param);
			InstActivity.onCreate();
		} catch (IllegalArgumentException e) {
			this.createLogFileStatically("ControllerActivity", e);
			e.printStackTrace();
		} catch (InstantiationException e) {
			this.createLogFileStatically("ControllerActivity", e);
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			this.createLogFileStatically("ControllerActivity", e);
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			this.createLogFileStatically("ControllerActivity", e);
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			this.createLogFileStatically("ControllerActivity", e);
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			this.createLogFileStatically("ControllerActivity", e);
			e.printStackTrace();
		}
    	
		// Rebuilds the options menu so that onPrepareOptionsMenu asks the new page for its items.
		this.invalidateOptionsMenu();
    }
	
	/**
	 * Builds a copy one element shorter that skips HistoryPosition. The callers in this class
	 * always pass the last index, so the result is History without its top entry: [A, B, C] with
	 * position 2 becomes [A, B].
	 */
	public void dropHistory(Integer HistoryPosition) {
		Parameter[] TmpHistoy = History;
		int j = 0;
		History = new Parameter[TmpHistoy.length-1];
		for(int i=0; i<History.length; i++) {
			if(i != HistoryPosition) {
				History[j] = TmpHistoy[i];
				j++;
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int keycode, KeyEvent e) {
        // The back key is handled entirely by the current page, whose return value decides whether
        // the event is consumed. Other keys, the menu key included, get the default handling.
        switch(keycode) {
	        case KeyEvent.KEYCODE_MENU: break;
	        case KeyEvent.KEYCODE_BACK:
	        	return InstActivity.onKeyDownBack(e);
	        default: break;
	    }
        return super.onKeyDown(keycode, e);
    }
	
	/**
	 * Pops the current page, then pops the previous one and reloads it. loadPage pushes it back,
	 * since every stored entry has History true: [Login, List, Detail] becomes [Login] and then
	 * [Login, List] with List shown. With a single entry it only opens the exit confirmation. It
	 * always returns false.
	 */
	public boolean historyBack() {
		if(History.length == 1) exit();
		else {
			dropHistory(History.length-1);
			Parameter tmpRequest = History[History.length-1];
			dropHistory(History.length-1);
			loadPage(tmpRequest);
		}
		return false;
	}
	
	/**
	 * Walks History from the top down to index 1, dropping each entry whose Classe does not fully
	 * match the regular expression Search. The first match is dropped and reloaded, so it becomes
	 * the top again: [Login, List, Detail, Photo] with "List" leaves [Login, List]. Index 0 is
	 * never tested. With no match, only the first entry remains and false is returned.
	 */
	public boolean HistoryBackToSearch(String Search) {
		Parameter tmpRequest;
		for(int i=History.length-1; i>0; i--) {
			if(History[i].Classe.matches(Search)) {
				tmpRequest = History[i];
				dropHistory(i);
				loadPage(tmpRequest);
				return true;
			}
			else dropHistory(i);
		}
		return false;
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Forwards results of activities started by the page, so a page must already be loaded.
    	InstActivity.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Clearing first lets each page fill an empty menu whenever invalidateOptionsMenu triggers
		// a rebuild.
		menu.clear();
		return InstActivity.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return InstActivity.onOptionsItemSelected(item);
	}
	
	public void Propos() {
		// The version text comes from the app_version string resource, which is also used by
		// newAppVersion.
		createDialog("A Propos", "Version du Logiciel : "+getString(R.string.app_version));
	}
	
	public void expireDialog() {
		createErrorDialog("Erreur", "Votre session a expiré. Veuillez vous reconnecter.");
	}
	
	public void wrongUserPasswordDialog() {
		createErrorDialog("Erreur", "Vos identifiants sont incorrects. Merci de réessayer.");
	}
	
	public void newAppVersion() {
		createDialog("Version \"" + getString(R.string.app_version) + "\" obsolète", "Une nouvelle version de l'application est disponible sur le PlayStore. Veuillez mettre à jour votre application.");
	}
	
	public void alreadyConnectedDialog() {
		createErrorDialog("Erreur", "Un autre terminal utilise ce compte. Merci de vous connecter avec un autre utilisateur.");
	}
	
	public void editParameters() {
    	// Checkbox callbacks only change the in-memory database.parameters values. saveToDb in the
    	// end-validation callback is what persists them.
    	final Database database = Database.getInstance();
    	new OptionsDialog(this)
		    .setTitle("Paramètres")
		    .addOption(
			    new OptionCheckbox(
				    this,
				    "Utiliser l'apppareil photo de Fibees"
			    )
				    .setValue(database.parameters.customPhotoApp)
				    .setOnValidate(new OptionCheckbox.OnValidate() {
					    @Override
					    public void onValidate(boolean value) {
						    database.parameters.customPhotoApp = value;
					    }
				    })
		    )
		    .addOption(
			    new OptionCheckbox(
				    this,
				    "Afficher l'horodatage"
			    )
				    .setValue(database.parameters.customPhotoAppTimestamp)
				    .setOnValidate(new OptionCheckbox.OnValidate() {
					    @Override
					    public void onValidate(boolean value) {
						    database.parameters.customPhotoAppTimestamp = value;
					    }
				    })
		    )
		    .setOnEndValidate(
			    new OptionsDialog.OnEndValidate() {
				    @Override
				    public void onEndValidate() {
					    database.parameters.saveToDb();
				    }
			    }
		    )
		    .show();
	}
	
	/**
	 * The static variants forward through getInstance, so they need onCreate to have run.
	 */
	public static void createLogFileStatically(String ClassName, Exception ex) {
		createLogFileStatically(ClassName, ex, "");
	}
	public static void createLogFileStatically(String ClassName, Exception ex, String ExtraMessage) {
		getInstance().createLogFile(ClassName, ex, ExtraMessage);
	}
	
	public void createLogFile(String ClassName, Exception ex) {
		createLogFile(ClassName, ex, "");
	}
	/**
	 * Writes a report under logs/ in the storage directory, named from Function.getAmericanDate.
	 * The stream is opened without append, so a file with the same name is overwritten. If the
	 * folder or file cannot be created it returns without writing, and write errors are only
	 * printed. A null exception message is written as the text "null".
	 */
	public void createLogFile(String ClassName, Exception ex, String ExtraMessage) {
		String path = ControllerActivity.getStorageDirectory(this)+"logs/";
		File FileFullPath = new File(path);
		if(!FileFullPath.exists()) {
			if(!FileFullPath.mkdirs()) {
	    		return;
	    	}
		}
		
		String name =  "LOG_"+Function.getAmericanDate()+".txt";
		
		try{
    		File file = new File(path,name);
    		if(!file.exists()) {
    			if(!file.createNewFile()) {
    				return;
    			}
    		}
    		
    		FileOutputStream outStream = new FileOutputStream(file);
    		try {
    		outStream.write((ClassName+"\n\n").getBytes());
    		outStream.write((ex.getMessage()+"\n\n").getBytes());
    		outStream.write((ex.getLocalizedMessage()+"\n\n").getBytes());
    		
    		StackTraceElement[] st = ex.getStackTrace();
    		for(StackTraceElement stEl : st){
    			outStream.write(("> "+stEl.toString()+"\n").getBytes());
    		}
    		// The extra message follows a separator line, after the class name, both messages and
    		// one "> " line per stack frame.
    		outStream.write(("\n\n-------------------------EXTRA MESSAGE-----------------------------\n\n\n"+ExtraMessage+"\n\n").getBytes());
    		} finally {
    			outStream.close();
    		}
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
	}
	
	public static void createTextFileStatically(String PathDirectory, String Filename, String Content) {
		getInstance().createTextFile(PathDirectory, Filename, Content);
	}
	
	/**
	 * Saves Content as UTF-8 to Filename plus ".txt", in PathDirectory relative to the storage
	 * directory, replacing earlier content. Null or empty Content returns before anything is
	 * touched, so an existing file keeps its old text.
	 */
	public void createTextFile(String PathDirectory, String Filename, String Content) {
		if(Content==null || Content.equals("")) {
			return;
		}
		Filename = Filename+".txt";
		PathDirectory = ControllerActivity.getStorageDirectory(this)+PathDirectory;
		
		File FileFullPath = new File(PathDirectory);
		if(!FileFullPath.exists()) {
			if(!FileFullPath.mkdirs()) {
	    		return;
	    	}
		}
		
		
		try{
    		File file = new File(PathDirectory,Filename);
    		if(!file.exists()){
    			if(!file.createNewFile()){
    				return;
    			}
    		}
    		
    		FileOutputStream outStream = new FileOutputStream(file);
    		try {
    			outStream.write(Content.getBytes("UTF-8"));
    		} finally {
    			outStream.close();
    		}
    	} catch (FileNotFoundException e) {
    		e.printStackTrace();
    	} catch (IOException e) {
    		e.printStackTrace();
    	}
	}
	
	public static String readTextFileStatically(String PathDirectory, String Filename) {
		return getInstance().readTextFile(PathDirectory, Filename);
	}
	/**
	 * Reads Filename plus ".txt" from PathDirectory under the storage directory as UTF-8. It
	 * returns an empty string when the folder or file is missing or reading throws, so callers
	 * cannot tell a missing file from an empty one.
	 */
	public String readTextFile(String PathDirectory, String Filename){
		String result = "";
		Filename = Filename + ".txt";
		PathDirectory = getStorageDirectory(this)+PathDirectory;
		
		File FileFullPath = new File(PathDirectory);
		if(FileFullPath.exists()) {
			try{
	    		File file = new File(PathDirectory,Filename);
	    		if(!file.exists()){
	    			return result;
	    		}
	    		
	    		// The buffer is sized from the file length at this moment and filled by a single
	    		// read call.
	    		byte[] content = new byte[(int)file.length()];
	    		FileInputStream openFileInput = new FileInputStream(file);
	    		try {
	    		openFileInput.read(content, 0, content.length);
	    		result = new String(content,"UTF-8");
	    		
	    		} finally {
	    			openFileInput.close();
	    		}
	    	} catch (FileNotFoundException e) {
	    		e.printStackTrace();
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    	}
		}
		
		return result;
	}
	
	public static boolean renameFileStatically(String PathDirectoryFrom, String PathDirectoryTo) {
		return getInstance().renameFile(PathDirectoryFrom, PathDirectoryTo);
	}
	/**
	 * Both paths are relative to the storage directory. A missing source counts as success and
	 * returns true; otherwise the result of File.renameTo is returned.
	 */
	public boolean renameFile(String PathDirectoryFrom, String PathDirectoryTo) {
		PathDirectoryFrom = getStorageDirectory(this)+PathDirectoryFrom;
		PathDirectoryTo = getStorageDirectory(this)+PathDirectoryTo;
		
		File fileFrom = new File(PathDirectoryFrom);
		File fileTo = new File(PathDirectoryTo);
		
		if(!fileFrom.exists()) return true;
		
		return fileFrom.renameTo(fileTo);
	}
	
	public static boolean deleteFileStatically(String filePath) {
		return getInstance().deleteFile(filePath);
	}
	/**
	 * Overrides Context.deleteFile, so the argument is resolved against the storage directory
	 * rather than the app's private files folder. A missing path returns true. For a directory,
	 * files are deleted and sub-directories recursed into first, because File.delete removes only
	 * empty directories. The return value reflects only the deletion of filePath itself.
	 */
	@Override
	public boolean deleteFile(String filePath) {
	    String fullPath = getStorageDirectory(this)+filePath;
	    File file = new File(fullPath);

	    if(!file.exists()) {
	        return true;
	    }

	    if(file.isDirectory()) {
	        String[] fileNames = file.list();
	        if(fileNames != null) {
	            for(String file_name: fileNames) {
	                File f = new File(file, file_name);
	                if(f.isDirectory()) {
	                    // Recursive call takes a path relative to the storage directory
	                    deleteFile(filePath+"/"+file_name);
	                }
	                else {
	                    f.delete();
	                }
	            }
	        }
	    }

	    return file.delete();
	}
	
	public void createErrorDialog(String Title, String Error) {
		// The three wrappers differ only in the drawable behind the title bar: error, success or
		// the default title_background.
		createDialog(Title, Error, R.drawable.title_background_error);
	}
	
	public void createSuccessDialog(String Title, String Success) {
		createDialog(Title, Success, R.drawable.title_background_success);
	}
	
	public void createDialog(String Title, String Error) {
		createDialog(Title, Error, R.drawable.title_background);
	}
	
	public void createDialog(String Title, String Error, int Resource) {
		// All padding is 20 dp and the icon 70 × 70 dp, converted to pixels with
		// Function.convertDp2Px so the dialog scales with screen density.
		int i = Function.convertDp2Px(20); 
		int j = Function.convertDp2Px(20); 
		int x = Function.convertDp2Px(70);
		int y = Function.convertDp2Px(70);
		LinearLayout.LayoutParams Params1 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT); 
		LinearLayout.LayoutParams Params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT); 

		final Dialog dlg = new Dialog(this); 
		// The built-in window title is removed because the colored NewTextView below serves as the
		// title bar.
		dlg.requestWindowFeature(Window.FEATURE_NO_TITLE); 

		LinearLayout lnl = new LinearLayout(this);
		lnl.setBackgroundColor(getResources().getColor(R.color.bgColor)); 
		lnl.setOrientation(LinearLayout.VERTICAL); 

		//Titre
		NewTextView TitleText = new NewTextView(this); 
		TitleText.setText(Title);
		TitleText.setGravity(Gravity.CENTER_VERTICAL);
		TitleText.setBackgroundResource(Resource);
		TitleText.setTextColor(getResources().getColor(R.color.white));
		TitleText.setPadding(i, j, i, j);
		lnl.addView(TitleText, Params1);
		
		//Texte
		NewTextView ErrorText = new NewTextView(this); 
		ErrorText.setText(Error);
		ErrorText.setPadding(i, j, i, j);
		lnl.addView(ErrorText, Params1);

		//Ok
		NewTextView Ok = new NewTextView(this); 
		Ok.setText("Ok");
		Ok.setPadding(i, j, i, j);
		
		ImageView ImgValid = new ImageView(this);
		ImgValid.setImageResource(R.drawable.ic_menu_valid);
		ImgValid.setPadding(i, j, i, j);
		
		LinearLayout OkLayout = new LinearLayout(this); 
		OkLayout.setOrientation(LinearLayout.HORIZONTAL);
		OkLayout.setGravity(Gravity.CENTER); 
		OkLayout.addView(ImgValid, x, y);
		OkLayout.addView(Ok, Params2);
		OkLayout.setBackgroundResource(R.drawable.list_view);
		OkLayout.setClickable(true);
		OkLayout.setFocusable(true);
		
		//Touch
		OkLayout.setOnTouchListener(new OnTouchListener() {
		    @Override
		    public boolean onTouch(View view, MotionEvent motionEvent) {
		        // Returning true consumes every touch on the Ok row. ACTION_DOWN highlights it;
		        // ACTION_UP dismisses the dialog and falls through to ACTION_CANCEL, which
		        // restores the list_view background.
		        switch (motionEvent.getActionMasked()) {					      
			    	case MotionEvent.ACTION_DOWN:
			            view.setBackgroundColor(getResources().getColor(R.color.bgColor_3));
			    		break;
			    	case MotionEvent.ACTION_UP:
			    		dlg.dismiss();
			    	case MotionEvent.ACTION_CANCEL:
			    		view.setBackgroundResource(R.drawable.list_view);
			    	default:
			    		break;
		    	}
				return true;
		    }
		});
				
		lnl.addView(OkLayout, Params1); 

		dlg.setContentView(lnl); 
		dlg.show(); 
	}
	
	public void exit() {
		// On OUI, when there is no project or the project is online and a non-empty login exists,
		// it sends the disconnection request and finishes only from the response callback;
		// otherwise it finishes at once. If creating the request throws, the error is logged under
		// "LoginActivity" and the activity stays open. NON has an empty listener.
		final ControllerActivity controller = this;
    	new ListingView(this)
	    	.addItem("OUI", R.drawable.ic_menu_valid, new View.OnClickListener() {
	    		@Override
	    		public void onClick(View arg0) {
	    			Database database = Database.getInstance();
			    	if (
				    	(database.projet == null || !database.projet.isOffline)
					    && database.User != null
					    && database.User.Login != null
					    && !database.User.Login.equals("")
				    ) {
				    	JSONObject JSonRequest = new JSONObject();
            	        try {
							new HttpClientAsync(controller).execute(new HttpClientAsyncParam(database, HttpUrl.deconnexion(), JSonRequest, new HttpClientOnFinishProcess() {
								@Override
								public void OnFinishProcess(JSONObject JSonResponse) {
									finish();
								}
							}));
						} catch (Exception e) {
							createLogFileStatically("LoginActivity", e);
							e.printStackTrace();
						}
			        }
			        else {
			        	finish();
			        }
	    		}
	    	})
	    	.addItem("NON", android.R.drawable.ic_menu_close_clear_cancel, new View.OnClickListener() {
	    		@Override
	    		public void onClick(View arg0) {
			    }
	    	})
	    	.show("Etes-vous sur de vouloir quitter l'application ?");
    }
	
	@Override
	public void onMapReady(GoogleMap googleMap) {
		// The map callback goes straight to the current page, so a page must be loaded when the
		// map becomes ready.
		InstActivity.onMapReady(googleMap);
	}
}
