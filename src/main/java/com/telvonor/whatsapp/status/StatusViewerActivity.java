/*
 * Shows the files of one status folder full screen in a swipeable pager, ordered newest first,
 * with a blurred copy of the current item as the backdrop. onCreate reads the folder path and
 * start position from the intent, lists and sorts the files, and wires a page listener. That
 * listener keeps currentPosition, the position label, the save item and the background in step
 * with the visible page. Save and share actions first go through an interstitial ad and act on
 * currentPosition once it closes, while a banner follows the pause, resume and destroy callbacks.
 */
package com.telvonor.whatsapp.status;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sybefen.ads.AdManager;

import jp.wasabeef.glide.transformations.BlurTransformation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.whatsapp.statuses.R;

/** Activity Used for displaying the statuses in full screen */
public class StatusViewerActivity extends AppCompatActivity {
  /**
   * Listed from statusDirectory and then sorted by modification time, newest first; indexes into
   * this array match pager positions because the adapter gets a list copied from it after sorting.
   */
  private File[] statusFiles;
  /**
   * Index of the visible file in statusFiles; it starts from the intent extra, changes on each
   * page selection, and is read by the save and share actions.
   */
  private int currentPosition;
  /**
   * Whether the current file already exists in the StatusKeeper folder; it decides whether the
   * save menu item is shown.
   */
  private boolean isSaved;
  private ViewPager viewPager;
  private TextView positionText;
  private ImageView backgroundView;
  private com.google.firebase.remoteconfig.FirebaseRemoteConfig remoteConfig;
  private MenuItem saveMenuItem;
  private AdManager adManager;
  private File statusDirectory;

  private void loadAds() {
    // Initialize, configure and start the AdManager for our activity
    adManager =
        new AdManager.Builder(this)
            .setBanner(R.id.nativeContainer, R.string.NATIVE_SMALL_UNIT_ID)
            .setInterstitialAdUnitId(R.string.INTERSTITIAL_UNIT_ID)
            .build();
    adManager.start();
  }

  /**
   * The file is handed over as a content URI from the FileProvider whose authority is this app's
   * package name plus .provider, not as a raw file path.
   */
  private void shareStatus(String whatsApp) {
    // Share the status with the given package
    // NOTE: Pass empty string to open dialog
    Uri uri =
        FileProvider.getUriForFile(
            this,
            getPackageName() + ".provider",
            statusFiles[currentPosition]);
    Intent shareIntent;
    shareIntent = new Intent(Intent.ACTION_SEND);
    // Add Suitable MIME type to the intent
    // Check if status is video
    if (statusFiles[currentPosition].getName().endsWith(".mp4")) {
      // Set Type to Video
      shareIntent.setType("video/*");
    } else {
      // Else set type to image
      shareIntent.setType("image/*");
    }

    // If no application specified in the intent
    // Let android ask
    if (!whatsApp.isEmpty()) {
      // With a package set, only that app can take the intent; if it is not installed,
      // startActivity throws ActivityNotFoundException and the toast below is shown.
      shareIntent.setPackage(whatsApp);
    }
    // Attach the file uri to the intent
    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
    try {
      // Start the activity with the given intent
      startActivity(shareIntent);
    } catch (ActivityNotFoundException ex) {
      // If the application could not be found, inform the user
      Toast.makeText(getApplicationContext(), getString(R.string.error_ocurred), Toast.LENGTH_SHORT)
          .show();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity__status_viewer);
    this.remoteConfig = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance();
    // The position is applied to the array after it has been sorted, both for the initial save
    // state and for setCurrentItem.
    currentPosition = getIntent().getIntExtra("key_position", 0);
    statusDirectory = new File(getIntent().getStringExtra("key_files_path"));
    // listFiles returns null when the path is not a readable directory, and the activity then
    // closes before the ads or views are set up.
    statusFiles = statusDirectory.listFiles();
    if (statusFiles == null) {
      finish();
      return;
    }
    loadAds();
    // Set Binding for views
    positionText = findViewById(R.id.tv_position);
    backgroundView = findViewById(R.id.iv_status_viewer_activity__viewer_background);
    viewPager = findViewById(R.id.viewpager__activity_main__pager);
    // The label starts at 1 / count; onPageSelected rewrites it from then on.
    positionText.setText(1 + " / " + statusFiles.length);
    viewPager.addOnPageChangeListener(
        new ViewPager.OnPageChangeListener() {
          boolean firstScroll = true;

          @Override
          public void onPageScrolled(
              int position, float positionOffset, int positionOffsetPixels) {
            // When the pager starts at position 0 no page change happens, so onPageSelected would
            // not run; the first scroll report at position 0 with zero offset calls it once, and
            // the label, save state and background then get set.
            if (firstScroll
                && position == 0
                && positionOffset == 0.0f
                && positionOffsetPixels == 0) {
              onPageSelected(0);
              firstScroll = false;
            }
          }

          @Override
          public void onPageSelected(int position) {
            currentPosition = position;
            // Before the menu exists there is no item to update; onCreateOptionsMenu then uses the
            // isSaved value computed in onCreate.
            if (saveMenuItem != null) {
              isSaved =
                  FileUtils.isAlreadySaved(
                      statusFiles[currentPosition],
                      new File(
                          Environment.getExternalStorageDirectory()
                              + File.separator
                              + "StatusKeeper"));
              saveMenuItem.setVisible(!isSaved);
            }
            positionText.setText((position + 1) + " / " + statusFiles.length);
            Log.d("StatusViewerActivity", "Position: " + position);
            Log.d("StatusViewerActivity", "mCurrentPosition: " + currentPosition);
            // The current file, blurred with radius 25, fills the background, and the neighbours
            // on either side are preloaded with the same blur so that they are ready before a
            // swipe.
            Glide.with(StatusViewerActivity.this)
                .load(statusFiles[position])
                .crossFade()
                .bitmapTransform(new BlurTransformation(StatusViewerActivity.this, 25))
                .override(Integer.MIN_VALUE, Integer.MIN_VALUE)
                .into(backgroundView);
            if (position + 1 < statusFiles.length)
              Glide.with(StatusViewerActivity.this)
                  .load(statusFiles[position + 1])
                  .bitmapTransform(new BlurTransformation(StatusViewerActivity.this, 25))
                  .preload(Integer.MIN_VALUE, Integer.MIN_VALUE);
            if (position - 1 >= 0)
              Glide.with(StatusViewerActivity.this)
                  .load(statusFiles[position - 1])
                  .bitmapTransform(new BlurTransformation(StatusViewerActivity.this, 25))
                  .preload(Integer.MIN_VALUE, Integer.MIN_VALUE);
          }

          @Override
          public void onPageScrollStateChanged(int state) {}
        });

    // Sort the files by date
    Arrays.sort(statusFiles, new ModifiedDateComparator());
    // Effects to be applied when swiping the pages
    viewPager.setPageTransformer(true, new com.ToxicBakery.viewpager.transforms.DepthPageTransformer());
    // Set the adapter to the view pager
    viewPager.setAdapter(
        new StatusPagerAdapter(this, new ArrayList<File>(Arrays.asList(statusFiles))));
    // Set is saved
    isSaved =
        FileUtils.isAlreadySaved(
            statusFiles[currentPosition],
            new File(
                Environment.getExternalStorageDirectory()
                    + File.separator
                    + "StatusKeeper"));

    // Jump to current position
    viewPager.setCurrentItem(currentPosition, true);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // Inflate the menu; this adds items to the action bar if it is present.
    getMenuInflater().inflate(R.menu.status_viewer, menu);
    // The item is kept so that page changes and a successful save can hide it later; it stays
    // hidden while the current file is already in StatusKeeper.
    saveMenuItem = menu.findItem(R.id.action_save);
    saveMenuItem.setVisible(!isSaved);
    return true;
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Ads are not set up when the activity finished early in onCreate
    if (adManager != null) {
      adManager.destroyBanner();
    }
  }

  @Override
  public boolean onOptionsItemSelected(final MenuItem item) {
    // Each menu selection first requests an interstitial with the points taken from the
    // ads_primary_action_points remote config value; the chosen action runs only in onAdClosed, so
    // nothing is saved or shared until the ad step ends.
    adManager.showInterstitial(
        remoteConfig.getDouble("ads_primary_action_points"),
        true,
        new AdManager.AdClosedListener() {
          @Override
          public void onAdClosed() {
            switch (item.getItemId()) {
              case R.id.action_save:
                try {
                  FileUtils.copyToKeeper(statusFiles[currentPosition]);
                  Toast.makeText(StatusViewerActivity.this, R.string.file_saved, Toast.LENGTH_SHORT)
                      .show();
                  // On success the save item is hidden at once; on IOException it stays visible
                  // and the user only sees the error toast.
                  saveMenuItem.setVisible(false);
                } catch (IOException ex) {
                  Log.d("StatusFragment", String.valueOf(ex.getMessage()));
                  Toast.makeText(
                          StatusViewerActivity.this,
                          R.string.error_copying_file,
                          Toast.LENGTH_SHORT)
                      .show();
                }
                break;
              case R.id.action_share:
                // An empty package leaves the target open, so Android resolves or asks for the
                // receiving app.
                shareStatus("");
                break;
              case R.id.action_share_whatsapp:
                shareStatus("com.whatsapp");
                break;
              default:
            }
          }
        });
    // Returns right away, before the ad closes and before the selected action runs.
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    super.onPause();
    adManager.pauseBanner();
  }

  @Override
  protected void onResume() {
    super.onResume();
    adManager.resumeBanner();
  }

  /**
   * Shows one file per page, inflating a fresh view in instantiateItem and removing it in
   * destroyItem; the view itself is the page key, which isViewFromObject compares by identity.
   */
  private static class StatusPagerAdapter extends PagerAdapter {
    private final Context context;
    ArrayList<File> files;

    /**
     * Constructor
     *
     * @param context Context in which the view to be created
     * @param files Files to be displayed
     */
    StatusPagerAdapter(Context context, ArrayList<File> files) {
      this.context = context;
      this.files = files;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      // Get Layout Inflator
      LayoutInflater inflater = LayoutInflater.from(context);
      // Create View
      final View view =
          inflater.inflate(R.layout.item__status_viewer, container, false /* attachToRoot */);
      // Get references to the image views
      ImageView imageView = view.findViewById(R.id.iv__item_status_viewer__status_image);
      ImageView videoWaterMark = view.findViewById(R.id.iv__item_status_viewer__video_watermark);
      // Get File
      final File file = files.get(position);
      // Set Source for the image
      Glide.with(context)
          .load(file)
          .crossFade()
          .into(imageView);
      // Videos get a visible watermark that opens the file in an external player; other files hide
      // it with INVISIBLE, which keeps its space in the layout.
      if (file.getName().endsWith(".mp4")) {
        videoWaterMark.setVisibility(View.VISIBLE);
        videoWaterMark.setOnClickListener(
            new View.OnClickListener() {
              @Override
              public void onClick(View v) {
                // If clicked over watermark
                // Get a content provider uri for file
                final Uri uri =
                    FileProvider.getUriForFile(
                        context, "org.whatsapp.statuses.provider", file);
                // Create an intent to view video
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The read grant lets the receiving player open the FileProvider URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uri, "video/*");
                try {
                  // Try starting the intent
                  context.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                  // Not app found to view videos
                  // Inform user
                  Toast.makeText(
                          context,
                          context.getString(R.string.no_application_found),
                          Toast.LENGTH_SHORT)
                      .show();
                }
              }
            });
      } else {
        videoWaterMark.setVisibility(View.INVISIBLE);
      }
      // Add View to container
      container.addView(view);
      return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      // The cast requires the root of the item layout to be a ConstraintLayout.
      container.removeView((ConstraintLayout) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      return view == object;
    }

    @Override
    public int getCount() {
      // A null list gives zero pages.
      return files == null ? 0 : files.size();
    }
  }
}
