package com.renralor.newsmonitor.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renralor.newsmonitor.BaseActivity;
import com.renralor.newsmonitor.Constants;
import com.renralor.newsmonitor.entity.MonitorContentsObject;
import com.renralor.newsmonitor.entity.MonitorItemObject;
import com.renralor.newsmonitor.view.activity.MenuPage;

/**
 * Static helpers. Resources and toasts go through BaseActivity.currentActivity.
 */
public class Utils {
	private static final String TAG = "NewsMonitor";

	// Only fields are read, so each JSON key maps once; unknown keys are skipped
	private static final ObjectMapper mapper = new ObjectMapper();
	static {
		mapper.setVisibility(JsonMethod.ALL, Visibility.NONE);
		mapper.setVisibility(JsonMethod.FIELD, Visibility.ANY);
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	public static void log(String msg) {
		if (Constants.TYPE_LOG)
			Log.d(TAG, String.valueOf(msg));
	}

	// 可在任意线程调用
	public static void showError(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast(msg);
			}
		});
	}

	public static void Toast(String msg) {
		if (BaseActivity.currentActivity != null)
			android.widget.Toast.makeText(BaseActivity.currentActivity, msg, android.widget.Toast.LENGTH_SHORT).show();
	}

	public static String getResString(int resId) {
		return BaseActivity.currentActivity.getResources().getString(resId);
	}

	/** null when the text does not parse */
	public static <T> T parseJson(String json, Class<T> clazz) {
		try {
			return mapper.readValue(json, clazz);
		} catch (Exception e) {
			log("parseJson failed : " + e);
			return null;
		}
	}

	public static boolean checkEditTextIsNull(EditText editText) {
		return textViewIsNull(editText);
	}

	public static boolean textViewIsNull(TextView textView) {
		return textView.getText().toString().trim().length() == 0;
	}

	public static boolean isMobileNO(String mobile) {
		return mobile != null && mobile.matches("1\\d{10}");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	private static File cacheFile(String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory() + "/renralor/");
		dir.mkdirs();
		return new File(dir, fileName);
	}

	/** the cached list, or null when there is none */
	@SuppressWarnings("unchecked")
	public static synchronized <T> ArrayList<T> fetchDataFromFile(Class<T> clazz, String fileName) {
		File file = cacheFile(fileName);
		if (!file.exists())
			return null;
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			return (ArrayList<T>) in.readObject();
		} catch (Exception e) {
			log("fetchDataFromFile failed : " + e);
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	public static synchronized void storeDataToFile(List<?> list, String fileName) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(cacheFile(fileName)));
			out.writeObject(list);
		} catch (Exception e) {
			log("storeDataToFile failed : " + e);
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}

	/** empties the folder, keeping the folder itself */
	public static void delAllFile(String path) {
		File[] files = new File(path).listFiles();
		if (files == null)
			return;
		for (File f : files) {
			if (f.isDirectory())
				delAllFile(f.getPath());
			f.delete();
		}
	}

	private static ArrayList<MonitorContentsObject> getContentsList() {
		if (MenuPage.sMonitorItemObject == null || MenuPage.sMonitorItemObject.getItems() == null)
			return new ArrayList<MonitorContentsObject>();
		return MenuPage.sMonitorItemObject.getItems();
	}

	public static MonitorContentsObject getMonitorContentsObjcet(String id) {
		for (MonitorContentsObject contents : getContentsList()) {
			if (contents.getID() != null && contents.getID().equals(id))
				return contents;
		}
		return null;
	}

	/** the folder's first item */
	public static MonitorItemObject getFromMointorContents(String folderId) {
		MonitorContentsObject contents = getMonitorContentsObjcet(folderId);
		if (contents == null || contents.getItem() == null || contents.getItem().size() == 0)
			return null;
		return contents.getItem().get(0);
	}

	public static MonitorItemObject getMonitorItemObject(String id) {
		for (MonitorItemObject item : getAllMonitorItemList()) {
			if (item.getID() != null && item.getID().equals(id))
				return item;
		}
		return null;
	}

	public static ArrayList<MonitorItemObject> getAllMonitorItemList() {
		ArrayList<MonitorItemObject> list = new ArrayList<MonitorItemObject>();
		for (MonitorContentsObject contents : getContentsList()) {
			if (contents.getItem() != null)
				list.addAll(contents.getItem());
		}
		return list;
	}

	/** adds the item to the folder named by its upperID */
	public static void addToMonitorContentsObject(MonitorItemObject item) {
		MonitorContentsObject contents = getMonitorContentsObjcet(item.getUpperID());
		if (contents != null) {
			if (contents.getItem() == null)
				contents.setItem(new ArrayList<MonitorItemObject>());
			contents.getItem().add(item);
		}
		MenuPage.storeNewest();
	}

	public static void deleteFromMonitorContentsObject(MonitorItemObject item) {
		for (MonitorContentsObject contents : getContentsList()) {
			if (contents.getItem() == null)
				continue;
			for (int i = contents.getItem().size() - 1; i >= 0; i--) {
				String id = contents.getItem().get(i).getID();
				if (id != null && id.equals(item.getID()))
					contents.getItem().remove(i);
			}
		}
		MenuPage.storeNewest();
	}

	// 向右滑动关闭当前页面
	private static GestureDetector createBackDetector(Context context) {
		final Activity activity = context instanceof Activity ? (Activity) context : null;
		return new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || activity == null)
					return false;
				float dx = e2.getX() - e1.getX();
				float dy = Math.abs(e2.getY() - e1.getY());
				if (dx > 100 && dy < dx / 2) {
					activity.finish();
					return true;
				}
				return false;
			}
		});
	}

	public static View.OnTouchListener getOnTouchListener(Context context) {
		final GestureDetector detector = createBackDetector(context);
		return new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		};
	}

	/** the activity feeds the detector from its dispatchTouchEvent, which covers the layout */
	public static GestureDetector addGestureDetector(Activity activity, LinearLayout layout) {
		return createBackDetector(activity);
	}

	public static void sendEmail(Context context, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(intent);
	}

	public static void toBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** opens the page inside the WebView, links too */
	public static void webViewLoadUrl(WebView webView, String url) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
