package rs.lib.mp.display;

/** A display object that draws itself when the renderer renders a frame. */
public interface Renderable {
    void render(Renderer renderer);
}
