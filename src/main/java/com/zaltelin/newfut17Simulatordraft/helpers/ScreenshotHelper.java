/*
 * Captures the activity's content view, centers it on a white square, saves it as a JPEG at one
 * fixed path under external storage, adds it to the media store and offers it through a send
 * chooser. The four public methods repeat this flow and differ only in the fragment type they cast
 * the container fragment to, the controls they hide or show around the capture, and the subject
 * text. Each must be called while that fragment type fills R.id.fragment_container, or the call
 * throws. The bitmap, scaledBitmap and canvas fields hold only the capture in progress and are
 * shared by all four methods. The subject adds the integers shown in MainActivity's static rating
 * and chemistry views.
 */
package com.zaltelin.newfut17Simulatordraft.helpers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.zaltelin.newfut17Simulatordraft.AppSettings;
import com.zaltelin.newfut17Simulatordraft.DraftFragment;
import com.zaltelin.newfut17Simulatordraft.MainActivity;
import com.zaltelin.newfut17Simulatordraft.R;
import com.zaltelin.newfut17Simulatordraft.ReserveFragment;
import com.zaltelin.newfut17Simulatordraft.SquadBuilderFragment;
import com.zaltelin.newfut17Simulatordraft.SubsFragment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class ScreenshotHelper {
	
	MainActivity activity;
	/**
	 * Holds the current capture only and is set to null once its share chooser is started.
	 */
	Bitmap bitmap;
	/**
	 * White square the capture is centered on; its side equals the capture's height.
	 */
	Bitmap scaledBitmap;
	/**
	 * Draws the capture into scaledBitmap and is detached from it afterwards.
	 */
	Canvas canvas;

	public ScreenshotHelper(MainActivity activity) {
		this.activity = activity;
	}

	/**
	 * Draft screen capture: the three buttons are hidden and the two sign views shown for the
	 * capture only, then set back once the file write has been tried.
	 */
	public void shareDraftScreenshot() {

		String pathToExternalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The result of mkdirs is not checked; if the folder cannot be made, the FileOutputStream
		// below throws, the catch logs it and saved stays false.
		File appDirectory = new File(pathToExternalStorage + "/Android/data/com.sampledev.newfut17Simulatordraft/Screenshots/");
		if (!appDirectory.exists())
			appDirectory.mkdirs();
		// Every call writes the same screenshot.jpg, so each capture replaces the previous one.
		String screenshotPath = appDirectory + "/" + "screenshot.jpg";

		((DraftFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).topLeftButton.setVisibility(View.INVISIBLE);
		((DraftFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).topRightButton.setVisibility(View.INVISIBLE);
		((DraftFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).footerButton.setVisibility(View.INVISIBLE);
		((DraftFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).bottomRightSign.setVisibility(View.VISIBLE);
		((DraftFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).bottomLeftSign.setVisibility(View.VISIBLE);

		// The content view leaves out the status bar and is drawn with the visibilities set just
		// above.
		View screenView = activity.getWindow().getDecorView()
				.findViewById(android.R.id.content);
		// Enabling the cache makes getDrawingCache render the view into a bitmap owned by the
		// view.
		screenView.setDrawingCacheEnabled(true);
		bitmap = screenView.getDrawingCache();

		// Center the captured screen on a square white bitmap
		scaledBitmap = Bitmap.createBitmap(bitmap.getHeight(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		// Example: a 1080 by 1920 capture gives a 1920 square and an offset of (1920 - 1080) / 2 =
		// 420, leaving 420 px of white on each side; a capture wider than tall gets a negative
		// offset and its sides are cut off.
		scaledBitmap.eraseColor(Color.WHITE);
		canvas = new Canvas(scaledBitmap);
		canvas.drawBitmap(bitmap, (canvas.getWidth() - bitmap.getWidth()) / 2,
				0, new Paint());
		// Detaches the canvas so it no longer draws into scaledBitmap.
		canvas.setBitmap(null);
		// Disabling the cache releases the drawing-cache bitmap, which has been copied.
		screenView.setDrawingCacheEnabled(false);
		// From here bitmap and scaledBitmap are the same object.
		bitmap = scaledBitmap;

		File imagePath = new File(appDirectory + "/" + "screenshot.jpg");

		FileOutputStream fos;
		// Set only after the stream is closed; a failure in the media store insert after that
		// leaves saved true, and the share still goes ahead.
		boolean saved = false;
		try {
			fos = new FileOutputStream(imagePath);
			// Quality 70 of 100; JPEG has no alpha, and the white fill under the capture gives any
			// transparent pixels a white background.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			fos.flush();
			fos.close();
			saved = true;
			// Also stores the image in the system media store under the title "Screen"; the
			// returned value is not used.
			MediaStore.Images.Media.insertImage(activity.getContentResolver(),bitmap, "Screen", "screen");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		((DraftFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).topLeftButton.setVisibility(View.VISIBLE);
		((DraftFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).topRightButton.setVisibility(View.VISIBLE);
		// The footer button comes back only when the squad size is 23; otherwise it stays hidden
		// after the capture.
		if (AppSettings.squadSize == 23)
			((DraftFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).footerButton.setVisibility(View.VISIBLE);
		((DraftFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).bottomRightSign.setVisibility(View.INVISIBLE);
		((DraftFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).bottomLeftSign.setVisibility(View.INVISIBLE);

		// Without the written file there is nothing to share.
		if (!saved) {
			// bitmap points at the square image, so this recycle frees it, and the method returns
			// without opening a chooser.
			Toast.makeText(activity, "Screenshot not saved", Toast.LENGTH_SHORT).show();
			bitmap.recycle();
			return;
		}

		// Points at the file just written, by its file path.
		Uri uri = Uri.fromFile(new File(screenshotPath));
		Intent shareScreenshot = new Intent();
		shareScreenshot.setAction(Intent.ACTION_SEND);
		shareScreenshot.setType("image/*");
		// Example: rating "85" and chemistry "100" give the subject "My 185 rated ... Draft"; text
		// that is not a whole number makes parseInt throw NumberFormatException.
		shareScreenshot.putExtra(Intent.EXTRA_SUBJECT, "My " + String.valueOf(Integer.parseInt(MainActivity.ratingText.getText().toString()) + Integer.parseInt(MainActivity.chemistryText.getText().toString())) + " rated FUT Draft");
		shareScreenshot.putExtra(Intent.EXTRA_TEXT, "Made in New FUT 17 Simulator DRAFT app by sampledev\n\n" + "Download for Android:\n" + "https://play.google.com/store/apps/details?id=com.sampledev.newfut17Simulatordraft");
		// The image is attached as a stream extra holding the file URI.
		shareScreenshot.putExtra(Intent.EXTRA_STREAM, uri);
		try {
			// If no app can take the send intent, starting the chooser throws
			// ActivityNotFoundException and a toast shows instead.
			activity.startActivity(Intent.createChooser(shareScreenshot,"Share Screenshot"));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "No App Available", Toast.LENGTH_SHORT).show();
		}

		// The receiving app reads the saved file, not this bitmap, so the bitmap is freed as soon
		// as the chooser has been started.
		bitmap.recycle();
		bitmap = null;
	    
		scaledBitmap.recycle();
		scaledBitmap = null;

	}


	/**
	 * Squad-builder capture: the formation, swap and delete buttons are hidden and the sign views
	 * shown; afterwards only the formation button comes back, so swap and delete stay hidden.
	 */
	public void shareSquadScreenshot() {

		String pathToExternalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		File appDirectory = new File(pathToExternalStorage + "/Android/data/com.sampledev.newfut17Simulatordraft/Screenshots/");
		if (!appDirectory.exists())
			appDirectory.mkdirs();
		String screenshotPath = appDirectory + "/" + "screenshot.jpg";

		((SquadBuilderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).formationButton.setVisibility(View.INVISIBLE);
		((SquadBuilderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).swapButton.setVisibility(View.INVISIBLE);
		((SquadBuilderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).deleteButton.setVisibility(View.INVISIBLE);
		((SquadBuilderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).bottomRightSign.setVisibility(View.VISIBLE);
		((SquadBuilderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).bottomLeftSign.setVisibility(View.VISIBLE);

		View screenView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		screenView.setDrawingCacheEnabled(true);
		bitmap = screenView.getDrawingCache();

		// Center the captured screen on a square white bitmap
		scaledBitmap = Bitmap.createBitmap( bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		scaledBitmap.eraseColor(Color.WHITE);
		canvas = new Canvas(scaledBitmap);
		canvas.drawBitmap(bitmap, (canvas.getWidth() - bitmap.getWidth()) / 2,0, new Paint());
		canvas.setBitmap(null);
		screenView.setDrawingCacheEnabled(false);
		bitmap = scaledBitmap;

		File imagePath = new File(appDirectory + "/" + "screenshot.jpg");

		FileOutputStream fos;
		// As in the draft capture, saved records only the file write, not the media store insert.
		boolean saved = false;
		try {
			fos = new FileOutputStream(imagePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			fos.flush();
			fos.close();
			saved = true;
			MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "Screen", "screen");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		((SquadBuilderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).formationButton.setVisibility(View.VISIBLE);
		((SquadBuilderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).bottomRightSign.setVisibility(View.INVISIBLE);
		((SquadBuilderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).bottomLeftSign.setVisibility(View.INVISIBLE);

		// Without the written file there is nothing to share.
		if (!saved) {
			// On a failed write the square image is freed and no chooser opens.
			Toast.makeText(activity, "Screenshot not saved", Toast.LENGTH_SHORT).show();
			bitmap.recycle();
			return;
		}

		Uri uri = Uri.fromFile(new File(screenshotPath));
		Intent shareScreenshot = new Intent();
		shareScreenshot.setAction(Intent.ACTION_SEND);
		shareScreenshot.setType("image/*");
		// Same sum as the draft subject, with "Squad" in place of "Draft".
		shareScreenshot.putExtra(Intent.EXTRA_SUBJECT, "My " + String.valueOf(Integer.parseInt(MainActivity.ratingText.getText().toString()) + Integer.parseInt(MainActivity.chemistryText.getText().toString())) + " rated FUT Squad");
		shareScreenshot.putExtra(Intent.EXTRA_TEXT, "Made in New FUT 17 Simulator DRAFT app by sampledev\n\n" + "Download for Android:\n" + "https://play.google.com/store/apps/details?id=com.sampledev.newfut17Simulatordraft");
		shareScreenshot.putExtra(Intent.EXTRA_STREAM, uri);
		try {
			activity.startActivity(Intent.createChooser(shareScreenshot, "Share Screenshot"));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "No App Available", Toast.LENGTH_SHORT).show();
		}

		bitmap.recycle();
		bitmap = null;
	    
		scaledBitmap.recycle();
		scaledBitmap = null;

	}


	/**
	 * Reserve-screen capture: only the two top buttons are hidden and the sign views shown, and
	 * all four are put back after the write; the subject still says "Draft".
	 */
	public void shareDraftPitchScreenshot() {

		String pathToExternalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		File appDirectory = new File(pathToExternalStorage + "/Android/data/com.sampledev.newfut17Simulatordraft/Screenshots/");
		if (!appDirectory.exists())
			appDirectory.mkdirs();
		String screenshotPath = appDirectory + "/" + "screenshot.jpg";

		((ReserveFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).topLeftButton.setVisibility(View.INVISIBLE);
		((ReserveFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).topRightButton.setVisibility(View.INVISIBLE);
		((ReserveFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).bottomRightSign.setVisibility(View.VISIBLE);
		((ReserveFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).bottomLeftSign.setVisibility(View.VISIBLE);

		View screenView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		screenView.setDrawingCacheEnabled(true);
		bitmap = screenView.getDrawingCache();

		// Center the captured screen on a square white bitmap
		scaledBitmap = Bitmap.createBitmap( bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		scaledBitmap.eraseColor(Color.WHITE);
		canvas = new Canvas(scaledBitmap);
		// Same centering as the draft capture: the capture sits at the top of a square as wide as
		// the capture is tall.
		canvas.drawBitmap(bitmap, (canvas.getWidth() - bitmap.getWidth()) / 2,0, new Paint());
		canvas.setBitmap(null);
		screenView.setDrawingCacheEnabled(false);
		bitmap = scaledBitmap;

		File imagePath = new File(appDirectory + "/" + "screenshot.jpg");

		FileOutputStream fos;
		boolean saved = false;
		try {
			fos = new FileOutputStream(imagePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			fos.flush();
			fos.close();
			saved = true;
			MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "Screen", "screen");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		((ReserveFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).topLeftButton.setVisibility(View.VISIBLE);
		((ReserveFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).topRightButton.setVisibility(View.VISIBLE);
		((ReserveFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).bottomRightSign.setVisibility(View.INVISIBLE);
		((ReserveFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).bottomLeftSign.setVisibility(View.INVISIBLE);

		// Without the written file there is nothing to share.
		if (!saved) {
			Toast.makeText(activity, "Screenshot not saved", Toast.LENGTH_SHORT).show();
			bitmap.recycle();
			return;
		}

		Uri uri = Uri.fromFile(new File(screenshotPath));
		Intent shareScreenshot = new Intent();
		shareScreenshot.setAction(Intent.ACTION_SEND);
		shareScreenshot.setType("image/*");
		// Same subject wording as shareDraftScreenshot.
		shareScreenshot.putExtra(Intent.EXTRA_SUBJECT, "My " + String.valueOf(Integer.parseInt(MainActivity.ratingText.getText().toString()) + Integer.parseInt(MainActivity.chemistryText.getText().toString())) + " rated FUT Draft");
		shareScreenshot.putExtra(Intent.EXTRA_TEXT, "Made in New FUT 17 Simulator DRAFT app by sampledev\n\n" + "Download for Android:\n" + "https://play.google.com/store/apps/details?id=com.sampledev.newfut17Simulatordraft");
		shareScreenshot.putExtra(Intent.EXTRA_STREAM, uri);
		try {
			activity.startActivity(Intent.createChooser(shareScreenshot, "Share Screenshot"));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "No App Available", Toast.LENGTH_SHORT).show();
		}

		bitmap.recycle();
		bitmap = null;
	    
		scaledBitmap.recycle();
		scaledBitmap = null;

	}


	/**
	 * Subs-screen capture: no buttons are hidden here; leftPanel and rightPanel are made visible
	 * for the capture and hidden again after the write.
	 */
	public void shareSquadBenchScreenshot() {

		String pathToExternalStorage = Environment.getExternalStorageDirectory().getAbsolutePath();
		File appDirectory = new File(pathToExternalStorage + "/Android/data/com.sampledev.newfut17Simulatordraft/Screenshots/");
		if (!appDirectory.exists())
			appDirectory.mkdirs();
		String screenshotPath = appDirectory + "/" + "screenshot.jpg";

		((SubsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).leftPanel.setVisibility(View.VISIBLE);
		((SubsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).rightPanel.setVisibility(View.VISIBLE);

		View screenView = activity.getWindow().getDecorView().findViewById(android.R.id.content);
		screenView.setDrawingCacheEnabled(true);
		bitmap = screenView.getDrawingCache();

		// Center the captured screen on a square white bitmap
		scaledBitmap = Bitmap.createBitmap( bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		scaledBitmap.eraseColor(Color.WHITE);
		canvas = new Canvas(scaledBitmap);
		canvas.drawBitmap(bitmap, (canvas.getWidth() - bitmap.getWidth()) / 2,0, new Paint());
		canvas.setBitmap(null);
		screenView.setDrawingCacheEnabled(false);
		bitmap = scaledBitmap;

		File imagePath = new File(appDirectory + "/" + "screenshot.jpg");

		FileOutputStream fos;
		boolean saved = false;
		try {
			fos = new FileOutputStream(imagePath);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 70, fos);
			fos.flush();
			fos.close();
			// saved turns true here even if the media store insert on the next line then fails.
			saved = true;
			MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, "Screen", "screen");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		((SubsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).leftPanel.setVisibility(View.INVISIBLE);
		((SubsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container)).rightPanel.setVisibility(View.INVISIBLE);

		// Without the written file there is nothing to share.
		if (!saved) {
			Toast.makeText(activity, "Screenshot not saved", Toast.LENGTH_SHORT).show();
			bitmap.recycle();
			return;
		}

		Uri uri = Uri.fromFile(new File(screenshotPath));
		Intent shareScreenshot = new Intent();
		shareScreenshot.setAction(Intent.ACTION_SEND);
		shareScreenshot.setType("image/*");
		// Subject uses "Squad", like the squad-builder capture.
		shareScreenshot.putExtra(Intent.EXTRA_SUBJECT, "My " + String.valueOf(Integer.parseInt(MainActivity.ratingText.getText().toString()) + Integer.parseInt(MainActivity.chemistryText.getText().toString())) + " rated FUT Squad");
		shareScreenshot.putExtra(Intent.EXTRA_TEXT, "Made in New FUT 17 Simulator DRAFT app by sampledev\n\n" + "Download for Android:\n" + "https://play.google.com/store/apps/details?id=com.sampledev.newfut17Simulatordraft");
		shareScreenshot.putExtra(Intent.EXTRA_STREAM, uri);
		try {
			activity.startActivity(Intent.createChooser(shareScreenshot, "Share Screenshot"));
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "No App Available", Toast.LENGTH_SHORT).show();
		}

		// Freed once the chooser has been started; the receiving app reads the file on disk.
		bitmap.recycle();
		bitmap = null;
	    
		scaledBitmap.recycle();
		scaledBitmap = null;

	}
	
}
