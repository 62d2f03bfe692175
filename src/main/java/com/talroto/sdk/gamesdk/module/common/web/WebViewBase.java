/*
 * Configures a WebView subclass for the SDK's pages. Each constructor runs init, which sets focus
 * and scrolling, enables JavaScript, turns off the HTTP cache, and applies storage settings
 * through ReflectionUtil.invoke by method name. Software drawing can be switched on:
 * setEnableHardwareAccelerated stores the choice in isUseGPU, and onDraw applies it on the next
 * frame. A static helper prunes the app cache directory by file age and deletes two WebView
 * database files.
 */
package com.talroto.sdk.gamesdk.module.common.web;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talroto.sdk.msdk.utils.ReflectionUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

/***
 * 重写webview，增加关闭硬件加速等功能
 */
public class WebViewBase extends WebView {

    /**
     * When false, onDraw moves the view to a software layer. It starts true, so hardware drawing
     * is left alone until setEnableHardwareAccelerated(false) is called.
     */
    private boolean isUseGPU = true;

	public WebViewBase(Context context) {
        super(context);
        // Only this constructor tags the view with the WebView class object; the attribute-based
        // constructors leave the tag unset.
        setTag(WebView.class);
        init();
    }

    public WebViewBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public WebViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Recursively deletes entries under dir last modified more than numDays days before now, and
     * returns how many deletions succeeded. A null, non-directory or empty dir returns 0.
     */
    private static int clearCacheFolder(final File dir,
                                        final int numDays) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            File[] children = dir.listFiles();
            if (null != children && children.length != 0) {
                try {
                    // 计算多少天以前的时间
                    long days = numDays * DateUtils.DAY_IN_MILLIS;
                    // DAY_IN_MILLIS is a long, so the product is computed in long arithmetic.
                    // numDays 0 makes the cutoff the current instant; numDays 2 sets it
                    // 172,800,000 ms earlier.
                    long timeLimit = new Date().getTime() - days;
                    for (File child : children) {
                        // Children are cleared before the directory's own age test, because
                        // File.delete fails on a non-empty directory. A directory that still holds
                        // newer files is kept and not counted.
                        if (child.isDirectory()) {
                            deletedFiles += clearCacheFolder(child,
                                    numDays);
                        }
                        // 获取当前文件的最后修改时间
                        if (child.lastModified() < timeLimit) {
                            if (child.delete()) {
                                deletedFiles++;
                            }
                        }
                    }
                } catch (final Exception e) {
                    // An exception stops the walk at this level, and the count reached so far is
                    // returned.
                    e.printStackTrace();
                }
            }
        }
        return deletedFiles;
    }

    // 通过获取到的context对象调用clearCacheFolder 清除缓存
    public static void clearWebviewCache(Context context) {
        File file = context.getCacheDir();        //   获取应用缓存目录
        // Zero days makes the current time the cutoff, so everything in the cache directory
        // modified before this call is eligible.
        clearCacheFolder(file, 0);
        System.out.println("cache = " + file);
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
    }


    /**
     * 关闭硬件加速，改用软件绘制层
     * @param canvas
     */
    private void disableGPU(Canvas canvas){
        // The hardware-acceleration check keeps setLayerType from being called for canvases that
        // already draw in software.
        if( Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB && canvas.isHardwareAccelerated() )
        {
            this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private String getAppCachePath() {
        return getContext().getApplicationContext().getCacheDir().getAbsolutePath();
    }

    private String getDataBasePath() {
        // getDir creates the private "database" directory if it does not exist yet.
        return getContext().getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
    }


    private void init(){
    	
    	 // An initial scale of 0 leaves the zoom level to the WebView default.
    	 this.setInitialScale(0);
         this.setVerticalScrollBarEnabled(false);
         this.setHorizontalScrollBarEnabled(false);
         this.requestFocusFromTouch();
         this.requestFocus();
         this.setFocusable(true);
    	
        WebSettings webSettings = this.getSettings();
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setNeedInitialFocus(true);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        // These settings are requested by method name through ReflectionUtil.invoke rather than
        // called on WebSettings directly.
        ReflectionUtil.invoke(webSettings, "setPluginsEnabled", new Object[]{true});
        
        webSettings.setBuiltInZoomControls(false);  // 不使用系统提供的缩放控制
        webSettings.setSupportZoom(true);  // 支持缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);

        //设置是否支持javascript
        webSettings.setJavaScriptEnabled(true);
        //硬盘 缓存策略
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);

        ReflectionUtil.invoke(webSettings, "setDomStorageEnabled", new Object[]{Boolean.TRUE});

        // The next two calls run only below Honeycomb and below Jelly Bean respectively.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            ReflectionUtil.invoke(webSettings, "setNavDump", new Object[]{true});
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            ReflectionUtil.invoke(webSettings, "setPageCacheCapacity", new Object[]{20});
        }

        ReflectionUtil.invoke(webSettings, "setDatabaseEnabled", new Object[]{Boolean.TRUE});
        ReflectionUtil.invoke(webSettings, "setDatabasePath", new Object[]{getDataBasePath()});
        // The L suffix makes the boxed argument a Long: 1024 * 1024 * 8 = 8,388,608 bytes.
        ReflectionUtil.invoke(webSettings, "setAppCacheMaxSize", new Object[]{1024 * 1024 * 8L});
        ReflectionUtil.invoke(webSettings, "setAppCacheEnabled", new Object[]{Boolean.TRUE});
        ReflectionUtil.invoke(webSettings, "setAppCachePath", new Object[]{getAppCachePath()});


        // 获取焦点时通过反射重置默认缩放
        setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        // Each time the view gains focus, the private WebView field mDefaultScale
                        // is set to 1.0. If the field cannot be found or set, the exception is
                        // swallowed and nothing changes.
                        Field defScale = WebView.class.getDeclaredField("mDefaultScale");
                        defScale.setAccessible(true);
                        defScale.setFloat(v, 1.0f);
                    } catch (Exception e) {
                    }

                }
            }
        });
    }

    /**
     * The software layer is applied while drawing because disableGPU needs the Canvas to tell
     * whether the current frame is hardware accelerated.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (!isUseGPU) {
            disableGPU(canvas);
        }
        
        super.onDraw(canvas);
    }

    /**
     * GPU硬件加速开关
     *
     * @param flag
     */
    public void setEnableHardwareAccelerated(boolean flag){
        if(isUseGPU!=flag){
            isUseGPU = flag;
            // onDraw only ever sets the software layer, so turning it back on clears that layer
            if (flag) {
                setLayerType(View.LAYER_TYPE_NONE, null);
            }
        }
    }
}
