/*
 * Stand-in for the device's camera and its CameraX backend (what androidx.camera:camera-camera2
 * provides on a phone), so that CameraX's ProcessCameraProvider, bindToLifecycle and ImageAnalysis
 * run without a camera. It offers one back-facing camera that sees a picture set with
 * StandInCamera.show(Bitmap): each call hands the picture, as one YUV_420_888 frame of the picture's
 * size, to every frame analysis bound to the camera (a picture shown before the analysis starts is
 * handed to it when it starts). The preview surface gets no frames.
 *
 * The frames report rotation 0, unlike a phone's landscape sensor held upright (90). BarcodeActivity
 * maps a code's box onto its scan frame as if the frame's width and height were swapped for the upright
 * screen, so the box lands where the code is only when the picture is square.
 *
 * CameraX finds it as its configuration provider: either the manifest meta-data
 * "androidx.camera.core.impl.MetadataHolderService.DEFAULT_CONFIG_PROVIDER" = camera.StandInCamera
 * on the service androidx.camera.core.impl.MetadataHolderService, or
 * ProcessCameraProvider.configureInstance(new StandInCamera().getCameraXConfig()).
 */
package camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraState;
import androidx.camera.core.CameraXConfig;
import androidx.camera.core.DynamicRange;
import androidx.camera.core.ExposureState;
import androidx.camera.core.FlashState;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.ImmutableImageInfo;
import androidx.camera.core.ImageReaderProxyProvider;
import androidx.camera.core.UseCase;
import androidx.camera.core.ZoomState;
import androidx.camera.core.concurrent.CameraCoordinator;
import androidx.camera.core.impl.AttachedSurfaceInfo;
import androidx.camera.core.impl.CameraCaptureCallback;
import androidx.camera.core.impl.CameraControlInternal;
import androidx.camera.core.impl.CameraDeviceSurfaceManager;
import androidx.camera.core.impl.CameraFactory;
import androidx.camera.core.impl.CameraInfoInternal;
import androidx.camera.core.impl.CameraInternal;
import androidx.camera.core.impl.CaptureConfig;
import androidx.camera.core.impl.Config;
import androidx.camera.core.impl.EncoderProfilesProvider;
import androidx.camera.core.impl.ImageAnalysisConfig;
import androidx.camera.core.impl.ImageReaderProxy;
import androidx.camera.core.impl.LiveDataObservable;
import androidx.camera.core.impl.MutableOptionsBundle;
import androidx.camera.core.impl.Observable;
import androidx.camera.core.impl.OptionsBundle;
import androidx.camera.core.impl.Quirks;
import androidx.camera.core.impl.SessionConfig;
import androidx.camera.core.impl.StreamSpec;
import androidx.camera.core.impl.StreamUseCase;
import androidx.camera.core.impl.SurfaceConfig;
import androidx.camera.core.impl.SurfaceStreamSpecQueryResult;
import androidx.camera.core.impl.TagBundle;
import androidx.camera.core.impl.Timebase;
import androidx.camera.core.impl.UseCaseConfig;
import androidx.camera.core.impl.UseCaseConfigFactory;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

public final class StandInCamera implements CameraXConfig.Provider {

    static final String CAMERA_ID = "0";
    static final Size FRAME_SIZE = new Size(640, 480);

    private static final List<FrameReader> readers = new ArrayList<>();
    private static Bitmap picture;

    /** What the camera sees from now on; each call hands it as one frame to every bound analysis. */
    public static void show(Bitmap newPicture) {
        List<FrameReader> open;
        synchronized (readers) {
            picture = newPicture;
            open = new ArrayList<>(readers);
        }
        for (FrameReader reader : open) {
            reader.deliver(newPicture);
        }
    }

    @Override
    public CameraXConfig getCameraXConfig() {
        return new CameraXConfig.Builder()
                .setCameraFactoryProvider((context, threadConfig, selector, timeout, config, calculator) -> new Factory())
                .setDeviceSurfaceManagerProvider((context, cameraManager, cameraIds) -> new SurfaceManager())
                .setUseCaseConfigFactoryProvider(context -> new ConfigFactory())
                .build();
    }

    /** One camera, back-facing. */
    static final class Factory implements CameraFactory {
        private final Camera camera = new Camera();
        private final Coordinator coordinator = new Coordinator();
        private final LiveDataObservable<List<androidx.camera.core.CameraIdentifier>> presence = new LiveDataObservable<>();

        @Override
        public CameraInternal getCamera(String cameraId) {
            return camera;
        }

        @Override
        public Set<String> getAvailableCameraIds() {
            return Collections.singleton(CAMERA_ID);
        }

        @Override
        public CameraCoordinator getCameraCoordinator() {
            return coordinator;
        }

        @Override
        public Object getCameraManager() {
            // Camera2's factory returns its camera manager here; this stub returns null, so
            // anything that casts and uses it fails.
            return null;
        }

        @Override
        public Observable<List<androidx.camera.core.CameraIdentifier>> getCameraPresenceSource() {
            return presence;
        }

        @Override
        public void onCameraIdsUpdated(List<String> cameraIds) {
        }
    }

    /** A single camera: never in concurrent mode. */
    static final class Coordinator implements CameraCoordinator {
        private int mode = CAMERA_OPERATING_MODE_UNSPECIFIED;

        @Override
        public List<List<CameraSelector>> getConcurrentCameraSelectors() {
            return Collections.emptyList();
        }

        @Override
        public List<androidx.camera.core.CameraInfo> getActiveConcurrentCameraInfos() {
            return Collections.emptyList();
        }

        @Override
        public void setActiveConcurrentCameraInfos(List<androidx.camera.core.CameraInfo> cameraInfos) {
        }

        @Override
        public String getPairedConcurrentCameraId(String cameraId) {
            return null;
        }

        @Override
        public int getCameraOperatingMode() {
            return mode;
        }

        @Override
        public void setCameraOperatingMode(int cameraOperatingMode) {
            mode = cameraOperatingMode;
        }

        @Override
        public void addListener(ConcurrentCameraModeListener listener) {
        }

        @Override
        public void removeListener(ConcurrentCameraModeListener listener) {
        }

        @Override
        public void shutdown() {
        }

        @Override
        public void onCamerasUpdated(List<String> cameraIds) {
        }
    }

    /** Every stream gets its own default size, or else FRAME_SIZE. */
    static final class SurfaceManager implements CameraDeviceSurfaceManager {
        @Override
        public SurfaceConfig transformSurfaceConfig(int cameraMode, String cameraId, int imageFormat, Size size, StreamUseCase streamUseCase) {
            // Every stream is classed as VGA whatever its size, where Camera2 maps the size to its
            // size class.
            return SurfaceConfig.create(SurfaceConfig.getConfigType(imageFormat), SurfaceConfig.ConfigSize.VGA);
        }

        @Override
        public SurfaceStreamSpecQueryResult getSuggestedStreamSpecs(int cameraMode, String cameraId,
                List<AttachedSurfaceInfo> existingSurfaces, Map<UseCaseConfig<?>, List<Size>> newUseCaseConfigsSupportedSizeMap,
                boolean isPreviewStabilizationOn, boolean hasVideoCapture, boolean isFeatureComboInvocation, boolean findMaxSupportedFrameRate) {
            Map<UseCaseConfig<?>, StreamSpec> specs = new HashMap<>();
            for (Map.Entry<UseCaseConfig<?>, List<Size>> entry : newUseCaseConfigsSupportedSizeMap.entrySet()) {
                Size size = entry.getValue().isEmpty() ? FRAME_SIZE : entry.getValue().get(0);
                specs.put(entry.getKey(), StreamSpec.builder(size).setDynamicRange(DynamicRange.SDR).build());
            }
            // No stream-combination check is made, so any set of use cases is accepted at a fixed
            // 30 fps, where Camera2 rejects unsupported combinations.
            return new SurfaceStreamSpecQueryResult(specs, new HashMap<>(), 30);
        }

        @Override
        public void onCamerasUpdated(List<String> cameraIds) {
        }
    }

    /** Defaults of each use case: no-op session options; frame analysis reads from a FrameReader. */
    static final class ConfigFactory implements UseCaseConfigFactory {
        @Override
        public Config getConfig(CaptureType captureType, int captureMode) {
            MutableOptionsBundle bundle = MutableOptionsBundle.create();
            bundle.insertOption(UseCaseConfig.OPTION_DEFAULT_SESSION_CONFIG, SessionConfig.defaultEmptySessionConfig());
            // The unpackers do nothing, so use-case options are not carried into any capture
            // session.
            bundle.insertOption(UseCaseConfig.OPTION_SESSION_CONFIG_UNPACKER, (size, config, builder) -> { });
            bundle.insertOption(UseCaseConfig.OPTION_DEFAULT_CAPTURE_CONFIG, CaptureConfig.defaultEmptyCaptureConfig());
            bundle.insertOption(UseCaseConfig.OPTION_CAPTURE_CONFIG_UNPACKER, (config, builder) -> { });
            if (captureType == CaptureType.IMAGE_ANALYSIS) {
                ImageReaderProxyProvider provider = (width, height, format, queueDepth, usage) -> new FrameReader(width, height, format, queueDepth);
                bundle.insertOption(ImageAnalysisConfig.OPTION_IMAGE_READER_PROXY_PROVIDER, provider);
            }
            return OptionsBundle.from(bundle);
        }
    }

    /** The frame analysis' image reader: its frames are the pictures shown to the camera. */
    static final class FrameReader implements ImageReaderProxy {
        private final int width;
        private final int height;
        private final int format;
        private final int maxImages;
        private final Surface surface = new Surface(new SurfaceTexture(false));
        private OnImageAvailableListener listener;
        private Executor executor;
        private ImageProxy latest;

        FrameReader(int width, int height, int format, int maxImages) {
            this.width = width;
            this.height = height;
            this.format = format;
            this.maxImages = maxImages;
        }

        void deliver(Bitmap bitmap) {
            OnImageAvailableListener l;
            Executor e;
            synchronized (this) {
                latest = new PictureFrame(bitmap);
                l = listener;
                e = executor;
            }
            if (l != null) {
                e.execute(() -> l.onImageAvailable(this));
            }
        }

        @Override
        public synchronized ImageProxy acquireLatestImage() {
            ImageProxy image = latest;
            latest = null;
            return image;
        }

        @Override
        public ImageProxy acquireNextImage() {
            // This takes the same single held frame, not the oldest one in a queue as ImageReader
            // does.
            return acquireLatestImage();
        }

        @Override
        public void close() {
            synchronized (readers) {
                readers.remove(this);
            }
            surface.release();
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getImageFormat() {
            return format;
        }

        @Override
        public int getMaxImages() {
            return maxImages;
        }

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public void setOnImageAvailableListener(OnImageAvailableListener listener, Executor executor) {
            Bitmap shown;
            synchronized (this) {
                this.listener = listener;
                this.executor = executor;
            }
            synchronized (readers) {
                if (!readers.contains(this)) {
                    readers.add(this);
                }
                shown = picture;
            }
            if (shown != null) {
                deliver(shown);
            }
        }

        @Override
        public synchronized void clearOnImageAvailableListener() {
            listener = null;
            executor = null;
        }
    }

    /** A picture as a camera frame: YUV_420_888, the Y plane its luminance, U and V neutral. */
    static final class PictureFrame implements ImageProxy {
        private final int width;
        private final int height;
        private final PlaneProxy[] planes;
        private final long timestamp = SystemClock.elapsedRealtimeNanos();
        private Rect cropRect;

        PictureFrame(Bitmap bitmap) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            cropRect = new Rect(0, 0, width, height);
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            byte[] y = new byte[width * height];
            for (int i = 0; i < pixels.length; i++) {
                int p = pixels[i];
                y[i] = (byte) ((299 * Color.red(p) + 587 * Color.green(p) + 114 * Color.blue(p)) / 1000);
            }
            int chroma = ((width + 1) / 2) * ((height + 1) / 2);
            byte[] uv = new byte[chroma];
            java.util.Arrays.fill(uv, (byte) 128);
            planes = new PlaneProxy[]{plane(y, width), plane(uv, (width + 1) / 2), plane(uv.clone(), (width + 1) / 2)};
        }

        private static PlaneProxy plane(byte[] data, int rowStride) {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            return new PlaneProxy() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return buffer;
                }
            };
        }

        /**
         * Closing frees nothing and does not block later use: the planes stay readable, unlike a
         * reader-backed ImageProxy.
         */
        @Override
        public void close() {
        }

        @Override
        public Rect getCropRect() {
            return cropRect;
        }

        @Override
        public void setCropRect(Rect rect) {
            cropRect = rect;
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public PlaneProxy[] getPlanes() {
            return planes;
        }

        @Override
        public ImageInfo getImageInfo() {
            return ImmutableImageInfo.create(TagBundle.emptyBundle(), timestamp, 0, new Matrix(), FlashState.UNKNOWN);
        }

        @Override
        public android.media.Image getImage() {
            // CameraX's reader-backed frames wrap a media Image here; this one gives null, so code
            // built on getImage has no image to read.
            return null;
        }
    }

    /** The camera device: opening and attaching streams always succeed. */
    static final class Camera implements CameraInternal {
        private final LiveDataObservable<State> state = new LiveDataObservable<>();
        private final Info info = new Info();

        Camera() {
            state.postValue(State.CLOSED);
        }

        @Override
        public void open() {
            // The state goes straight to OPEN (and CLOSED below), skipping OPENING and CLOSING,
            // which Camera2 reports on the way.
            state.postValue(State.OPEN);
        }

        @Override
        public void close() {
            state.postValue(State.CLOSED);
        }

        @Override
        public ListenableFuture<Void> release() {
            state.postValue(State.RELEASED);
            return Futures.immediateFuture(null);
        }

        @Override
        public Observable<State> getCameraState() {
            return state;
        }

        @Override
        public void attachUseCases(Collection<UseCase> useCases) {
        }

        @Override
        public void detachUseCases(Collection<UseCase> useCases) {
        }

        @Override
        public CameraControlInternal getCameraControlInternal() {
            // The empty control accepts zoom, torch and focus requests and does nothing with them.
            return CameraControlInternal.DEFAULT_EMPTY_INSTANCE;
        }

        @Override
        public CameraInfoInternal getCameraInfoInternal() {
            return info;
        }

        @Override
        public void onUseCaseActive(UseCase useCase) {
        }

        @Override
        public void onUseCaseInactive(UseCase useCase) {
        }

        @Override
        public void onUseCaseUpdated(UseCase useCase) {
        }

        @Override
        public void onUseCaseReset(UseCase useCase) {
        }
    }

    static final class Info implements CameraInfoInternal {
        /**
         * This stays CLOSED: open and close on Camera never update it, where CameraX's info
         * follows the camera.
         */
        private final MutableLiveData<CameraState> cameraState = new MutableLiveData<>(CameraState.create(CameraState.Type.CLOSED));

        @Override
        public String getCameraId() {
            return CAMERA_ID;
        }

        @Override
        public int getLensFacing() {
            return CameraSelector.LENS_FACING_BACK;
        }

        @Override
        public Object getCameraCharacteristics() {
            // Camera2 gives the camera characteristics here; null means nothing can be read from
            // them.
            return null;
        }

        @Override
        public Object getPhysicalCameraCharacteristics(String physicalCameraId) {
            return null;
        }

        @Override
        public void addSessionCaptureCallback(Executor executor, CameraCaptureCallback callback) {
        }

        @Override
        public void removeSessionCaptureCallback(CameraCaptureCallback callback) {
        }

        @Override
        public Quirks getCameraQuirks() {
            return new Quirks(new ArrayList<>());
        }

        @Override
        public EncoderProfilesProvider getEncoderProfilesProvider() {
            return EncoderProfilesProvider.EMPTY;
        }

        @Override
        public Timebase getTimebase() {
            return Timebase.UPTIME;
        }

        @Override
        public Set<Integer> getSupportedOutputFormats() {
            return new HashSet<>(java.util.Arrays.asList(ImageFormat.YUV_420_888, ImageFormat.PRIVATE, ImageFormat.JPEG));
        }

        @Override
        public List<Size> getSupportedResolutions(int format) {
            // Every format offers only FRAME_SIZE, and the sensor rectangle below is the same
            // size.
            return Collections.singletonList(FRAME_SIZE);
        }

        @Override
        public List<Size> getSupportedHighResolutions(int format) {
            return Collections.emptyList();
        }

        @Override
        public Set<DynamicRange> getSupportedDynamicRanges() {
            return Collections.singleton(DynamicRange.SDR);
        }

        @Override
        public boolean isHighSpeedSupported() {
            return false;
        }

        @Override
        public Set<Range<Integer>> getSupportedHighSpeedFrameRateRanges() {
            return Collections.emptySet();
        }

        @Override
        public Set<Range<Integer>> getSupportedHighSpeedFrameRateRangesFor(Size size) {
            return Collections.emptySet();
        }

        @Override
        public List<Size> getSupportedHighSpeedResolutions() {
            return Collections.emptyList();
        }

        @Override
        public List<Size> getSupportedHighSpeedResolutionsFor(Range<Integer> fpsRange) {
            return Collections.emptyList();
        }

        @Override
        public Rect getSensorRect() {
            return new Rect(0, 0, FRAME_SIZE.getWidth(), FRAME_SIZE.getHeight());
        }

        @Override
        public boolean isPreviewStabilizationSupported() {
            return false;
        }

        @Override
        public boolean isVideoStabilizationSupported() {
            return false;
        }

        @Override
        public int getSensorRotationDegrees() {
            return 0;
        }

        @Override
        public int getSensorRotationDegrees(int relativeRotation) {
            return 0;
        }

        @Override
        public boolean hasFlashUnit() {
            return false;
        }

        @Override
        public LiveData<Integer> getTorchState() {
            // Each call gives a new LiveData fixed at 0, CameraX's TorchState.OFF, and no torch
            // change ever reaches it.
            return new MutableLiveData<>(0);
        }

        @Override
        public LiveData<ZoomState> getZoomState() {
            // This LiveData holds no value, so zoom observers never get one. CameraX supplies a
            // ZoomState.
            return new MutableLiveData<>();
        }

        @Override
        public ExposureState getExposureState() {
            // CameraX gives an ExposureState; callers here get null.
            return null;
        }

        @Override
        public LiveData<CameraState> getCameraState() {
            return cameraState;
        }

        @Override
        public String getImplementationType() {
            return IMPLEMENTATION_TYPE_CAMERA2_LEGACY;
        }
    }
}
