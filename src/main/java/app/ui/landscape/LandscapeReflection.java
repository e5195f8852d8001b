/*
 * Draws mirrored copies of registered display objects into an offscreen texture. Stage addition
 * creates the texture, posts a task to the renderer that creates or resizes the framebuffer, and
 * subscribes to renderer resizes. render() binds that framebuffer, clears it to the background
 * color and draws each object flipped about its mirror line. It uses override matrix, clip and
 * alpha, then restores them. render() needs the posted task to have run first, since it throws
 * while the framebuffer is null.
 */
package app.ui.landscape;

import java.util.ArrayList;

import app.ui.context.LandscapeContext;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import rs.lib.mp.display.DisplayObject;
import rs.lib.mp.display.DisplayObjectContainer;
import rs.lib.mp.display.MatrixUtil;
import rs.lib.mp.display.Point;
import rs.lib.mp.display.Rectangle;
import rs.lib.mp.display.RenderTexture;
import rs.lib.mp.display.RenderTextureFactory;
import rs.lib.mp.display.Renderable;
import rs.lib.mp.display.Renderer;
import rs.lib.mp.display.Stage;
import rs.lib.mp.display.TextureManager;
import rs.lib.mp.gl.Gl;
import rs.lib.mp.gl.buffer.FrameBuffer;

public final class LandscapeReflection extends DisplayObjectContainer implements Renderable {
/**
 * Null until ensureBuffer first runs, then resized in place on each renderer resize.
 */
private FrameBuffer frameBuffer;
/**
 * Reading through getRenderTexture() before it is set throws, so the null checks below read the
 * field directly.
 */
public RenderTexture renderTexture;
private final float[] matrix;
private final LandscapeContext context;
private final Rectangle clipRect;

private boolean rendering;
private final Point tempPoint;

private boolean disposeOnRemove;
/**
 * Draw order follows insertion order, and later entries paint over earlier ones in the texture.
 */
private ArrayList<Reflection> reflections;

public final RenderTexture getRenderTexture() {
RenderTexture texture = this.renderTexture;
if (texture == null) {
Intrinsics.throwUninitializedPropertyAccessException("renderTexture");
throw null;
}
return texture;
}

public final void setRenderTexture(RenderTexture texture) {
Intrinsics.checkNotNullParameter(texture, "<set-?>");
this.renderTexture = texture;
}

public LandscapeReflection(LandscapeContext context) {
super();
Intrinsics.checkNotNullParameter(context, "context");
this.context = context;
this.reflections = new ArrayList<>();
this.matrix = MatrixUtil.INSTANCE.create();
this.clipRect = new Rectangle();
this.tempPoint = new Point();
this.name = "landscapeReflection";

}

@Override
protected void doStageAdded() {
Stage stage = getStage();
if (stage == null) {
throw new IllegalStateException("Required value was null.".toString());
}
Renderer renderer = stage.getRenderer();
TextureManager textureManager = renderer.getTextureManager();
int viewportWidth = renderer.getWidth();
int viewportHeight = renderer.getHeight();

// The texture is created here at viewport size on the first addition and kept on later ones, where
// the posted task resizes it. The framebuffer is created later, on the renderer, by the posted task.
if (renderTexture == null) {
setRenderTexture(RenderTextureFactory.INSTANCE.create(textureManager, viewportWidth, viewportHeight, 4, 28, 0));
}
renderer.post(new RefreshBufferIfAlive());
// Resizes call onRendererResize, which resizes both the texture and the framebuffer to the new
// viewport.
renderer.getOnResize().addFunction(new AddResizeListener(this));
}

@Override
protected void doStageRemoved() {
Stage stage = getStage();
if (stage == null) {
throw new IllegalStateException("Required value was null.".toString());
}
// Built with the same receiver, owner and signature as the reference added on stage addition, so
// both name the same onRendererResize target.
stage.getRenderer().getOnResize().removeFunction(new RemoveResizeListener(this));

// Disposal on removal happens only when disposeOnRemove is set, and never twice.
if (disposeOnRemove && !isDisposed()) {
dispose();
}
}

public final void addReflection(Reflection reflection) {
Intrinsics.checkNotNullParameter(reflection, "reflection");

reflections.add(reflection);
}

/**
 * Runs from the posted task and on each resize, always using the renderer's current size. The new
 * framebuffer is unbound straight away so later drawing does not land in it by accident.
 */
private final void ensureBuffer() {
Stage stage = getStage();
if (stage == null) {
throw new IllegalStateException("Required value was null.".toString());
}
Renderer renderer = stage.getRenderer();
int width = renderer.getWidth();
int height = renderer.getHeight();

getRenderTexture().resize(width, height);
FrameBuffer buffer = frameBuffer;
if (buffer == null) {
frameBuffer = Gl.INSTANCE.createFrameBuffer(renderer, width, height);
frameBuffer.unbind();
return;
}

if (buffer != null) {
buffer.resize(width, height);
}
}

@Override
protected void doDispose() {
if (renderTexture != null) {
getRenderTexture().dispose();
}

FrameBuffer frameBuffer = this.frameBuffer;
if (frameBuffer != null) {
frameBuffer.release();
}
}

@Override
public void render(Renderer renderer) {
Rectangle rect;
Intrinsics.checkNotNullParameter(renderer, "renderer");

FrameBuffer buffer = frameBuffer;
if (buffer == null) {
throw new IllegalStateException("Required value was null.".toString());
}
buffer.bind();

buffer.attachTexture(0, getRenderTexture(), true);
buffer.checkStatus("LandscapeReflection.render()");
// Unpacks 0xRRGGBB into 0..1 channels; for 0x1d314d that is 29/255, 49/255 and 77/255, about
// 0.114, 0.192 and 0.302, with alpha 1.
int color = context.colors.backgroundColor;

Gl gl = Gl.INSTANCE;

gl.clearColor(((color >> 16) & 255) / 255.0f, ((color >> 8) & 255) / 255.0f, (color & 255) / 255.0f, 1.0f);

gl.clear(gl.getColorBufferBit());
rendering = true;
renderer.begin();

for (Reflection reflection : reflections) {
DisplayObject dob = reflection.getDob();
// Local (0, pivotY) of the object is turned into global coordinates, reusing tempPoint to avoid
// allocating.
tempPoint.x = 0.0f;
tempPoint.y = dob.getPivotY();

dob.localToGlobal(tempPoint, tempPoint);

// mirror axis in global coordinates
float y = (tempPoint.y + reflection.getPivotY());
// Simplifies to 2*y; for example pivotY 10 and global y 100 give y 110 and y2 220. Paired with the
// -1 below, a point at v lands at 220 - v.
float y2 = reflection.getPivotY() + reflection.getPivotY() - tempPoint.y * -1.0f * 2;

// flip vertically around the mirror axis
MatrixUtil.INSTANCE.setIdentity(matrix);
matrix[2] = 0.0f;
matrix[4] = -1.0f;
matrix[5] = y2;
Rectangle clipRect = dob.getWorldClipRect();

// The world clip span is mirrored about y. With y 110, clip top 50 and height 40, mirroredTop is
// 170 and mirroredBottom 130, so the clip becomes 130 to 170, the mirror of 50 to 90.
float top = -(clipRect.getY() - y);
float mirroredTop = (y + top);

float bottom = -(clipRect.getY() + clipRect.getHeight() - y);
float mirroredBottom = (y + bottom);

rect = this.clipRect;
// copyFrom keeps the clip's x and width; only the vertical span is mirrored.
rect.copyFrom(clipRect);

rect.setY(mirroredBottom);

rect.setHeight((mirroredTop - mirroredBottom));

// The overrides hold for this one draw only and are reset right after, so later drawing with this
// renderer is not flipped, clipped or faded.
renderer.overrideMatrix = matrix;
renderer.overrideClipRect = this.clipRect;
renderer.overrideAlpha = reflection.getAlpha();
renderer.draw(dob);
renderer.overrideMatrix = null;
renderer.overrideClipRect = null;
renderer.overrideAlpha = 1.0f;
}
renderer.end();

rendering = false;
buffer.unbind();
}

/**
 * The argument is ignored; the size is read again from the stage's renderer.
 */
public final void onRendererResize(Object obj) {
ensureBuffer();
}

public final void removeReflection(Reflection reflection) {
Intrinsics.checkNotNullParameter(reflection, "reflection");

reflections.remove(reflection);
}

public static class Reflection {
private float alpha;
private float pivotY;
private final DisplayObject dob;

public float getPivotY() {
return pivotY;
}

public void setPivotY(float pivotY) {
this.pivotY = pivotY;
}

public Reflection(DisplayObject displayObject) {
Intrinsics.checkNotNullParameter(displayObject, "dob");

this.dob = displayObject;
this.alpha = 1.0f;
}

public final float getAlpha() {
return alpha;
}

public final DisplayObject getDob() {
return dob;
}

public final void setAlpha(float alpha) {
this.alpha = alpha;
}

}

/**
 * The posted task may run after the reflection was disposed, so it skips the buffer work in that
 * case.
 */
private final class RefreshBufferIfAlive extends Lambda<Unit> implements Function0<Unit> {
RefreshBufferIfAlive() {
super(0);
}

@Override
public Unit invoke() {
refresh();
return Unit.INSTANCE;
}

public final void refresh() {
if (!LandscapeReflection.this.isDisposed()) {
refreshBuffer(LandscapeReflection.this);
}

}

}

private static final class AddResizeListener extends FunctionReferenceImpl implements Function1 {
AddResizeListener(LandscapeReflection reflection) {
super(1, reflection, LandscapeReflection.class, "onRendererResize", "onRendererResize(Ljava/lang/Object;)V", 0);
}

@Override
public Unit invoke(Object obj) {
resize(obj);
return Unit.INSTANCE;
}

public final void resize(Object obj) {
((LandscapeReflection) receiver).onRendererResize(obj);
}

}

private static final class RemoveResizeListener extends FunctionReferenceImpl implements Function1 {
RemoveResizeListener(LandscapeReflection reflection) {
super(1, reflection, LandscapeReflection.class, "onRendererResize", "onRendererResize(Ljava/lang/Object;)V", 0);
}

@Override
public Unit invoke(Object obj) {
resize(obj);
return Unit.INSTANCE;
}

public final void resize(Object obj) {
((LandscapeReflection) receiver).onRendererResize(obj);
}

}

public static final void refreshBuffer(LandscapeReflection reflection) {
reflection.ensureBuffer();
}

}
