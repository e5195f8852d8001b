package rs.lib.mp.gl;

import rs.lib.mp.display.Renderer;
import rs.lib.mp.gl.buffer.FrameBuffer;

/**
 * Stand-in for the GL context: keeps the clear colour and the bound frame buffer, and a clear of
 * the colour buffer sets the bound buffer's texture to the clear colour; it draws nothing.
 */
public final class Gl {
    public static final Gl INSTANCE = new Gl();
    private static final int COLOR_BUFFER_BIT = 0x4000;
    private final float[] clearColor = new float[4];
    private FrameBuffer boundFrameBuffer;

    private Gl() {
    }

    /** A new frame buffer of the given size, left bound as GL leaves a new buffer. */
    public FrameBuffer createFrameBuffer(Renderer renderer, int width, int height) {
        FrameBuffer buffer = new FrameBuffer(width, height);
        buffer.bind();
        return buffer;
    }

    public void clearColor(float r, float g, float b, float a) {
        clearColor[0] = r;
        clearColor[1] = g;
        clearColor[2] = b;
        clearColor[3] = a;
    }

    public float[] getClearColor() {
        return clearColor;
    }

    public int getColorBufferBit() {
        return COLOR_BUFFER_BIT;
    }

    public void clear(int mask) {
        if ((mask & COLOR_BUFFER_BIT) != 0 && boundFrameBuffer != null && boundFrameBuffer.getTexture() != null) {
            boundFrameBuffer.getTexture().clearColor = clearColor.clone();
            boundFrameBuffer.getTexture().drawn.clear();
        }
    }

    /** Binds buffer as the target of clears and draws; null binds the screen. */
    public void bindFrameBuffer(FrameBuffer buffer) {
        boundFrameBuffer = buffer;
    }

    public FrameBuffer getBoundFrameBuffer() {
        return boundFrameBuffer;
    }
}
