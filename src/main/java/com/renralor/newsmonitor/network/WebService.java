/*
 * Sends requests to the backend in two ways: SOAP calls through ksoap2 and plain HTTP GET requests
 * with query parameters. requestAsynHttp runs getStringFromService on a shared pool of 15 threads
 * and posts the result through one static Handler, so callbacks run on the thread that first
 * created that Handler. With no network it posts an empty string without contacting the server.
 * getStringFromService returns null after any caught failure, while requestHttp blocks the caller
 * and returns the trimmed body or null.
 */
package com.renralor.newsmonitor.network;

import android.os.Handler;

import com.renralor.newsmonitor.R;
import com.renralor.newsmonitor.UIManager;
import com.renralor.newsmonitor.entity.RequestParams;
import com.renralor.newsmonitor.listener.HttpCallbackListener;
import com.renralor.newsmonitor.util.RequestThread;
import com.renralor.newsmonitor.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class WebService {
	
	/**
	 * Shared by all asynchronous requests; at most 15 run at once and the rest wait in the pool's
	 * queue.
	 */
	private final static ExecutorService executorService = Executors
			.newFixedThreadPool(15);

	public final static String REQUEST_EXCEPTION = "request_exception";
	
	public final static String REQUEST_CANCEL = "request_cancel";
	
	private static Handler handler = null;
	
	/**
	 * Creates the shared Handler lazily. new Handler() binds to the calling thread's Looper, so
	 * the first caller decides where callbacks run. On a thread without a Looper the constructor
	 * throws, and handler stays null.
	 */
	static void checkHandler(){
		try{
			if(handler == null){
				handler = new Handler();
			}
		}catch(Exception e){
			e.printStackTrace();
			handler = null;
		}
	}
	
	/**
	 * 将字符串按UTF-8进行URL编码，失败时返回空字符串
	 * 
	 * @param text
	 * @return
	 */
	private static String urlEncode(String text) {
		// Failures are swallowed and give "", so a null text becomes an empty value. For example,
		// "a b&c" encodes to "a+b%26c".
		String s = "";
		try {
			s = URLEncoder.encode(text, "UTF-8");
		} catch (Exception e) {
		}
		return s;
	}
	
	/**
	 * 通过以webservice形式远程调用服务
	 * @param params 传递给服务器的参数
	 * @param obsever 将请求加入观察者
	 * @param showError 是否显示异常
	 * @return JSON String 返回的JSON格式数据，异常时返回null
	 */
	public static String getStringFromService(final RequestParams params ,final RequestThread.Obsever obsever , final boolean showError){
		
		// SOAPAction is the namespace followed directly by the method name, which is the form ASMX
		// services match on.
		final String NAME_SPACE = "http://tempuri.org/";
		String methodName = params.methodName;
		// The service.url system property overrides the endpoint; otherwise the default given here
		// is used.
		final String URL = System.getProperty("service.url", "https://service.example/MobileService.asmx");
		final String SOAP_ACTION = NAME_SPACE + methodName;
		
		String resultJson = "";
		
		Utils.log("request method is : " + params.methodName);
		
		SoapObject rpc = new SoapObject(NAME_SPACE, methodName);
		setParams(rpc,params.paramsMap);
		
	    // SOAP 1.1 envelope; dotNet=true makes ksoap2 write parameters in the form a .NET service
	    // reads.
	    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.bodyOut = rpc;

      //设置是否调用的是.Net开发的Web Service
        envelope.dotNet = true;

        envelope.setOutputSoapObject(rpc);

        envelope.encodingStyle = "UTF-8";
        
        // 20000 ms timeout. The transport is registered with the caller's observer before the
        // blocking call, and deleteObservers below drops it afterwards.
        MyAndroidHttpTransport androidHttpTransport = new MyAndroidHttpTransport(URL,20000);
        obsever.addObserver(androidHttpTransport);
        try {
        	//调用服务
        	androidHttpTransport.call(SOAP_ACTION,envelope);
        	//按String类型获取服务器端返回的JSONBytes数据
        	if(envelope.getResponse() != null){
        		// A null response leaves "", which differs from the null returned after an
        		// exception.
        		resultJson = envelope.getResponse().toString();
        	}
        }catch (SocketTimeoutException e) {
        	// Handler order matters: SocketTimeoutException is a SocketException, which is an
        	// IOException, so the narrower handlers must come first. Every failure closes all
        	// progress dialogs and returns null. Only timeouts and generic exceptions show a
        	// message, and only when showError is true.
        	e.printStackTrace();
			UIManager.cancelAllProgressDialog();
        	if(showError)
        	Utils.showError(Utils.getResString(R.string.socket_timeout));
        	resultJson = null;
        } catch (SocketException e) {
			e.printStackTrace();
			UIManager.cancelAllProgressDialog();
			resultJson = null;
		}catch (IOException e) {
        	e.printStackTrace();
			UIManager.cancelAllProgressDialog();
			resultJson = null;
        }  catch (Exception e) {
        	e.printStackTrace();
        	if(showError)
        		Utils.showError(Utils.getResString(R.string.network_exception));
        	UIManager.cancelAllProgressDialog();
        	resultJson = null;
        }
        
        Utils.log(resultJson);
        
        // Reached after success and after every caught exception, so the transport is not left
        // registered.
        obsever.deleteObservers();
		
		return resultJson;
	}
	
	/**
	 * Copies each entry into the SOAP body as a named property, in HashMap iteration order. Only
	 * the "key" entry's value is masked in the log.
	 */
	private static void setParams(SoapObject so ,HashMap<String, Object> paramsMap){
		Iterator<String> it = paramsMap.keySet().iterator();
		while(it.hasNext()){
			String key = it.next();
			Object value = paramsMap.get(key);
			so.addProperty(key, value);
			// 不在日志中输出接口密钥
			Utils.log("request key is : " + key + "  value is : " + ("key".equals(key) ? "***" : value));
		}
	}
	
	/**
	 * 将web服务请求以异步方式提交
	 * @param requestParams 请求服务器的参数
	 * @param callbackListener 监听回调
	 * @param showDialog 是否显示对话框
	 */
	public static void requestAsynHttp(final RequestParams requestParams, final HttpCallbackListener callbackListener ,final boolean showDialog){
		
		checkHandler();
		
		// Offline, the callback still fires with "", and it is posted, so it runs on the handler
		// thread after this method returns.
		if(!NetworkUtils.isAlived()){
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if(callbackListener != null){
						callbackListener.onHttpcallback("");
					}
				}
			});
			return;
		}
		
		try {
			final RequestThread thread = new RequestThread() {
				
				@Override
				public void run() {
					// showDialog is also passed as showError, so error messages appear only for
					// requests that show a progress dialog.
					final String jsonResult = WebService.getStringFromService(requestParams,obsever,showDialog);
					handler.post(new Runnable() {
						
						@Override
						public void run() {
							if(callbackListener != null){
								callbackListener.onHttpcallback(jsonResult);
							}
						}
					});
				}
			};
			executorService.submit(thread);
			// The dialog opens after submission, replaces any open dialog and is given the request
			// thread.
			if(showDialog){
				UIManager.cancelAllProgressDialog();
				UIManager.showProgressDialog(null, thread , true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 以http协议发送请求并接收响应
	 * @param URL 请求的url
	 * @param params 拼在url后面的参数k-v
	 * @return JSON 返回的json格式数据，连接异常的时候返回null
	 */
	public static String requestHttp(String URL, HashMap<String, String> params) {

		String strResult = null;
		StringBuffer requestURL = new StringBuffer();
		// Builds key=value& pairs with encoded values, then removes the trailing '&'. For example,
		// {a:"1", b:"x y"} gives a=1&b=x+y, with pairs in HashMap order.
		for (String key : params.keySet()) {
			 
			 requestURL.append(key);
			 requestURL.append("=");
			 requestURL.append(urlEncode(params.get(key)));
			 requestURL.append("&");
		 }
		 requestURL.deleteCharAt(requestURL.length()-1);
		 URL =  URL +"?"+requestURL;
		 
		 Utils.log("request url is : " + URL);
		
		HttpURLConnection connection = null;
		try {
			URL url = new URL(URL);
			connection = (HttpURLConnection) url.openConnection();
			// A timeout reaches the SocketTimeoutException handler and the method returns null.
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.connect();
			// Only HTTP 200 yields a body; any other status is logged and null is returned.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = connection.getInputStream();
				// 先收齐字节再解码, 以免多字节字符在两次读取之间被截断
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] bin = new byte[1024];
				int len = 0;
				while ((len = is.read(bin)) != -1) {
					bos.write(bin, 0, len);
				}
				is.close();
				// Whitespace around the decoded text is trimmed.
				strResult = bos.toString("utf-8").trim();
			} else {
				Utils.log("request failed responsecode is : "+ connection.getResponseCode());
			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		
		} finally {
			// Runs after exceptions too, so the connection is always released.
			if (connection != null)
				connection.disconnect();
		}
		return strResult;
	}
}
