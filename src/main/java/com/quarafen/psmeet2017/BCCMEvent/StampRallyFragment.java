/*
 * Shows a themed screen whose WebView hosts a stamp rally page fetched from a remote service for
 * the current user. onCreateView reads the event and theme ids from the activity intent and the
 * title and home flag from the fragment arguments. It styles the header and background from the
 * stored theme and event rows, then looks up the user's email. With an email and a connection,
 * start asks the service provider for the page URL asynchronously and, on success, configures the
 * WebView and loads it. WebViewWebClient treats URLs in the scheme that start stored as callbacks,
 * and backPress walks the page history before leaving the fragment.
 */
package com.quarafen.psmeet2017.BCCMEvent;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quarafen.psmeet2017.CommonUse.ProgressBarCircle;
import com.quarafen.psmeet2017.CommonUse.SessionManager;
import com.quarafen.psmeet2017.CommonUse.Utils.CommonData;
import com.quarafen.psmeet2017.CommonUse.Utils.InternetConnectionDetector;
import com.quarafen.psmeet2017.DataBase.EventsDB;
import com.quarafen.psmeet2017.DataBase.ThemesDB;
import com.quarafen.psmeet2017.DataBase.UserInfoDB;
import com.quarafen.psmeet2017.R;
import com.quarafen.psmeet2017.generic.BaseFragment;
import com.norletro.echossserviceprovider.EchossServiceProvider;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class StampRallyFragment extends BaseFragment {

	private WebView webview;
	private TextView title_text;
	private String title, event_id, name,theme_id;
	private InternetConnectionDetector icd;
	private TextView tvEmpty;
	private ProgressBarCircle progress;
	private Context context;
	private boolean isHomePage;
	private SessionManager sessionManager;
	private Button homeButton;
	private String region = null ;
	/**
	 * Assigned only in start and read by WebViewWebClient to recognise callback URLs; that client
	 * is installed only in onSuccess, after start has set this.
	 */
	private String scheme = null ;
	private String merchantCode = null ;
	private String userCode = null ;
	private String licenseId = null ;
	private String authKey = null ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_web, container, false);
		super.onCreateView(inflater, container, savedInstanceState);
		context=getActivity();
		sessionManager=new SessionManager(context);
		icd = new InternetConnectionDetector(context);
		webview = (WebView) v.findViewById(R.id.webView);
		tvEmpty=(TextView)v.findViewById(R.id.default_text);
		progress = (ProgressBarCircle) v.findViewById(R.id.progress);
		homeButton = (Button) v.findViewById(R.id.homeButton);
		title_text = (TextView) v.findViewById(R.id.title_text);

		Intent intent = getActivity().getIntent();
		event_id = intent.getStringExtra("EventsDB Id");
SimpleDraweeView bg=(SimpleDraweeView)v.findViewById(R.id.bg);
		theme_id=intent.getStringExtra("Theme Id");
		Log.e("Id Extra::", event_id);
		Bundle bundle = getArguments();
		title = bundle.getString("title");
		name = bundle.getString("name");
		try{
		isHomePage=bundle.getBoolean("isHomePage");}
		catch (Exception ex)
		{
			isHomePage=false;
		}
		if(isHomePage)
		{
			homeButton.setVisibility(View.VISIBLE);
		}
		else
		{
			homeButton.setVisibility(View.GONE);
		}
		// Uses the first theme row with this id; an empty result makes get(0) throw, so a matching
		// theme row must exist before this screen opens.
		List<ThemesDB> lis=ThemesDB.find(ThemesDB.class,"theme_id=?",theme_id);
		Log.e("Theme Size::",lis.size()+"");
		ThemesDB theme=lis.get(0);
		Typeface face = Typeface.createFromAsset(getActivity().getAssets(), "font/Helvetica.otf");
		title_text.setTypeface(face);
		title_text.setText(title);
		tvEmpty.setTextColor(Color.parseColor(theme.content_font_color));

		title_text.setTextColor(Color.parseColor(theme.content_font_color));
		
		if (!theme.skin_image.equals("")) {

			bg.setImageURI(Uri.parse("file://" + sessionManager.getPATH() + theme.skin_image));
		}
		else
		{
			bg.setBackgroundColor(Color.parseColor(theme.background_color));
		}
		ImageView logo = (ImageView) v.findViewById(R.id.logo);
		// Like the theme lookup, this expects at least one event row for event_id; get(0) throws
		// on an empty list.
		List<EventsDB> lis1=EventsDB.find(EventsDB.class, "p_id=?", event_id);
		EventsDB eventsDB=lis1.get(0);
		if (!eventsDB.inside_logo_url.equals("")) {
			CommonData.initUiv(getActivity()).displayImage("file://" + Uri.parse(sessionManager.getPATH() + eventsDB.inside_logo_url), logo, CommonData.noPlaceholder());
		}
		else
		{
			CommonData.initUiv(getActivity()).displayImage("drawable://"+R.drawable.dummy_logo, logo, CommonData.noPlaceholder());
		}
		// The logo and the home button are both wired to open the options screen.
		BCCMEventActivity.showOptionsScreen(logo,getFragmentManager());
		BCCMEventActivity.showOptionsScreen(homeButton,getFragmentManager());
		String email=null;
		// The email comes from the first user row stored for the session's event id; a missing row
		// or a blank email leaves it null.
		List<UserInfoDB> userInfoDB=UserInfoDB.find(UserInfoDB.class,"event_id=?",sessionManager.getEVENTID()+"");
		if(userInfoDB!=null&&!userInfoDB.isEmpty())
			if(userInfoDB.get(0).email!=null&&!userInfoDB.get(0).email.trim().isEmpty())
				email=userInfoDB.get(0).email;
		// Without an email the service cannot be asked for a URL, so a toast is shown and the view
		// is returned without ever loading the WebView.
		if (email == null)
		{
			Toast.makeText(context,"Something went wrong",Toast.LENGTH_SHORT).show();
			return v;
		}
		// When offline, the service is never called and the empty-state text replaces the WebView.
		if(icd.isConnectingToInternet()) {
			start(email);
		} else{
			setError();
		}
		return v;
	}
	/**
	 * Shared error state, reached both when offline and from the service's onError callback.
	 */
	private void setError() {
		tvEmpty.setVisibility(View.VISIBLE);
		webview.setVisibility(View.GONE);
		progress.setVisibility(View.GONE);
	}
	private void start(String email)
	{
		region = "APSE1" ;
		scheme = "skit" ;
		merchantCode = "" ;
		// The user's email serves as the user code sent to the service.
		userCode = email ;
		licenseId = "YOUR_LICENSE_ID" ;
		authKey = "" ;
		EchossServiceProvider esp = new EchossServiceProvider() ;
		// The URL arrives asynchronously. The WebView is only configured and loaded on success; an
		// error is logged and shows the empty-state text.
		esp.getEchossServiceURL(context, region, scheme, merchantCode, userCode, licenseId, authKey, new EchossServiceProvider.OnDataListener()
		{
			@Override
			public void onSuccess(String serviceURL) throws Exception
			{
				Log.e("URL", serviceURL);
				webview.setWebViewClient(new WebViewWebClient());
				webview.getSettings().setJavaScriptEnabled(true);
				webview.getSettings().setLoadWithOverviewMode(true);
				webview.getSettings().setUseWideViewPort(true);
				webview.getSettings().setBuiltInZoomControls(true);
				webview.getSettings().setDomStorageEnabled(true);
				webview.setBackgroundColor(Color.TRANSPARENT);
				webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				webview.getSettings().setLoadWithOverviewMode(true);
				webview.getSettings().setUseWideViewPort(true);
				webview.getSettings().setDisplayZoomControls(false);

				// Debug builds only: the switch applies to every WebView in the process.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
					WebView.setWebContentsDebuggingEnabled(true);

				webview.setWebChromeClient(new WebChromeClient() {

					@Override
					public boolean onJsAlert(WebView view, String url,
											 String message, final JsResult result) {
						new AlertDialog.Builder(context)
								.setTitle("alert")
								.setMessage(message)
								.setPositiveButton(android.R.string.ok,
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int which) {
												result.confirm();
											}
										}).setCancelable(false).create().show();
						return true;
					}
				});

				webview.loadUrl(serviceURL);
			}

			@Override
			public void onError(String errorCode, String errorMessage)
			{
				Log.e("ERROR", errorMessage+" ("+errorCode+")");
				setError();
			}
		});
	}

	private String[] getSplitStringsFrom(String url)
	{
		int index = url.indexOf("?") + 1 ;
		return url.substring(index).split("&");
	}
	/**
	 * Spinner handling is paired: shouldOverrideUrlLoading shows it for each navigation, and
	 * either the callback branch or onPageFinished hides it.
	 */
	public class WebViewWebClient extends WebViewClient
	{
		@SuppressLint("DefaultLocale")
		@Override
		public boolean shouldOverrideUrlLoading(WebView webview, String url)
		{
			Log.e("URL", url);
			progress.setVisibility(View.VISIBLE);
			try
			{
				// The URL is decoded before the scheme check, so encoded callback URLs still
				// match. A malformed escape keeps the raw URL.
				url = URLDecoder.decode(url, "utf-8") ;
			}
			catch (UnsupportedEncodingException | IllegalArgumentException e)
			{
				Log.e("echoss", "base64 decode error",e) ;
			}

			// Callback URLs always report as handled so the WebView never tries to open the custom
			// scheme; only other URLs fall through to the default behaviour.
			boolean handled = true ;
			if(url.startsWith(scheme))
			{
				String removedPrefixUrl = url.replaceFirst(scheme + "://", "").toLowerCase() ;
				// A handled callback loads no page, so onPageFinished won't hide the spinner.
				progress.setVisibility(View.GONE);
				if(removedPrefixUrl.startsWith("echoss/initsuccess"))
				{
					Log.d("echoss", "success initialize") ;
				}
				else if(removedPrefixUrl.startsWith("echoss/initerror"))
				{
					// The first two query parameters are logged as a bracketed code followed by a
					// message.
					String[] arr = getSplitStringsFrom(url) ;
					if(arr.length < 2)
					{
					}
					else
					{
						Log.d("echoss", "[" + arr[0] + "] " + arr[1]) ;
					}
				}
				else if(removedPrefixUrl.startsWith("echoss/close"))
				{
					((RelativeLayout) webview.getParent()).removeView(webview) ;
				}
				else
				{
					handled = true ;
				}
			}
			else
			{
				// The default WebViewClient returns false here, so ordinary links load inside this
				// WebView.
				handled = super.shouldOverrideUrlLoading(webview, url) ;
			}
			return handled;
		}
		//WebViewをキャッシュしない。
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.setVisibility(View.GONE);

			// Passing true clears the disk cache files as well as memory, so each page load
			// fetches fresh content.
			view.clearCache(true);
		}
	}

	/**
	 * Steps back through the WebView's history first and pops the fragment back stack only once no
	 * earlier page remains.
	 */
	public void backPress(){
		if(webview.canGoBack()){
			webview.goBack();
		}
		else{
			getFragmentManager().popBackStackImmediate();
		}
	}
}
