package com.weldenor.strob;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The strobe: a small view on the main screen that is the camera's preview surface, since the
 * flash light burns only while a preview runs. Each flash() is one pulse of the flash light.
 */
public class Strob extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * How long the light stays on in one pulse, in milliseconds.
	 */
	private static final int PULSE = 100;
	private Camera camera;
	private Handler handler = new Handler();

	public Strob(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * Turns the flash light on, and off again PULSE milliseconds later.
	 */
	public void flash() {
		try {
			if (camera == null) {
				camera = Camera.open();
				camera.setPreviewDisplay(getHolder());
				camera.startPreview();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			}
		}, PULSE);
	}

	private void setFlashMode(String mode) {
		if (camera == null)
			return;
		Camera.Parameters parameters = camera.getParameters();
		parameters.setFlashMode(mode);
		camera.setParameters(parameters);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
