/*
 * In-app browser that shows a web page for an ad. onCreate looks up the AdContent in
 * AdContentRegistry by the adcontent_id extra and plays an entry animation chosen by the ad's
 * displayMode. It then builds a custom action bar with refresh, back and an overflow menu, and
 * loads the extra_url page in a WebView. A WebChromeClient feeds load progress into the progress
 * bar, title and subtitle. finish tells the ad that the browser closed and plays the exit
 * animation that mirrors the entry one. The ad must be resolved before setupActionBar runs,
 * because the bar reads the ad's configuration.
 */
package tv.melsadex.sdk.adContainer.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import tv.melsadex.sdk.adContent.AdContent;

import unnamed.AdContentRegistry;
import unnamed.ResourceUtils;
import unnamed.ViewUtils;

public class BrowserActivity extends Activity{

    private WebView webView;
    private ProgressBar progressBar;

    private ImageButton refreshButton;
    private ImageButton backButton;
    private ImageButton moreButton;

    private TextView titleView;
    private TextView subtitleView;

    /**
     * Resolved in onCreate. It is null only when the registry lookup fails, a case finish handles
     * because onCreate calls finish then.
     */
    private AdContent adContent;

    private PopupMenu moreMenu;

    /**
     * Computed in onCreate before setupActionBar, which uses it as the title of the
     * open-in-browser menu item.
     */
    private String openLabel;

    /**
     * Get open link in a browser's action bar default string
     *
     * @return
     */
    private String getOpenLabel () {
        // Asks which activity would handle a bare http URL, with MATCH_DEFAULT_ONLY. A null
        // taskAffinity on that result selects the "nodefault" string; otherwise the label is the
        // open string followed by that app's name.
        Intent filterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        ResolveInfo ri = getPackageManager().resolveActivity(filterIntent, PackageManager.MATCH_DEFAULT_ONLY);
        String defaultBrowser = ri.activityInfo.taskAffinity;
        String title;

        if(defaultBrowser == null) title = getString(ResourceUtils.getIdentifier(this,"string","melsadex_action_browser_open_nodefault"));
        else {
            // The trailing space separates the resource text from the app label appended on the
            // next line.
            title = getString(ResourceUtils.getIdentifier(this,"string","melsadex_action_browser_open"))+" ";
            title += ri.loadLabel(getPackageManager()).toString();
        }

        return title;
    }

    /**
     * Any value of 100 or more hides the bar. A lower value updates the bar and shows it again, so
     * each new page load makes it visible.
     */
    private void updateProgress(int progress){
        if(progress >= 100) progressBar.setVisibility(View.GONE);
        else {
            progressBar.setProgress(progress);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Copy URL to Clipboard
     *
     * @param url
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void copyToClipboard(String url){

        // Before Honeycomb only the text-only android.text.ClipboardManager exists; later versions
        // store a ClipData labelled with the page title. Both branches end with the same toast.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(url);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            android.content.ClipData clip = android.content.ClipData.newPlainText(webView.getTitle(), url);
            clipboard.setPrimaryClip(clip);
        }

        Toast.makeText(getApplicationContext(), getString(ResourceUtils.getIdentifier(getApplicationContext(), "string", "melsadex_clipboard_toast")), Toast.LENGTH_SHORT).show();

    }

    @SuppressLint("NewApi")
    private void setupActionBar(){

        // Every view, menu and string here is found by resource name at runtime through
        // ResourceUtils, so the layout and menu resources must define these exact names.
        refreshButton = (ImageButton)findViewById(ResourceUtils.getIdentifier(this,"id","melsadex_ActionBarRefresh"));
        backButton = (ImageButton)findViewById(ResourceUtils.getIdentifier(this,"id","melsadex_ActionBarBack"));
        moreButton = (ImageButton)findViewById(ResourceUtils.getIdentifier(this,"id","melsadex_ActionBarMore"));
        titleView = (TextView) findViewById(ResourceUtils.getIdentifier(this,"id","melsadex_ActionBarTitle"));
        subtitleView = (TextView) findViewById(ResourceUtils.getIdentifier(this,"id","melsadex_ActionBarSubtitle"));
        progressBar = (ProgressBar) findViewById(ResourceUtils.getIdentifier(this,"id","melsadex_ActionBarProgress"));

        moreMenu = new PopupMenu(BrowserActivity.this, moreButton);
        moreMenu.getMenuInflater().inflate(ResourceUtils.getIdentifier(this, "menu", "melsadex_browser"), moreMenu.getMenu());

        MenuItem openMenuItem = moreMenu.getMenu().findItem(ResourceUtils.getIdentifier(BrowserActivity.this,"id","action_browser_open"));
        MenuItem copyMenuItem = moreMenu.getMenu().findItem(ResourceUtils.getIdentifier(BrowserActivity.this, "id", "action_copy"));

        // The copy item is hidden below Honeycomb, which matches the more button: that button only
        // opens the menu on Honeycomb and later.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) copyMenuItem.setVisible(false);

        if(openLabel == null) openMenuItem.setTitle(getString(ResourceUtils.getIdentifier(this, "string", "melsadex_action_browser_open_nodefault")));
        else openMenuItem.setTitle(openLabel);

        // Item ids are resolved by name on every click and compared with the clicked id. Returning
        // true marks every click as handled, including clicks that match neither item.
        moreMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int itemId = item.getItemId();

                if (itemId == ResourceUtils.getIdentifier(BrowserActivity.this, "id", "action_browser_open")) {
                    // Hands the current page to an external app only when its URL matches
                    // Patterns.WEB_URL; otherwise a toast reports a malformed URL and nothing is
                    // opened.
                    if (Patterns.WEB_URL.matcher(webView.getUrl()).matches()) {
                        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(webView.getUrl()));
                        BrowserActivity.this.startActivity(i);
                    } else Toast.makeText(getApplicationContext(), getString(ResourceUtils.getIdentifier(BrowserActivity.this, "string", "melsadex_toast_openurl_malformated")), Toast.LENGTH_SHORT).show();
                } else if (itemId == ResourceUtils.getIdentifier(BrowserActivity.this, "id", "action_copy")) {
                    copyToClipboard(webView.getUrl());
                }
                return true;
            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                webView.reload();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Goes through the activity's back handling, which finishes the activity, so this
                // button closes the browser rather than stepping back in the WebView history.
                onBackPressed();
            }
        });

        moreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            @SuppressLint("NewApi")
            public void onClick(View view) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) moreMenu.show();
            }
        });

        // A configured action bar background replaces the layout's default; without one, the
        // layout's own background stays.
        if(adContent.getConfiguration().actionBarBackground != null){
            ViewUtils.setBackground(findViewById(ResourceUtils.getIdentifier(this, "id", "melsadex_ActionBar")),
                    adContent.getConfiguration().actionBarBackground
            );
        }

        // In title-only mode the title is stretched to the full bar height, and updateSubtitle
        // hides the subtitle, so the title fills the space the subtitle would take.
        if(adContent.getConfiguration().titleOnly){
            LinearLayout.LayoutParams tvLayoutParam = (LinearLayout.LayoutParams) titleView.getLayoutParams();
            tvLayoutParam.height = LinearLayout.LayoutParams.MATCH_PARENT;
            titleView.setLayoutParams(tvLayoutParam);
            titleView.getParent().requestLayout();
        }

    }

    private void updateTitle(String title){
        setTitle(title);
        titleView.setText(title);
    }

    private void updateSubtitle(String subtitle){
        if(adContent.getConfiguration().titleOnly) subtitleView.setVisibility(View.GONE);
        else subtitleView.setText(subtitle);
    }

    @Override
    public void finish(){
        if(adContent != null) adContent.onBrowserClosed();
        super.finish();
        // overridePendingTransition after super.finish sets the exit animation. The screen
        // underneath holds while this one slides out, left-to-right for displayMode 1 and downward
        // otherwise, which reverses the entry animation chosen in onCreate.
        if(adContent != null && adContent.getConfiguration().displayMode==1){
            overridePendingTransition(ResourceUtils.getIdentifier(this, "anim", "hold"), ResourceUtils.getIdentifier(this, "anim", "slide_left_to_right"));
        } else  overridePendingTransition(ResourceUtils.getIdentifier(this, "anim", "hold"), ResourceUtils.getIdentifier(this, "anim", "slide_top_to_bottom"));
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        // 0 is the fallback id when the extra is missing.
        int registryId = getIntent().getIntExtra("adcontent_id", 0);
        adContent = AdContentRegistry.get(registryId);
        if(adContent == null){
            // A missing ad is logged as a stack trace instead of being thrown, and the activity
            // finishes. super.onCreate is still called, because Android requires it even on this
            // early-exit path.
            new NullPointerException("Unable to get AdContent from Registry : null AdContent #"+Integer.toString(registryId)).printStackTrace();
            finish();
            super.onCreate(savedInstanceState);
            return;
        }

        int holdAnim = ResourceUtils.getIdentifier(BrowserActivity.this,"anim","hold");
        // Set before super.onCreate so that it becomes this launch's entry animation: a slide in
        // from the right for displayMode 1, otherwise from the bottom, while the screen underneath
        // holds.
        if(adContent.getConfiguration().displayMode==1){
            overridePendingTransition(ResourceUtils.getIdentifier(this, "anim", "slide_right_to_left"), holdAnim);
        } else  overridePendingTransition(ResourceUtils.getIdentifier(this, "anim", "slide_bottom_to_top"), holdAnim);

        super.onCreate(savedInstanceState);


        openLabel = getOpenLabel();

        // The content view must be set before setupActionBar, which looks up its views inside this
        // layout.
        setContentView(ResourceUtils.getIdentifier(this,"layout","melsadex_activity_browser"));

        setupActionBar();

        webView = (WebView) findViewById(ResourceUtils.getIdentifier(this,"id","melsadex_BrowserWebView"));

        // Cookie acceptance goes through the process-wide CookieManager singleton; JavaScript is
        // enabled only for this WebView.
        CookieManager.getInstance().setAcceptCookie(true);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        webView.loadUrl(getIntent().getStringExtra("extra_url"));

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView webView, String url){
                super.onPageFinished(webView, url);
                if(webView.canGoForward()) {
                }
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView webView, int progress) {
                // The subtitle tracks the current URL and the bar the progress on every tick. The
                // title shows a loading text until progress reaches 100, then the page title.
                updateSubtitle(webView.getUrl());
                updateProgress(progress);
                if (progress < 100) {
                    updateTitle(getString(ResourceUtils.getIdentifier(BrowserActivity.this, "string", "melsadex_loading")));
                } else {
                    updateTitle(webView.getTitle());
                }
            }
        });

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
