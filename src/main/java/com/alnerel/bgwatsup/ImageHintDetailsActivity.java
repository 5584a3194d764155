/*
 * Shows one saved background picture full screen and lets the user share it, hand it to the
 * system's attach-data chooser, or open the store listing. onCreate reads the path from the
 * "file_path" extra into filePath, and every later action reads that field. Share and
 * set-as-wallpaper pick a route by Android version: below Q the value is a file that is
 * media-scanned to get a URI, and from Q on it is parsed directly as a URI string. Both routes run
 * only after a network check and a pass through processDirectAd. Back navigation and results from
 * started activities also go through preference flags that decide whether an ad step runs first.
 */
package com.alnerel.bgwatsup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.FileProvider;

import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.R;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.AppConstants;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.IntentHelper;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.Logger;
import com.omegle.bg.backgrounds.chat.wallpapers.watsup.messenger.utils.PrefsHelper;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import java.io.File;
import java.util.ArrayList;

public class ImageHintDetailsActivity extends LocalBaseActivity {

	/**
	 * Path or URI string of the picture shown. It is set once in onCreate from the "file_path"
	 * extra and stays null if that extra is absent.
	 */
	private String filePath;
	private final String tag = getClass().getSimpleName();

	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature request has to come before setContentView below. It is wrapped so
		// that a failure leaves the default window decorations instead of crashing.
		try {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.activity_image_hint_details);
		setActivityRef(this);
		// Hide The Action Bar...
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		}

		// On-Click Listener for the (Back) Button...
		ImageView imgBack = findViewById(R.id.img_back);
		imgBack.setOnClickListener(this::onBackButtonClicked);

		// Each level is checked because getExtras returns null when the starting intent carried no
		// extras.
		if (getIntent() != null) {
			if (getIntent().getExtras() != null) {
				if (getIntent().getExtras().containsKey("file_path")) {
					filePath = getIntent().getExtras().getString("file_path");
					Logger.debug(tag, "file_path::" + filePath);
				}
			}
		}

		ImageView frmBackToHome = findViewById(R.id.frmBackToHome);
		frmBackToHome.setOnClickListener(this::onHomeButtonClicked);
		final ImageView imgBg = findViewById(R.id.img_background);
		final ProgressBar progressBar = findViewById(R.id.progress_bar_background);
		// Clearing the bitmap and setting the placeholder drawable first keeps the preview icon on
		// screen until ImageLoader delivers the picture.
		imgBg.setImageBitmap(null);
		imgBg.setImageResource(R.drawable.icn_bg_preview_img);
		String backgroundPath = filePath;
		// Below Q the stored value is a plain file path, so the file scheme is prepended for
		// ImageLoader to read it from disk. From Q on the value is used as it is, matching
		// shareMediaPath, which parses it as a URI.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			backgroundPath = "file:///" + filePath;
		}
		Logger.debug(tag, "background_path:" + backgroundPath);
		progressBar.setVisibility(View.VISIBLE);
		// The progress bar is shown before the request and hidden in each terminal callback
		// (failure, completion, cancellation), so it does not stay visible after loading ends,
		// whatever the outcome.
		ImageLoader.getInstance().displayImage(backgroundPath, imgBg, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				progressBar.setVisibility(View.GONE);
			}
		});

		// checkInterstitialAds receives true here and false from onActivityResult, so the
		// first-load call can be told apart from a return after sharing.
		loadAds();
		checkInterstitialAds(true);
	}

	/**
	 * Routes to onBackPressed so the back icon gets the same preference check as the system back
	 * key.
	 */
	private void onBackButtonClicked(View view) {
		onBackPressed();
	}

	private void onHomeButtonClicked(View view) {
		// The finishing step is handed to processDirectAd as a callback, with 0 as its second
		// argument, instead of being run directly.
		processDirectAd(this::finishWithResultOk, 0);
	}

	/**
	 * RESULT_OK is set before leaving so the activity that started this screen receives it.
	 * Leaving still goes through the overridden onBackPressed and its preference check.
	 */
	private void finishWithResultOk() {
		setResult(Activity.RESULT_OK);
		onBackPressed();
	}

	/**
	 * Becomes true once back navigation has been committed. After that, onBackPressed skips the
	 * preference check and goes straight to the default behaviour.
	 */
	boolean isExiting = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every activity launched from this screen uses AppConstants.REQUEST_CODE, so this reacts
		// to returning from any share, attach or view intent. The ad check is skipped while
		// "direct_add_progress" is true.
		if (requestCode == AppConstants.REQUEST_CODE) {
			if (!PrefsHelper.getBoolean(getActivity(), "direct_add_progress", false)) {
				checkInterstitialAds(false);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The detour runs only when "show_progress" is true and "direct_add_progress" is false. In
		// every other case the flag is set and the default back behaviour runs at once.
		if (!isExiting) {
			if (PrefsHelper.getBoolean(getActivity(), "show_progress", false)
					&& !PrefsHelper.getBoolean(getActivity(), "direct_add_progress", false)) {
				processDirectAd(this::backPressedAndExit, 0);
				return;
			}
		}
		isExiting = true;
		super.onBackPressed();
	}

	/**
	 * When run as the processDirectAd callback, it calls super.onBackPressed directly so the check
	 * in onBackPressed is not entered a second time.
	 */
	private void backPressedAndExit() {
		isExiting = true;
		super.onBackPressed();
	}

	/**
	 * An empty package name means no target app. The share methods then copy the caption to the
	 * clipboard and launch a plain ACTION_SEND without setPackage.
	 */
	public void onClickShareApp(View v) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			shareMediaWithCheck(filePath, "");
		} else {
			shareFileWithCheck(filePath, "");
		}
	}

	/** Hands the picture to ACTION_ATTACH_DATA (set as wallpaper or contact photo). */
	public void onClickSetAsWallpaper(View v) {
		// As with sharing, Q and later pass the stored value as a URI string and older versions
		// pass it as a file path. "set_wallpaper" is not a package; the share methods test for it
		// to pick the attach-data branch.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			shareMediaWithCheck(filePath, "set_wallpaper");
		} else {
			shareFileWithCheck(filePath, "set_wallpaper");
		}
	}

	public void onClickRateUs(View v) {
		try {
			// The store is opened only when a network is available; otherwise a toast is shown and
			// nothing else happens. Any exception from the launch is only logged.
			if (!PrefsHelper.isNetworkAvailable(getActivity())) {
				dialogHelper.showToast(getActivity(), getString(R.string.msg_connection_not_available));
				return;
			}

			IntentHelper.openPlayStore(getActivity(), getPackageName());
		} catch (Exception e) {
			Logger.error(e);
		}
	}

	/**
	 * When offline it returns after the connection dialog, so neither the ad step nor the media
	 * scan runs. Otherwise the scan-and-share work is deferred to processDirectAd as a callback.
	 */
	public void shareFileWithCheck(final String path, final String packageName) {
		if (!PrefsHelper.isNetworkAvailable(getActivity())) {
			dialogHelper.showMessageDialog(getActivity(), getString(R.string.title_connection),
					getString(R.string.msg_connection_not_available),
					false);
			return;
		}

		processDirectAd(() -> scanAndShareFile(path, packageName), 0);
	}

	/**
	 * Same gate as shareFileWithCheck, but the deferred work is shareMediaPath, which uses the
	 * path as a URI without scanning.
	 */
	public void shareMediaWithCheck(final String path, final String packageName) {
		if (!PrefsHelper.isNetworkAvailable(getActivity())) {
			dialogHelper.showMessageDialog(getActivity(), getString(R.string.title_connection),
					getString(R.string.msg_connection_not_available),
					false);
			return;
		}

		processDirectAd(() -> shareMediaPath(path, packageName), 0);
	}

	private void scanAndShareFile(final String path, final String packageName) {
		try {
			final File file = new File(path);

			// Nothing happens, not even a message, when the path is not an existing regular file.
			if (file.isFile() && file.exists()) {
				// The MIME type is built from the text after the last dot, so "photo.png" gives
				// "image/png". A path with no dot makes substring throw, and the catch shows the
				// failure toast.
				String extension = path.substring(path.lastIndexOf("."));
				extension = extension.replace(".", "");
				String mimeType = "image/" + extension;
				Logger.debug(tag, "picUri mimeType : " + mimeType);
				// The scan registers the file with the media store and reports a URI for it,
				// possibly null. That callback continues in onImageUriReady.
				MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()},
						new String[]{mimeType}, (scannedPath, uri) -> onImageUriReady(file, packageName, scannedPath, uri));
			}
		} catch (Exception e) {
			Logger.error(e);
			dialogHelper.showToast(getActivity(), getString(R.string.msg_fail_to_load_image));
		}
	}

	private void onImageUriReady(File file, String packageName, String picPath, Uri uri) {
		Uri picUri = uri;
		// A null URI means the scan produced none, so one is built locally. From Android N on it
		// comes from the FileProvider whose authority is the package name plus ".provider",
		// because file URIs may not be passed to other apps there. Before N it is a plain file
		// URI.
		if (picUri == null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				picUri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".provider", file);
			} else {
				picUri = Uri.fromFile(file);
			}
		}
		Logger.debug(tag, "picUri : " + picUri);
		Logger.debug(tag, "picPath : " + picPath);

		Uri finalPicUri = picUri;
		// The scan callback may arrive off the main thread, so starting activities and showing
		// toasts are posted to it.
		runOnUiThread(() -> openImageInApp(picPath, packageName, finalPicUri));
	}

	private void openImageInApp(String picPath, String packageName, Uri picUri) {
		// The extension is taken from the scanned path the same way as in scanAndShareFile. It
		// builds every MIME type below, for example "image/jpg" for a ".jpg" file.
		String extension = picPath.substring(picPath.lastIndexOf("."));
		extension = extension.replace(".", "");
		Logger.debug(tag, "picUri extension : " + extension);
		// Any value other than "set_wallpaper" (compared ignoring case), including null and empty,
		// takes the sharing branches. Only that marker reaches the attach-data branch at the end.
		if (packageName == null || packageName.length() == 0
				|| !packageName.equalsIgnoreCase("set_wallpaper")) {
			try {
				// The caption from IntentHelper.getShareText is copied to the clipboard, with a
				// toast, for every non-null package name except the one excluded here. An empty
				// name counts as non-null, so a generic share copies it too. Failures are logged
				// and do not stop the share.
				if (packageName != null) {
					if (!(packageName.equalsIgnoreCase("com.whatsapp"))) {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(
								Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(
								getActivity().getString(R.string.app_name),
								IntentHelper.getShareText(getActivity()));
						clipboard.setPrimaryClip(clip);
						dialogHelper.showToast(getActivity(), getString(R.string.msg_caption_copied));
					}
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			// Open in Another App...
			if (packageName != null && packageName.length() != 0 && packageName.startsWith("com.facebook")) {
				// Package names with this prefix get ACTION_SEND_MULTIPLE with a one-element URI
				// list and no text extra, aimed at that package only.
				try {
					ArrayList<Uri> imageUris = new ArrayList<>();
					imageUris.add(picUri);

					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
					shareIntent.setType("image/" + extension);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					shareIntent.setPackage(packageName);
					startActivityForResult(shareIntent, AppConstants.REQUEST_CODE);
				} catch (Exception anfe) {
					anfe.printStackTrace();
					dialogHelper.showToast(getActivity(), getString(R.string.no_app_found));
				}
			} else if (packageName != null && packageName.length() != 0) {
				// Any other named package gets a single-image ACTION_SEND with the caption and app
				// name as text and subject, restricted by setPackage. If that app is missing, the
				// launch throws and a toast reports it.
				try {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, picUri);
					shareIntent.putExtra(Intent.EXTRA_TEXT, IntentHelper.getShareText(getActivity()));
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					shareIntent.setType("image/" + extension);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					shareIntent.setPackage(packageName);
					startActivityForResult(shareIntent, AppConstants.REQUEST_CODE);
				} catch (Exception anfe) {
					anfe.printStackTrace();
					dialogHelper.showToast(getActivity(), getString(R.string.no_app_found));
				}
			} else {
				// With no package, a plain ACTION_SEND is tried first. If no activity accepts it,
				// ACTION_VIEW on the same URI is tried, and the toast appears only when both fail.
				try {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, picUri);
					shareIntent.putExtra(Intent.EXTRA_TEXT, IntentHelper.getShareText(getActivity()));
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					shareIntent.setType("image/" + extension);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					startActivityForResult(shareIntent, AppConstants.REQUEST_CODE);
				} catch (Exception anfe) {
					anfe.printStackTrace();
					try {
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_VIEW);
						shareIntent.setDataAndType(picUri, "image/" + extension);
						shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						startActivityForResult(shareIntent, AppConstants.REQUEST_CODE);
					} catch (Exception nfe) {
						nfe.printStackTrace();
						dialogHelper.showToast(getActivity(), getString(R.string.no_app_found));
					}
				}
			}
		} else {
			// ACTION_ATTACH_DATA carries the image as data and repeats the type in a "mimeType"
			// extra, with read and write grants so the receiver can open a content URI. On failure
			// it falls back to ACTION_VIEW, as the no-package branch does.
			try {
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setDataAndType(picUri, "image/" + extension);
				intent.putExtra("mimeType", "image/" + extension);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivityForResult(intent, AppConstants.REQUEST_CODE);
			} catch (Exception e) {
				e.printStackTrace();
				try {
					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_VIEW);
					shareIntent.setDataAndType(picUri, "image/" + extension);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					startActivityForResult(shareIntent, AppConstants.REQUEST_CODE);
				} catch (Exception nfe) {
					nfe.printStackTrace();
					dialogHelper.showToast(getActivity(), getString(R.string.no_app_found));
				}
			}
		}
	}

	private void shareMediaPath(final String mediaPath, final String packageName) {
		// The value is parsed as a URI as it stands, with no scan or FileProvider step, which is
		// why onCreate leaves it without the file scheme on Q and later.
		Uri picUri = Uri.parse(mediaPath);
		String mimeType = "image/jpeg";
		int startIndex = mediaPath.lastIndexOf('/');
		String fileName = mediaPath.substring(startIndex + 1);
		if (fileName.contains(".")) {
			String extension = mediaPath.substring(mediaPath.lastIndexOf("."));
			extension = extension.replace(".", "");

			if (extension.equalsIgnoreCase("png")) {
				mimeType = "image/png";
			} else if (extension.equalsIgnoreCase("jpg")) {
				mimeType = "image/jpeg";
			} else if (extension.equalsIgnoreCase("jpeg")) {
				mimeType = "image/jpeg";
			}
		}

		Logger.debug(tag, "mediaPath mimeType : " + mimeType);
		Logger.debug(tag, "mediaPath picUri : " + picUri);
		// The branches mirror openImageInApp step for step, but use the computed mimeType instead
		// of one built from the raw extension.
		if (packageName == null || packageName.length() == 0
				|| !packageName.equalsIgnoreCase("set_wallpaper")) {
			try {
				if (packageName != null) {
					if (!(packageName.equalsIgnoreCase("com.whatsapp"))) {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(
								Context.CLIPBOARD_SERVICE);
						ClipData clip = ClipData.newPlainText(
								getActivity().getString(R.string.app_name),
								IntentHelper.getShareText(getActivity()));
						clipboard.setPrimaryClip(clip);
						dialogHelper.showToast(getActivity(), getString(R.string.msg_caption_copied));
					}
				}
			} catch (Exception e) {
				Logger.error(e);
			}
			// Open in Another App...
			if (packageName != null && packageName.length() != 0 && packageName.startsWith("com.facebook")) {
				try {
					ArrayList<Uri> imageUris = new ArrayList<>();
					imageUris.add(picUri);

					Intent shareIntent = new Intent();
					shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
					shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
					shareIntent.setType(mimeType);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					shareIntent.setPackage(packageName);
					startActivityForResult(shareIntent, AppConstants.REQUEST_CODE);
				} catch (Exception anfe) {
					anfe.printStackTrace();
					dialogHelper.showToast(getActivity(), getString(R.string.no_app_found));
				}
			} else if (packageName != null && packageName.length() != 0) {
				try {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, picUri);
					shareIntent.putExtra(Intent.EXTRA_TEXT, IntentHelper.getShareText(getActivity()));
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					shareIntent.setType(mimeType);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					shareIntent.setPackage(packageName);
					startActivityForResult(shareIntent, AppConstants.REQUEST_CODE);
				} catch (Exception anfe) {
					anfe.printStackTrace();
					dialogHelper.showToast(getActivity(), getString(R.string.no_app_found));
				}
			} else {
				try {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.putExtra(Intent.EXTRA_STREAM, picUri);
					shareIntent.putExtra(Intent.EXTRA_TEXT, IntentHelper.getShareText(getActivity()));
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
					shareIntent.setType(mimeType);
					shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					startActivityForResult(shareIntent, AppConstants.REQUEST_CODE);
				} catch (Exception anfe) {
					anfe.printStackTrace();
					try {
						Intent shareIntent = new Intent();
						shareIntent.setAction(Intent.ACTION_VIEW);
						shareIntent.setDataAndType(picUri, mimeType);
						shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						startActivityForResult(shareIntent, AppConstants.REQUEST_CODE);
					} catch (Exception nfe) {
						nfe.printStackTrace();
						dialogHelper.showToast(getActivity(), getString(R.string.no_app_found));
					}
				}
			}
		} else {
			// Unlike openImageInApp, a failed ACTION_ATTACH_DATA here goes straight to the toast,
			// with no ACTION_VIEW fallback.
			try {
				Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setDataAndType(picUri, mimeType);
				intent.putExtra("mimeType", mimeType);
				intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
				startActivityForResult(intent, AppConstants.REQUEST_CODE);
			} catch (Exception e) {
				e.printStackTrace();

				dialogHelper.showToast(getActivity(), getString(R.string.no_app_found));
			}
		}
	}
}
