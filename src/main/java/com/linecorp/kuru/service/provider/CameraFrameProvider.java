/*
 * Runs the legacy camera preview into an OpenGL external texture, copies each latched frame into
 * an offscreen 1280x720 framebuffer whose texture goes to the renderer, and passes NV21 preview
 * bytes to the frame-data listener. onSurfaceChanged builds the GL objects and then opens the
 * camera; onSurfaceDestroyed releases the camera first and then the GL objects. Two volatile flags
 * let the preview-callback thread and the GL thread's updateTexture take turns: bytes go out only
 * after a texture latch, and drawing waits until those bytes have gone out. A static matrix shared
 * by all instances carries aspect scaling, rotation and the front-camera flip.
 */
package com.linecorp.kuru.service.provider;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.linecorp.kuru.service.FrameProvider;
import com.linecorp.kuru.service.SurfaceView;
import com.linecorp.kuru.service.listener.SimpleCameraListener;

import java.nio.FloatBuffer;

public class CameraFrameProvider extends FrameProvider implements Camera.PreviewCallback {

    /**
     * Positions pass through unchanged; this copy pass applies no matrix.
     */
    private static final String GLES_VERTEX_SHADER =
                  "attribute vec2 vPosition;\n"
                + "attribute vec2 vTexCoord;\n"
                + "varying vec2 texCoord;\n"
                + "\n"
                + "void main(void)\n"
                + "{\n"
                + "    texCoord = vTexCoord;\n"
                + "    gl_Position = vec4(vPosition.x, vPosition.y, 0.0, 1.0);\n"
                + "}";

    /**
     * An external OES sampler is needed because the texture is fed by a SurfaceTexture.
     */
    private static final String GLES_FRAGMENT_SHADER =
                    "#extension GL_OES_EGL_image_external : require\n"
                  + "precision mediump float;\n"
                  + "uniform samplerExternalOES sTexture;\n"
                  + "varying vec2 texCoord;\n"
                  + "\n"
                  + "void main(void) {\n"
                  + "    gl_FragColor = texture2D(sTexture, vec2(texCoord.x, texCoord.y));\n"
                  + "}";

    private static final FloatBuffer GLES_VERTEX_COORDS =
            SurfaceView.GLUtils.getVertex(new float[]{
                    -1.f, -1.f,
                    -1.f,  1.f,
                     1.f, -1.f,
                     1.f,  1.f
            });
    /**
     * v runs opposite to position: corner (-1,-1) samples (0,1) and (-1,1) samples (0,0), so the
     * copy flips the image vertically.
     */
    private static final FloatBuffer GLES_TEXTURE_COORDS =
            SurfaceView.GLUtils.getVertex(new float[]{
                    0.f, 1.f,
                    0.f, 0.f,
                    1.f, 1.f,
                    1.f, 0.f
            });

    /**
     * Fixed size used for the preview parameters, the framebuffer, the callback buffer and the
     * sizes reported to the listener.
     */
    private static final int CAMERA_WIDTH = 1280;
    private static final int CAMERA_HEIGHT = 720;

    private Camera mCamera;
    private SimpleCameraListener mCameraListener;

    private int mCameraTextureId;
    private int mCameraFrameBufferTextureId;
    private int mCameraOrientation = 0;
    private int mDisplayOrientation = 0;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int mCameraFrameBuffer;
    private int mVertexShaderHandle;
    private int mFragmentShaderHandle;
    private int mShaderProgramHandler;

    private SurfaceTexture mSurfaceTexture;

    /**
     * A new array replaces this on every update, so an array returned earlier by getMatrix keeps
     * its old values.
     */
    private static float[] VertextTranslateMatrix;

    /**
     * Starts true so the first updateTexture draws without waiting for preview bytes.
     */
    private volatile boolean mFrameDataUpdated = true;
    private volatile boolean mSurfaceTextureUpdated = false;
    private boolean mIsRunning = false;

    static {
        VertextTranslateMatrix = new float[16];
        Matrix.setIdentityM(VertextTranslateMatrix, 0);
    }

    @Override
    public int getTextureId() {
        // This is the framebuffer's color texture, not the camera texture, and it is 0 after
        // onSurfaceDestroyed.
        return mCameraFrameBufferTextureId;
    }

    @Override
    public float[] getMatrix() {
        return VertextTranslateMatrix;
    }


    public int getCameraFacing() {
        return mFacing;
    }

    public void start() {
        start(mFacing);
    }

    public void start(int facing) {
        // Set first so that startCamera, whether called here or later from onSurfaceChanged,
        // starts the preview.
        mIsRunning = true;
        if (mCamera != null && facing != mFacing) {
            // The open camera faces the other way, so it is swapped for the asked one.
            startCamera(facing);
        }
        mFacing = facing;
        // Without a surface texture the preview is not started here; onSurfaceChanged later opens
        // the camera and starts it because mIsRunning is set.
        if (mCamera != null && mSurfaceTexture != null) {
            mCamera.startPreview();
        }
    }

    public void stop() {
        // Only the preview stops; the camera stays open until the surface is destroyed.
        mIsRunning = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }

    /**
     * Reopens the camera even when the facing is unchanged, returning false if opening fails.
     */
    public boolean setFace(int facing) {
        return startCamera(facing);
    }

    private boolean startCamera() {
        return startCamera(mFacing);
    }

    private boolean startCamera(int facing) {
        if (mCamera != null) {
            stopCamera();
        }

        try{

            mFacing = facing;
            mCamera = Camera.open(facing);

            Camera.Parameters param = mCamera.getParameters();

            // Continuous video focus is requested only for the back camera.
            if (facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }

            param.setPreviewSize(CAMERA_WIDTH, CAMERA_HEIGHT);
            mCamera.setParameters(param);

            // Needs the SurfaceTexture made in onSurfaceChanged, which is why the camera is opened
            // there.
            mCamera.setPreviewTexture(mSurfaceTexture);
            if (mIsRunning) {
                mCamera.startPreview();
            }

            // NV21 buffer: strides aligned to 16 bytes, full-size Y plane plus two half-height chroma planes
            int bufferStride = (int) Math.ceil(CAMERA_WIDTH / 16.0) * 16;
            int chromaStride = (int) Math.ceil(bufferStride / 2 / 16.0) * 16;
            // At 1280x720 the luma stride is 1280 and the chroma stride ceil(640/16)*16 = 640, so
            // the buffer is 921600 + 2*230400 = 1382400 bytes, that is width*height*3/2.
            int bufferSize = bufferStride * CAMERA_HEIGHT;
            int chromaSize = chromaStride * CAMERA_HEIGHT / 2;
            
            // Only one buffer is queued; onPreviewFrame hands it back after each frame so the next
            // frame has somewhere to go.
            mCamera.addCallbackBuffer(new byte [(bufferSize + 2 * chromaSize)]);
            mCamera.setPreviewCallbackWithBuffer(this);
            
            // Looked up after opening and followed by a matrix rebuild, since the rotation depends
            // on it.
            mCameraOrientation = getCameraOrientation(facing);
            updateVertexTranslateMatrix();
            
            if (mCameraListener != null) {
                mCameraListener.onCameraOpen();
            }

            return true;

        } catch (Exception e){

            // Any failure in open, parameters or preview setup is printed, reported to the
            // listener and ends in a false return.
            e.printStackTrace();
            if (mCameraListener != null) {
                mCameraListener.onCameraOpenError(e);
            }
        }

        return false;
    }

    private void stopCamera() {
        if (mCamera != null) {
            // The callback is detached before stopping and releasing, and mCamera is nulled so
            // later stop or start calls skip it.
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Bytes are passed on only after updateTexture has latched a texture and before that
        // texture is drawn; at other times the frame is dropped and only its buffer is recycled.
        if (mSurfaceTextureUpdated && !mFrameDataUpdated) {
            if (mFrameDataChangedListener != null) {
                // The stride reported equals the width, 1280.
                mFrameDataChangedListener.onFrameDataReceived(data, CAMERA_WIDTH, CAMERA_HEIGHT, CAMERA_WIDTH);
            }
            mFrameDataUpdated = true;
        }
        if (camera != null) {
            camera.addCallbackBuffer(data);
        }
    }

    @Override
    public boolean updateTexture(int displayOrientation) {
        mDisplayOrientation = displayOrientation;
        // The texture is latched only once per cycle: if a latch is still waiting for its bytes,
        // later calls skip updateTexImage.
        if (!mSurfaceTextureUpdated) {
            if (mSurfaceTexture != null) {
                mSurfaceTexture.updateTexImage();
            }
            mSurfaceTextureUpdated = true;
        }
        // Trace: with the latch set and no bytes yet, this returns false; after onPreviewFrame
        // sets the data flag, the next call draws, clears both flags and returns true.
        if (mFrameDataUpdated) {
            SurfaceView.GLUtils.render(
                    mCameraFrameBuffer,
                    CAMERA_WIDTH, CAMERA_HEIGHT,
                    mShaderProgramHandler,
                    mCameraTextureId, GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                    GLES_VERTEX_COORDS, GLES_TEXTURE_COORDS
            );
            mSurfaceTextureUpdated = false;
            mFrameDataUpdated = false;

            return true;
        }
        return false;
    }

    @Override
    public int getFrameWidth() {
        // Display orientations other than 90 and 270 count as portrait, giving 720 wide by 1280
        // high.
        return isPortrait() ? CAMERA_HEIGHT : CAMERA_WIDTH;
    }

    @Override
    public int getFrameHeight() {
        return isPortrait() ? CAMERA_WIDTH : CAMERA_HEIGHT;
    }

    @Override
    public int getDataFormat() {
        return ImageFormat.NV21;
    }


    @Override
    public int getDataOrientation(int displayOrientation) {
        // Front camera with orientation 270 at display 90: display becomes 270, so (270 - 270 +
        // 360) % 360 = 0; back camera 90 at display 0 gives 90.
        if (mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            displayOrientation = 360 - displayOrientation;
        }
        return (mCameraOrientation - displayOrientation + 360) % 360;
    }

    @Override
    public int getObjectOrientation(int deviceOrientation) {

        // E.g. device 90 gives 270 for the back camera and 90 for the front one.
        if (mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            deviceOrientation = 360 - deviceOrientation;
        }
        return (360 - deviceOrientation + 360) % 360;
    }

    @Override
    public boolean isMirrored() {
        return mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    private boolean isPortrait() {
        return mDisplayOrientation != 90 && mDisplayOrientation != 270;
    }

    @Override
    public void onSurfaceCreated(int displayOrientation, int deviceRotation) {
        // Only the matrix is rebuilt here; GL objects and the camera wait for onSurfaceChanged.
        mDisplayOrientation = displayOrientation;
        updateVertexTranslateMatrix();
    }

    @Override
    public void onSurfaceChanged(int displayOrientation, int deviceRotation) {
        mDisplayOrientation = displayOrientation;

        // A surface can change more than once before it is destroyed, so what the previous call
        // made is released first.
        if (mSurfaceTexture != null) {
            onSurfaceDestroyed();
        }

        // These GL calls need the surface's GL context to be current on the calling thread.
        mCameraTextureId = SurfaceView.GLUtils.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        mSurfaceTexture = new SurfaceTexture(mCameraTextureId);

        mVertexShaderHandle = SurfaceView.GLUtils.compileShader(GLES_VERTEX_SHADER, GLES20.GL_VERTEX_SHADER);
        mFragmentShaderHandle = SurfaceView.GLUtils.compileShader(GLES_FRAGMENT_SHADER, GLES20.GL_FRAGMENT_SHADER);

        mShaderProgramHandler = GLES20.glCreateProgram();

        GLES20.glAttachShader(mShaderProgramHandler, mVertexShaderHandle);

        GLES20.glAttachShader(mShaderProgramHandler, mFragmentShaderHandle);

        GLES20.glLinkProgram(mShaderProgramHandler);

        int[] id = new int[1];
        // createFrameBuffer writes the color texture id into id[0].
        mCameraFrameBuffer = SurfaceView.GLUtils.createFrameBuffer(CAMERA_WIDTH, CAMERA_HEIGHT, id);
        mCameraFrameBufferTextureId = id[0];

        // The camera is opened last because setPreviewTexture needs mSurfaceTexture.
        startCamera();
    }

    @Override
    public void onSurfaceDestroyed() {
        // The camera is stopped before the SurfaceTexture it draws into is released.
        stopCamera();

        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        SurfaceView.GLUtils.deleteTexture(mCameraTextureId);
        SurfaceView.GLUtils.deleteFrameBuffer(mCameraFrameBuffer);
        SurfaceView.GLUtils.deleteTexture(mCameraFrameBufferTextureId);

        // Zeroed so getTextureId returns 0 until the next onSurfaceChanged.
        mCameraFrameBuffer = 0;
        mCameraFrameBufferTextureId = 0;
        
        GLES20.glDetachShader(mShaderProgramHandler, mVertexShaderHandle);
        GLES20.glDetachShader(mShaderProgramHandler, mFragmentShaderHandle);
        GLES20.glDeleteShader(mVertexShaderHandle);
        GLES20.glDeleteShader(mFragmentShaderHandle);
        GLES20.glDeleteProgram(mShaderProgramHandler);
    }

    /**
     * With scale 0.5, x is stretched by 2; with scale 2, y is doubled. Then it rotates by display
     * minus camera orientation (display 0, camera 90 gives -90 degrees), and the front camera also
     * gets a y flip.
     */
    private void updateVertexTranslateMatrix() {
        float scale;
        VertextTranslateMatrix = new float[16];
        Matrix.setIdentityM(VertextTranslateMatrix, 0);
        scale = getAspectRatioScale();
        if (scale < 1) {
            Matrix.scaleM(VertextTranslateMatrix, 0, 1 / scale, 1, 1);
        } else {
            Matrix.scaleM(VertextTranslateMatrix, 0, 1, scale, 1);
        }

        Matrix.rotateM(VertextTranslateMatrix, 0, getVertexRadian(mDisplayOrientation, mCameraOrientation, mFacing), 0, 0, 1);
        if (mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            Matrix.scaleM(VertextTranslateMatrix, 0, 1f, -1f, 1);
        }
    }

    /**
     * Both facings give the same difference, which Matrix.rotateM takes as degrees; any other
     * facing value throws.
     */
    private static int getVertexRadian(int displayOrientation, int cameraOrientation, int facing) {

        switch(facing) {
            case Camera.CameraInfo.CAMERA_FACING_BACK:
                return displayOrientation - cameraOrientation;
            case Camera.CameraInfo.CAMERA_FACING_FRONT:
                return displayOrientation - cameraOrientation;
            default:
                throw new UnsupportedOperationException("Unsupported Facing");
        }
    }

    /**
     * Returns the orientation of the first camera whose facing matches, or 0 if none does.
     */
    private int getCameraOrientation(int facing) {
        final Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); ++i) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return info.orientation;
            }
        }
        return 0;
    }

    @Override
    public void setViewAspectRatio(float aspectRatio) {
        super.setViewAspectRatio(aspectRatio);
        // A new view aspect ratio changes the scale, so the matrix is rebuilt.
        updateVertexTranslateMatrix();
    }

    public boolean isRunning() {
        return mIsRunning;
    }

    public void setCameraListener(SimpleCameraListener l) {
        mCameraListener = l;
    }
}
