package rs.lib.mp.gl.buffer;

import rs.lib.mp.display.RenderTexture;
import rs.lib.mp.gl.Gl;

/**
 * Stand-in for a GL frame buffer object: keeps its size, its attached texture, whether it is
 * bound and whether it was released; draws nothing.
 */
public class FrameBuffer {
    private int width;
    private int height;
    private RenderTexture texture;
    private boolean released;

    public FrameBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public RenderTexture getTexture() {
        return texture;
    }

    public void bind() {
        Gl.INSTANCE.bindFrameBuffer(this);
    }

    public void unbind() {
        if (Gl.INSTANCE.getBoundFrameBuffer() == this) {
            Gl.INSTANCE.bindFrameBuffer(null);
        }
    }

    /** Attaches texture as the colour target; the attachment point and flag matter only to GL. */
    public void attachTexture(int attachment, RenderTexture texture, boolean flag) {
        this.texture = texture;
    }

    /** Throws, naming where, unless the buffer is live and has a texture to draw into. */
    public void checkStatus(String where) {
        if (released || texture == null) {
            throw new IllegalStateException(where + ": frame buffer incomplete");
        }
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void release() {
        unbind();
        released = true;
    }
}
