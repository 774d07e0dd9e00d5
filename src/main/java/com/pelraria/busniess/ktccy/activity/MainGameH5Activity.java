/*
 * Hosts the main game as a full-screen web page inside a WebView, with a shared loading overlay
 * and a tap-to-retry error overlay stacked above it in one FrameLayout. The intent URL is loaded
 * in onCreate, and a ValueAnimator drives the overlay's percentage toward 99 over ten seconds.
 * updateProgress moves it forward; reaching 100 posts onLoadingFinished, which hides the overlay
 * and queues a one-shot idle task for cleanup, purchase restore and a daily permission prompt.
 * App-wide events arrive through update() as an Observer registered in onCreate and removed in
 * finish and onDestroy. Activity results, permission results, HMS sign-in and purchase callbacks
 * feed player, purchase and reward-dialog flows.
 */
package com.pelraria.busniess.ktccy.activity;

import android.Manifest;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.shadow.branch.RewardDialogHelper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.gson.reflect.TypeToken;
import com.huawei.hms.jos.games.Games;
import com.huawei.hms.support.hwid.HuaweiIdAuthManager;
import com.huawei.hms.support.hwid.result.AuthHuaweiId;
import com.pelraria.business.App;
import com.pelraria.business.ApiConstants;
import com.pelraria.business.analytics.report.DeviceStatReporter;
import com.pelraria.business.analytics.report.EventReporter;
import com.pelraria.business.analytics.report.PermissionStatReporter;
import com.pelraria.business.app.account.manager.AccountManager;
import com.pelraria.business.app.base.BaseActivity;
import com.pelraria.business.app.bean.AppEvent;
import com.pelraria.business.app.bean.CommonBean;
import com.pelraria.business.app.observer.AppObservable;
import com.pelraria.business.app.params.CommonParams;
import com.pelraria.business.codec.ResponseDecoder;
import com.pelraria.business.http.HttpCallback;
import com.pelraria.business.http.HttpClient;
import com.pelraria.business.common.storage.prefs.CommonCache;
import com.pelraria.business.common.toast.ToastUtils;
import com.pelraria.business.permission.PermissionUtil;
import com.pelraria.business.init.AppInitializer;
import com.pelraria.business.utils.AppState;
import com.pelraria.busniess.permission.dialog.PermissionDialogHelper;
import com.pelraria.busniess.loading.helper.LoadingHelper.LoadingView;
import com.pelraria.busniess.ktccy.manager.KtccyManager;
import com.pelraria.busniess.login.helper.HwPurchaseHelper;
import com.pelraria.busniess.login.helper.LoginHelper;
import com.pelraria.busniess.login.helper.SignInCenter;
import com.pelraria.busniess.login.view.activity.LoginIdiomsActivity;
import com.pelraria.busniess.nativeh5.helper.H5CommonRequestHelper;
import com.pelraria.busniess.nativeh5.view.widget.CommonWebView;
import com.pelraria.busniess.nativeh5.view.widget.WebChromeHandler;
import com.pelraria.busniess.nativeh5.view.widget.WebViewClientHandler;
import com.pelraria.busniess.polling.manager.PollingManager;
import com.pelraria.busniess.union.callback.AutoLoginCallback;
import com.pelraria.busniess.union.callback.AppUpdateListener;
import com.pelraria.busniess.union.purchase.PurchaseCallback;
import com.pelraria.common.bean.SignInConfigBean;
import com.pelraria.common.entity.ChangeNameEntity;
import com.pelraria.common.entity.ShowAdDiaEntity;
import com.pelraria.common.manager.StartupManager;
import com.pelraria.common.view.widget.dialog.SignInDialog;
import com.pelraria.lib.common.utils.JsonUtils;
import com.pelraria.lib.common.utils.MainHandler;
import com.pelraria.lib.common.utils.NetworkUtils;
import com.pelraria.lib.common.utils.ThreadUtils;
import com.xiaoxian.cy.kantu.android.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONObject;

public class MainGameH5Activity extends BaseActivity implements Observer {

    /**
     * Static, so it outlives a single instance and holds the context that inflated it.
     * onIdleAfterLoad removes it and sets it back to null, as onDestroy does for one that this
     * instance inflated, so the next instance inflates a fresh one.
     */
    public static View loadingView;


    /**
     * Decoded off the main thread when the class loads; soft, so the system may clear it under
     * memory pressure, after which preloadBitmap decodes it again.
     */
    private static volatile SoftReference<Bitmap> loadingBitmapCache;
    private FrameLayout rootLayout;
    protected RelativeLayout errorLayout;
    protected String url;
    private WebChromeHandler chromeClient;
    private Dialog currentDialog;
    private ValueAnimator progressAnimator;
    private SignInDialog signInDialog;
    /**
     * Set once onLoadingFinished has run; onResume then schedules the pending-purchase retry.
     */
    public boolean loadingFinished;
    protected CommonWebView webView;
    /**
     * Only type 1 lets dismissDialog close currentDialog when loading finishes; setDialogWithType
     * can store another type to keep a dialog open.
     */
    protected int dialogType = 1;
    /**
     * True when the intent asked for silent sign-in, in which case fetchGamePlayer runs from that
     * sign-in's success callback instead of from onCreate.
     */
    private boolean autoLogin = false;
    /**
     * Highest percentage shown so far, 0 to 100; it only rises, except when event 28 or a retry
     * tap resets it to 0, and 100 means the page counts as loaded.
     */
    private int currentProgress;

    static {
        // Runs once when the class is loaded, so the bitmap is usually ready before any instance
        // needs it.
        ThreadUtils.execute(() -> initLoadingBitmap());
    }

    private static void initLoadingBitmap() {
        // Locks on the class so two callers cannot both see an empty cache and decode the resource
        // twice.
        synchronized (MainGameH5Activity.class) {
            preloadBitmap();
        }
    }

    private static void preloadBitmap() {
        // Decodes again when there is no reference yet, the soft reference was cleared, or the
        // bitmap was recycled.
        if (loadingBitmapCache == null || loadingBitmapCache.get() == null || loadingBitmapCache.get().isRecycled()) {
            Bitmap bitmap = BitmapFactory.decodeResource(App.getContext().getResources(), R.drawable.bg_main_game_loading);
            loadingBitmapCache = new SoftReference<>(bitmap);
        }
    }

    public static void start(Context context, boolean anim, Bundle bundle) {
        String url = ApiConstants.MAIN_GAME_URL;
        Intent intent = new Intent(context, MainGameH5Activity.class);
        intent.putExtra("url", url);
        // Android requires FLAG_ACTIVITY_NEW_TASK when starting an activity from a context that is
        // not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Extras are copied after "url", so a bundle that carries its own "url" key replaces the
        // default address.
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        if (context instanceof BaseActivity) {
            ((BaseActivity) context).startActivityWithAnim(intent, anim);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        rootLayout = new FrameLayout(this);
        setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // parseIntent must run before refreshPage, since it fills url and may start silent
        // sign-in, which sets autoLogin.
        parseIntent();
        initWebView();
        showLoadingView();

        refreshPage();

        // The page load has already started here; a logged-out user is sent to login and this
        // screen closes before the observer is registered or startup work runs.
        if (!AccountManager.getInstance(App.getContext()).isLogin()) {
            LoginIdiomsActivity.Companion.start(this);
            finish();
            return;
        }

        AppInitializer.init();

        LoginHelper.INSTANCE.checkAppUpdate(new AppUpdateListener() {
            @Override
            public void onNoUpdate() {
            }

            @Override
            public void onUpdate(int code) {
            }
        });

        AppObservable.getInstance().addObserver(this);
        EventReporter.report("3080007", "page", "", "show");

        StartupManager.Companion.getInstance().start();

        KtccyManager.INSTANCE.refresh(null);

        // Without silent sign-in the player is fetched right away; with it, the sign-in success
        // callback does so.
        if (!autoLogin) {
            LoginHelper.INSTANCE.fetchGamePlayer(this);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LoginHelper.INSTANCE.submitGameBegin(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resumeWebView();
        }
        showBuoy();
        // Waits 3.5 seconds and then retries a pending purchase restore, but only after the first
        // full load.
        if (loadingFinished) handler.sendEmptyMessageDelayed(MSG_RETRY_PENDING_RESTORE, 3500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.pauseWebView();
        }
        hideBuoy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        LoginHelper.INSTANCE.submitGameEnd(this);
    }

    private void showBuoy() {
        //show buoy.
        Games.getBuoyClient(this).showFloatWindow();
    }

    private void hideBuoy() {
        //hide buoy.
        Games.getBuoyClient(this).hideFloatWindow();
    }


    private void initWebView() {
        //创建CommonWebView对象
        webView = new CommonWebView(this);
        // 创建WebChromeClient子类的对象
        chromeClient = new WebChromeHandler(this);
        chromeClient.setListener(null);
        WebViewClientHandler client = new WebViewClientHandler(this, webView, null);
        // 设置WebViewClient类
        webView.setWebViewClient(client);
        webView.setWebChromeClient(chromeClient);
        // Index 0 keeps the WebView beneath the loading and error overlays, which are added after
        // it.
        rootLayout.addView(webView, 0, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        webView.setFocusable(true);
        webView.requestFocus(View.FOCUS_DOWN | View.FOCUS_UP);

    }

    private void showLoadingView() {

        // With a parent given, inflate returns rootLayout itself, so findViewById is needed to get
        // the inflated overlay. A static view left over from an earlier instance is re-added
        // instead of inflated again.
        if (loadingView == null) {
            loadingView = LayoutInflater.from(this).inflate(R.layout.layout_mainpage_loading, rootLayout);
            loadingView = findViewById(R.id.layout_mainpage_loading);
        } else {
            rootLayout.addView(loadingView);
        }

        LoadingView.attach(this, loadingView);

    }

    private void parseIntent() {
        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        // The launcher starts this screen without the "url" extra that start() adds.
        if (url == null) url = ApiConstants.MAIN_GAME_URL;

        // Extras can include the "autoLogin" flag passed through start()'s bundle.
        Bundle data = intent.getExtras();
        if (data != null) {
            boolean isAutoLogin = data.getBoolean("autoLogin", false);
            if (isAutoLogin) {
                autoLogin = true;
                LoginHelper.INSTANCE.signInSilentlyForUnion(this, new AutoLoginCallback() {
                    @Override
                    public void onSuccess() {
                        LoginHelper.INSTANCE.fetchGamePlayer(MainGameH5Activity.this);
                    }
                });
            }
        }
    }


    private void showErrorLayout() {
        // Built once and then only shown or hidden; added after the WebView so it draws above it,
        // and a tap anywhere on it calls onRetryClick.
        if (errorLayout == null) {
            errorLayout = new RelativeLayout(this);
            errorLayout.setBackgroundColor(getResources().getColor(com.pelraria.business.R.color.white));
            ImageView imageView = new ImageView(this);
            imageView.setImageResource(R.drawable.load_network_error);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            errorLayout.addView(imageView, lp);

            errorLayout.setOnClickListener(v -> onRetryClick(v));
            rootLayout.addView(errorLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    private void onRetryClick(View view) {
        // The failed page is no longer loaded: reset the guard in refreshPage, as event 28 does.
        currentProgress = 0;
        reload();
    }

    private void refreshPage() {
        if (NetworkUtils.isNetworkConnected(this)) {
            // Once progress has reached 100, a refresh does nothing. Event 28 and a retry tap reset
            // currentProgress to 0 to allow a new load.
            if (currentProgress == 100) {
                return;
            }
            if (loadingView == null) {
                showLoadingView();
            }
            LoadingView.setProgress(0);
            updateProgress(0);
            // The animator starts after the load request; real progress from updateProgress then
            // moves it forward or pauses it.
            webView.loadUrl(url);
            animateProgress(0, 99, 10000);

            // A successful connection check hides any error overlay from an earlier failed
            // attempt.
            if(errorLayout != null && errorLayout.getVisibility()!=View.GONE) errorLayout.setVisibility(View.GONE);
        } else {
            // Offline: shows the error overlay and hides the loading overlay, so the user can tap
            // to retry.
            showErrorLayout();
            if (errorLayout.getVisibility() == View.GONE) errorLayout.setVisibility(View.VISIBLE);
            hideLoadingView();
        }
    }

    public void showNetworkError() {
        showErrorLayout();
        errorLayout.setVisibility(View.VISIBLE);
        // Loading an empty URL replaces the failed page content behind the error overlay.
        webView.loadUrl("");
        hideLoadingView();
    }

    public Dialog getDialog() {
        return currentDialog;
    }

    /**
     * A higher value advances the animation; a lower one pauses the running animator, and the next
     * higher value resumes it. Pause and resume need API 19, hence the SDK check against 18.
     */
    public void updateProgress(int progress) {
        if (isActivityDestroyed()) return;
        if (currentProgress < progress) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (progressAnimator != null && progressAnimator.isPaused()) progressAnimator.resume();
            }
            // The duration is used only when no animator exists yet; otherwise animateProgress
            // just seeks the running one.
            animateProgress(currentProgress, progress, 100);

        } else if (currentProgress > progress && Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (progressAnimator != null && !progressAnimator.isPaused()) progressAnimator.pause();
        }
    }


    private void hideLoadingView() {
        if (loadingView != null && loadingView.getVisibility() != View.GONE)
            loadingView.setVisibility(View.GONE);
    }

    private void dismissDialog() {
        // Dismisses only a showing dialog of type 1, then drops the reference.
        if (currentDialog != null && currentDialog.isShowing() && dialogType == 1) {
            currentDialog.dismiss();
            currentDialog = null;
        }
    }

    private void animateProgress(int start, int end, int duration) {
        if (loadingView != null && loadingView.getVisibility() != View.VISIBLE)
            loadingView.setVisibility(View.VISIBLE);

        // The first call creates and starts the animator; later calls seek it or finish it.
        if (progressAnimator == null) {
            progressAnimator = ValueAnimator.ofInt(start, end);
            progressAnimator.addUpdateListener(this::onProgressUpdate);
            progressAnimator.setDuration(duration);
            progressAnimator.setInterpolator(new DecelerateInterpolator());
            progressAnimator.start();

        } else {
            // Any end of 100 or more finishes: the display is forced to 100, the animator stops,
            // and onLoadingFinished runs one second later so the full bar stays visible for a
            // moment.
            if (end >= 100) {
                currentProgress = 100;
                progressAnimator.cancel();
                LoadingView.setProgress(100);
                LoadingView.setText("正在努力加载（100%）");
                MainHandler.getHandler().postDelayed(() -> onLoadingFinished(), 1000);
            } else if (end > (Integer) progressAnimator.getAnimatedValue()) {
                // Seeks to end's share of the ten-second run; for example, end 50 gives 50 / 99 ×
                // 10000 ≈ 5050 ms. A value at or below the animator's current one is ignored.
                progressAnimator.setCurrentPlayTime((long) ((end / 99f) * 10000f));
                LoadingView.setProgress(end);
                LoadingView.setText("正在努力加载（" + end + "%）");
                currentProgress = end;
            }
        }
    }


    private void onProgressUpdate(ValueAnimator anim) {
        int progress = (int) anim.getAnimatedValue();
        // The animator's first frame is 0; skipping it keeps the overlay from being reset after a
        // reset to 0.
        if (progress == 0) return;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Frames that arrive while paused are dropped, so the text stays at the paused value.
            if (progressAnimator != null && progressAnimator.isPaused()) return;
        }
        // Only increases are shown, so the percentage never goes backward.
        if (progress > currentProgress) {
            LoadingView.setProgress(progress);
            LoadingView.setText("正在努力加载（" + progress + "%）");
            currentProgress = progress;
        }
    }

    /**
     * Message ids for the handler below; 17 retries a pending restore, 18 restores owned
     * purchases.
     */
    private final int MSG_RETRY_PENDING_RESTORE = 17;
    private final int MSG_RESTORE_PURCHASES = 18;

    /**
     * Created on the main thread, so the handler posts to the main looper.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_RETRY_PENDING_RESTORE:
                    handleUnionResult(true);
                    break;
                case MSG_RESTORE_PURCHASES:
                    handleUnionResult(false);
                    break;
                default:
                    break;
            }
        }
    };


    private void onLoadingFinished() {

        if (webView != null) {
            webView.resumeWebView();
        }

        // Broadcasts that loading is done before loadingFinished is set.
        AppObservable.getInstance().notifyEvent(33);
        this.loadingFinished = true;

        hideLoadingView();
        dismissDialog();
        // Dropping the animator lets a later refreshPage create a fresh one.
        progressAnimator = null;

        // Defers cleanup and follow-up work until the main queue is idle, so the first frames of
        // the loaded page are drawn first.
        Looper.myQueue().addIdleHandler(() -> onIdleAfterLoad());
    }

    /**
     * Runs once, since returning false removes the idle handler. The error overlay is removed only
     * when the loading overlay was still present. Exceptions are caught so a failure here does not
     * crash the activity.
     */
    private boolean onIdleAfterLoad() {
        try {
            if (rootLayout != null && loadingView != null) {
                rootLayout.removeView(loadingView);
                loadingView = null;
                if (errorLayout != null) {
                    rootLayout.removeView(errorLayout);
                    errorLayout = null;
                }
            }

            // Asks the handler to restore owned purchases on the main thread.
            handler.sendEmptyMessage(MSG_RESTORE_PURCHASES);
            H5CommonRequestHelper.clearCache();
            // ask for the phone state permission at most once a day
            if (!PermissionUtil.hasPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}) && !DateUtils.isToday(CommonCache.getLong("key_permission_day", 0L))) {
                PermissionDialogHelper.showPermissionDialog(this, null);
                // The date is recorded when the prompt is shown, whatever the user then chooses.
                CommonCache.putLong("key_permission_day", System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void showSignInReward(int beansCount) {
        // Does nothing if the activity is gone, the app state forbids sign-in, or polling is
        // running.
        if (!isActivityDestroyed() && AppState.canShowSignIn()) {
            if (PollingManager.isPolling()) {
                return;
            }
            // Copies the common parameters so adding the login token "lt" leaves the shared map
            // untouched.
            HashMap<String, String> params = new HashMap<>(CommonParams.getCommonParams());
            String lt = AccountManager.getInstance(App.getContext()).getLoginToken();
            params.put("lt", lt);
            HttpClient.request(ApiConstants.SIGN_IN_CONFIG_URL, params, new HttpCallback() {

                @Override
                public void onSuccess(String str) {
                    try {
                        if (!TextUtils.isEmpty(str)) {
                            // The response body is decoded first, then parsed as
                            // CommonBean<SignInConfigBean>; a parse failure is caught and nothing
                            // is shown.
                            String decryptStrData = ResponseDecoder.decode(str);
                            CommonBean<SignInConfigBean> config = JsonUtils.fromJson(decryptStrData, new TypeToken<CommonBean<
                                    SignInConfigBean>>() {
                            }.getType());
                            // The dialog appears only when the response has data with a coin
                            // config.
                            if (config != null && config.getData() != null && config.getData().getCoinConfig() != null) {

                                // One dialog per activity is reused; its dismiss listener clears
                                // the shared showing flag.
                                if (signInDialog == null) {
                                    signInDialog = new SignInDialog(MainGameH5Activity.this, R.style.WeslyDialog);
                                    signInDialog.setCanceledOnTouchOutside(false);
                                    signInDialog.setOnDismissListener(dialog -> onSignInDialogDismiss(dialog));
                                }
                                signInDialog.setData(config.getData());
                                signInDialog.show();
                                AppState.isSignInDialogShowing = true;
                                // Records when the sign-in dialog was last shown.
                                CommonCache.putLong("key_signin_day", System.currentTimeMillis());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFailure(String s) {
                }
            });
        }
    }

    private static void onSignInDialogDismiss(DialogInterface v) {
        AppState.isSignInDialogShowing = false;
    }


    private void releaseWebView() {
        try {
            // All views are taken out of the root first, then the WebView is stopped, its clients
            // detached and it is destroyed, so no callback reaches this activity during teardown.
            if (rootLayout != null && webView != null) {
                rootLayout.removeAllViews();
                webView.stopLoading();
                webView.setWebChromeClient(null);
                webView.setWebViewClient(null);
                webView.setVisibility(View.GONE);
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        if (arg instanceof AppEvent) {
            AppEvent event = (AppEvent) arg;
            // Events 28 and 6 act on the activity itself; most other types are forwarded to the
            // WebView, and each checks for null first.
            switch (event.getType()) {
                case 6:
                    LoginIdiomsActivity.Companion.start(this);
                    finish();
                    break;
                case 27:
                    if (webView != null) {
                        webView.notifyAuthLost();
                    }

                    break;
                case 28:
                    // Cancels and drops the current animator so refreshPage starts a new
                    // ten-second run from 0.
                    if (progressAnimator != null) {
                        progressAnimator.cancel();
                        progressAnimator.removeAllUpdateListeners();
                        progressAnimator = null;
                    }
                    // Resetting to 0 lifts refreshPage's guard that blocks reloading once progress
                    // is at 100.
                    currentProgress = 0;
                    refreshPage();
                    break;
                case 29:
                    if (webView != null) {
                        webView.notifyUserLost();
                    }
                    break;
                case 39:
                    if (webView != null) {
                        webView.notifyTitleChange();
                    }
                    break;
                case 38:
                    if (webView != null) {
                        webView.notifyPageFinish();
                    }
                    break;
                case 41:
                    // The event data must be a String here; another type would fail the cast.
                    if (webView != null && event.getData() != null) {
                        String t = (String) event.getData();
                        webView.sendWxCode(t);
                    }
                    break;
                case 42:
                    if (webView != null && event.getData() != null) {
                        ChangeNameEntity entity = (ChangeNameEntity) event.getData();
                        if(entity!=null){
                            // Only type 1 with a non-empty nickname updates the page.
                            if(entity.getType()==1 && !TextUtils.isEmpty(entity.getNickname())){
                                webView.updateNickname(entity.getNickname());
                            }
                        }

                    }
                    break;
                case 36:
                    // The instanceof check also rules out null data.
                    if (event.getData() instanceof ShowAdDiaEntity) {
                        ShowAdDiaEntity showAdDiaEntity = (ShowAdDiaEntity) event.getData();
                        showRewardDialog(showAdDiaEntity.getGold(), showAdDiaEntity.getXiandou(),
                                showAdDiaEntity.getLingguo(), showAdDiaEntity.getPosition(), showAdDiaEntity.getType());
                    }
                    break;
                default:
                    break;

            }
        }
    }

    protected void reload() {
        refreshPage();
    }

    @Override
    protected String getPageUrl() {
        // Falls back to the WebView's current address when no URL was stored.
        return TextUtils.isEmpty(url) ? webView.getUrl() : url;
    }

    @Override
    protected boolean isSwipeBackEnable() {
        return false;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }


    @Override
    public void onBackPressed() {
        boolean canGoBack = false;
        if (webView != null) {
            canGoBack = webView.canGoBack();
        }
        // Steps back through the page's history first; at its start the WebView's own back
        // handling runs instead of closing the activity.
        if (canGoBack) {
            webView.goBack();
        } else {
            closeWebPage();
        }
    }

    @Override
    public void finish() {
        // Listeners are removed and the animator canceled so no frame updates the overlay after
        // the activity starts closing.
        if (progressAnimator != null) {
            if (progressAnimator.isRunning()) {
                progressAnimator.removeAllUpdateListeners();
                progressAnimator.cancel();
            }
        }

        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        if (rootView != null) {
            try {
                rootView.removeView(webView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Deregistering here stops update() from acting on app-wide events as soon as the screen
        // closes, before onDestroy.
        AppObservable.getInstance().deleteObserver(this);
        super.finish();
    }

    private void closeWebPage() {
        try {
            if (webView != null) {
                webView.handleBack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseWebView();
        AppObservable.getInstance().deleteObserver(this);
        // A loading view that this instance inflated and never removed goes with it.
        if (loadingView != null && loadingView.getContext() == this) loadingView = null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are routed by request code: 6666 to the purchase helper, and only when data is
        // present; 3000 to sign-in parsing; 1 to the chrome client; anything else to the WebView.
        if (requestCode == 6666) {
            if (data == null) {
                return;
            }
            HwPurchaseHelper.INSTANCE.handlePurchaseResult(this, data);
        } else if (3000 == requestCode) {
            handleAuthIntent(data);
        } else if (requestCode == 1) {
            if (chromeClient != null) {
                chromeClient.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            if (webView != null) {
                webView.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    private void handleAuthIntent(Intent data) {
        if (data == null) {
            return;
        }
        //create the task to process the authorization result.
        HuaweiIdAuthManager.parseAuthResultFromIntent(data)
                .addOnSuccessListener(id -> onHuaweiAuthResult(id));
    }

    private void onHuaweiAuthResult(AuthHuaweiId id) {
        if (id != null) {
            String openId = id.getOpenId();
            if (!TextUtils.isEmpty(openId)) {
                String cachedOpenId = CommonCache.getString("KEY_UNION_HW_OPENID", "");
                // When the signed-in openId matches the cached one, the full account is stored;
                // otherwise the cached openId and unionId are set, not the new ones.
                if (openId.equals(cachedOpenId)) {
                    SignInCenter.get().setAuthHuaweiId(id);
                } else {
                    SignInCenter.get().setOpenId(cachedOpenId);
                    String unionId = CommonCache.getString("KEY_UNION_HW_UNIONID", "");
                    SignInCenter.get().setUnionId(unionId);
                }
            }
            // Runs for any non-null account, even when its openId is empty.
            LoginHelper.INSTANCE.fetchGamePlayer(this);
        }
    }


    private void showRewardDialog(int gold, int xiandou, int lingguo, String pos, String type) {
        try {
            RewardDialogHelper dialogHelper = new RewardDialogHelper();

            // For example, gold 10, xiandou 0, lingguo 3 gives
            // {"params":{"gold":10,"position":pos,"peach":3,"type":type}}; bean and peach are
            // added only when positive.
            JSONObject object = new JSONObject();

            object.put("gold", gold);
            object.put("position", pos);

            if (xiandou > 0) {
                object.put("bean", xiandou);
            }
            if (lingguo > 0) {
                object.put("peach", lingguo);
            }
            object.put("type", type);

            JSONObject data = new JSONObject();
            data.put("params", object);

            dialogHelper.showDia(this, data, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void setDialogWithType(Dialog dg, int type) {
        dialogType = type;
        setCurrentDialog(dg);
    }

    public void setCurrentDialog(Dialog dialog) {
        this.currentDialog = dialog;
    }


    private void handleUnionResult(boolean success) {
        if (success) {
            // The pending flag is cleared before the restore starts, so repeated resumes trigger
            // at most one retry until it is set again.
            if (HwPurchaseHelper.INSTANCE.isPendingRetry()) {
                HwPurchaseHelper.INSTANCE.setPendingRetry(false);
                // The restore call is started from a background thread.
                ThreadUtils.execute(() -> showRepairResult());
            }

        } else {
            HwPurchaseHelper.INSTANCE.restoreOwnedPurchases(this, new PurchaseCallback() {
                @Override
                public void onSuccess() {
                    ToastUtils.show("补单成功，请检查您的金币和钻石");
                }

                @Override
                public void onFailure() {

                }
            });
        }
    }


    private void showRepairResult() {
        HwPurchaseHelper.INSTANCE.restoreOwnedPurchases(this, new PurchaseCallback() {
            @Override
            public void onSuccess() {
                ToastUtils.show("补单成功，请检查您的金币和钻石");
            }

            @Override
            public void onFailure() {

            }
        });
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request 1000, each phone-state result sends a grant or deny event; grants also send
        // the device and permission stats.
        if (requestCode == 1000) {
            int len = permissions.length;
            if (len > 0) {
                String p;
                for (int i = 0; i < len; i++) {
                    p = permissions[i];
                    if (Manifest.permission.READ_PHONE_STATE.equals(p)) {
                        if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                            DeviceStatReporter.report();
                            PermissionStatReporter.report();
                            EventReporter.report("3010031", "page", "", "click");
                        } else {
                            EventReporter.report("3010032", "page", "", "click");
                        }
                    }
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        // Rationale is false after a denial when the user has asked not to be
                        // asked again, so a lasting denial is recorded.
                        boolean granted = ActivityCompat.shouldShowRequestPermissionRationale(this, p);
                        if (!granted) {
                            CommonCache.putBoolean("key_permission_deny", true);
                        }
                    }
                }
            }
        }
    }

}
