/*
 * Drives the app through its screens in Robolectric, using the screen helpers and document
 * fixtures of PreviewHarness. It checks the results through the list rows and the page files under
 * Global.APP_FOLDER. The camera is the real AndroidCamera, built from the intent the screen
 * started, with its frame read from the file named by the camera.jpeg system property; its result
 * is fed back by hand. Shared images arrive by launching MainActivity with a send intent, and
 * gallery images by answering the album screen's request with a list of Image objects.
 */
package com.prilaria.cam.scanner.book.pdf.docscanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** Adding pages as a user does it from the document list: camera, replace, shared images, gallery. */
@RunWith(RobolectricTestRunner.class)
public class AddPagesFromListTest extends PreviewHarness {
	private File shot;

	@Before
	public void shot() throws Exception {
		shot = jpeg("shot.jpg", 400, 300, Color.BLUE);
		// Every capture here reads this 400x300 blue JPEG, so a blue page marks one that came from
		// the camera.
		System.setProperty("camera.jpeg", shot.getPath());
	}

	@After
	public void clear() {
		// Clearing the property keeps it from reaching other test classes run in the same JVM.
		System.clearProperty("camera.jpeg");
	}

	/** A picture outside the program's folder, as another app keeps it. */
	private static File jpeg(String name, int w, int h, int color) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		TestDocs.writePage(f, w, h, color);
		return f;
	}

	/** Runs the camera the screen started: one capture, then leave; hands its result back. */
	private void takeOnePicture() {
		// Fails unless the screen really started the camera for a result; the camera is then built
		// from exactly that intent.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AndroidCamera.class.getName(), started.intent.getComponent().getClassName());
		AndroidCamera cam = Robolectric.buildActivity(AndroidCamera.class, started.intent).setup().get();
		idle();
		cam.findViewById(R.id.capture).performClick();
		idle();
		cam.findViewById(R.id.cancel_camera).performClick();
		assertTrue(cam.isFinishing());
		// Results are not passed between these activities on their own, so the camera's result
		// code goes to the starting screen by hand, with no data.
		shadowOf(activity).receiveResult(started.intent, shadowOf(cam).getResultCode(), null);
		idle();
	}

	/** The "n Page(s)" text of the document's row in the list, or null when it is not listed. */
	private String pagesOf(String doc) {
		ListView docs = (ListView) activity.findViewById(R.id.listView1);
		for (int i = 0; i < docs.getAdapter().getCount(); i++) {
			// Rows come from the adapter, not the ListView's children, so a row counts even if the
			// list has not laid it out.
			View row = docs.getAdapter().getView(i, null, docs);
			if (doc.contentEquals(((TextView) row.findViewById(R.id.docname)).getText())) {
				return ((TextView) row.findViewById(R.id.no_of_pages)).getText().toString();
			}
		}
		return null;
	}

	private static ArrayList<Image> images(File... files) {
		ArrayList<Image> list = new ArrayList<>();
		for (File f : files) {
			list.add(new Image(f.getPath()));
		}
		return list;
	}

	@Test
	public void addButtonMakesNewDocumentFromTheCamera() throws Exception {
		makeDoc("NewDoc00", 120, 160, 1);
		start();
		activity.findViewById(R.id.fabBtn).performClick();
		// With NewDoc00 taken, the new document gets the next number, NewDoc01, before any picture
		// is taken.
		assertEquals("NewDoc01", Global.globalObj.DOC_FOLDER);
		takeOnePicture();
		assertEquals("1 Page", pagesOf("NewDoc01"));
		// The 400x300 shot ends up 1920 wide: turned to 300x400 and scaled by 6.4.
		assertEquals(1920, BitmapFactory.decodeFile(
				new File(Global.APP_FOLDER + "/NewDoc01/Edited").listFiles()[0].getPath()).getWidth());
	}

	@Test
	public void openDocumentTakesMorePagesAndReplacesTheSelectedOne() throws Exception {
		makeDoc("Doc", 120, 160, 1, 2);
		open("Doc");
		activity.findViewById(R.id.fabBtn).performClick();
		takeOnePicture();
		// The document had two pages and the capture is appended, so it is the third row and blue.
		assertEquals(3, pageList().getAdapter().getCount());
		assertEquals(Color.BLUE, rowColour(pageList(), 2));

		tapPage(0);
		select("Replace");
		assertTrue(Global.globalObj.replace);
		// Replacing the first row sets pageno 1, so page files count from 1.
		assertEquals(1, Global.globalObj.pageno);
		takeOnePicture();
		assertEquals(3, pageList().getAdapter().getCount());
		// Only the replaced row turns blue; the count stays 3 and the second page keeps its
		// colour.
		assertEquals(Color.BLUE, rowColour(pageList(), 0));
		assertEquals(Color.GREEN, rowColour(pageList(), 1));
		assertEquals(1920, BitmapFactory.decodeFile(Global.APP_FOLDER + "/Doc/Edited/Page_1.jpg").getWidth());
	}

	/** Starts the program with a share intent and lets the delayed import run. */
	private void share(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent.setType("image/jpeg")).setup();
		activity = controller.get();
		// The import is posted with a delay, so the main looper's clock is moved four seconds
		// ahead before the queue is run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		idle();
	}

	@Test
	public void sharedImagesBecomeOneNewDocument() throws Exception {
		share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shot)));
		assertEquals("1 Page", pagesOf("NewDoc00"));
		ProgressDialog pd = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The progress text counts images as done/total, and the dialog is closed once the import
		// ends.
		assertEquals("Please Wait....(1/1)", shadowOf(pd).getMessage().toString());
		assertFalse(pd.isShowing());

		File red = jpeg("red.jpg", 300, 400, Color.RED);
		Uri content = FileProvider.getUriForFile(activity,
				"com.prilaria.cam.scanner.book.pdf.docscanner.fileprovider", red);
		share(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM,
				new ArrayList<>(Arrays.asList(Uri.fromFile(shot), content))));
		assertEquals("2 Pages", pagesOf("NewDoc01"));
		assertEquals("Please Wait....(2/2)",
				shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
		for (File page : new File(Global.APP_FOLDER + "/NewDoc01/Original").listFiles()) {
			Bitmap b = BitmapFactory.decodeFile(page.getPath());
			// The shorter side of every original is 1920 whichever way the page is turned, as with
			// 400x300 scaled by 6.4.
			assertEquals(1920, Math.min(b.getWidth(), b.getHeight()));
		}

		// an image that does not decode adds no page; the recreated screen imports nothing again
		File broken = new File(RuntimeEnvironment.getApplication().getFilesDir(), "broken.jpg");
		// createNewFile leaves an empty file, which does not decode.
		broken.createNewFile();
		share(new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM,
				new ArrayList<>(Arrays.asList(Uri.fromFile(broken), Uri.fromFile(shot)))));
		// Only the decodable shot becomes a page, so NewDoc02 has one.
		assertEquals("1 Page", pagesOf("NewDoc02"));
		activity = controller.recreate().get();
		// The clock is moved as in share, so a repeated import would have had time to run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		idle();
		assertNull(pagesOf("NewDoc03"));
	}

	/** Hands the album screen's result, the given images, back to the screen that started it. */
	private void pick(File... files) {
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(AlbumSelectActivity.class.getName(), started.intent.getComponent().getClassName());
		// RESULT_OK with the picked images under the images extra, the form the album screen
		// returns.
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK,
				new Intent().putParcelableArrayListExtra("images", images(files)));
		idle();
	}

	@Test
	public void galleryImportMakesDocumentOrAddsPages() throws Exception {
		File red = jpeg("red.jpg", 300, 400, Color.RED);
		File green = jpeg("green.jpg", 300, 400, Color.GREEN);
		start();
		select(shown(), "Import from Gallery");
		pick(red, green);
		assertEquals("2 Pages", pagesOf("NewDoc00"));

		open("NewDoc00");
		tapPage(0);
		select("Crop"); // a page action, left with back
		// Answers the crop request with a cancel and no data, as pressing back would.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		up();
		select("Import from Gallery");
		// The same file picked twice gives two pages.
		pick(shot, shot);
		// The import after the cancelled crop appends. The first two pages stay red and green, the
		// two blue ones follow, and no page is replaced.
		assertEquals(4, pageList().getAdapter().getCount());
		assertEquals(Color.RED, rowColour(pageList(), 0));
		assertEquals(Color.GREEN, rowColour(pageList(), 1));
		assertEquals(Color.BLUE, rowColour(pageList(), 2));
		assertEquals(Color.BLUE, rowColour(pageList(), 3));
	}
}
