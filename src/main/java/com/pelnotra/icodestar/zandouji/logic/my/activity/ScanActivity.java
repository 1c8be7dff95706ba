/*
 * Scans QR codes from the camera preview. The camera is opened in onResume and released in
 * onPause, and the preview needs both the camera and the SurfaceView's surface. hasSurface lets
 * openCamera and surfaceCreated each start the preview once the other has already happened. Each
 * preview frame goes through onPreviewFrame to a MultiFormatReader limited to QR codes, and the
 * decoded text is checked for a z= user id. A positive id opens UserHomeActivity and closes this
 * screen; any other text shows a toast once for each distinct text.
 */
package com.pelnotra.icodestar.zandouji.logic.my.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.pelnotra.icodestar.zandouji.R;
import com.pelnotra.icodestar.zandouji.base.BaseActivity;
import com.pelnotra.icodestar.zandouji.widget.ZandoJiToast;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * 扫一扫：识别相机预览里的二维码，应用自己的二维码（"...?z=用户id"）打开该用户的主页。
 */
@ContentView(R.layout.activity_scan)
public class ScanActivity extends BaseActivity implements View.OnClickListener, SurfaceHolder.Callback,
        Camera.PreviewCallback {

    private static final String TAG = "ScanActivity";

    /** 二维码里的用户id，见 MyTwoDimensionCodeActivity："http://code.site.example/?z=" + userId */
    private static final Pattern USER_ID = Pattern.compile("[?&]z=(\\d+)");

    @ViewInject(R.id.TitleStyle_Back_But)
    private Button but_scanBack;
    @ViewInject(R.id.sv_scanPreview)
    private SurfaceView sv_scanPreview;

    private Camera camera = null;
    /**
     * True between surfaceCreated and surfaceDestroyed; openCamera checks it to know whether the
     * preview can start now.
     */
    private boolean hasSurface = false;
    /**
     * One reader is reused for every frame; its hints are set once in onCreate.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    /** 上一次识别出的非本应用的文字，同一段文字只提示一次 */
    private String lastText = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarColor(R.color.color1);
        but_scanBack.setOnClickListener(this);
        sv_scanPreview.getHolder().addCallback(this);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // Limiting the hints to QR codes means the reader tries no other barcode formats on each
        // frame.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        reader.setHints(hints);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        openCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        closeCamera();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.TitleStyle_Back_But:
                finish();
                break;
        }
    }

    private void openCamera() {
        try {
            // Camera.open throws RuntimeException when the camera is in use or not allowed, and
            // returns null when there is no back-facing camera; both cases end in the toast below.
            camera = Camera.open();
        } catch (RuntimeException e) {
            Log.w(TAG, "openCamera: ", e);
            camera = null;
        }
        if (camera == null) {
            ZandoJiToast.shows(this, "无法打开相机", Toast.LENGTH_SHORT);
            return;
        }
        // The screen is portrait; the preview frames stay landscape, which the QR reader does not mind.
        camera.setDisplayOrientation(90);
        // The callback is registered before the preview starts, so frames arrive from the first
        // one.
        camera.setPreviewCallback(this);
        // On the first resume the surface may not exist yet; surfaceCreated starts the preview
        // once it does.
        if (hasSurface) {
            startPreview(sv_scanPreview.getHolder());
        }
    }

    private void startPreview(SurfaceHolder holder) {
        // surfaceCreated can arrive while no camera is open, for example after openCamera failed.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            Log.w(TAG, "startPreview: ", e);
        }
    }

    private void closeCamera() {
        if (camera != null) {
            // The callback is removed before release, so no frame is delivered for a released
            // camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            // Nulling the field lets openCamera, startPreview and a repeated closeCamera see that
            // no camera is held.
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        // Starts the preview when the camera was opened before the surface existed.
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next openCamera then waits for surfaceCreated before starting the preview.
        hasSurface = false;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // After a match calls finish, frames that are still queued are skipped.
        if (data == null || camera == null || isFinishing()) {
            return;
        }
        // The frame size comes from the camera's own parameters; at 640x480 the first 307200 bytes
        // are luminance.
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            handleText(text);
        }
    }

    /**
     * 识别一帧预览（NV21，亮度在前 width*height 个字节）
     *
     * @return 二维码的文字，没有识别出时为 null
     */
    public String decode(byte[] data, int width, int height) {
        // Uses the whole frame from (0,0), width by height, without mirroring.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height,
                false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        try {
            return reader.decodeWithState(bitmap).getText();
        } catch (ReaderException e) {
            // Frames without a readable code end here, so most frames simply return null.
            return null;
        } finally {
            // Reset in finally, so state from this frame never carries over to the next one.
            reader.reset();
        }
    }

    /**
     * 本应用的二维码打开用户主页并关闭本界面，其他文字只提示
     */
    private void handleText(String text) {
        Matcher matcher = USER_ID.matcher(text);
        int userId = 0;
        if (matcher.find()) {
            try {
                // An id too large for int, such as 99999999999, throws and is treated as 0.
                userId = Integer.parseInt(matcher.group(1));
            } catch (NumberFormatException e) {
                userId = 0;
            }
        }
        // 0 covers both a missing z= and an unparsable id; such text is treated as a foreign code.
        if (userId > 0) {
            // The camera is closed first, so no more frames are decoded and no second
            // UserHomeActivity is started.
            closeCamera();
            Intent intent = new Intent(this, UserHomeActivity.class);
            intent.putExtra("userId", userId);
            startActivity(intent);
            finish();
        } else if (!text.equals(lastText)) {
            lastText = text;
            ZandoJiToast.shows(this, "不是赞逗及的二维码：" + text, Toast.LENGTH_SHORT);
        }
    }
}
