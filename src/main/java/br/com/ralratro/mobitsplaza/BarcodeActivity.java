/*
 * Runs a back-camera barcode scan screen and returns the first barcode that lies wholly inside an
 * on-screen frame. onCreate sizes the frame and its surrounding margins, reads the wanted format
 * and optional help text from the intent, asks for camera permission and starts fetching the
 * camera provider. onResume waits on that provider, builds the scanner once and starts it. Each
 * detection callback maps the first barcode's box from camera-frame to preview coordinates, draws
 * four corner markers there, and finishes with the result once the box is inside the frame;
 * onPause stops and onDestroy closes the scanner.
 */
package br.com.ralratro.mobitsplaza;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import barcode.scanner.api.BarcodeScannerFactory;
import barcode.scanner.api.BarcodeScannerOptions;
import barcode.scanner.api.LifecycleBarcodeScanner;
import barcode.scanner.camerax.CameraXDetector;
import barcode.scanner.camerax.CameraXSource;
import barcode.scanner.result.Barcode;
import br.com.ralratro.mobitsplaza.pairs.BarcodeResult;


import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public final class BarcodeActivity extends AppCompatActivity {

    /**
     * Format flags passed to the scanner options, read from the "BarcodeFormat" extra and 0 when
     * that extra is absent.
     */
    private int barcodeFormat;
    private CameraXSource barcodeScanner;
    private ImageView delimiterView;
    /**
     * Set in onCreate and read in onResume, so onResume relies on onCreate having run first.
     */
    private Future<ProcessCameraProvider> cameraProviderFuture;
    private PreviewView previewView;

    private ImageView cornerTopLeft;
    private ImageView cornerTopRight;
    private ImageView cornerBottomLeft;
    private ImageView cornerBottomRight;

    /**
     * Last barcode box in preview-view pixels, written by onBarcodesDetected and read later on the
     * UI thread by showCorners.
     */
    private float scaledLeft;
    private float scaledTop;
    private float scaledRight;
    private float scaledBottom;

    private void hideCorners() {
        // Posted to the UI thread because it is called from the scanner's detection callback.
        runOnUiThread(() -> {
            if (cornerTopLeft != null) {
                cornerTopLeft.setVisibility(View.GONE);
            }

            if (cornerTopRight != null) {
                cornerTopRight.setVisibility(View.GONE);
            }

            if (cornerBottomLeft != null) {
                cornerBottomLeft.setVisibility(View.GONE);
            }

            if (cornerBottomRight != null) {
                cornerBottomRight.setVisibility(View.GONE);
            }
        });
    }

    private boolean hasCameraAvailable() {
        try {
            // get() blocks the calling thread until the provider is ready; a failure while waiting
            // or while querying the camera counts as no camera.
            ProcessCameraProvider p = cameraProviderFuture.get();
            return p != null && p.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA);
        } catch (ExecutionException | InterruptedException | CameraInfoUnavailableException ex) {
            Log.w("BARCODE", "hasCameraAvailable: ", ex);
            return false;
        }
    }

    private void showCorners() {
        runOnUiThread(() -> {
            if (cornerTopLeft != null) {
                // Left and right markers share the x of the box's side edges and top and bottom
                // markers share the y of its top and bottom, so each marker's own top-left point
                // lands on a corner of the box.
                cornerTopLeft.setX(scaledLeft);
                cornerTopLeft.setY(scaledTop);
                cornerTopLeft.setVisibility(View.VISIBLE);
                cornerTopLeft.bringToFront();
            }

            if (cornerTopRight != null) {
                cornerTopRight.setX(scaledRight);
                cornerTopRight.setY(scaledTop);
                cornerTopRight.setVisibility(View.VISIBLE);
                cornerTopRight.bringToFront();
            }

            if (cornerBottomLeft != null) {
                cornerBottomLeft.setX(scaledLeft);
                cornerBottomLeft.setY(scaledBottom);
                cornerBottomLeft.setVisibility(View.VISIBLE);
                cornerBottomLeft.bringToFront();
            }

            if (cornerBottomRight != null) {
                cornerBottomRight.setX(scaledRight);
                cornerBottomRight.setY(scaledBottom);
                cornerBottomRight.setVisibility(View.VISIBLE);
                cornerBottomRight.bringToFront();
            }
        });
    }

    private void requestCameraPermission() {
        // Request code 2 must match the check in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 2);
    }

    private void initCameraProvider() {
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
    }

    private void createScanner(int type) {
        BarcodeScannerOptions.Builder optBuilder = new BarcodeScannerOptions.Builder();
        optBuilder.addFormats(type);
        LifecycleBarcodeScanner scanner = BarcodeScannerFactory.getClient(optBuilder.build());
        // Results arrive through the task's success listener, which hands the barcode list to
        // onBarcodesDetected; no failure listener is attached.
        CameraXDetector.Builder builder = new CameraXDetector.Builder(getApplicationContext(), scanner,
                task -> task.addOnSuccessListener(this::onBarcodesDetected));
        builder.setLensFacing(CameraSelector.LENS_FACING_BACK);
        // The source renders into previewView, so this must run after previewView is looked up in
        // onCreate.
        barcodeScanner = new CameraXSource(builder.build(), previewView);
    }

    private void layoutScanArea(int orient) {
        // Takes heightPixels in landscape and widthPixels otherwise as the base for the square
        // frame.
        int width = (orient == Configuration.ORIENTATION_LANDSCAPE ? getResources().getDisplayMetrics().heightPixels : getResources().getDisplayMetrics().widthPixels);
        // Divides before multiplying, so the side is four fifths of the base rounded down to a
        // multiple of 4: 1080 gives 216 * 4 = 864.
        int size = width / 5 * 4;
        RelativeLayout.LayoutParams de = (RelativeLayout.LayoutParams) delimiterView.getLayoutParams();
        de.width = size;
        de.height = size;
        delimiterView.setLayoutParams(de);
        delimiterView.bringToFront();

        ImageView layoutFundoTop = findViewById(R.id.layoutFundoTop);
        ImageView layoutFundoRight = findViewById(R.id.layoutFundoRight);
        ImageView layoutFundoBottom = findViewById(R.id.layoutFundoBottom);
        ImageView layoutFundoLeft = findViewById(R.id.layoutFundoLeft);

        // The four margin views fill the space around the centred frame. Top and bottom each take
        // half the leftover height, and the sides take half the leftover width at the frame's
        // height. On a 1080x1920 portrait screen with an 864 frame, top and bottom are (1920 -
        // 864) / 2 = 528 high and the sides (1080 - 864) / 2 = 108 wide.
        de = (RelativeLayout.LayoutParams) layoutFundoTop.getLayoutParams();
        de.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        de.height = (getResources().getDisplayMetrics().heightPixels - size) / 2;
        layoutFundoTop.setLayoutParams(de);

        de = (RelativeLayout.LayoutParams) layoutFundoRight.getLayoutParams();
        de.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        de.addRule(RelativeLayout.CENTER_VERTICAL);
        de.width = (getResources().getDisplayMetrics().widthPixels - size) / 2;
        de.height = size;
        layoutFundoRight.setLayoutParams(de);

        de = (RelativeLayout.LayoutParams) layoutFundoBottom.getLayoutParams();
        de.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        de.height = (getResources().getDisplayMetrics().heightPixels - size) / 2;
        layoutFundoBottom.setLayoutParams(de);

        de = (RelativeLayout.LayoutParams) layoutFundoLeft.getLayoutParams();
        de.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        de.addRule(RelativeLayout.CENTER_VERTICAL);
        de.width = (getResources().getDisplayMetrics().widthPixels - size) / 2;
        de.height = size;
        layoutFundoLeft.setLayoutParams(de);
    }

    private void showErrorAndExit(@StringRes int err) {
        AlertDialog.Builder bd = new AlertDialog.Builder(this);
        bd.setMessage(err);
        // The activity closes only when the user taps the button, not when the dialog is shown.
        bd.setPositiveButton(R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        bd.show();
    }


    /* BEGIN LIFECYCLE */


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-sizes the frame for the new orientation, since the display metrics change on
        // rotation.
        layoutScanArea(newConfig.orientation);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_leitor);

        previewView = findViewById(R.id.preview);
        delimiterView = findViewById(R.id.delimitador);

        cornerTopLeft = findViewById(R.id.pontoRectBracode1);
        cornerTopRight = findViewById(R.id.pontoRectBracode2);
        cornerBottomLeft = findViewById(R.id.pontoRectBracode3);
        cornerBottomRight = findViewById(R.id.pontoRectBracode4);

        layoutScanArea(getResources().getConfiguration().orientation);

        barcodeFormat = getIntent().getIntExtra("BarcodeFormat", 0);
        // The help panel is shown only when a message extra is given.
        String msg = getIntent().getStringExtra("BarcodeMessage");
        if (msg != null) {
            findViewById(R.id.ajudaView).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.mensagemTextView)).setText(msg);
        }

        // Permission is only requested here; the provider is fetched either way, and onResume
        // checks for a camera, not for the permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestCameraPermission();
        }

        initCameraProvider();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the scanner was never created, for example when onResume found no camera.
        if (barcodeScanner != null) {
            barcodeScanner.close();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (barcodeScanner != null) {
            barcodeScanner.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 2) {
            // An empty grantResults shows no error; only an explicit denial closes the screen.
            if (grantResults.length != 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showErrorAndExit(R.string.sem_permissao_camera);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    protected void onResume() {
        super.onResume();

        // The scanner is built on the first resume that finds a camera and reused afterwards,
        // since onPause only stops it.
        if (hasCameraAvailable()) {
            if (barcodeScanner == null) {
                createScanner(barcodeFormat);
            }
            barcodeScanner.start();
        } else {
            showErrorAndExit(R.string.erro_camera_nao_disponivel);
        }

    }

    /* END LIFECYCLE */

    public void onBarcodesDetected(List<Barcode> lista) {
        // Only the first barcode in a batch is considered; an empty batch hides the markers.
        if (lista.size() > 0) {
            Barcode bc = lista.get(0);
            Rect rect = bc != null ? bc.getBoundingBox() : null;

            Size size = barcodeScanner.getPreviewSize();
            // A missing box or preview size leaves the markers where they were and does nothing
            // more for this batch.
            if (rect != null && size != null) {
                float sw = size.getWidth();
                float sh = size.getHeight();
                // In landscape the frame's width and height are swapped before scaling.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    sw = size.getHeight();
                    sh = size.getWidth();
                }

                // Map the barcode box from camera frame coordinates to preview view coordinates
                float rh = previewView.getHeight();
                float rw = previewView.getWidth();
                // Example in portrait with a 1280x720 preview size and a 1080x1920 view: sw =
                // 1280, sh = 720, scale_y = 1920 / 1280 = 1.5 and scale_x = 1080 / 720 = 1.5, so a
                // box left of 100 maps to 150.
                float scale_y = rh / sw;
                float scale_x = rw / sh;

                scaledLeft = rect.left * scale_x;
                scaledTop = rect.top * scale_y;
                scaledRight = rect.right * scale_x;
                scaledBottom = rect.bottom * scale_y;

                // Frame bounds in its parent's coordinates, compared with the scaled box below.
                int b = delimiterView.getBottom();
                int t = delimiterView.getTop();
                int l = delimiterView.getLeft();
                int r = delimiterView.getRight();

                // Markers are drawn for every detected box, even one lying outside the frame.
                showCorners();

                // Accept the barcode only when it lies entirely inside the delimiter frame
                if (scaledLeft >= l && scaledRight <= r && scaledTop >= t && scaledBottom <= b) {
                    // Raw value, display value and value type go back in a BarcodeResult under the
                    // "Barcode" extra, and finishing ends scanning at the first accepted barcode.
                    BarcodeResult result = new BarcodeResult(bc.getRawValue(), bc.getDisplayValue(), bc.getValueType());
                    Intent in = new Intent();
                    in.putExtra("Barcode", result);
                    setResult(RESULT_CANCELED, in);
                    finish();
                }
            }
        } else {
            hideCorners();
        }
    }
}
