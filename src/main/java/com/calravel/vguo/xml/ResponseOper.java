/*
 * Fetches channel lists, column pages, content lists and the server version from the app's HTTP
 * backend, turns each XML reply into model objects through XmlParser, and sends an activation
 * ping. Each fetch comes in two forms. The first builds the query into the URL and posts it with
 * an empty parameter list through a new HttpRetriever. The second passes the query as
 * PostParameter values to the shared myClient. Every fetch returns null when the network is
 * unavailable, the request throws, or the reply is empty; otherwise the body goes through a
 * StringUtil conversion and then to the matching XmlParser method.
 */
package com.calravel.vguo.xml;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.calravel.vguo.App;
import com.calravel.vguo.util.NetworkUtil;
import com.calravel.vguo.util.SharedPreferencesHelper;
import com.calravel.vguo.util.StringUtil;
import com.calravel.vguo.xml.model.BaseChannel;
import com.calravel.vguo.xml.model.Channel;
import com.calravel.vguo.xml.model.Column;
import com.calravel.vguo.xml.model.Version;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

import weibo4j.model.PostParameter;

public class ResponseOper {
	
	/**
	 * Log tag for this class, its simple class name.
	 */
	public static final String TAG = ResponseOper.class.getSimpleName();
	
	/**
	 * Every fetch path below is appended to this base address; sendActivation uses its own address
	 * instead.
	 */
	public static final String url = "http://app.videoapp.example";
	
	/**
	 * Static, so all the "2" variants and sendActivation use this one instance.
	 */
	public static MyHttpRequest myClient = new MyHttpRequest();

	/**
	 * Posts action=channel and morechannel=true in the URL with an empty body parameter list. Any
	 * exception leaves response empty, so the method returns null; this includes the
	 * NullPointerException that trim() throws when retrievePost returns null.
	 */
	public static List<BaseChannel> getChannelList(Context context){
		List<BaseChannel> channelList = null;
		if(NetworkUtil.isNetworkAvailable(context)){
			HttpRetriever hr = new HttpRetriever();
			String requestUrl = url + "/client.php?action=channel&morechannel=true";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String response = "";
			try{
				response = hr.retrievePost(requestUrl, params).trim();
		    }catch (NullPointerException npe){
				
			}catch (Exception e) {
				
			}
			if(response == null || "".equals(response)){
				
			}else{
	    		// The network type is checked against the application's base context, not the
	    		// context passed in. On NETWORK_WAP the conversion is skipped and the body reaches
	    		// the parser as received.
	    		if(NetworkUtil.checkNetworkType(App.i().getBaseContext()) != NetworkUtil.NETWORK_WAP){
	    			response  = StringUtil.ISOtoUNICODE(response);
	    		}

	    		Log.i(TAG, response);
				XmlParser parser = new XmlParser();
				channelList = parser.parseResponse4BaseChannel(response);
		    }
		}
		return channelList;
	}

	/**
	 * Same request as getChannelList, but the query goes through myClient.get as PostParameter
	 * pairs, and ISOtoUNICODE is applied on every network type.
	 */
	public static List<BaseChannel> getChannelList2(Context context){
		List<BaseChannel> channelList = null;
		if(NetworkUtil.isNetworkAvailable(context)){
			String requestUrl = url + "/client.php";
			String response = "";
			try{
				response = myClient.get(requestUrl,
						new PostParameter("action", "channel"),
						new PostParameter("morechannel", "true")).trim();
		    }catch (NullPointerException npe){
				
			}catch (Exception e) {
				
			}
			if(response == null || "".equals(response)){
				
			}else{
    			response  = StringUtil.ISOtoUNICODE(response);
		
	    		Log.i(TAG, response);
				XmlParser parser = new XmlParser();
				channelList = parser.parseResponse4BaseChannel(response);
		    }
		}
		return channelList;
	}
	
	/**
	 * Appends begin and end only when they are non-null. For id 5, begin 0 and end null, the URL
	 * ends in ?action=column&id=5&begin=0.
	 */
	public static Channel getColumns(Context context, String id, String begin, String end){
		Channel channel  = null;
		if(NetworkUtil.isNetworkAvailable(context)){
			HttpRetriever hr = new HttpRetriever();
			String requestUrl = url + "/client.php?action=column&id=" + id;
			if(begin != null){
				requestUrl += "&begin=" + begin;
			}
			if(end != null){
				requestUrl += "&end=" + end;				
			}
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String response = "";
			try{
				response = hr.retrievePost(requestUrl, params).trim();
		    }catch (NullPointerException npe){
				
			}catch (Exception e) {
				
			}
			if(response == null || "".equals(response)){
				
			}else{
				if(NetworkUtil.checkNetworkType(App.i().getBaseContext()) != NetworkUtil.NETWORK_WAP){
					// The first character of the converted text is removed, so a 40-character
					// converted reply reaches parseResponse4Columns as 39 characters. On
					// NETWORK_WAP neither the conversion nor the removal happens.
					response  = StringUtil.ISOtoUNICODE(response).substring(1);
				}
				XmlParser parser = new XmlParser();
				channel = parser.parseResponse4Columns(response);
		    }
		}
		return channel;
	}

	/**
	 * Variant of getColumns through myClient. begin and end are always passed as parameters, null
	 * or not, and the first character is dropped on every network type.
	 */
	public static Channel getColumns2(Context context, String id, String begin, String end){
		Channel channel  = null;
		if(NetworkUtil.isNetworkAvailable(context)){
			String requestUrl = url + "/client.php";
			
			String response = "";
			try{
				response = myClient.get(requestUrl,
								new PostParameter("action", "column"),
								new PostParameter("id", id),
								new PostParameter("begin", begin),
								new PostParameter("end", end)).trim();
				
		    }catch (NullPointerException npe){
				
			}catch (Exception e) {
				
			}
			if(response == null || "".equals(response)){
				
			}else{
				response  = StringUtil.ISOtoUNICODE(response).substring(1);
				
				XmlParser parser = new XmlParser();
				channel = parser.parseResponse4Columns(response);
		    }
		}
		return channel;
	}
	
	/**
	 * Requests the content list of one column by id and parses it into a Column. As in
	 * getChannelList, the conversion is skipped on NETWORK_WAP.
	 */
	public static Column getContents(Context context, String id){
		Column column = null;
		if(NetworkUtil.isNetworkAvailable(context)){
			HttpRetriever hr = new HttpRetriever();
			String requestUrl = url + "/client.php?action=list&id=" + id;
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			String response = "";
			try{
				response = hr.retrievePost(requestUrl, params).trim();
		    }catch (NullPointerException npe){
				
			}catch (Exception e) {
				
			}
			if(response == null || "".equals(response)){
				
			}else{
				if(NetworkUtil.checkNetworkType(App.i().getBaseContext()) != NetworkUtil.NETWORK_WAP){
					response  = StringUtil.ISOtoUNICODE(response);
				}
		
				XmlParser parser = new XmlParser();
				column = parser.parseResponse4Contents(response);
		    }
		}
		return column;
	}

	/**
	 * Variant of getContents that sends action and id through myClient and always converts the
	 * body.
	 */
	public static Column getContents2(Context context, String id){
		Column column = null;
		if(NetworkUtil.isNetworkAvailable(context)){
			String requestUrl = url + "/client.php";
			String response = "";
			try{
				response = myClient.get(requestUrl,
						new PostParameter("action", "list"),
						new PostParameter("id", id)).trim();
		    }catch (NullPointerException npe){
				
			}catch (Exception e) {
				
			}
			if(response == null || "".equals(response)){
				
			}else{
				response  = StringUtil.ISOtoUNICODE(response);
				XmlParser parser = new XmlParser();
				column = parser.parseResponse4Contents(response);
		    }
		}
		return column;
	}
	
	/**
	 * Fetches the fixed version.xml with a GET. Unlike the other fetches, the body is not trimmed.
	 */
	public static Version getServerVersion(Context context){
		Version version = null;
		if(NetworkUtil.isNetworkAvailable(context)){
			HttpRetriever hr = new HttpRetriever();
			String requestUrl = url +"/version/version.xml";

	 		String response = "";
			try{
				response = hr.retrieveGet(requestUrl);
		    }catch (NullPointerException npe){
				
			}catch (Exception e) {
				
			}
			if(response == null || "".equals(response)){
				
			}else{
				// The log shows the ISOtoGB2312 form whichever branch below is taken, so on newer
				// WAP devices the logged text differs from what is parsed.
				Log.i(TAG, StringUtil.ISOtoGB2312(response));
				// On NETWORK_WAP with ICE_CREAM_SANDWICH (API 14) or above the response is used unconverted
				if(NetworkUtil.checkNetworkType(App.i().getBaseContext()) == NetworkUtil.NETWORK_WAP)
	    		{
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
						
					}else{
						response  = StringUtil.ISOtoGB2312(response);
					}
	    		}else{
	    			response  = StringUtil.ISOtoGB2312(response);
	    		}
				
				XmlParser parser = new XmlParser();
				version = parser.parseResponse4Version(response);	
		    }
		}
		return version;
	}

	/**
	 * Variant of getServerVersion through myClient. The reply is trimmed and always passed through
	 * ISOtoGB2312 before logging and parsing.
	 */
	public static Version getServerVersion2(Context context){
		Version version = null;
		if(NetworkUtil.isNetworkAvailable(context)){
			String requestUrl = url +"/version/version.xml";

	 		String response = "";
			try{
				response = myClient.get(requestUrl).trim();
		    }catch (NullPointerException npe){
				
			}catch (Exception e) {
				
			}
			if(response == null || "".equals(response)){
				
			}else{
				response  = StringUtil.ISOtoGB2312(response);
				
				Log.i(TAG, response);
				
				XmlParser parser = new XmlParser();
				version = parser.parseResponse4Version(response);
		    }
		}
		return version;
	}

	/**
	 * Gathers the app's version name and code, the channel meta-data value, device id, line
	 * number, carrier code and model, and sends them as parameters to a fixed address. The current
	 * time is stored only when the request returns without an exception. A failed package lookup
	 * is printed and leaves the matching value empty.
	 */
	public static void sendActivation(Context context) {
		if(NetworkUtil.isNetworkAvailable(context)){
			String appVerName = "";
			String appVerCode = "";
			String channel = "";
	        PackageManager manager = context.getPackageManager();
	        try {
	            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
	            appVerName = info.versionName; // 版本名
	            appVerCode = info.versionCode+""; // 版本号
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	        try{
	            ApplicationInfo appInfo = context.getPackageManager()
			            .getApplicationInfo(context.getPackageName(),
	                            PackageManager.GET_META_DATA);
	           // Reads the channel value from the application's manifest meta-data under this key.
	           channel = appInfo.metaData.getString("UMENG_CHANNEL");//这里获取渠道的值
	        }catch (PackageManager.NameNotFoundException e) {
		        e.printStackTrace();
	        }
	        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        String IMEI = tm.getDeviceId() == null ? "" : tm.getDeviceId();// 手机Imei号
	        String Phone = tm.getLine1Number() == null ? "" : tm.getLine1Number();// 手机号
	        String SimName = tm.getSimOperatorName();
	        String pmodel = "" ; //手机型号
	        int isimname = 0; //运营商名称，0为未知，1为联通，2为电信
	        // Only the two exact operator names below map to a code; any other name keeps 0.
	        if(SimName.equals("中国电信")){
	        	isimname = 2;
	        }else if(SimName.equals("中国联通")){
	        	isimname = 1;
	        }
	        pmodel = android.os.Build.MODEL;
	        // Spaces become underscores, so a model "Galaxy Nexus" is sent as "Galaxy_Nexus".
	        pmodel = pmodel.replaceAll(" ", "_");
	        	
			// This address does not derive from url.
			String requestUrl = "http://203.0.113.10:8080/cgi-bin/bf_static.cgi?";
			
			String response = "";
			try{
				response = myClient.get(requestUrl,
						new PostParameter("vcode", appVerCode),
						new PostParameter("vname", appVerName),
						new PostParameter("channel", channel),
						new PostParameter("imei", IMEI),
						new PostParameter("phone", Phone),
						new PostParameter("simname", isimname),
						new PostParameter("pmodel", pmodel)).trim();
				if(response == null)
					return;
		    }catch (NullPointerException npe){
				return;
			}catch (Exception e) {
				return;
			}


			Log.i("Activation", "Activation:" + response);
			
			long milliseconds = System.currentTimeMillis();
			// The timestamp is stored as a decimal string together with the flag "1", marking that
			// an activation reply arrived.
			SharedPreferencesHelper.setNotifyData(context, milliseconds+"", "1", null);
		}
		
		
	}

	/**
	 * Writes str to a file of the given name in a test directory on external storage, creating the
	 * directory and file when missing. It returns early when storage is not mounted, and it logs
	 * any I/O error instead of throwing.
	 */
	private static void writeFileToSD(String fileName,String str){
	      String sdStatus = Environment.getExternalStorageState();
	      if(!sdStatus.equals(Environment.MEDIA_MOUNTED)){
	          Log.d("TestFile", "SD card is not avaiable/writeable right now.");
	          return;
	      }try{
	          String pathName = Environment.getExternalStorageDirectory() + "/test/";
	          File dir = new File(pathName);
	          File file = new File (pathName+fileName);
	          if( !dir.exists()){
	              Log.d("TestFile","Create the path:" + pathName);
	              // mkdir creates only this one directory level under the storage root.
	              dir.mkdir();
	          }
	          if(!file.exists()){
	              Log.d("TestFile", "Create the file:" + fileName);
	              file.createNewFile();
	              }
	          // The default FileOutputStream constructor truncates existing content, so each call
	          // replaces the file rather than appending to it.
	          FileOutputStream stream = new FileOutputStream(file);
	          // getBytes with no argument encodes with the platform default charset.
	          byte[] buf = str.getBytes();
	          stream.write(buf);
	          stream.close();
	         }catch(Exception e){
	              Log.e("TestFile", "Error on writeFilToSD.");
	              e.printStackTrace();
	         }
	  }
}
