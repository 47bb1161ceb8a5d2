/*
 * Shows one news item in full, chosen by the integer "idNews" intent extra, and places advertising
 * and sponsor content around it. onCreate binds the views in initViews, which builds two AdPlayer
 * placements and starts loadNews. The loadNews callback then fills the text, image or media
 * fragment, colours, likes, gallery and buttons, and picks which ads to request. The shared fields
 * news, colorHex and sponsored are set inside that callback, and the sponsor box, button tinting
 * and every ad decision read them. The options menu opens a text-settings dialog and handles
 * sharing, liking, comments and the up action; liking also sets the activity result for the
 * caller.
 */
package it.obvatia.technews.news;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import it.obvatia.technews.GrigliaActivity;
import it.obvatia.technews.R;
import it.obvatia.technews.custom_views.BackGroundRelativeLayout;
import it.obvatia.technews.custom_views.ContentTextView;
import it.obvatia.technews.custom_views.TitleTextView;
import it.obvatia.technews.custom_views.TitoloAppTextView;
import it.obvatia.technews.custom_views.TitoloSpotTextView;
import it.obvatia.technews.utils.TopSponsorActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import unnamed.AdPlayer;
import android.support.v4.content.ContextCompat;
import unnamed.CommentRenderer;
import unnamed.FormValidator;
import com.squareup.picasso.Picasso;
import unnamed.LikesListener;
import unnamed.MediaFragment;
import unnamed.NewsImage;
import unnamed.NewsItem;
import com.koushikdutta.async.future.FutureCallback;
import unnamed.ShareHelper;
import unnamed.Analytics;
import unnamed.PreferenceHelper;
import unnamed.AppUtils;
import unnamed.ApiClient;
import unnamed.AdTracker;

/**
 * Implements LikesListener so that onLikesChanged can push a new like count into the counter at
 * any time, including before the fetched news arrives.
 */
public class DettaglioNewsActivity extends TopSponsorActivity implements LikesListener {

  /**
   * Set to this in onCreate; the anonymous listeners and callbacks use it where a plain this would
   * mean the inner class.
   */
  Context context;

  /**
   * The Facebook interstitial, native ad and banner are created only on demand in loadNews, so
   * each may stay null; onDestroy checks each before destroying it.
   */
  private InterstitialAd interstitialAd;
  private NativeAd nativeAd;
  private NativeAdLayout nativeAdLayout;
  private LinearLayout nativeAdView;
  private AdView bannerAd;

  RelativeLayout bannerContainer;
  /**
   * Google banner found in the layout, hidden in initViews and loaded only for items with neither
   * a link action nor a sponsored link.
   */
  com.google.android.gms.ads.AdView gmsBannerAd;

  /**
   * True when the fetched item's link type is 1; in loadNews it stops every banner, interstitial,
   * in-read, in-board and native ad request.
   */
  boolean sponsored = false;

  private com.google.android.gms.ads.InterstitialAd admobInterstitial;
  /**
   * First read from the local store in onCreate, so it may be null while the menu is built;
   * replaced by the server result in loadNews and reloaded after each like toggle.
   */
  NewsItem news;
  LinearLayout headerLayout;
  ScrollView scrollView;

  FrameLayout imageContainer;
  FrameLayout fragmentContainer;

  /**
   * Built in initViews on their containers but only started with play() from loadNews when the
   * matching preference is on and the item is not sponsored.
   */
  private AdPlayer inReadAd;
  private AdPlayer inBoardAd;

  private FrameLayout inReadContainer;
  private FrameLayout inBoardContainer;

  RelativeLayout sponsorContainer;

  ImageView mainImage;
  ImageView thumbnail;

  TitoloAppTextView appTitle;
  TextView subtitle;

  Button galleryButton;
  Button linkButton;
  Button actionButton;

  ImageView sponsorLogo;
  ImageView sponsorImage2;
  TextView sponsorTitle;
  TextView sponsorDescription;
  TextView sponsorCta;
  LinearLayout sponsorBox;

  TextView titleView;
  TextView summaryView;
  TextView dateView;
  TextView categoryView;
  TextView likesCounter;
  MediaFragment fragment;
  Button shareButton;
  Button backButton;
  Button commentsButton;
  RelativeLayout rootLayout;

  /**
   * Defaults to 0 when the intent has no "idNews" extra; a server result whose id is 0 makes
   * loadNews show an error and finish.
   */
  int newsId;
  /**
   * Highest like count known so far, from onLikesChanged or from the fetched item; loadNews never
   * lowers it.
   */
  int likes = 0;
  /**
   * Only cleared when comments open on their own, so that open happens at most once per instance.
   */
  boolean autoOpenComments = true;

  /**
   * News colour taken from CommentRenderer; null until loadNews runs, and every use first checks
   * that it contains "#" before Color.parseColor reads it.
   */
  String colorHex;
  /** Runs the delayed native ad request; cleared in onDestroy. */
  private final Handler handler = new Handler();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_dettaglio_news);
    // Mobile Ads is initialised before any view is bound, so it has run before loadNews may call
    // gmsBannerAd.loadAd.
    MobileAds.initialize(this, getString(R.string.admob_app_id));

    // The orientation lock depends on a boolean resource, so device-specific resource folders can
    // turn it on or off.
    if (getResources().getBoolean(R.bool.force_portrait)) {
      this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    context = this;

    if (getSupportActionBar() != null) {
      this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
      getSupportActionBar().setDisplayShowCustomEnabled(false);
    }
    // Stores this activity in a static field of AdTracker.
    AdTracker.activity = this;

    newsId = getIntent().getIntExtra("idNews", 0);
    // Gives the menu a local copy of the item before the network result replaces it.
    news = NewsItem.loadNewsItem(this, newsId);

    // initViews binds the views and then starts loadNews, so every field the callback touches is
    // already set when it runs.
    initViews();

    // autoOpenComments stops a second automatic open within this instance, and a recreated
    // activity (with saved state) does not open comments again.
    if (getIntent().getBooleanExtra("commenti", false) && autoOpenComments && savedInstanceState == null) {
      autoOpenComments = false;
      // Needs only newsId, so comments can open before the news has finished loading.
      openComments();
    }
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {


    // Premium users get a different menu; only the comments item is null-checked below, so the
    // like, share and text-settings items must exist in both menu resources.
    getMenuInflater().inflate(PreferenceHelper.isPremium(this) ? R.menu.menu_dettaglio_news_premium : R.menu.menu_dettaglio_news, menu);
    MenuItem commenti = menu.findItem(R.id.action_commenti);
    MenuItem like = menu.findItem(R.id.like_news);
    MenuItem window = menu.findItem(R.id.action_cambia_testo);
    MenuItem share = menu.findItem(R.id.action_share_news);

    if (news != null) {
      // A sponsored item (link type 1) cannot be liked, so its heart is hidden; otherwise the
      // heart shows the stored liked flag.
      if (news.getLinkType() == 1) {
        like.setVisible(false);
      } else {
        like.setIcon(news.getLikedFlag() == 1 ? R.drawable.ic_heart_red_48dp : R.drawable.ic_heart_outline_grey600_48dp);
      }
    }
    // Only in the TechNews variant are the icons tinted to one shared colour; SRC_ATOP replaces
    // the icon colour and keeps its alpha.
    if (AppUtils.isTechNews()) {
      like.getIcon().setColorFilter(ContextCompat.getColor(context, R.color.icons_dettaglio), PorterDuff.Mode.SRC_ATOP);
      share.getIcon().setColorFilter(ContextCompat.getColor(context, R.color.icons_dettaglio), PorterDuff.Mode.SRC_ATOP);
      window.getIcon().setColorFilter(ContextCompat.getColor(context, R.color.icons_dettaglio), PorterDuff.Mode.SRC_ATOP);

      if (commenti != null) {
        commenti.getIcon().setColorFilter(ContextCompat.getColor(context, R.color.icons_dettaglio), PorterDuff.Mode.SRC_ATOP);
      }
    }

    return super.onCreateOptionsMenu(menu);
  }


  /**
   * Fetches the item through ApiClient and builds the whole screen in the callback; any exception
   * during setup is printed and the screen stays as far as it got, while a missing result ends the
   * activity.
   */
  private void loadNews() {
    ApiClient.getNews(this, newsId, new FutureCallback<NewsItem>() {
      @Override
      public void onCompleted(Exception exception, final NewsItem result) {

        // A result counts only if it is non-null and has a non-zero id; the exception argument is
        // not read.
        if (result != null && result.getId() != 0) {

          try {
            // The scroll view was hidden in initViews, so content appears only once a valid item
            // has arrived.
            scrollView.setVisibility(View.VISIBLE);
            CommentRenderer renderer = new CommentRenderer();
            // The renderer reads the item's style; its colour and category then drive the badge,
            // the button tints and the sponsor CTA.
            renderer.setup(DettaglioNewsActivity.this, result.getStyle());
            colorHex = renderer.getColor();
            news = result;

            sponsored = news.getLinkType() == 1;


            if (PreferenceHelper.isFacebookBanner(DettaglioNewsActivity.this) && !sponsored) {
              bannerAd = new AdView(DettaglioNewsActivity.this, getString(R.string.facebook_banner), AdSize.BANNER_HEIGHT_50);
              bannerContainer.addView(bannerAd);
              bannerAd.loadAd();
            }

            // Facebook is tried first and AdMob only in the else branch, so at most one
            // interstitial is requested. It fires when the news counter is at most the interval,
            // for example counter 3 with interval 5; a counter of 6 skips it. After a request,
            // "news_count" in the "banner" preferences is set back to 0, and commit writes it at
            // once.
            if (PreferenceHelper.isFacebookInterstitial(DettaglioNewsActivity.this) && !sponsored && PreferenceHelper.getNewsCounter(DettaglioNewsActivity.this) <= PreferenceHelper.getInterstitialInterval(DettaglioNewsActivity.this)) {
              loadInterstitial();

              SharedPreferences sp = context.getSharedPreferences("banner", Context.MODE_PRIVATE);
              SharedPreferences.Editor editor = sp.edit();
              editor.putInt("news_count", 0);
              editor.commit();


            } else if (PreferenceHelper.isAdMobInterstitial(DettaglioNewsActivity.this) && !sponsored && PreferenceHelper.getNewsCounter(DettaglioNewsActivity.this) <= PreferenceHelper.getInterstitialInterval(DettaglioNewsActivity.this)) {
              loadAdMobInterstitial();

              SharedPreferences sp = context.getSharedPreferences("banner", Context.MODE_PRIVATE);
              SharedPreferences.Editor editor = sp.edit();
              editor.putInt("news_count", 0);
              editor.commit();

            }

            if (PreferenceHelper.isInReadEnabled(DettaglioNewsActivity.this) && !sponsored) {
              inReadAd.play();
            }

            if (PreferenceHelper.isInBoardEnabled(DettaglioNewsActivity.this) && !sponsored) {
              inBoardAd.play();
            }

            // With sponsor ads on, the box stays hidden while the native ad loads; loadNativeAd
            // falls back to showSponsor if that load fails. colorHex is already set here, so
            // showSponsor can tint its CTA.
            if (PreferenceHelper.isSponsorEnabled(DettaglioNewsActivity.this) && !sponsored) {
              sponsorBox.setVisibility(View.GONE);
              loadNativeAd(renderer);

            } else {
              showSponsor();
            }

            titleView.setText(news.getTitle());
            summaryView.setText(news.getSummary());

            // Media type 0 means a still image; a null or empty URL leaves the layout's own image.
            // Any other type hides the image and puts a MediaFragment built from the item's
            // fragment key in the container.
            if (news.getMediaType() == 0) {
              if (news.getImageUrl() != null && !news.getImageUrl().equals("")) {


                Picasso.with(context).load(news.getImageUrl())
                    .placeholder(R.drawable.icon_apronote)
                    .error(R.drawable.icon_apronote)
                    .into(mainImage);
              }
            } else {
              mainImage.setVisibility(View.GONE);
              fragmentContainer.setVisibility(View.VISIBLE);
              fragment = MediaFragment.newInstance(result.getFragmentKey());
              getSupportFragmentManager().beginTransaction()
                  .replace(R.id.fragment_container, fragment)
                  .commit();
            }

            // An action (action type 1) shows the action button with its own text. A sponsored
            // link with no action hides the main image and shows the app card instead. Both
            // buttons call openLink, which picks the target from the same two flags.
            if (news.getLinkType() == 1 || news.getActionType() == 1) {
              actionButton.setVisibility(View.VISIBLE);

              if (news.getActionType() == 1) {
                actionButton.setText(news.getActionText());
              } else {
                imageContainer.setVisibility(View.VISIBLE);
                mainImage.setVisibility(View.GONE);
                appTitle.setText(news.getAppTitle());
                subtitle.setText(news.getAppSubtitle());
                if (news.getAppImage() != null && !news.getAppImage().equals("")) {

                  Picasso.with(context).load(news.getAppImage())
                      .placeholder(R.drawable.ic_bell)
                      .error(R.drawable.ic_bell)
                      .into(thumbnail);
                }
              }

              linkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  openLink(news);
                }
              });

              actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  openLink(news);
                }
              });
            } else {
              // The Google banner appears only for plain items, and only when its preference is
              // on.
              if (PreferenceHelper.isGmsBannerEnabled(context) && !sponsored) {
                gmsBannerAd.setVisibility(View.VISIBLE);
                AdRequest adRequest = new AdRequest.Builder().build();
                gmsBannerAd.loadAd(adRequest);
              }
            }

            categoryView.setText(renderer.getCategory());

            // The whole setup after a valid result runs in one try block. As for the likes
            // below, the badge takes the colour only when it is non-empty and contains "#".
            if (colorHex != null && !colorHex.equals("") && colorHex.contains("#")) {
              GradientDrawable drawable = new GradientDrawable();

              // A 2 dp corner radius converted to pixels for the device density.
              float radius = AppUtils.dpToPx(2.0F, context);
              drawable.setCornerRadius(radius);
              drawable.setColor(Color.parseColor(colorHex));
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                categoryView.setBackground(drawable);
              } else {
                categoryView.setBackgroundDrawable(drawable);
              }
            }

            titleView.setText(news.getTitle());

            // Logs one analytics event per opened item, holding the id and title.
            Analytics.logEvent(DettaglioNewsActivity.this, "Notizia ID " + String.valueOf(newsId) + " Titolo " + news.getTitle());

            summaryView.setText(news.getSummary());
            // Month abbreviation, two-digit day, year, then 24-hour time after a bar, in the
            // device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy | HH:mm", Locale.getDefault());

            dateView.setText(sdf.format(new Date(news.getDateMillis())));
            // Looks the counter up again by the same id used in initViews.
            likesCounter = (TextView) findViewById(R.id.likes_counter);

            likesCounter.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                openComments();
              }
            });


            // Keeps the larger count. If onLikesChanged already set 12 and the server says 10, the
            // counter shows 12; if the server says 15, it shows 15.
            if (likes <= news.getLikes()) {
              likes = news.getLikes();
            }

            likesCounter.setText(String.valueOf(likes));

            Drawable likesBackground = getResources().getDrawable(R.drawable.ic_heart_dimensions_12);

            // Everything that parses colorHex below, tintButtons included, runs only inside this
            // check, so Color.parseColor only sees strings that contain "#".
            if (colorHex != null && !colorHex.equals("") && colorHex.contains("#")) {
              likesBackground.setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.MULTIPLY);
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                likesCounter.setBackground(likesBackground);
              } else {
                likesCounter.setBackgroundDrawable(likesBackground);
              }

              rootLayout = (RelativeLayout) findViewById(R.id.activity_dettaglio_news);

              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Each button gets its own drawable from FormValidator.createBackground for this
                // colour.
                commentsButton.setBackground(FormValidator.createBackground(colorHex, context));
                shareButton.setBackground(FormValidator.createBackground(colorHex, context));
                backButton.setBackground(FormValidator.createBackground(colorHex, context));
                actionButton.setBackground(FormValidator.createBackground(colorHex, context));
                galleryButton.setBackground(FormValidator.createBackground(colorHex, context));
                linkButton.setBackground(FormValidator.createBackground(colorHex, context));
              } else {
                commentsButton.setBackgroundDrawable(FormValidator.createBackground(colorHex, context));
                shareButton.setBackgroundDrawable(FormValidator.createBackground(colorHex, context));
                backButton.setBackgroundDrawable(FormValidator.createBackground(colorHex, context));
                actionButton.setBackgroundDrawable(FormValidator.createBackground(colorHex, context));
                galleryButton.setBackgroundDrawable(FormValidator.createBackground(colorHex, context));
                linkButton.setBackgroundDrawable(FormValidator.createBackground(colorHex, context));
              }

              tintButtons();

            }

            commentsButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                openComments();
              }
            });

            // Premium users, and items with showLikes set to 0, see neither the comments button
            // nor the like counter.
            if (PreferenceHelper.isPremium(context) || news.getShowLikes() == 0) {
              commentsButton.setVisibility(View.GONE);
              likesCounter.setVisibility(View.GONE);
            } else {
              commentsButton.setVisibility(View.VISIBLE);
              likesCounter.setVisibility(View.VISIBLE);
            }
            shareButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                shareText();
              }
            });

            backButton.setOnClickListener(new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                onBackPressed();
              }
            });

            // The gallery comes from images stored locally for this id; with an empty list the
            // button keeps the visibility set in the layout and gets no listener.
            final ArrayList<NewsImage> immagini = NewsImage.loadImages(context, newsId);

            if (immagini.size() > 0) {
              galleryButton.setVisibility(View.VISIBLE);
              galleryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Three parallel lists in the same order, so index i in each describes the same
                  // image for GrigliaActivity.
                  ArrayList<String> urls = new ArrayList<>();
                  ArrayList<String> thumbnails = new ArrayList<>();
                  ArrayList<String> descrizioni = new ArrayList<>();

                  for (NewsImage img : immagini) {
                    urls.add(img.getImageUrl());
                    thumbnails.add(img.getThumbnailUrl());
                    descrizioni.add(img.getDescription());
                  }

                  Intent intent = new Intent(context, GrigliaActivity.class);
                  intent.putStringArrayListExtra("immagini", urls);
                  intent.putStringArrayListExtra("thumbnails", thumbnails);
                  intent.putStringArrayListExtra("descrizioni", descrizioni);
                  // The id goes to the gallery as a String, unlike the int extra that openComments
                  // sends.
                  intent.putExtra("idNews", String.valueOf(news.getId()));
                  startActivity(intent);
                  overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
                }
              });
            }
          } catch (Exception e) {
            e.printStackTrace();
          }

        } else {
          // No usable item: the error toast is shown and the activity closes.
          Toast.makeText(context, R.string.fatal_error_news, Toast.LENGTH_SHORT).show();
          DettaglioNewsActivity.this.finish();
        }
      }
    });
  }

  /**
   * Binds every view once, creates the two AdPlayers without starting them, hides the content
   * until data arrives, then starts the fetch and the sponsor setup.
   */
  private void initViews() {
    bannerContainer = (RelativeLayout) findViewById(R.id.banner_container);
    gmsBannerAd = (com.google.android.gms.ads.AdView) findViewById(R.id.gms_banner);
    // Kept hidden until loadNews decides whether this item may show the Google banner.
    gmsBannerAd.setVisibility(View.GONE);
    headerLayout = (LinearLayout) this.findViewById(R.id.header);
    scrollView = (ScrollView) findViewById(R.id.scroll_view);
    mainImage = (ImageView) findViewById(R.id.main_image);
    fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
    imageContainer = (FrameLayout) findViewById(R.id.image_container);
    galleryButton = (Button) findViewById(R.id.gallery_button);
    linkButton = (Button) findViewById(R.id.link_button);
    actionButton = (Button) findViewById(R.id.action_button);
    appTitle = (TitoloAppTextView) findViewById(R.id.title);
    subtitle = (TextView) findViewById(R.id.subtitle);
    thumbnail = (ImageView) findViewById(R.id.thumbnail);

    sponsorBox = (LinearLayout) findViewById(R.id.sponsor_box);
    sponsorLogo = (ImageView) findViewById(R.id.sponsor_logo);
    sponsorImage2 = (ImageView) findViewById(R.id.sponsor_image_2);
    sponsorCta = (TextView) findViewById(R.id.sponsor_action);
    sponsorContainer = (RelativeLayout) findViewById(R.id.sponsor_container);
    sponsorTitle = (TextView) findViewById(R.id.sponsor_title);
    sponsorDescription = (TextView) findViewById(R.id.sponsor_description);

    titleView = (TextView) findViewById(R.id.news_title);
    summaryView = (TextView) findViewById(R.id.news_summary);
    dateView = (TextView) findViewById(R.id.news_date);
    categoryView = (TextView) findViewById(R.id.news_category);
    likesCounter = (TextView) findViewById(R.id.likes_counter);
    commentsButton = (Button) findViewById(R.id.comments_button);
    backButton = (Button) findViewById(R.id.back_button);
    shareButton = (Button) findViewById(R.id.share_button);
    rootLayout = (RelativeLayout) findViewById(R.id.activity_dettaglio_news);

    inReadContainer = (FrameLayout) findViewById(R.id.in_read_container);
    inBoardContainer = (FrameLayout) findViewById(R.id.in_board_container);

    // Each placement gets its own container and reference string; neither plays until loadNews
    // calls play().
    inReadAd = new AdPlayer(this, inReadContainer, getString(R.string.ref_in_read), AdPlayer.Placement.inRead, null);
    inBoardAd = new AdPlayer(this, inBoardContainer, getString(R.string.ref_in_board), AdPlayer.Placement.inBoard, null);

    imageContainer.setVisibility(View.GONE);
    scrollView.setVisibility(View.GONE);

    // Started last, so every view is bound before the asynchronous callback can touch it.
    loadNews();
    setSponsor();

  }


  /**
   * Stores the new colours through the custom views' static setters, then repaints the views
   * already on screen and the dialog preview, which those setters may not refresh.
   */
  private void applyColors(int backgroundColor, int textColor, TextView previewText) {
    BackGroundRelativeLayout.setGlobalColor(this, backgroundColor);
    ContentTextView.setGlobalColor(this, textColor);
    TitleTextView.setGlobalColor(this, textColor);
    TitoloSpotTextView.setGlobalColor(this, textColor);

    rootLayout.setBackgroundColor(backgroundColor);
    titleView.setTextColor(textColor);
    summaryView.setTextColor(textColor);
    dateView.setTextColor(textColor);

    sponsorTitle.setTextColor(textColor);
    sponsorDescription.setTextColor(textColor);

    previewText.setTextColor(textColor);
    previewText.setBackgroundColor(backgroundColor);
  }

  /**
   * Needs colorHex to be parseable, or Color.parseColor throws; tintButtons is only called after
   * that check. Only the left compound drawable (index 0) is tinted.
   */
  private void tintButton(Button btn) {
    btn.setTextColor(Color.parseColor(colorHex));
    Drawable[] drawables = btn.getCompoundDrawables();
    Drawable drawable = drawables[0];
    if (drawable != null)
      drawable.setColorFilter(Color.parseColor(colorHex),
          PorterDuff.Mode.SRC_ATOP);
  }

  /**
   * Clears any earlier registration, inflates the native ad layout into its container, adds the
   * ad-choices view, fills the texts and registers the view so the SDK handles clicks and
   * impressions.
   */
  private void showNativeAd(NativeAd nativeAd, CommentRenderer renderer) {
    // Unregister last ad
    nativeAd.unregisterView();

    nativeAdLayout = (NativeAdLayout) findViewById(R.id.native_ad_container);

    nativeAdView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.native_ad_layout, nativeAdLayout, false);

    nativeAdLayout.addView(nativeAdView);

    LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
    // Any view already in the ad-choices container is removed first, so it holds only this ad's
    // options view.
    AdOptionsView adOptionsView = new AdOptionsView(this, nativeAd, nativeAdLayout);
    adChoicesContainer.removeAllViews();
    adChoicesContainer.addView(adOptionsView, 0);


    AdIconView nativeAdIcon = (AdIconView) nativeAdView.findViewById(R.id.native_ad_icon);
    TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.advertiser_name);
    MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
    TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
    TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
    TextView sponsoredLabel = (TextView) nativeAdView.findViewById(R.id.sponsored_label);
    Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);
    // The call-to-action background takes the news colour when it contains "#", and its text is
    // then forced to white.
    if (renderer.getColor() != null && renderer.getColor().contains("#")) {
      int color = Color.parseColor(renderer.getColor());
      nativeAdCallToAction.setTextColor(color);
      nativeAdCallToAction.setBackgroundColor(color);
    }
    nativeAdCallToAction.setTextColor(Color.WHITE);

    // Setting the Text.
    nativeAdTitle.setText(nativeAd.getAdvertiserName());
    nativeAdBody.setText(nativeAd.getAdBodyText());
    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
    // INVISIBLE rather than GONE keeps the button's space when the ad has no call to action.
    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

    // Clickable areas of the ad
    List<View> clickableViews = new ArrayList<>();
    // Only the advertiser name and the call-to-action button are clickable; the media view and
    // icon are passed to the SDK separately.
    clickableViews.add(nativeAdTitle);
    clickableViews.add(nativeAdCallToAction);
    nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);
  }

  /**
   * Sets up the native ad listener now but asks for the ad 3000 ms later through the handler.
   * onDestroy clears that handler, so no request starts after the activity is gone.
   */
  private void loadNativeAd(final CommentRenderer renderer) {
    nativeAd = new NativeAd(this, getString(R.string.facebook_native_test_id));
    nativeAd.setAdListener(new NativeAdListener() {
      @Override
      public void onMediaDownloaded(Ad ad) {
        // Native ad finished downloading all assets
      }

      @Override
      public void onError(Ad ad, AdError adError) {
        // Native ad failed to load
        showSponsor();
      }

      @Override
      public void onAdLoaded(Ad ad) {
        // Native ad is loaded and ready to be displayed
        if (nativeAd == null || nativeAd != ad) {
          return;
        }

        showNativeAd(nativeAd, renderer);
      }

      @Override
      public void onAdClicked(Ad ad) {
        // Native ad clicked
      }

      @Override
      public void onLoggingImpression(Ad ad) {
        // Native ad impression
      }
    });

    handler.postDelayed(new Runnable() {
      public void run() {
        nativeAd.loadAd();
      }
    }, 3000);
  }

  /**
   * Finishes the activity and swaps in a left-slide enter animation with a fade-out; the back
   * button and the up item both come here.
   */
  @Override
  public void onBackPressed() {
    super.onBackPressed();
    this.finish();

    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.fade_out);
  }

  /**
   * Drops the pending native ad request and destroys the Facebook ads, which would otherwise keep
   * this activity alive.
   */
  @Override
  protected void onDestroy() {
    handler.removeCallbacksAndMessages(null);
    if (bannerAd != null) bannerAd.destroy();
    if (nativeAd != null) nativeAd.destroy();
    if (interstitialAd != null) interstitialAd.destroy();
    super.onDestroy();
  }


  /**
   * Opens the news URL with ACTION_VIEW through a chooser without a title.
   */
  private void openNewsUrl(NewsItem news) {
    Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);
    intent.setData(Uri.parse(news.getUrl()));
    startActivity(Intent.createChooser(intent, null));
  }

  /**
   * Maps the stored typeface 0, 1 or 2 to its radio button; any other value falls back to serif.
   * The dialog's change listener does the reverse mapping.
   */
  private int typefaceRadioId(int typeface) {
    int id = R.id.serif;
    switch (typeface) {
      case 0:
        id = R.id.serif;
        break;
      case 1:
        id = R.id.sans_serif;
        break;
      case 2:
        id = R.id.open_dyslexic;
        break;
    }
    return id;
  }


  /**
   * The Facebook interstitial is shown as soon as it loads; the other callbacks only log.
   */
  private void loadInterstitial() {
    interstitialAd = new InterstitialAd(this, getString(R.string.facebook_interstitial_test_id));
    InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
      @Override
      public void onInterstitialDisplayed(Ad ad) {
        Log.d("DNA", "FB interstitial displayed");
      }

      @Override
      public void onInterstitialDismissed(Ad ad) {
        Log.d("DNA", "FB interstitial dismissed");
      }

      @Override
      public void onError(Ad ad, AdError adError) {
        Log.d("DNA", "FB interstitial error: " + adError.getErrorMessage() + " - " + adError.getErrorCode());
      }

      @Override
      public void onAdLoaded(Ad ad) {
        Log.d("DNA", "FB interstitial loaded");
        // Shown from the load callback, so it appears over the article whenever loading finishes.
        interstitialAd.show();
      }

      @Override
      public void onAdClicked(Ad ad) {
      }

      @Override
      public void onLoggingImpression(Ad ad) {
      }
    };

    interstitialAd.setAdListener(interstitialAdListener);
    interstitialAd.loadAd();
  }

  /**
   * Action type 1 opens the action URL right away; link type 1 opens the tracking URL once a
   * background lookup returns. When both flags are 1, two choosers start one after the other.
   */
  private void openLink(final NewsItem news) {

    final Intent intent = new Intent();
    intent.setAction(Intent.ACTION_VIEW);

    if (news.getActionType() == 1) {
      intent.setData(Uri.parse(news.getActionUrl()));
      startActivity(Intent.createChooser(intent, getString(R.string.open_with)));
    }

    if (news.getLinkType() == 1) {
      // Append the advertising id to the tracking URL before opening it
      new AsyncTask<Void, Integer, String>() {
        @Override
        protected String doInBackground(Void... nothing) {
          // Stays null if the lookup throws; string concatenation then adds the text "null" as the
          // parameter value.
          String gaid = null;
          try {
            gaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
          } catch (IOException e) {
            e.printStackTrace();
          } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
          } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
          }
          return gaid;
        }

        @Override
        protected void onPostExecute(String gaid) {
          Uri link;
          // A tracking URL that already has a query gets "&gaid=" plus the id; otherwise "?gaid="
          // starts a new query.
          if (news.getTrackingUrl().contains("?"))
            link = Uri.parse(news.getTrackingUrl() + "&gaid=" + gaid);
          else
            link = Uri.parse(news.getTrackingUrl() + "?gaid=" + gaid);
          intent.setData(link);
          startActivity(Intent.createChooser(intent, getString(R.string.open_with)));
        }
      }.execute();
    }
  }

  /**
   * The AdMob interstitial is shown in its onAdLoaded callback; no other ad events are handled.
   */
  private void loadAdMobInterstitial() {
    admobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
    admobInterstitial.setAdUnitId(getString(R.string.admob_interstitial_id));
    admobInterstitial.setAdListener(new AdListener() {
      @Override
      public void onAdLoaded() {
        Log.d("DNA", "AdMob ad loaded");
        admobInterstitial.show();
      }
    });
    AdRequest adMobRequest = new AdRequest.Builder().build();
    admobInterstitial.loadAd(adMobRequest);

  }

  /**
   * Requires news to be loaded and both sponsor image URLs non-null. An empty URL skips loading
   * and keeps the layout's image. An empty CTA keeps the layout text. The CTA takes colorHex only
   * when it contains "#".
   */
  private void showSponsor() {
    if (news.hasSponsor()) {
      sponsorBox.setVisibility(View.VISIBLE);

      if (!news.getSponsorImageUrl().equals("")) {
        Picasso.with(context).load(news.getSponsorImageUrl())
            .placeholder(R.drawable.ic_bell)
            .error(R.drawable.ic_bell)
            .into(sponsorLogo);
      }

      if (!news.getSponsorImage2Url().equals("")) {
        Picasso.with(context).load(news.getSponsorImage2Url())
            .placeholder(R.drawable.ic_bell)
            .error(R.drawable.ic_bell)
            .into(sponsorImage2);
      }

      sponsorTitle.setText(news.getSponsorTitle());
      sponsorDescription.setText(news.getSponsorDescription());

      if (news.getSponsorCta() != null && !news.getSponsorCta().equals("")) {
        sponsorCta.setText(news.getSponsorCta());
      }

      // The CTA's text and background are both tinted by the news colour; its background must be a
      // drawable set in the layout.
      if (colorHex != null && colorHex.contains("#")) {
        sponsorCta.setTextColor(Color.parseColor(colorHex));
        sponsorCta.getBackground().setColorFilter(Color.parseColor(colorHex), PorterDuff.Mode.SRC_ATOP);
      }

      // A tap anywhere on the sponsor box opens the news URL, not the sponsor's own links.
      sponsorBox.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          openNewsUrl(news);
        }
      });
    } else {
      sponsorBox.setVisibility(View.GONE);
    }

  }

  /**
   * Tints the six article buttons in turn; callers must first make sure colorHex contains "#".
   */
  private void tintButtons() {
    tintButton(commentsButton);
    tintButton(shareButton);
    tintButton(backButton);
    tintButton(actionButton);
    tintButton(galleryButton);
    tintButton(linkButton);
  }

  /**
   * Keeps the count even before the views exist, so the later check in loadNews does not show a
   * lower server value.
   */
  @Override public void onLikesChanged(int likes){
    this.likes = likes;
    if (likesCounter != null) {
      likesCounter.setText(String.valueOf(likes));
    }
  }

  private void openComments() {
    // Sends the id as an int under "idNews", the same key this activity reads.
    Intent intent = new Intent(this, CommentiActivity.class);
    intent.putExtra("idNews", newsId);
    startActivity(intent);
    overridePendingTransition(R.anim.slide_in_right, android.R.anim.fade_out);
  }

  private void shareText() {
    // Shares the title followed by a fixed portal address whose query parameter n holds the news
    // id; news must already be set.
    ShareHelper.share(this, news.getTitle() + " http://portal.example/?n=" + String.valueOf(news.getId()), null);
  }


  /**
   * Builds a bottom sheet-style dialog for text size, background colours and typeface, each change
   * applied live to the article and a preview line.
   */
  private void showTextSettings() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setCancelable(true);


    LayoutInflater factory = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final View alertDialogView = factory.inflate(R.layout.setup_text, null);


    builder.setView(alertDialogView);

    final SeekBar textSize = (SeekBar) alertDialogView.findViewById(R.id.text_size);
    // Progress counts from the minimum font size and the cast drops any fraction: with a minimum
    // of 12 and a size of 17.5, progress is 5.
    textSize.setProgress((int) (ContentTextView.getGlobalSize(this) - getResources().getInteger(R.integer.minimum_font_size)));

    final TextView previewText = (TextView) alertDialogView.findViewById(R.id.preview_text);
    previewText.setBackgroundColor(BackGroundRelativeLayout.getGlobalColor(this));


    textSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {


      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {

      }

      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Content size is minimum plus progress, and the title is 1.5 times that: a minimum of 12
        // with progress 6 gives 18 and 27.
        ContentTextView.setGlobalSize(context, getResources().getInteger(R.integer.minimum_font_size) + progress);
        TitleTextView.setGlobalSize(context, (float) (ContentTextView.getGlobalSize(context) * 1.5));
        titleView.setTextSize(TitleTextView.getGlobalSize(context));
        summaryView.setTextSize(ContentTextView.getGlobalSize(context));
        previewText.setTextSize(ContentTextView.getGlobalSize(context));
      }
    });

    LinearLayout whiteBackground = (LinearLayout) alertDialogView.findViewById(R.id.wb_container);
    LinearLayout greyBackground = (LinearLayout) alertDialogView.findViewById(R.id.gb_container);
    LinearLayout blackBackground = (LinearLayout) alertDialogView.findViewById(R.id.bb_container);

    whiteBackground.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int bgColor = getResources().getColor(R.color.content_wb_background_color);
        int txtColor = getResources().getColor(R.color.content_wb_text_color);
        applyColors(bgColor, txtColor, previewText);
      }
    });

    greyBackground.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        int bgColor = getResources().getColor(R.color.content_gb_background_color);
        // Grey keeps the white scheme's text colour and changes only the background.
        int txtColor = getResources().getColor(R.color.content_wb_text_color);
        applyColors(bgColor, txtColor, previewText);
      }
    });

    blackBackground.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Black swaps the white scheme's two colours, using its text colour as background and its
        // background as text.
        int bgColor = getResources().getColor(R.color.content_wb_text_color);
        int txtColor = getResources().getColor(R.color.content_wb_background_color);
        applyColors(bgColor, txtColor, previewText);
      }
    });

    final RadioGroup radioTypeface = (RadioGroup) alertDialogView.findViewById(R.id.typeface);
    radioTypeface.check(typefaceRadioId(ContentTextView.getGlobalTypeface(this)));
    radioTypeface.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reads the checked id from the group; the numbers 0, 1 and 2 match those typefaceRadioId
        // maps back.
        switch (radioTypeface.getCheckedRadioButtonId()) {
          case R.id.serif:
            ContentTextView.setGlobalTypeface(context, 0);
            break;
          case R.id.sans_serif:
            ContentTextView.setGlobalTypeface(context, 1);
            break;
          case R.id.open_dyslexic:
            ContentTextView.setGlobalTypeface(context, 2);
            break;
        }

        // Only the summary and the preview get the new typeface; the title keeps its own.
        Typeface typeface = ContentTextView.loadTypeface(context);

        previewText.setTypeface(ContentTextView.loadTypeface(context));
        summaryView.setTypeface(typeface);
      }
    });


    AlertDialog dialog = builder.create();
    dialog.show();
    // Applied once the dialog is showing, so it spans the full width and sits at the bottom of the
    // screen.
    dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    dialog.getWindow().setGravity(Gravity.BOTTOM);
  }

  /**
   * Flips on each like toggle, so the result is 101 after an odd number of toggles and
   * RESULT_CANCELED after an even number; liking then unliking leaves the caller with no change.
   */
  boolean resultChanged = false;

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();

    switch (id) {
      case R.id.action_cambia_testo:
        showTextSettings();
        break;
      case R.id.action_share_news:
        shareText();
        break;
      case R.id.like_news:
        // Stores the opposite flag, then reloads the item so the icon and toast show the stored
        // value rather than a guess.
        NewsItem.toggleLike(this, news.getId(), news.getLikedFlag() == 1 ? 0 : 1);
        news = NewsItem.loadNewsItem(this, newsId);
        item.setIcon(news.getLikedFlag() == 1 ? R.drawable.ic_heart_red_48dp : R.drawable.ic_heart_outline_grey600_48dp);
        if (AppUtils.isTechNews())
          item.getIcon().setColorFilter(ContextCompat.getColor(context, R.color.icons_dettaglio), PorterDuff.Mode.SRC_ATOP);
        Toast.makeText(this, news.getLikedFlag() == 1 ? R.string.like_it : R.string.dislike_it, Toast.LENGTH_SHORT).show();
        resultChanged = !resultChanged;
        setResult(resultChanged ? 101 : RESULT_CANCELED);
        break;

      case R.id.action_commenti:
        openComments();
        break;

      case android.R.id.home:
        this.onBackPressed();
        break;
      default:
        // Items not handled here go to the superclass, which gives its own return value; handled
        // ones return true below.
        return super.onOptionsItemSelected(item);
    }

    return true;
  }
}
