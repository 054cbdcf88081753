/*
 * GLSurfaceView that acts as its own renderer with an OpenGL ES 2.0 context. It draws only on
 * request until start switches it to continuous rendering. It records the surface size for
 * subclasses. On each frame it clears the screen, binds the default framebuffer and resets the
 * full viewport, so subclasses start from a known state. SurfaceListener lets frame sources follow
 * the surface lifecycle, Size holds viewport dimensions, and GLUtils builds vertex buffers,
 * textures, shaders and offscreen framebuffers and draws a textured quad.
 */
package com.linecorp.kuru.service;

import static android.opengl.GLES20.*;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class SurfaceView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Last size given to onSurfaceChanged; 0 until the first change.
     */
    protected int mSurfaceWidth;
    protected int mSurfaceHeight;

    public SurfaceView(Context context) {
        this(context, null);
    }

    public SurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initializeGLES();
    }

    /**
     * The client version must be set before setRenderer, which GLSurfaceView accepts only once.
     * setRenderMode needs the render thread that setRenderer starts.
     */
    private void initializeGLES() {
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public void start() {
        setRenderMode(RENDERMODE_CONTINUOUSLY);
    }

    public void stop() {
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    public boolean isStarted() {
        return getRenderMode() == RENDERMODE_CONTINUOUSLY;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        glClearColor(0f, 0f, 0f, 1f);
        glEnable(GL_CULL_FACE);
        glCullFace(GL_BACK);
        glFrontFace(GL_CW);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mSurfaceWidth  = width;
        mSurfaceHeight = height;

        glViewport(0, 0, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }

    /**
     * The clear applies to whichever framebuffer is bound on entry. Only after the clear is the
     * default framebuffer bound and the viewport reset to the full surface size.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // clear screen

        glClear(GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT);

        // go back to default frame buffer
        glBindFramebuffer(GL_FRAMEBUFFER, 0);

        // reset viewport
        glViewport(0, 0, mSurfaceWidth, mSurfaceHeight);
    }

    public interface SurfaceListener {
        void onSurfaceCreated(int displayOrientation, int deviceRotation);
        void onSurfaceChanged(int displayOrientation, int deviceRotation);
        void onSurfaceDestroyed();
    }

    public static class Size {
        private int mWidth;
        private int mHeight;

        public Size(int width, int height) {
            mWidth  = width;
            mHeight = height;
        }

        public int getWidth() {
            return mWidth;
        }

        public int getHeight() {
            return mHeight;
        }

        /**
         * Returns 1 when the height is 0 instead of dividing by zero.
         */
        public float getRatio() {
            if (mHeight == 0) {
                return 1f;
            }
            return (float)mWidth / (float)mHeight;
        }
    }

    public static class GLUtils {
        public static FloatBuffer getVertex(float[] source) {
            // Allocates 4 bytes per float in a direct buffer with native byte order, so GL can
            // read the values in place. The position is reset to 0 so glVertexAttribPointer starts
            // at the first vertex.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(4 * source.length);
            byteBuffer.order(ByteOrder.nativeOrder());
            FloatBuffer outputBuffer = byteBuffer.asFloatBuffer();
            outputBuffer.put(source);
            ((Buffer) outputBuffer).position(0);
            return outputBuffer;
        }

        /**
         * Clamps the texture to its edges and uses nearest filtering. The new texture is left
         * bound to target, and createFrameBuffer relies on that for its glTexImage2D call.
         */
        public static int createTexture(int target) {
            int array[] = new int[1];
            glGenTextures(1, array, 0);
            glBindTexture(target, array[0]);
            glTexParameteri(target, GL_TEXTURE_WRAP_S, GL_CLAMP_TO_EDGE);
            glTexParameteri(target, GL_TEXTURE_WRAP_T, GL_CLAMP_TO_EDGE);
            glTexParameteri(target, GL_TEXTURE_MIN_FILTER, GL_NEAREST);
            glTexParameteri(target, GL_TEXTURE_MAG_FILTER, GL_NEAREST);
            return array[0];
        }

        /**
         * Deletes the shader and returns 0 when compilation fails. Callers must check for 0,
         * because the compile log is never read.
         */
        public static int compileShader(String source, int mode) {
            int shader = glCreateShader(mode);
            glShaderSource(shader, source);
            glCompileShader(shader);
            int[] compiled = new int[1];
            glGetShaderiv(shader, GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                glDeleteShader(shader);
                return 0;
            }
            return shader;
        }

        /**
         * Saves the current framebuffer binding and allocates an empty width x height RGBA
         * texture. It attaches the texture as color attachment 0 of a new framebuffer, checks
         * completeness, and rebinds the saved framebuffer in both outcomes. The texture id is
         * returned through outTexture[0], so that array needs at least one element. The new
         * texture stays bound to GL_TEXTURE_2D.
         */
        public static int createFrameBuffer(int width, int height, int[] outTexture) {
            int framebufferId[] = new int[1];
            glGetIntegerv(GL_FRAMEBUFFER_BINDING, framebufferId, 0);

            int frameBuffer[] = new int[1];
            glGenFramebuffers(1, frameBuffer, 0);

            int texture = GLUtils.createTexture(GL_TEXTURE_2D);

            glTexImage2D(GL_TEXTURE_2D, 0, GL_RGBA, width, height, 0, GL_RGBA, GL_UNSIGNED_BYTE, null);

            outTexture[0] = texture;

            glBindFramebuffer(GL_FRAMEBUFFER, frameBuffer[0]);
            glFramebufferTexture2D(GL_FRAMEBUFFER, GL_COLOR_ATTACHMENT0, GL_TEXTURE_2D, texture, 0);

            int status = glCheckFramebufferStatus(GL_FRAMEBUFFER);
            if( status == GL_FRAMEBUFFER_COMPLETE){
                glBindFramebuffer(GL_FRAMEBUFFER, framebufferId[0]);

            } else{
                glBindFramebuffer(GL_FRAMEBUFFER, framebufferId[0]);
            }

            return frameBuffer[0];
        }

        public static void deleteTexture(int textureId) {
            int[] array = new int[1];
            array[0] = textureId;
            glDeleteTextures(1, array, 0);
        }

        public static void deleteFrameBuffer(int frameBufferId) {
            int[] array = new int[1];
            array[0] = frameBufferId;
            glDeleteFramebuffers(1, array, 0);
        }

        /**
         * Draws the texture as a 4-vertex triangle strip into frameBuffer at width x height, then
         * restores the previously bound framebuffer and viewport. The program must declare
         * vPosition, vTexCoord and sTexture. Each buffer holds 2 floats per vertex, an 8-byte
         * stride. Array buffers are unbound so that the client-side FloatBuffers act as the
         * attribute pointers.
         */
        public static void render(
                int frameBuffer,
                int width,
                int height,
                int program,
                int textureId,
                int textureTarget,
                FloatBuffer pVertex,
                FloatBuffer pTexCoord
        ) {
            int frameBufferIdArray[] = new int[1];
            glGetIntegerv(GL_FRAMEBUFFER_BINDING, frameBufferIdArray, 0);
            int bindedFrameBufferId = frameBufferIdArray[0];


            int viewportArray[] = new int[4];
            glGetIntegerv(GL_VIEWPORT, viewportArray, 0);

            glViewport(0, 0, width, height);

            glBindFramebuffer(GL_FRAMEBUFFER, frameBuffer);

            glUseProgram(program);

            int iPosition = glGetAttribLocation(program, "vPosition");
            int iTexCoord = glGetAttribLocation(program, "vTexCoord");
            int iSampler  = glGetUniformLocation(program, "sTexture");

            glActiveTexture(GL_TEXTURE0);
            glBindTexture(textureTarget, textureId);
            glUniform1i(iSampler, 0);

            glBindBuffer(GL_ELEMENT_ARRAY_BUFFER, 0);
            glBindBuffer(GL_ARRAY_BUFFER, 0);

            glEnableVertexAttribArray(iPosition);
            glEnableVertexAttribArray(iTexCoord);

            glVertexAttribPointer(iPosition, 2, GL_FLOAT, false, 8, pVertex);
            glVertexAttribPointer(iTexCoord, 2, GL_FLOAT, false, 8, pTexCoord);

            glDrawArrays(GL_TRIANGLE_STRIP, 0, 4);

            glDisableVertexAttribArray(iPosition);
            glDisableVertexAttribArray(iTexCoord);

            glBindTexture(textureTarget, 0);

            glBindFramebuffer(GL_FRAMEBUFFER, bindedFrameBufferId);

            glViewport(viewportArray[0], viewportArray[1], viewportArray[2], viewportArray[3]);
        }
    }
}
