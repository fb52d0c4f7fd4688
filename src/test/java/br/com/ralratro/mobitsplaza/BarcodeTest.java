/*
 * Draws codes into pictures with ZXing and shows them to the camera replacement. It then runs
 * BarcodeActivity under Robolectric and checks what the activity returns: the read value, nothing
 * at all, or the permission message. cameraReady grants or denies the camera and waits for the
 * CameraX provider. scan, which BarcodeCallersTest also uses, calls cameraReady and then waits up
 * to about a second for the scanner to finish. Each test checks one scanner before the next
 * picture is shown, because the camera replacement holds one picture at a time.
 */
package br.com.ralratro.mobitsplaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.camera.lifecycle.ProcessCameraProvider;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import br.com.ralratro.mobitsplaza.pairs.BarcodeResult;
import camera.StandInCamera;

@RunWith(RobolectricTestRunner.class)
public class BarcodeTest extends BackendTest {

	/** A white 480x480 picture with the code drawn at (x, y), or centred when x is negative. */
	static Bitmap picture(String text, BarcodeFormat format, int w, int h, int x, int y) throws Exception {
		// The canvas is always 480x480, whatever size the code is drawn at.
		Bitmap b = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.WHITE);
		// A null text gives a blank white picture, used to show the scanner nothing.
		if (text == null) {
			return b;
		}
		// The encoder may return a matrix larger than the size asked for. The offsets below
		// therefore use the matrix's own size.
		BitMatrix m = new MultiFormatWriter().encode(text, format, w, h);
		// Centring example: a 160-wide matrix gives ox = (480 - 160) / 2 = 160.
		int ox = x < 0 ? (480 - m.getWidth()) / 2 : x, oy = y < 0 ? (480 - m.getHeight()) / 2 : y;
		for (int j = 0; j < m.getHeight(); j++)
			for (int i = 0; i < m.getWidth(); i++)
				if (m.get(i, j)) b.setPixel(ox + i, oy + j, Color.BLACK);
		return b;
	}

	static Bitmap qr(String text) throws Exception {
		return picture(text, BarcodeFormat.QR_CODE, 160, 160, -1, -1);
	}

	/** Grants the camera and waits for CameraX (BarcodeActivity.onResume blocks on it). */
	static void cameraReady(boolean granted) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		if (granted) {
			shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		} else {
			shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
		}
		// Polls CameraX's provider future up to 100 times, running the main looper for 100 ms each
		// round. If the future never completes, the method returns without failing.
		ListenableFuture<ProcessCameraProvider> f = ProcessCameraProvider.getInstance(app);
		for (int k = 0; k < 100 && !f.isDone(); k++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	/** Starts the scanner the caller asked for while the camera sees the picture; returns it after a second or when it finishes. */
	static BarcodeActivity scan(Intent started, Bitmap seen) throws Exception {
		cameraReady(true);
		// The picture must be in place before the scanner starts, because it reads frames as soon
		// as it runs.
		StandInCamera.show(seen);
		BarcodeActivity scanner = launch(started);
		// At most 10 rounds of 100 ms, about a second. A scanner that finishes earlier ends the
		// loop early.
		for (int k = 0; k < 10 && !scanner.isFinishing(); k++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		return scanner;
	}

	static Intent scanner(int format) {
		return new Intent(RuntimeEnvironment.getApplication(), BarcodeActivity.class).putExtra("BarcodeFormat", format);
	}

	@Test
	public void returnsTheScannedQrCodeAndBarcode() throws Exception {
		// Besides the format, the request carries a message for the scanner screen.
		BarcodeActivity a = scan(scanner(256).putExtra("BarcodeMessage", "Aponte"), qr("https://example.com/x"));
		assertTrue(a.isFinishing());
		// The scanner finishes with result code 0, and the value travels in the Barcode extra.
		assertEquals(0, shadowOf(a).getResultCode());
		BarcodeResult r = shadowOf(a).getResultIntent().getParcelableExtra("Barcode");
		assertEquals("https://example.com/x", r.code);
		assertEquals(8, r.valueType);

		// An EAN-13 code drawn at 200x80, shown to a scanner asked with format 1775.
		a = scan(scanner(1775), picture("7891234567895", BarcodeFormat.EAN_13, 200, 80, -1, -1));
		assertTrue(a.isFinishing());
		r = shadowOf(a).getResultIntent().getParcelableExtra("Barcode");
		assertEquals("7891234567895", r.code);
	}

	@Test
	public void returnsNothingWithoutAnAskedCodeInsideTheFrame() throws Exception {
		// each scanner is checked before the next one is shown a picture
		assertNothingReturned(scan(scanner(2031), picture(null, null, 0, 0, 0, 0)));
		// A QR code shown to a scanner asked with format 1775 returns nothing.
		assertNothingReturned(scan(scanner(1775), qr("12345")));
		// A QR code of the asked format, drawn at the top-left corner, outside the scanning frame.
		BarcodeActivity outside = scan(scanner(256), picture("12345", BarcodeFormat.QR_CODE, 120, 120, 0, 0));
		assertNothingReturned(outside);
		// a code seen outside the frame is marked, not taken
		assertEquals(View.VISIBLE, outside.findViewById(R.id.pontoRectBracode1).getVisibility());
	}

	static void assertNothingReturned(BarcodeActivity a) {
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a).getResultIntent());
	}

	@Test
	public void deniedCameraShowsItsMessageAndCloses() throws Exception {
		cameraReady(false);
		BarcodeActivity a = launch(scanner(256));
		assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

		// Calls the permission callback directly with request code 2 and a refusal, as the system
		// does after the user declines.
		a.onRequestPermissionsResult(2, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.sem_permissao_camera), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
		((androidx.appcompat.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper so the dialog's button handler completes before the test checks
		// that the scanner is finishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
